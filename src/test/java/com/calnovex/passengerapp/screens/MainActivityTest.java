/*
 * Walks MainActivity's navigation drawer for a logged-in passenger and checks that each option
 * opens its screen. SCREENS is indexed like the drawer's string array. A fragment entry must end
 * up in content_frame with the option's label as the title. An activity entry must be the next
 * intent the activity starts.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.dialogs.FavouriteAddressFragment;
import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The screen of each drawer option, by its place in the drawer: a fragment shown in home, or an activity. */
    private static final Class<?>[] SCREENS = {BookACabFragment.class, AccountFragment.class, BookingsListFragment.class,
            CouponsFragment.class, FavouriteAddressFragment.class, AddEmergencyNumFragment.class, ListFragment.class,
            AddBankAccountActivity.class, SendLogActivity.class};

    @Test
    public void theDrawerOpensEachOptionsScreen() {
        // Stores a token as the app does, so home opens as for a signed-in passenger.
        Stub.loggedIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        String[] options = main.getResources().getStringArray(R.array.main_drawer_options);
        // Keeps the table in step with the drawer: index i of SCREENS and of options must describe
        // the same option.
        assertEquals(SCREENS.length, options.length);
        // Runs from the last option to the first, so with nine options it clicks index 8
        // (SendLogActivity) first and ends on index 0 (BookACabFragment).
        for (int option = SCREENS.length - 1; option >= 0; option--) {
            drawer.performItemClick(drawer.getAdapter().getView(option, null, drawer), option, 0);
            // isAssignableFrom separates activity entries from fragment entries.
            if (Activity.class.isAssignableFrom(SCREENS[option])) {
                // nextStarted removes the intent it returns, so a later activity option cannot
                // match this one.
                assertEquals(SCREENS[option].getName(), Stub.nextStarted(main).getComponent().getClassName());
            } else {
                // Fragment changes are committed later; running pending transactions lets
                // findFragmentById see the new fragment.
                main.getSupportFragmentManager().executePendingTransactions();
                // Compares exact classes, so index 6 needs a plain ListFragment and a subclass
                // would fail.
                assertEquals(SCREENS[option], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
                assertEquals(options[option], main.getTitle().toString());
            }
        }
    }
}
