package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.calnovex.passenger.R;
import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The screen of each drawer option that opens a screen inside home, by its place in the drawer. */
    private static final Class<?>[] SHOWN = {BookACabFragment.class, null, BookingsListFragment.class};

    @Test
    public void theDrawerOpensEachOptionsScreen() {
        Stub.loggedIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int option = SHOWN.length - 1; option >= 0; option--) {
            if (SHOWN[option] == null) continue;
            drawer.performItemClick(drawer.getAdapter().getView(option, null, drawer), option, 0);
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(SHOWN[option], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(main.getResources().getStringArray(R.array.main_drawer_options)[option], main.getTitle().toString());
        }
    }
}
