/*
 * Shows a driver's name, cab number, mobile and photo taken from the launching intent's extras,
 * and lets the passenger send a star rating with an optional comment. onCreate reads the session's
 * mobile as p_id, the stored token and the extras, then calls populateFields to fill the views.
 * Pressing the rate button either starts SendDriverRating at once or, for ratings of 2 or less,
 * first opens a single-choice reason dialog whose Submit button starts the same task. The task
 * posts the form in the background, and onPostExecute parses the JSON reply, showing a thank-you
 * dialog that returns to MainActivity on success or forwarding to login when the token is
 * rejected.
 */
package com.calnovex.passengerapp.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Booking;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.utils.IoUtils;
import com.squareup.picasso.Picasso;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RateDriverActivity extends Activity
        implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private View layoutMain;
    private Booking mBooking;
    private RatingBar ratingBar;
    private Button rateButton;
    EditText et_comment;
    private Button favButton;
    private TextView totalFare;
    private ProgressDialog pDialog;
    private TextView totalDistance;
    /**
     * Filled from the intent extras in onCreate and read only by populateFields; any of them may
     * be null when the extra is absent.
     */
    String CabNumber,mobile,firstname,lastname,img;
    ImageView iv_driver_photo;
    private ProgressBar progressBar;
    private TextView thankText;
    SessionManager session;
    HashMap<String, String> user;
    private Token token;
    private TextView driverName;
    private TextView driverDesc;
    private TextView driverMob;
    /**
     * Written by the reason dialog and sent as the "reason" form field by SendDriverRating.
     */
    String reason;
    /**
     * These request objects are fields rather than locals, so each run of SendDriverRating
     * overwrites the previous run's values.
     */
    HttpClient httpclient;
    HttpResponse httpresponse ;
    StringBuffer buffer;
    JSONArray data = null;
    InputStream content;
    List<NameValuePair> nameValuePairs;
    HttpPost httppost;
    /**
     * p_id holds the session's "mobile" value and is sent as the passenger id; jsonString holds
     * the last reply body read by the task.
     */
    String fName ,lName ,otp ,p_id ,password_pin ,displayname ,emailCP ,jsonString;
    String tokenS ,emergency_mob ,driver_id;
    JSONObject jsonObjectID;
    /**
     * Hold the "success" and "response" strings of the last reply parsed in onPostExecute.
     */
    String StatusS ,ObjectResponse;
    Dialog dialog;

    private ProgressDialog progressDialog;


    JSONArray daArray= null;




    private boolean fnameValid = false;
    private boolean lnameValid = false;
    private boolean emailValid = false;
    private boolean phoneValid = false;
    private boolean passwordValid = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_receipt);

        layoutMain = findViewById(R.id.layout_main);
        layoutMain.setVisibility(View.VISIBLE);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_driver);
        ratingBar.setOnRatingBarChangeListener(this);
        rateButton = (Button) findViewById(R.id.button_rate_me);
        et_comment= (EditText) findViewById(R.id.et_comment);

      iv_driver_photo=(ImageView)findViewById(R.id.iv_driver_photo);
        session = new SessionManager(this);
        user = session.getUserDetails();
        // The passenger is identified to the rating request by this mobile number, so it must be
        // read before any send.
        p_id = user.get("mobile");
        rateButton.setOnClickListener(this);
        // Stays disabled until onRatingChanged sees a non-zero rating, so a rating of 0 cannot be
        // sent.
        rateButton.setEnabled(false);

        // The token supplies the "token" form field; SendDriverRating reads token.token, so it
        // must be loaded before the button is pressed.
        token = IoUtils.getTokenFromPrefs(RateDriverActivity.this);
        driverName = (TextView) findViewById(R.id.textview_driver_name);
        driverDesc = (TextView) findViewById(R.id.textview_driver_desc);
        driverMob= (TextView) findViewById(R.id.textview_mob);
        progressBar = new ProgressBar(this);
        thankText = new TextView(this);
        thankText.setText(getString(R.string.thank_you_for_rating));
        token = IoUtils.getTokenFromPrefs(RateDriverActivity.this);

        getActionBar().hide();




        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        final Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // The booking supplies the b_id and d_id fields sent with the rating.
            mBooking = extras.getParcelable("booking");
            img=extras.getString("img");
            firstname = extras.getString("firstname");
           lastname = extras.getString("lastname");
           CabNumber = extras.getString("CabNumber");
            mobile = extras.getString("mobile");


        }
        // Fields are filled straight from the extras, without waiting for any network call.
        populateFields();
    }

    /**
     * Shows the loading dialog and, for a non-zero driver id, asks Driver.getDriver for that
     * driver; the callback hides the title-bar spinner and refills the views from the extras.
     */
    private void fetchDriver() {
        progressDialog.show();
        final long driverId = mBooking.driverId;
        if(driverId != 0) {
            setProgressBarIndeterminateVisibility(true);
            Driver.getDriver(RateDriverActivity.this, driverId, new Driver.OnDriverReturnListener() {
                @Override
                public void onDriverReturned(Driver driver) {
                    user = session.getUserDetails();
               String     driver_img=user.get("driver_img");

                    setProgressBarIndeterminateVisibility(false);

                    populateFields();
                }
            });
        }
    }
    private void populateFields() {

        // Shows "first last" only when the last name passes isStringValid; otherwise the first
        // name alone.
        if(Endpoints.isStringValid(lastname)) {
            driverName.setText(firstname + " " + lastname);
        }
        else{
            driverName.setText(firstname);
        }

        if(Endpoints.isStringValid(CabNumber)) {
            driverDesc.setText(CabNumber);
        }
        if(Endpoints.isStringValid(mobile)){
            driverMob.setText(mobile);

        }
        // Picasso loads the photo asynchronously from the img value; a failed load only shows a
        // toast and leaves the image view as it was.
        if(Endpoints.isStringValid(img)){
            Picasso.with(RateDriverActivity.this).load(img).into(iv_driver_photo,new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), "Image couldn't be loaded", Toast.LENGTH_LONG).show();
                }
            });

        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item clears the task and reopens MainActivity with currentOption 2, then
        // finishes this screen.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("currentOption", 2);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_rate_me:

                // Low ratings ask for a reason before sending
                if(ratingBar.getRating()<=2) {

                    // getRating returns a float, so 2.0 or 1.5 opens the reason dialog while 2.5
                    // sends straight away.
                    Dialog dd = onCreateDialogSingleChoice();
                    dd.show();
                }
                else{
                    SendDriverRating sendDriverRating = new SendDriverRating();
                    sendDriverRating.execute();

                }


                break;
        }
    }
    private void rate() {

    }
    /**
     * Puts newView at the same child index oldView had; when oldView has no parent nothing
     * changes.
     */
    private void replaceViews(final View oldView, final View newView) {
        final ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent != null) {
            final int index = parent.indexOfChild(oldView);
            parent.removeView(oldView);
            parent.addView(newView, index);
        }
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        // Re-evaluated on every change, so resetting the bar to 0 disables the button again.
        rateButton.setEnabled(rating != 0);
    }




    public class SendDriverRating extends AsyncTask<Void, Long, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user; only onPostExecute dismisses it.
            pDialog = new ProgressDialog(RateDriverActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();


        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://api.rides.example/app_api/rating.php");
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("token", token.token));
                nameValuePairs.add(new BasicNameValuePair("p_id", p_id));
         nameValuePairs.add(new BasicNameValuePair("b_id", Long.toString(mBooking.id)));
         nameValuePairs.add(new BasicNameValuePair("d_id", Long.toString(mBooking.driverId)));
         // The float rating is sent as text, e.g. 4 stars becomes "4.0".
         nameValuePairs.add(new BasicNameValuePair("rating", String.valueOf(ratingBar.getRating())));
                nameValuePairs.add(new BasicNameValuePair("comment", et_comment.getText().toString()));
                // reason is the item checked in the reason dialog; ratings above 2 never set it.
                nameValuePairs.add(new BasicNameValuePair("reason", reason));

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StringBuilder builder = new StringBuilder();
                try {
                    // A protocol or I/O failure returns null here, which onPostExecute reports as
                    // no Internet connection.
                    httpresponse = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                StatusLine statusLine = httpresponse.getStatusLine();
                int StatusCode = statusLine.getStatusCode();
                // Only a 200 reply has its body read; lines are joined without separators, which
                // keeps JSON intact.
                if (StatusCode == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    try {
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Log", "Failed to download file..");
                }
                // A non-200 status leaves the builder empty, so the returned string is "". A failed
                // request has returned null above.
                jsonString = builder.toString();
                // jsonString is assigned before this parse, so a reply that is a JSON object
                // rather than an array throws here into the empty catch and is still returned.
                daArray = new JSONArray(jsonString);
            } catch (Exception e) {
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The progress dialog is dismissed before any parsing, so it closes even when the
                // body is empty, null or not JSON. Those cases end in the catch below, which tells
                // the user when the request failed.
                if (pDialog.isShowing()) pDialog.dismiss();
                // The reply must be an object whose "success" and "response" values can be read as
                // strings, or the catch below is reached.
                jsonObjectID = new JSONObject(s);
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");
                if (StatusS.equalsIgnoreCase("true")) {
                    // On success the "response" string must itself parse as a JSON object;
                    // otherwise the catch logs the error and, since s is not null, no toast
                    // appears.
                    JSONObject jsonObjectData = new JSONObject(ObjectResponse);


                    Toast.makeText(getApplicationContext(), "Rated Successfully !!!!!!!",Toast.LENGTH_LONG).show();

                   // This dialog can only be closed with OK, which leaves for MainActivity.
                   final Dialog dd=showDialogg();
                    dd.setCancelable(false);
                    dd.setCanceledOnTouchOutside(false);
                    dd.show();


                    dialog.dismiss();


                } else if (StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")) {
                    // In the failure branch "error" is a JSON string whose "message" selects the
                    // handling.
                    String error = jsonObjectID.getString("error");
                    JSONObject jsonObjectData = new JSONObject(error);
                    String errorMsg = jsonObjectData.getString("message");
                    // A rejected token sends the user to login.
                    if (errorMsg.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getApplicationContext(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(RateDriverActivity.this);
                    } else if (errorMsg.equalsIgnoreCase("No such passenger exists")) {
                    } else if (errorMsg.equalsIgnoreCase("No mobile number passed")) {


                    }
                }
            } catch (Exception e) {
                Log.e("kyaaa Errror H", e.toString());
                // Only a null body, meaning the request itself failed, gets a toast; any other
                // parse error is only logged.
                if (s == null)
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds the reason dialog with four fixed choices; Submit starts a new SendDriverRating, and
     * each press of the rate button builds a fresh dialog.
     */
    public Dialog onCreateDialogSingleChoice() {

        //Initialize the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] array = {"Driver is late", "Driver denied  booking", "Changed my mind", "Booked another cab"};
        // Item 1 is preselected below, so reason is set to it up front and Submit without a tap
        // sends "Driver denied  booking".
        reason = array[1];


        builder.setTitle("Tell us why?")
                .setSingleChoiceItems(array, 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the tapped index, e.g. tapping the first item sets "Driver is
                        // late".
                        reason= array [which];



                    }
                })
                        // Set the action buttons
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {



                        SendDriverRating sh=new SendDriverRating();
                        sh.execute();

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancel only closes the dialog; reason keeps the checked item, and a
                        // later send above 2 still carries it.
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * The OK button clears the task and starts MainActivity without the currentOption extra that
     * the menu path adds.
     */
    public Dialog showDialogg(){

        //Initialize the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setMessage("Thank you  for Rating ")
                // Set the action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i=new Intent(getApplicationContext(),MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();

                    }
                });

        return builder.create();
    }
}
