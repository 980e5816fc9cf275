/*
 * Starts the app as the launcher does. launch resolves this package's MAIN/LAUNCHER activity from
 * the manifest, builds it and returns the intent it starts next. Tests check that without a stored
 * token the next screen is LoginActivity, also saved as a PNG drawn with native graphics. With a
 * token the next screen is MainActivity, and with no active network InitActivity shows a dialog
 * and starts nothing.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The start, as Android does it: the launcher activity that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @SuppressWarnings("unchecked")
    static Intent launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Class.forName throws ClassNotFoundException if the resolved name has no class; the
        // unchecked cast assumes it is an activity.
        Class<? extends Activity> init = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(init, main).setup().get();
        // Fails through Stub.await after 20 seconds if the launcher activity starts nothing.
        return Stub.nextStarted(activity);
    }

    /**
     * Native graphics mode makes the decor view actually render into the bitmap.
     */
    static void screenshot(Activity activity, String file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The sizes come from the layout pass done by setup; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theLauncherOpensTheLoginScreenWithoutAStoredToken() throws Exception {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The path is relative to the working directory of the test run.
        screenshot(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "target/start.png");
    }

    @Test
    public void theLauncherOpensHomeWithAStoredToken() throws Exception {
        Stub.loggedIn(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withoutAConnectionTheLauncherOffersToTryAgain() throws Exception {
        // A null active network reads to the app as no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        // peek is used instead of Stub.nextStarted, which would wait 20 seconds and fail when
        // nothing starts.
        assertEquals(null, shadowOf(init).peekNextStartedActivity());
    }
}
