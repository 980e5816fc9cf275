/*
 * Robolectric tests that drive the cab booking flow of MainActivity's BookACabFragment: pickup
 * step, destination step, cab list or review, a confirmation message, then the booking detail
 * screen. openBookACab logs a stub account in, plants a GPS fix and builds the activity, and each
 * test then walks the steps through the helpers. The helpers read the current step from the host's
 * child fragment manager and wait on Stub.await with a condition instead of sleeping. Each booking
 * is checked by fetching it back through BookingAPI with the id carried by the detail screen's
 * intent, and the requests sent are checked through Stub.lastRequest.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovex.api.AuthAPI;
import com.calnovex.api.BookingAPI;
import com.calnovex.api.BookingAPITest;
import com.calnovex.api.CabAroundMeAPI;
import com.calnovex.models.Booking;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.bookingflow.MySupportMapFragment;
import com.calnovex.passengerapp.screens.bookingflow.PickCabFragment;
import com.calnovex.passengerapp.screens.bookingflow.PickDestinationFragment;
import com.calnovex.passengerapp.screens.bookingflow.PickDestinationFragmentPrebook;
import com.calnovex.passengerapp.screens.bookingflow.PickSourceFragment;
import com.calnovex.passengerapp.screens.bookingflow.ReviewFragment;
import com.calnovex.passengerapp.screens.bookingflow.SelectPaymentOptionActivity;
import com.calnovex.passengerapp.utils.IoUtils;
import com.calnovex.testing.Stub;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BookACabFragmentTest {
    /**
     * Pickup address the tests expect for the GPS fix planted in openBookACab, and for the map
     * camera while it rests there.
     */
    static final String CONNAUGHT_PLACE = "Connaught Place, Rajiv Chowk, New Delhi, Delhi";
    /**
     * Address the tests expect once the map camera is moved to 28.6129, 77.2295.
     */
    static final String INDIA_GATE = "India Gate, Rajpath, India Gate, New Delhi, Delhi";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Logged-in stub account; its token authenticates the direct API calls the tests make.
     */
    private Stub.Account account;
    /**
     * Reassigned by tests that rebuild the activity, so helpers always act on the latest one.
     */
    private MainActivity main;
    private BookACabFragment host;

    @Before
    public void openBookACab() {
        // The account is logged in before the activity is built, so MainActivity opens on the
        // booking screen rather than on login.
        account = Stub.loggedIn(context);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6315);
        here.setLongitude(77.2167);
        here.setTime(System.currentTimeMillis());
        // Planted before the activity is built so the pickup step finds a last known fix on its
        // first lookup; its latitude 28.6315 is what theCurrentLocationButtonPicksWhereTheDeviceIs
        // expects.
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // setup() runs create, start and resume, so the booking fragment is attached when it is
        // looked up next.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = (BookACabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns whichever booking step is in picker_container at this moment, or null if none is
     * there.
     */
    Fragment step() {
        return host.getChildFragmentManager().findFragmentById(R.id.picker_container);
    }

    <T extends Fragment> T awaitStep(final Class<T> type) {
        // Waits for both the type and the resumed state, since right after a fragment transaction
        // the new step can be attached without its view being ready to click.
        Stub.await(type.getSimpleName(), () -> type.isInstance(step()) && step().isResumed());
        return type.cast(step());
    }

    /**
     * Moves the camera of the host's map; the tests rely on the pickup or destination field
     * filling in from where the camera rests.
     */
    void moveMap(LatLng to) {
        ((MySupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLng(to));
    }

    /** Answers OK to the message shown, once one shows. */
    static void confirm() {
        // ProgressDialog is itself an AlertDialog, so without that check a spinner shown during a
        // request would pass the wait and its missing positive button would be clicked.
        Stub.await("a message", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Fails unless the next started screen is the booking detail screen, then loads that booking
     * from the API so the test checks what was stored, not what was shown.
     */
    Booking booked(Intent detail) {
        assertEquals(BookingDetailActivity.class.getName(), detail.getComponent().getClassName());
        Stub.Answer answer = new Stub.Answer();
        // A missing extra reads as id 0.
        BookingAPI.getBooking(account.token.token, detail.getLongExtra("booking_id", 0), BookingAPITest.callback(answer));
        return answer.get();
    }

    /**
     * Takes the ride-now path to the cab list; with withDestination false the destination step is
     * skipped through its continue-without link, which leaves the booking with no destination.
     */
    PickCabFragment toCabs(boolean withDestination) {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);
        Stub.click(pickup.getView(), R.id.button_next_fragment);
        PickDestinationFragment destination = awaitStep(PickDestinationFragment.class);
        if (withDestination) {
            // Moving the camera here is what makes the destination field change to INDIA_GATE.
            moveMap(new LatLng(28.6129, 77.2295));
            Stub.awaitText(destination.getView(), R.id.edittext_destination_location, INDIA_GATE);
            Stub.click(destination.getView(), R.id.button_next_fragment);
        } else {
            Stub.click(destination.getView(), R.id.textview_continue_without);
        }
        PickCabFragment cabs = awaitStep(PickCabFragment.class);
        final ListView list = (ListView) cabs.getView().findViewById(R.id.listview_cabs);
        // The list fills in after the cabs-around request returns, so the step being resumed is
        // not enough.
        Stub.await("the cabs around", () -> list.getAdapter().getCount() > 0);
        return cabs;
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter for that position before
     * the click.
     */
    ReviewFragment reviewCab(PickCabFragment cabs, int position) {
        ListView list = (ListView) cabs.getView().findViewById(R.id.listview_cabs);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return awaitStep(ReviewFragment.class);
    }

    @Test
    public void rideNowToADestinationListsTheCabsAndBooksNow() {
        PickCabFragment cabs = toCabs(true);
        // Two cabs are around in the stub data for the default cab type.
        assertEquals(2, ((ListView) cabs.getView().findViewById(R.id.listview_cabs)).getAdapter().getCount());
        assertEquals(CONNAUGHT_PLACE, text(cabs.getView(), R.id.textview_review_sourceP));
        Stub.click(cabs.getView(), R.id.button_book_nowP);
        confirm();

        Booking booking = booked(Stub.nextStarted(main));
        assertEquals(CONNAUGHT_PLACE, booking.pickupAddress);
        assertEquals(INDIA_GATE, booking.destinationAddress);
        assertEquals(28.6129, booking.destination.latitude, 1e-9);
        assertEquals("pending", booking.status);
        // Both requests are checked to have gone over https.
        assertTrue(Stub.lastRequest("/api/cabs/aroundMe").contains(" https://"));
        assertTrue(Stub.lastRequest("/app_api/insert_database_ridenow.php").contains(" https://"));
        // the pickup and destination steps are gone, and so are their location listeners
        assertTrue(shadowOf(context.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withEveryLocationProviderOffTheStepsStillOpen() {
        LocationManager locations = context.getSystemService(LocationManager.class);
        // With no provider enabled the steps cannot rely on fresh updates; the loop rebuilds the
        // activity for each flow so both paths start from a new booking screen.
        for (String provider : locations.getAllProviders()) shadowOf(locations).setProviderEnabled(provider, false);
        for (int flow = 0; flow < 2; flow++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            host = (BookACabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Flow 0 walks ride now to the cab list, flow 1 ride later to its destination step;
            // either one fails by timing out in a wait.
            if (flow == 0) toCabs(true); else rideLater(Calendar.getInstance());
        }
    }

    @Test
    public void rideNowWithoutADestinationBooksThePickupOnly() {
        Stub.click(toCabs(false).getView(), R.id.button_book_nowP);
        confirm();

        Booking booking = booked(Stub.nextStarted(main));
        assertEquals(CONNAUGHT_PLACE, booking.pickupAddress);
        // Without a destination the stored address is an empty string and the coordinates are
        // null.
        assertEquals("", booking.destinationAddress);
        assertNull(booking.destination);
    }

    @Test
    public void aTappedCabIsReviewedAndBookedWithItsDriver() {
        PickCabFragment cabs = toCabs(true);
        // Row 0 of the cab list is tapped; its driver, with id 101, is then expected on the
        // booking.
        ReviewFragment review = reviewCab(cabs, 0);
        assertEquals("Ravi Kumar", text(review.getView(), R.id.textview_review_driver_name));
        assertEquals(INDIA_GATE, text(review.getView(), R.id.textview_review_destination));
        Stub.click(review.getView(), R.id.button_book_now);
        confirm();

        Booking booking = booked(Stub.nextStarted(main));
        assertEquals(Long.valueOf(101), booking.driverId);
        assertEquals(INDIA_GATE, booking.destinationAddress);
        // A booking of a chosen cab goes to a different endpoint than a ride-now booking.
        assertTrue(Stub.lastRequest("/callcenter/insert_database_mobile.php").contains(" https://"));
    }

    /** Picks the ride-later time as the date and time pickers hand it on. */
    static void pickTime(PickSourceFragment pickup, Calendar time) {
        // RideLater opens the date picker first; done closes each picker before its callback is
        // called by hand, as the picker itself would.
        Stub.click(pickup.getView(), R.id.RideLater);
        done(pickup, "datePickerDialog");
        // Calendar.MONTH is zero-based, as the date picker callback expects, so it is passed on
        // unchanged.
        pickup.onDateSet(null, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        // Idling the main looper lets the work posted by onDateSet, such as showing the time
        // picker, run before done looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        done(pickup, "timePickerDialog");
        pickup.onTimeSet(null, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the shown picker as its Done does, before the picker hands on what was picked. */
    static void done(PickSourceFragment pickup, String picker) {
        // Pickers are tagged with the fragment's name in front, so "datePickerDialog" is found as
        // "PickSourceFragmentdatePickerDialog".
        DialogFragment dialog = (DialogFragment) pickup.getChildFragmentManager().findFragmentByTag("PickSourceFragment" + picker);
        // Fails if the picker was never shown.
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();
    }

    /** A ride later from the pickup, three hours ahead, on to its destination step. */
    PickDestinationFragmentPrebook rideLater(Calendar later) {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);
        // Adds three hours to the caller's Calendar itself, so the caller holds the exact time
        // picked; rideLaterIsReviewedAndBookedForItsTime compares the booking against it.
        later.add(Calendar.HOUR_OF_DAY, 3);
        pickTime(pickup, later);
        Stub.click(pickup.getView(), R.id.button_next_fragment);
        return awaitStep(PickDestinationFragmentPrebook.class);
    }

    @Test
    public void rideLaterIsReviewedAndBookedForItsTime() {
        Calendar later = Calendar.getInstance();
        PickDestinationFragmentPrebook destination = rideLater(later);
        moveMap(new LatLng(28.6129, 77.2295));
        Stub.awaitText(destination.getView(), R.id.edittext_destination_location, INDIA_GATE);
        Stub.click(destination.getView(), R.id.button_next_fragment);
        ReviewFragment review = awaitStep(ReviewFragment.class);
        Stub.click(review.getView(), R.id.button_book_now);
        confirm();

        // After booking, no location listener is left registered by the ride-later steps.
        assertTrue(shadowOf(context.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        Booking booking = booked(Stub.nextStarted(main));
        // Compared in whole minutes because only hour and minute are picked: 10:42:37 and 10:42:00
        // both divide to the same minute count.
        assertEquals(later.getTimeInMillis() / 60000, booking.pickupTimestamp.getTimeInMillis() / 60000);
        assertEquals(INDIA_GATE, booking.destinationAddress);
    }

    @Test
    public void aPickupTimeUnder46MinutesAheadIsRefused() {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);
        Calendar soon = Calendar.getInstance();
        // Twenty minutes ahead is below the lead time the test name gives.
        soon.add(Calendar.MINUTE, 20);
        pickTime(pickup, soon);
        // The refusal shows a dialog with a close button rather than a toast.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_close));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();

        // Pressing next again with the refused time shows a dialog again and keeps the pickup step
        // in place.
        Stub.click(pickup.getView(), R.id.button_next_fragment);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(pickup, step());
    }

    @Test
    public void anEmptyPickupIsRefused() {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);
        // btclearS empties the pickup field, so next has no pickup to go on.
        Stub.click(pickup.getView(), R.id.btclearS);
        Stub.click(pickup.getView(), R.id.button_next_fragment);

        assertEquals("You did not enter Pickup Location", ShadowToast.getTextOfLatestToast());
        assertSame(pickup, step());
    }

    @Test
    public void anAddressIsFoundByAutocomplete() {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);
        final AutoCompleteTextView field = (AutoCompleteTextView) pickup.getView().findViewById(R.id.edittext_source_location);
        // A partial name is typed; the wait then needs exactly one suggestion before it is picked.
        field.setText("Red F");
        Stub.await("a suggestion", () -> field.getAdapter().getCount() == 1);
        View suggestion = field.getAdapter().getView(0, null, (ViewGroup) pickup.getView());
        // The item listener is invoked directly with the row's view, as a tap on the dropdown
        // would, since no dropdown list is shown to click.
        field.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);

        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, "Red Fort, Netaji Subhash Marg, Chandni Chowk, New Delhi, Delhi");
        // The pick moves the step's coordinates as well as its text.
        assertEquals(28.6562, pickup.getLatLng().latitude, 1e-9);
    }

    @Test
    public void theCurrentLocationButtonPicksWhereTheDeviceIs() {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        // The map is moved away first, so the button's return to the device fix is seen as a
        // change of address.
        moveMap(new LatLng(28.5535, 77.1940));
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, "Hauz Khas Village, Hauz Khas, New Delhi, Delhi");

        Stub.click(pickup.getView(), R.id.button_pick_curr_location);

        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);
        // 28.6315 is the latitude planted in openBookACab.
        assertEquals(28.6315, pickup.getLatLng().latitude, 1e-9);
    }

    /** Opens one of the fixed-place lists and picks its first row. */
    static void pickFixedPlace(PickSourceFragment pickup, int button) {
        Stub.click(pickup.getView(), button);
        // Each fixed-place button opens a dialog holding the same list view id, so the latest
        // dialog is the one just opened.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewnearrr);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void anAirportABusStationAndARailwayStationArePickedFromTheirLists() {
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);

        // The three lists are picked in turn, each overwriting the pickup text and coordinates set
        // by the one before.
        pickFixedPlace(pickup, R.id.IBairport);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location,
                "Terminal 3,IGI Airport, Indira Gandhi International Airport, New Delhi, Delhi");
        assertEquals(28.555011, pickup.getLatLng().latitude, 1e-9);

        pickFixedPlace(pickup, R.id.IbBus);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, "ISBT Anand Vihar, Anand Vihar, New Delhi, Delhi");

        pickFixedPlace(pickup, R.id.Ibtrain);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, "Anand Vihar Railway Station, Anand Vihar, New Delhi, Delhi");
        assertEquals(77.315619, pickup.getLatLng().longitude, 1e-9);
    }

    @Test
    public void aFavouriteAddressIsPicked() throws Exception {
        // Saves INDIA_GATE as a favourite address through the API before the booking screen asks
        // for favourites; the address is URL-encoded since it holds commas and spaces.
        Stub.post("https://login.rides.example/app_api/set_fav.php", "p_id=" + account.token.id + "&token="
                + account.token.token + "&fav=2&address=" + URLEncoder.encode(INDIA_GATE, "UTF-8"));
        PickSourceFragment pickup = awaitStep(PickSourceFragment.class);
        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, CONNAUGHT_PLACE);

        Stub.click(pickup.getView(), R.id.Ibfav);
        // The favourites list shows only after a request, so a spinner shown meanwhile is not
        // taken for it.
        Stub.await("the favourites", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Stub.awaitText(pickup.getView(), R.id.edittext_source_location, INDIA_GATE);
        assertEquals(28.6129, pickup.getLatLng().latitude, 1e-9);
    }

    @Test
    public void aCouponCodeIsAddedThenPickedAndBookedWith() {
        final PickCabFragment cabs = toCabs(true);
        Stub.click(cabs.getView(), R.id.textview_apply_couponP);
        // Row 0 is tapped before a code is added; the list is then awaited with one more row, and
        // row 1 is the added coupon.
        clickRow(cabs, "couponPickerDialog", 0);
        AccountAreaTest.addCouponCode(cabs, "WELCOME50");

        Stub.await("the coupons again", () -> couponRows(cabs) == 2);
        clickRow(cabs, "couponPickerDialog", 1);
        assertEquals("Welcome offer, 50 off your first ride", text(cabs.getView(), R.id.textview_applied_couponP));
        Stub.click(cabs.getView(), R.id.button_book_nowP);
        confirm();

        booked(Stub.nextStarted(main));
        // The booking request names the chosen coupon by its id.
        assertTrue(Stub.lastRequest("/app_api/insert_database_ridenow.php").contains("coupon=1"));
    }

    @Test
    public void anUnknownCouponCodeIsRefused() {
        final PickCabFragment cabs = toCabs(false);
        Stub.click(cabs.getView(), R.id.textview_apply_couponP);
        clickRow(cabs, "couponPickerDialog", 0);
        AccountAreaTest.addCouponCode(cabs, "NOSUCHCODE");

        // Waits until the recorded coupon request holds the refusal message, then idles the looper
        // so the screen has handled that answer.
        Stub.await("the refusal", () -> Stub.lastRequest("/coupons").contains("Coupon of provided code not found"));
        shadowOf(Looper.getMainLooper()).idle();
        // With the code refused no coupon is applied, so the applied-coupon row stays hidden.
        assertEquals(View.GONE, cabs.getView().findViewById(R.id.linearlayout_couponP).getVisibility());
    }

    int couponRows(PickCabFragment cabs) {
        DialogFragment picker = (DialogFragment) cabs.getChildFragmentManager().findFragmentByTag("couponPickerDialog");
        // Returns -1 while the picker is missing, not yet created or not showing, so waits like ">
        // position" or "== 2" keep waiting instead of failing on a null.
        if (picker == null || picker.getDialog() == null || !picker.getDialog().isShowing()) return -1;
        return ((ListView) picker.getDialog().findViewById(R.id.listview_coupons)).getAdapter().getCount();
    }

    void clickRow(final PickCabFragment cabs, String tag, int position) {
        // couponRows looks the picker up as "couponPickerDialog" whatever tag is passed, so the
        // wait is on that picker.
        Stub.await("the coupon picker", () -> couponRows(cabs) > position);
        DialogFragment picker = (DialogFragment) cabs.getChildFragmentManager().findFragmentByTag(tag);
        ListView list = (ListView) picker.getDialog().findViewById(R.id.listview_coupons);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Idling lets the work posted by the row click run before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRiderAndPaymentDetailsGoWithTheBooking() {
        // Sets a bank account on the stub account and then logs in again, saving the new token, so
        // the rebuilt activity starts with an account that holds those details.
        HashMap<String, String> bank = new HashMap<String, String>();
        bank.put("legal_name", "Asha Rao");
        bank.put("routing_number", "110000000");
        bank.put("account_number", "000123456789");
        bank.put("type", "company");
        Stub.Answer saved = new Stub.Answer();
        AuthAPI.updateBankAccount(account.token.token, bank, new AuthAPI.BankAccountCallback() {
            public void onSuccess() { saved.set("saved"); }
            public void onError(Exception e) { saved.set(e); }
        });
        // Waits for the bank account callback before logging in again.
        saved.get();
        IoUtils.saveTokenToPrefs(context, Stub.login(context, account));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = (BookACabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        ReviewFragment review = reviewCab(toCabs(true), 0);
        Stub.click(review.getView(), R.id.textview_add_passenger);
        // Adding a passenger starts the rider and payment screen for a result.
        Intent ask = Stub.nextStarted(main);
        // That screen is built from the very intent the review step started, so it sees the same
        // extras.
        SelectPaymentOptionActivity details = Robolectric.buildActivity(SelectPaymentOptionActivity.class, ask).setup().get();
        ((EditText) details.findViewById(R.id.edittext_rider_firstname)).setText("Vikram");
        ((EditText) details.findViewById(R.id.edittext_rider_lastname)).setText("Shah");
        Stub.click(details, R.id.radiobutton_collect);
        Stub.click(details, R.id.button_done);
        // Robolectric does not route results between activities, so the details screen's result is
        // handed to MainActivity by hand.
        shadowOf(main).receiveResult(ask, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

        assertEquals("Vikram Shah", text(review.getView(), R.id.textview_passenger_name));
        assertEquals(context.getString(R.string.collect_payment), text(review.getView(), R.id.textview_passenger_payment_type));
        Stub.click(review.getView(), R.id.button_book_now);
        confirm();

        booked(Stub.nextStarted(main));
        String sent = Stub.lastRequest("/callcenter/insert_database_mobile.php");
        // The booking request carries the rider's first name, the collect payment type and the
        // transient booking flag; the request text is the failure message.
        assertTrue(sent, sent.contains("tbFirstName=Vikram") && sent.contains("tbPaymentType=collect")
                && sent.contains("isTransientBooking=true"));
    }

    @Test
    public void anotherCabTypeListsItsCabs() {
        final PickCabFragment cabs = toCabs(true);
        Stub.click(host.getView(), R.id.button_cab_type);
        // The cab type picker belongs to the host fragment, not to the cab step.
        DialogFragment picker = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("cabTypePicker");
        ListView types = (ListView) picker.getDialog().findViewById(R.id.listview_pick_cabtype);
        // Index 3 of the type list is expected to be the SUV type.
        assertEquals("Executive SUV", types.getAdapter().getItem(3));
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 0);

        final ListView list = (ListView) cabs.getView().findViewById(R.id.listview_cabs);
        // Picking a type reloads the cab list, which then holds the single cab with id 504.
        Stub.await("the SUVs around", () -> list.getAdapter().getCount() == 1
                && ((CabAroundMeAPI) list.getAdapter().getItem(0)).id == 504);
        assertEquals("Executive SUV", ((Button) host.getView().findViewById(R.id.button_cab_type)).getText().toString());
    }

    @Test
    public void theDestinationOfARideLaterIsCleared() {
        PickDestinationFragmentPrebook destination = rideLater(Calendar.getInstance());
        // The ride-later destination step starts out holding the pickup address.
        Stub.awaitText(destination.getView(), R.id.edittext_destination_location, CONNAUGHT_PLACE);

        Stub.click(destination.getView(), R.id.btclearD);

        assertEquals("", text(destination.getView(), R.id.edittext_destination_location));
    }

    @Test
    public void theDriversPhotoShowsTheDriverWithVehicleNumberAndBadgeInTheirPlaces() {
        PickCabFragment cabs = toCabs(true);
        Stub.click(cabs.getView(), R.id.ivDriverPhoto);

        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The driver details are looked up in the dialog's decor view, since the dialog is not
        // part of the fragment's view.
        assertEquals("Sunil Verma", text(details.getWindow().getDecorView(), R.id.textview_review_driver_namePD));
        assertEquals("DL 1C CD 5678", text(details.getWindow().getDecorView(), R.id.tvVechivleNoD));
        assertEquals("B-2232", text(details.getWindow().getDecorView(), R.id.tvBadgeD));
    }

    @Test
    public void aBookingWithAnExpiredTokenLeadsToLogin() {
        ReviewFragment review = reviewCab(toCabs(true), 0);
        Stub.Answer out = new Stub.Answer();
        // Logs the token out through the API while the review step is open, so the booking that
        // follows is sent with a token the server no longer accepts.
        AuthAPI.logout(account.token, new AuthAPI.OnAuthResultListener() {
            public void onSuccess(com.calnovex.models.Token token) { out.set(token); }
            public void onFailure(Exception e) { out.set(e); }
        });
        out.get();

        Stub.click(review.getView(), R.id.button_book_now);

        // A refused token sends the user to login and clears the saved token.
        assertEquals(LoginActivity.class.getName(), Stub.nextStarted(main).getComponent().getClassName());
        assertNull(IoUtils.getTokenFromPrefs(context));
    }

    static String text(View root, int id) {
        // Works for buttons and edit fields too, since both are TextViews.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
