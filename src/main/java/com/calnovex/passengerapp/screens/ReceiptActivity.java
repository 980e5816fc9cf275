/*
 * Shows a finished booking's receipt, with the fare and distance taken from the booking's receipt
 * JSON plus the driver's name and cab, and lets the passenger rate the driver or add them as a
 * favorite. onCreate hides the main layout, reads the booking from the extras and calls
 * fetchDriver, which loads the driver through Driver.getDriver when the booking has one and then
 * calls populateFields, which reveals the layout once the receipt parses. Rating swaps the button
 * for a spinner while DriverAPI.rateDriver runs, then for a thank-you text on success or back to
 * the button on error. Back and any menu item return to MainActivity with currentOption 2 in a
 * cleared task.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.DriverAPI;
import com.calnovex.api.PassengerAPI;
import com.calnovex.models.Booking;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.utils.IoUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private Booking mBooking;
    /**
     * Set only by the getDriver callback; rate and addToFav read its id.
     */
    private Driver mDriver;
    private View layoutMain;
    private RatingBar ratingBar;
    private Button rateButton;
    private Button favButton;
    private TextView totalFare;
    private TextView totalDistance;
    /**
     * Built in code rather than from the layout, and moved into the rate button's place by
     * replaceViews.
     */
    private ProgressBar progressBar;
    private TextView thankText;
    private Token token;
    private TextView driverName;
    private TextView driverDesc;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_receipt);

        layoutMain = findViewById(R.id.layout_main);
        // Kept invisible until populateFields has parsed the receipt.
        layoutMain.setVisibility(View.INVISIBLE);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_driver);
        ratingBar.setOnRatingBarChangeListener(this);
        rateButton = (Button) findViewById(R.id.button_rate_me);
        rateButton.setOnClickListener(this);
        // Enabled only once onRatingChanged sees a non-zero rating.
        rateButton.setEnabled(false);

        favButton = (Button) findViewById(R.id.button_add_favorite);
        favButton.setOnClickListener(this);
        totalFare = (TextView) findViewById(R.id.textview_total_fare);
        totalDistance = (TextView) findViewById(R.id.textview_total_distance);

        driverName = (TextView) findViewById(R.id.textview_driver_name);
        driverDesc = (TextView) findViewById(R.id.textview_driver_desc);

        progressBar = new ProgressBar(this);
        thankText = new TextView(this);
        thankText.setText(getString(R.string.thank_you_for_rating));
        token = IoUtils.getTokenFromPrefs(ReceiptActivity.this);

        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        final ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        actionBar.setHomeButtonEnabled(true);
        // The title colour comes from an HTML font tag so it shows white on the black bar.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Receipt</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();

        if(extras != null) {
            mBooking = extras.getParcelable("booking");
        }
        // fetchDriver reads mBooking.driverId, so the "booking" extra must be present.
        fetchDriver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("currentOption", 2);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void fetchDriver() {
        // Both paths below end in populateFields, which closes this dialog whether or not the
        // receipt parses.
        progressDialog.show();
        final long driverId = mBooking.driverId;
        // When driverId is 0, no request is made, and the receipt is shown without a driver.
        if(driverId != 0) {
            setProgressBarIndeterminateVisibility(true);
            Driver.getDriver(ReceiptActivity.this, driverId, new Driver.OnDriverReturnListener() {
                @Override
                public void onDriverReturned(Driver driver) {
                    mDriver = driver;
                    setProgressBarIndeterminateVisibility(false);
                    populateFields();
                }
            });
        } else {
            populateFields();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the menu item: it clears the task and reopens MainActivity at option
        // 2.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("currentOption", 2);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void populateFields() {
        // Without a driver the name and description keep their layout text.
        if(mDriver != null) {
            driverName.setText(mDriver.displayName);
            driverDesc.setText(mDriver.cab.description);
        }

        try {
            // receipt is a JSON array string, and only its first element is used. A missing
            // "amount" or a malformed array ends in the catch, which leaves the layout hidden,
            // closes the loading dialog and tells the user.
            JSONObject receipt  = (new JSONArray(mBooking.receipt)).getJSONObject(0);
            totalFare.setText("$" + receipt.getString("amount"));
            float distance;
            double distance_miles=0;
            try {
                // distance is given in metres
                distance = Float.parseFloat(receipt.getString("distance"));
                // Worked example: "5000" metres gives 5 km and 3.106855 miles, shown as "3.11
                // Miles".
                double distance_km = distance/1000;
                distance_miles = distance_km * 0.621371;
            }
            catch (Exception x){
                // A missing or unparsable distance is shown as "0 Miles" rather than failing the
                // receipt.
                distance_miles=0.0;

            }
            totalDistance.setText(new DecimalFormat("#.##").format(distance_miles) + " Miles");

            // The layout appears only after both fare and distance are set.
            layoutMain.setVisibility(View.VISIBLE);
            progressDialog.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.cancel();
            Toast.makeText(this, "Oops! Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_rate_me:
                // The spinner takes the button's layout params so it fills the same spot.
                ViewGroup.LayoutParams params = rateButton.getLayoutParams();
                progressBar.setLayoutParams(params);
                replaceViews(rateButton, progressBar);
                rate();
                break;
            case R.id.button_add_favorite:
                addToFav();
                break;
        }
    }

    private void addToFav() {
        // On success the button is relabelled and disabled so the same driver is not added twice.
        PassengerAPI.addToFav(token.token, mDriver.id, new PassengerAPI.OnAddDriverToFavListener() {
            @Override
            public void onSuccess() {
                favButton.setText("Added To Favorite");
                favButton.setEnabled(false);
            }

            @Override
            public void onError(final Exception e) {
                Toast.makeText(ReceiptActivity.this, "There was some error adding driver as favorite.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void rate() {
        // The float rating is cut to an int, e.g. 3.5 stars is sent as 3.
        DriverAPI.rateDriver(token.token, mDriver.id, (int)ratingBar.getRating(),new DriverAPI.OnDriverRatedListener() {
            @Override
            public void onSuccess() {
                // On success the spinner becomes the thank-you text and the bar is locked; on
                // error the button returns so the user can try again.
                replaceViews(progressBar, thankText);
                ratingBar.setEnabled(false);
            }

            @Override
            public void onError(Exception e) {
                replaceViews(progressBar, rateButton);
                Toast.makeText(ReceiptActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        rateButton.setEnabled(rating != 0);
    }

    /**
     * Puts newView at oldView's child index; a detached oldView leaves the layout unchanged.
     */
    private void replaceViews(final View oldView, final View newView) {
        final ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent != null) {
            final int index = parent.indexOfChild(oldView);
            parent.removeView(oldView);
            parent.addView(newView, index);
        }
    }
}
