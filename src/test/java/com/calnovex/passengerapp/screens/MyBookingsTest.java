/*
 * Tests My Bookings end to end against the stub server. A passenger logged in before each test
 * books cabs through the Passenger model, and drive plays the driver by sending booking statuses
 * through BookingAPI. The open helpers build MainActivity on the bookings option, then
 * BookingDetailActivity, then the receipt or rating activity that the detail's two buttons start
 * once a booking is completed. The tests cover paging of the list, the detail's data with its map
 * markers and route, the receipt's figures, rating and favouriting from the receipt, and low
 * ratings that must carry a reason picked in a dialog.
 */
package com.calnovex.passengerapp.screens;

import static com.calnovex.api.BookingAPITest.connaughtPlace;
import static com.calnovex.api.BookingAPITest.currentPassenger;
import static com.calnovex.api.BookingAPITest.indiaGate;
import static com.calnovex.api.BookingAPITest.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnovex.api.BookingAPI;
import com.calnovex.api.BookingAPITest;
import com.calnovex.models.Booking;
import com.calnovex.models.Coupon;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.bookingflow.MySupportMapFragment;
import com.calnovex.testing.Stub;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** My Bookings: the list, a booking's detail, its receipt and the rating of its driver. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set before each test by Stub.loggedIn; drive uses its token.
     */
    private Stub.Account account;
    private Passenger passenger;

    /**
     * Each test runs as a new passenger: loggedIn clears the cached Passenger, signs up, verifies
     * the mobile and stores the token.
     */
    @Before
    public void logIn() {
        account = Stub.loggedIn(context);
        passenger = currentPassenger(context, account);
    }

    /**
     * Books from connaughtPlace(60) to indiaGate() and returns the new booking's id. Answer.get
     * waits for the listener and throws an AssertionError if it received an exception.
     */
    long book() {
        Stub.Answer created = new Stub.Answer();
        passenger.bookACab(context, connaughtPlace(60), indiaGate(), null, null, listener(created));
        return created.<Booking>get().id;
    }

    /** Plays the driver: the booking goes through to the status given, one step at a time. */
    Booking drive(long id, String... statuses) {
        // Stays null when no status is given.
        Booking booking = null;
        // Each status is sent and its answer awaited before the next, so the server sees the steps
        // in order; the booking returned is the answer to the last status.
        for (String status : statuses) {
            Stub.Answer answer = new Stub.Answer();
            BookingAPI.setBookingStatus(account.token.token, id, status, BookingAPITest.callback(answer));
            booking = answer.get();
        }
        return booking;
    }

    ListView openList() {
        // Option 2 of the drawer is BookingsListFragment, as MainActivityTest's SCREENS table
        // lists it.
        Intent home = new Intent(context, MainActivity.class).putExtra("currentOption", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        return (ListView) main.findViewById(R.id.listview_bookings);
    }

    BookingDetailActivity openDetail(long id) {
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class,
                new Intent(context, BookingDetailActivity.class).putExtra("booking_id", id)).setup().get();
        // Waits until tvbidD shows the id, which only happens after the booking is loaded and
        // delivered on the main looper.
        Stub.awaitText(detail.getWindow().getDecorView(), R.id.tvbidD, Long.toString(id));
        return detail;
    }

    ReceiptActivity openReceipt(long id) {
        BookingDetailActivity detail = openDetail(id);
        // The button reads "Receipt" only for a completed booking, so a booking that is not
        // finished fails here instead of pressing another action.
        assertEquals("Receipt", ((Button) detail.findViewById(R.id.btAccept)).getText().toString());
        Stub.click(detail, R.id.btAccept);
        // Robolectric records started intents without launching them, so the receipt is built from
        // the intent the detail started.
        final ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, Stub.nextStarted(detail)).setup().get();
        // The main layout becomes visible only once the receipt data has arrived.
        Stub.await("the receipt", () -> receipt.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        return receipt;
    }

    RateDriverActivity openRating(long id) {
        BookingDetailActivity detail = openDetail(id);
        // btCancel turns into "Rate driver" for a completed booking.
        assertEquals("Rate driver", ((Button) detail.findViewById(R.id.btCancel)).getText().toString());
        Stub.click(detail, R.id.btCancel);
        RateDriverActivity rate = Robolectric.buildActivity(RateDriverActivity.class, Stub.nextStarted(detail)).setup().get();
        // Runs pending main-looper work once, with no condition to wait for, before tests read the
        // rating screen's views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rate;
    }

    @Test
    public void theListShowsThePassengersBookingsAndPagesOn() {
        // Eleven bookings, one more than the ten the first page shows.
        for (int i = 0; i < 11; i++) book();
        final ListView list = openList();
        Stub.await("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Every booking here has the same pickup, so this checks the row's content, not its order.
        assertEquals("Connaught Place", ((Booking) list.getAdapter().getItem(0)).pickupAddress);

        MainActivity main = (MainActivity) list.getContext();
        BookingsListFragment fragment = (BookingsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Feeds the fragment the scroll callbacks directly, as if the user reached the end: first
        // visible 5 plus 5 visible equals the 10 rows loaded, and the idle state that follows ends
        // the scroll.
        fragment.onScroll(list, 5, 5, 10);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        // 11 is the ten rows already shown plus the one booking left over.
        Stub.await("the second page", () -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void aBookingOpenedFromTheListShowsItsDataMarkersAndRoute() {
        long id = book();
        drive(id, "accepted");
        final ListView list = openList();
        Stub.await("the booking", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A click on row 0 makes MainActivity start the detail screen, whose intent is taken on
        // the next line.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = Stub.nextStarted((MainActivity) list.getContext());

        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, open).setup().get();
        Stub.awaitText(detail.getWindow().getDecorView(), R.id.tvStatus, "accepted");
        assertEquals(Long.toString(id), ((TextView) detail.findViewById(R.id.tvbidD)).getText().toString());
        assertEquals("Connaught Place", ((TextView) detail.findViewById(R.id.tvOrigin)).getText().toString());
        assertEquals("India Gate", ((TextView) detail.findViewById(R.id.tvDV)).getText().toString());
        // tvName shows "Asha Rao", the name every Stub account is given.
        assertEquals("Asha Rao", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        final GoogleMap map = ((MySupportMapFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.frame_main_map_detail)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals(R.drawable.pas, map.getMarkers().get(1).getIconResource());
        assertEquals(28.6315, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        // Polylines come later than markers, so they are awaited.
        Stub.await("the route", () -> map.getPolylines().size() == 2);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // before completion the buttons keep their first labels and open neither the receipt nor the rating
        assertEquals("Pick Up", ((Button) detail.findViewById(R.id.btAccept)).getText().toString());
        assertEquals("Cancel", ((Button) detail.findViewById(R.id.btCancel)).getText().toString());
        Stub.click(detail, R.id.btAccept);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theReceiptShowsFareDistanceAndDriver() throws Exception {
        long id = book();
        // drive returns the booking answered for "completed", whose receipt is a JSON array.
        Booking done = drive(id, "accepted", "arrived", "pickup", "completed");

        ReceiptActivity receipt = openReceipt(id);

        // The expected fare is "$" followed by the amount of the receipt's first entry.
        String amount = new JSONArray(done.receipt).getJSONObject(0).getString("amount");
        assertEquals("$" + amount, ((TextView) receipt.findViewById(R.id.textview_total_fare)).getText().toString());
        // Only the " Miles" suffix is fixed; the number depends on the server.
        assertTrue(((TextView) receipt.findViewById(R.id.textview_total_distance)).getText().toString().endsWith(" Miles"));
        assertEquals("Manoj Yadav", ((TextView) receipt.findViewById(R.id.textview_driver_name)).getText().toString());
        assertEquals("Grey Toyota Innova", ((TextView) receipt.findViewById(R.id.textview_driver_desc)).getText().toString());
    }

    @Test
    public void theDriverIsRatedFromTheReceipt() {
        long id = book();
        // Accepted then completed is enough to reach "Receipt" on the detail screen.
        drive(id, "accepted", "completed");
        final ReceiptActivity receipt = openReceipt(id);

        ((RatingBar) receipt.findViewById(R.id.ratingbar_driver)).setRating(4);
        Stub.click(receipt, R.id.button_rate_me);

        // The rating bar is disabled once the rating has been accepted.
        Stub.await("the thanks", () -> !receipt.findViewById(R.id.ratingbar_driver).isEnabled());
        // 104 is the driver the stub server gives these bookings; the favourites test expects the
        // same id.
        assertTrue(Stub.lastRequest("/api/driver/104/rating").contains("rating=4"));
    }

    @Test
    public void theDriverIsAddedToFavourites() {
        long id = book();
        drive(id, "accepted", "completed");
        final ReceiptActivity receipt = openReceipt(id);

        Stub.click(receipt, R.id.button_add_favorite);

        // The button's label turns into "Added To Favorite" on success.
        Stub.await("the favourite", () -> "Added To Favorite".equals(((Button) receipt.findViewById(R.id.button_add_favorite)).getText()));
        final Stub.Answer favourites = new Stub.Answer();
        // Answer keeps only the first value set, so whichever callback fires first decides the
        // result.
        passenger.getFavDrivers(context, new Passenger.OnFavDriversListener() {
            public void onFavDriverAdded(Coupon coupon) { favourites.set(coupon); }
            public void onFavDriversReturned(ArrayList<Driver> drivers) { favourites.set(drivers); }
            public void onError(Exception e) { favourites.set(e); }
        });
        // get throws an AssertionError if onError fired, before the list is read.
        assertEquals(104, favourites.<ArrayList<Driver>>get().get(0).id);
    }

    /**
     * Sets the stars, presses rate and returns the latest alert dialog, which after a low rating
     * is the reasons list.
     */
    AlertDialog rateLow(RateDriverActivity rate, float stars) {
        ((RatingBar) rate.findViewById(R.id.ratingbar_driver)).setRating(stars);
        Stub.click(rate, R.id.button_rate_me);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theDriverIsRatedWithACommentAndAReason() {
        long id = book();
        drive(id, "accepted", "completed");
        final RateDriverActivity rate = openRating(id);
        assertEquals("Manoj Yadav", ((TextView) rate.findViewById(R.id.textview_driver_name)).getText().toString());
        assertEquals("DL 8C GH 3456", ((TextView) rate.findViewById(R.id.textview_driver_desc)).getText().toString());
        ((EditText) rate.findViewById(R.id.et_comment)).setText("Took a long detour");

        // One star opens the reasons dialog.
        AlertDialog reasons = rateLow(rate, 1);
        // Item 2 is the reason that the request below is expected to carry as "Changed my mind".
        shadowOf(reasons).clickOnItem(2);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Stub.await("the thanks", () -> "Rated Successfully !!!!!!!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        String sent = Stub.lastRequest("/app_api/rating.php");
        // The rating is sent as "1.0", the float form of the stars.
        assertTrue(sent, sent.contains("reason=Changed my mind") && sent.contains("comment=Took a long detour")
                && sent.contains("rating=1.0"));
        // Confirms the thanks alert; that leads back to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), Stub.nextStarted(rate).getComponent().getClassName());
    }

    @Test
    public void aLowRatingWithoutAReasonPickedSendsTheReasonShown() {
        long id = book();
        drive(id, "accepted", "completed");
        RateDriverActivity rate = openRating(id);

        AlertDialog reasons = rateLow(rate, 2);
        // With two stars a reason is already checked before any pick.
        assertFalse(reasons.getListView().getCheckedItemPosition() == AbsListView.INVALID_POSITION);
        // Reads the label at the checked position, which must be what the request sends.
        String shown = reasons.getListView().getAdapter().getItem(reasons.getListView().getCheckedItemPosition()).toString();
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waiting for this booking's id keeps an older rating request in the shared log from
        // satisfying the check.
        Stub.await("the rating", () -> Stub.lastRequest("/app_api/rating.php").contains("b_id=" + id));
        assertTrue(Stub.lastRequest("/app_api/rating.php").contains("reason=" + shown));
    }
}
