/*
 * Robolectric tests of the home screen's account area, driving MainActivity and the screens it
 * starts as a user would. Before each test, logIn clears Passenger's cached state, then signs up,
 * verifies and logs in a fresh account through the login screen, and keeps the stored token. open
 * starts MainActivity on a drawer option through the "currentOption" extra, shown returns the
 * fragment in the content frame, and select fires a menu item and runs the main looper. The tests
 * then check what the screens show and what the server holds afterwards.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovex.api.BookingAPITest;
import com.calnovex.api.PassengerAPI;
import com.calnovex.api.PassengerAPITest;
import com.calnovex.models.Coupon;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.utils.IoUtils;
import com.calnovex.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The account area of the home drawer: account, profile, password, log out, and the passenger's lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountAreaTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Stub.Account account;

    /** Logs in on the login screen, which keeps what the account screens read. */
    @Before
    public void logIn() {
        Passenger.invalidate();
        account = Stub.newDetails();
        // The mobile is verified for the id that signUp returned, before the login that needs it.
        Stub.verifyMobile(account, Stub.signUp(account).id);
        // The login goes through the real login screen so that it stores what the account screens
        // read. nextStarted takes the screen it opens without building it.
        Stub.nextStarted(LoginActivityTest.logIn(account.email, account.password));
        // The token is read back from preferences, where the login screen stored it, so the tests
        // use the same token the app does.
        account.token = IoUtils.getTokenFromPrefs(context);
    }

    /**
     * The tests use option 1 for the account, 3 for coupons, 4 for favourite addresses, 5 for
     * emergency numbers and 6 for favourite drivers, and 0 where they click drawer rows
     * themselves.
     */
    MainActivity open(int option) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("currentOption", option)).setup().get();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void select(Fragment fragment, int item) {
        fragment.onOptionsItemSelected(new RoboMenuItem(item));
        // Idling the main looper runs the work the menu handler posted before the test looks at
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAccountShowsTheServersPassenger() {
        MainActivity main = open(1);
        View view = shown(main).getView();

        // Waits for the email because the account is loaded from the server; the other fields are
        // read only after it appears.
        Stub.awaitText(view, R.id.textview_email, account.email);
        assertEquals("Asha", ((TextView) view.findViewById(R.id.textview_firstname)).getText().toString());
        assertEquals("Rao", ((TextView) view.findViewById(R.id.textview_lastname)).getText().toString());
        assertEquals(account.mobile, ((TextView) view.findViewById(R.id.textview_mobilenumber)).getText().toString());
        // The tip is shown as a percentage with one decimal, so a fresh account's 0 reads "0.0%
        // tip amount".
        assertEquals("0.0% tip amount", ((TextView) view.findViewById(R.id.textview_tip)).getText().toString());
    }

    /**
     * Waits for the account to load before choosing edit, then builds the edit screen from the
     * intent that MainActivity started.
     */
    AccountEditActivity edit(MainActivity main) {
        Fragment account = shown(main);
        Stub.awaitText(account.getView(), R.id.textview_email, this.account.email);
        select(account, R.id.action_edit);
        return Robolectric.buildActivity(AccountEditActivity.class, Stub.nextStarted(main)).setup().get();
    }

    @Test
    public void aProfileEditReachesTheServerAndShows() {
        MainActivity main = open(1);
        AccountEditActivity edit = edit(main);
        // The first-name field holds the whole name, and the save splits it, so "Asha Menon" is
        // stored with last name "Menon".
        assertEquals("Asha Rao", ((EditText) edit.findViewById(R.id.edittext_firstname)).getText().toString());
        ((EditText) edit.findViewById(R.id.edittext_firstname)).setText("Asha Menon");
        ((EditText) edit.findViewById(R.id.edittext_tip)).setText("12");

        Stub.click(edit, R.id.button_save_accountB);

        // Saving finishes the screen with RESULT_OK once the server has answered.
        Stub.await("the saved profile", () -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The passenger is read from the server, not the screen, to show that the save reached it.
        Passenger saved = BookingAPITest.currentPassenger(context, account);
        assertEquals("Menon", saved.lastName);
        assertEquals(12, saved.tip, 1e-9);
        // A new MainActivity on the account option must show the new last name.
        MainActivity again = open(1);
        Stub.awaitText(shown(again).getView(), R.id.textview_lastname, "Menon");
    }

    @Test
    public void aTipOfALonePointSavesAsNoTip() {
        // A tip of a lone "." must not stop the save; the stored tip becomes 0.
        AccountEditActivity edit = edit(open(1));
        ((EditText) edit.findViewById(R.id.edittext_tip)).setText(".");

        Stub.click(edit, R.id.button_save_accountB);

        Stub.await("the saved profile", () -> edit.isFinishing());
        assertEquals(0, BookingAPITest.currentPassenger(context, account).tip, 1e-9);
    }

    /**
     * Fills the dialog that the change button opens with the old password and the new one twice;
     * submit must be enabled before it is pressed.
     */
    Dialog changePassword(AccountEditActivity edit, String old, String password) {
        Stub.click(edit, R.id.button_change_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_oldpass)).setText(old);
        ((EditText) dialog.findViewById(R.id.edittext_newpass)).setText(password);
        ((EditText) dialog.findViewById(R.id.edittext_confirm_newpass)).setText(password);
        assertTrue(dialog.findViewById(R.id.button_submitC).isEnabled());
        dialog.findViewById(R.id.button_submitC).performClick();
        return dialog;
    }

    @Test
    public void aChangedPasswordLogsIn() {
        AccountEditActivity edit = edit(open(1));

        final Dialog dialog = changePassword(edit, account.password, "a-new-secret");

        // The dialog closes on success and a toast confirms it; a login with the new password must
        // then succeed.
        Stub.await("the change", () -> !dialog.isShowing());
        assertEquals("Password Changed!!", ShadowToast.getTextOfLatestToast());
        account.password = "a-new-secret";
        assertNotNull(Stub.login(context, account).token);
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        AccountEditActivity edit = edit(open(1));

        Dialog dialog = changePassword(edit, "not-the-password", "a-new-secret");

        // Waits for the server's refusal in Stub's record, then idles the looper so the app has
        // handled the answer before the dialog is checked to still be open.
        Stub.await("the refusal", () -> Stub.lastRequest("/app_api/change_password.php").contains("Invalid old password passed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The old password must still log in.
        assertNotNull(Stub.login(context, account).token);
    }

    @Test
    public void logOutEndsTheSessionAndTheLauncherShowsLogin() throws Exception {
        MainActivity main = open(1);
        Stub.awaitText(shown(main).getView(), R.id.textview_email, account.email);

        // Logout must open LoginActivity, remove the stored token, make the launcher choose login
        // again, and tell the server, whose reply is recorded as successful.
        select(shown(main), R.id.action_logout);

        assertEquals(LoginActivity.class.getName(), Stub.nextStarted(main).getComponent().getClassName());
        assertNull(IoUtils.getTokenFromPrefs(context));
        assertEquals(LoginActivity.class.getName(), StartTest.launch().getComponent().getClassName());
        assertTrue(Stub.lastRequest("/api/auth/logout").contains("\"success\":true"));
    }

    @Test
    public void emergencyNumbersAreSavedThenShownAgain() {
        View view = shown(open(5)).getView();
        ((EditText) view.findViewById(R.id.et_enter_em_no1)).setText("9810011111");
        ((EditText) view.findViewById(R.id.et_enter_em_no2)).setText("9810022222");

        // The save is confirmed by a toast; reopening the option must load both numbers back.
        Stub.click(view, R.id.bt_add_em_no);
        Stub.await("the save", () -> "Added successfully!".equals(ShadowToast.getTextOfLatestToast()));

        View again = shown(open(5)).getView();
        // Waits on the second field, then reads the first one directly.
        Stub.awaitText(again, R.id.et_enter_em_no2, "9810022222");
        assertEquals("9810011111", ((EditText) again.findViewById(R.id.et_enter_em_no1)).getText().toString());
    }

    /**
     * Taps a favourite slot, types into the AutoCompleteTextView that is the first child of the
     * dialog's view, confirms, and idles the looper so the save can start.
     */
    AlertDialog enterAddress(View view, int slot, String address) {
        Stub.click(view, slot);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView input = (AutoCompleteTextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void homeAndOfficeAddressesAreSavedThenShown() {
        View view = shown(open(4)).getView();
        enterAddress(view, R.id.home_layout, BookACabFragmentTest.CONNAUGHT_PLACE);
        enterAddress(view, R.id.office_layout, BookACabFragmentTest.INDIA_GATE);
        // Waits for a set_fav request carrying fav=2, which follows the office address being
        // entered.
        Stub.await("the office saved", () -> Stub.lastRequest("/app_api/set_fav.php").contains("fav=2"));

        new com.calnovex.api.SessionManager(context).logoutUser2();
        // The screen is reopened after SessionManager's logoutUser2, and both addresses must still
        // show.
        View again = shown(open(4)).getView();
        Stub.awaitText(again, R.id.hometv, BookACabFragmentTest.CONNAUGHT_PLACE);
        Stub.awaitText(again, R.id.officetv, BookACabFragmentTest.INDIA_GATE);
    }

    @Test
    public void anEmptyFavouriteAddressIsRefused() {
        View view = shown(open(4)).getView();
        // A fresh account shows this placeholder until an address is saved.
        Stub.awaitText(view, R.id.hometv, "No address assigned yet. Tap here to add address ");

        enterAddress(view, R.id.home_layout, "");

        // An empty address is refused with a toast.
        assertEquals("This field cannot be empty", ShadowToast.getTextOfLatestToast());
        // The last recorded set_fav request must not carry this account's token, so nothing was
        // sent for it.
        assertFalse(Stub.lastRequest("/app_api/set_fav.php").contains(account.token.token));
    }

    /** Types a code into the add-coupon dialog that the screen opens, and adds it. */
    static void addCouponCode(final Fragment host, String code) {
        // The screen's menu handler adds the dialog fragment under the tag "addCouponDialog", and
        // it may appear later, so the test waits for it.
        Stub.await("the add-coupon dialog", () -> host.getChildFragmentManager().findFragmentByTag("addCouponDialog") != null);
        DialogFragment add = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("addCouponDialog");
        AlertDialog dialog = (AlertDialog) add.getDialog();
        ((EditText) dialog.findViewById(R.id.edittext_coupon_code)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void couponsAreListedAndACodeRedeemed() {
        final Fragment coupons = shown(open(3));
        // The list's adapter is set once the coupons are loaded, and the menu is used only after
        // that.
        Stub.await("the coupons", () -> ((ListView) coupons.getView().findViewById(R.id.listview_coupons)).getAdapter() != null);

        select(coupons, R.id.action_add_coupon);
        addCouponCode(coupons, "RIDE10");

        final ListView list = (ListView) coupons.getView().findViewById(R.id.listview_coupons);
        // A fresh account has no coupons, so a count of 1 means the redeemed code is listed.
        Stub.await("the redeemed coupon", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("RIDE10", ((TextView) row.findViewById(R.id.textview_coupon_code)).getText().toString());
    }

    @Test
    public void anUnknownCouponCodeIsRefused() {
        final Fragment coupons = shown(open(3));
        Stub.await("the coupons", () -> ((ListView) coupons.getView().findViewById(R.id.listview_coupons)).getAdapter() != null);

        select(coupons, R.id.action_add_coupon);
        addCouponCode(coupons, "NOSUCHCODE");

        Stub.await("the refusal", () -> Stub.lastRequest("/coupons").contains("Coupon of provided code not found"));
        shadowOf(Looper.getMainLooper()).idle();
        // The refused code leaves the list empty.
        assertEquals(0, ((ListView) coupons.getView().findViewById(R.id.listview_coupons)).getAdapter().getCount());
    }

    @Test
    public void aBankAccountIsSaved() {
        MainActivity main = open(0);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer row 7 opens AddBankAccountActivity; performItemClick needs the row's view,
        // position and id.
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 0);
        AddBankAccountActivity bank = Robolectric.buildActivity(AddBankAccountActivity.class, Stub.nextStarted(main)).setup().get();
        ((EditText) bank.findViewById(R.id.edittext_legal_name)).setText("Asha Rao");
        ((EditText) bank.findViewById(R.id.edittext_routing_number)).setText("110000000");
        ((EditText) bank.findViewById(R.id.edittext_ac_number)).setText("000123456789");

        Stub.click(bank, R.id.button_save_account);

        // A saved account returns the user to MainActivity.
        assertEquals(MainActivity.class.getName(), Stub.nextStarted(bank).getComponent().getClassName());
        // The server's login answer must now flag a payable account.
        assertTrue(Stub.login(context, account).hasPayableAccount);
        assertTrue(Stub.lastRequest("/api/auth/bank-account").contains(" https://"));
    }

    @Test
    public void aLogIsSentByEmailWithItsFile() throws Exception {
        MainActivity main = open(0);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer row 8 opens SendLogActivity.
        drawer.performItemClick(drawer.getAdapter().getView(8, null, drawer), 8, 0);
        SendLogActivity send = Robolectric.buildActivity(SendLogActivity.class, Stub.nextStarted(main)).setup().get();

        Stub.click(send, R.id.button_send_log);

        Intent mail = Stub.nextStarted(send);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail's attachment is a file URI; the log text must start with the Android version
        // and contain PassengerAPI.
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.startsWith("Android version: ") && text.contains("PassengerAPI"));
    }

    @Test
    public void favouriteDriversAreListedAndOneRemoved() {
        // Drivers 101 and 103 are made favourites through the API first, and each call is awaited
        // before the screen opens.
        for (long driver : new long[]{101, 103}) {
            Stub.Answer added = new Stub.Answer();
            PassengerAPI.addToFav(account.token.token, driver, PassengerAPITest.favourite(added));
            added.get();
        }
        final ListFragment favourites = (ListFragment) shown(open(6));
        Stub.await("the favourite drivers", () -> favourites.getListAdapter() != null);
        ListView list = favourites.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 holds driver 101, as the single id left at the end shows.
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.textview_favdriver_name)).getText().toString());

        ((ViewGroup) row).getChildAt(1).performClick();
        // The row's second child asks for confirmation, and the positive button removes the
        // driver.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Stub.await("the removal", () -> "Removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The list drops the row, and the server must keep only driver 103.
        assertEquals(1, list.getAdapter().getCount());
        Stub.Answer left = new Stub.Answer();
        PassengerAPI.getFavDrivers(account.token.token, account.token.id, new PassengerAPI.FavDriversCallback() {
            public void onFavDriversReturned(ArrayList<Driver> drivers) { left.set(drivers); }
            public void onError(Exception e) { left.set(e); }
        });
        assertEquals(103, left.<ArrayList<Driver>>get().get(0).id);
    }
}
