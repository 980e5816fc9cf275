/*
 * Lets a passenger edit their name, email, mobile number and tip, and change their password in a
 * popup dialog. onCreate styles the screen, reads the session email and stored token, takes the
 * Passenger passed in the launching intent and fills the fields from it. Saving, from the button
 * or the menu, splits the typed name, builds a new Passenger and sends it through PassengerAPI,
 * returning it to the caller on success. The password dialog enables its submit button only after
 * all three fields reach eight characters, then runs ChangePassword, which posts a form and reads
 * back a JSON reply.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.PassengerAPI;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Booking;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.utils.IoUtils;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

/**
 * Implements the click listener itself, so one onClick handles both the save and change-password
 * buttons by view id.
 */
public class AccountEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtFirstName, edtLastName, edtEmail, edtMobile, edtTip, edtConfPassword, edtPassword;
    private ProgressDialog pDialog,progressDialog;
    private Passenger passenger;
    String first, last;
    Button button_save_accountB, button_change_password, button_submitC;
    Typeface font2;
    EditText edittext_confirm_newpass, edittext_newpass, edittext_oldpass;
    HttpResponse httpresponse;
    Dialog dialog;
    HttpPost httppost;
    HttpClient httpclient;
    InputStream content;
    StringBuffer buffer;
    /**
     * emaill holds the session email sent with a password change, and jsonString holds the last
     * raw reply body from that request.
     */
    String pass_id, StatusS, ObjectResponse, emaill, jsonString;
    List<NameValuePair> nameValuePairs;
    JSONArray daArray = null, data = null;
    JSONObject jsonObjectID;
    Token tokenn, token;
    SessionManager session;
    TextView tv_redText;
    /**
     * One flag per password field, set by that field's watcher; checkSignUpButton enables submit
     * only while all three are true.
     */
    private boolean new_passwordValid = false, cofirm_new_passwordValid = false, old_passwordValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so that savePassenger can later show the window's
        // spinning progress indicator.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_account_edit);
        String font = "fonts/RobotoCondensed-Regular.ttf";
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(true);
        font2 = Typeface.createFromAsset(getAssets(), font);
        SpannableStringBuilder SS = new SpannableStringBuilder("Edit Account");
        // Applies the asset font over the whole title; SPAN_EXCLUSIVE_INCLUSIVE keeps text
        // appended at the end in the same font.
        SS.setSpan(new CustomTypefaceSpan("", font2), 0, SS.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        // Looks up the platform's own action bar title view by resource name so its size and
        // colour can be set directly.
        int ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) findViewById(ActionBarTitleID);
        yourTextView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);
        yourTextView.setTextColor(Color.BLACK);
        session = new SessionManager(this);
        // The session's user details map is read under the key "emaill"; ChangePassword later
        // sends this value as the form's email.
        emaill = session.getUserDetails().get("emaill");

        token = IoUtils.getTokenFromPrefs(this);
        edtFirstName = (EditText) findViewById(R.id.edittext_firstname);
        edtLastName = (EditText) findViewById(R.id.edittext_lastname);
        edtEmail = (EditText) findViewById(R.id.edittext_email);
        edtMobile = (EditText) findViewById(R.id.edittext_mobilenumber);
        edtTip = (EditText) findViewById(R.id.edittext_tip);
        edtPassword = (EditText) findViewById(R.id.edittext_password);
        edtConfPassword = (EditText) findViewById(R.id.edittext_confirm_password);
        // The inline password fields stay hidden; password changes go through the dialog from
        // showChangePassDialog instead.
        edtPassword.setVisibility(View.GONE);
        edtConfPassword.setVisibility(View.GONE);
        button_save_accountB = (Button) findViewById(R.id.button_save_accountB);
        button_change_password = (Button) findViewById(R.id.button_change_password);
        button_change_password.setOnClickListener(this);
        button_save_accountB.setOnClickListener(this);
        edtFirstName.setTypeface(font2);
        edtLastName.setTypeface(font2);
        edtEmail.setTypeface(font2);
        edtMobile.setTypeface(font2);
        edtTip.setTypeface(font2);
        edtPassword.setTypeface(font2);
        edtConfPassword.setTypeface(font2);
        button_save_accountB.setTypeface(font2);
        button_save_accountB.setTypeface(font2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("passenger")) {
                // savePassenger later copies username and id from this object, so saving expects
                // the launching intent to supply it.
                passenger =  extras.getParcelable("passenger");
            }
        }


        token = IoUtils.getTokenFromPrefs(this);


        // Runs after passenger is read from the extras; with no extra the fields stay empty.
        fillFields();
    }

    @Override
    public void onClick(View v) {
        // Both buttons check connectivity first and show a toast instead of acting when offline.
        switch (v.getId()) {
            case R.id.button_save_accountB:
                if (Endpoints.isConnectingToInternet(getApplicationContext())) {
                    savePassenger();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_change_password:
                if (Endpoints.isConnectingToInternet(getApplicationContext())) {
                    showChangePassDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds a new dialog and view on each call and rebinds the password EditText fields, so the
     * watchers and ChangePassword always read the dialog currently on screen.
     */
    private void showChangePassDialog() {

        dialog = new Dialog(AccountEditActivity.this, R.style.CustomDialogTheme);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel paths off, the cross button and a successful change are the only ways
        // the dialog closes.
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(AccountEditActivity.this);
        View viewN = inflater.inflate(R.layout.activity_changepass, null);
        button_submitC = (Button) viewN.findViewById(R.id.button_submitC);
        Button btcross = (Button) viewN.findViewById(R.id.btcross);
        // The new submit button starts disabled even if the validity flags are still true from an
        // earlier dialog; it is only re-enabled once a watcher fires and calls checkSignUpButton.
        button_submitC.setEnabled(false);
        edittext_confirm_newpass = (EditText) viewN.findViewById(R.id.edittext_confirm_newpass);
        edittext_newpass = (EditText) viewN.findViewById(R.id.edittext_newpass);
        edittext_oldpass = (EditText) viewN.findViewById(R.id.edittext_oldpass);
        edittext_confirm_newpass.setTypeface(font2);
        edittext_newpass.setTypeface(font2);
        edittext_oldpass.setTypeface(font2);


        btcross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        button_submitC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the raw texts, untrimmed, while the length checks and the request
                // itself use trimmed values; "abcdefgh " and "abcdefgh" count as a mismatch here.
                if (edittext_newpass.getText().toString().equals(edittext_confirm_newpass.getText().toString())) {
                    ChangePassword c = new ChangePassword();
                    c.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Passwords don't match", Toast.LENGTH_LONG).show();
                }
            }
        });
        edittext_oldpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String pass = s.toString().trim();
                // The length is measured after trimming, so "  abc1234 " counts as 7 characters
                // and stays invalid; eight or more clears the error.
                old_passwordValid = pass.length() >= 8;
                if (!old_passwordValid) {
                    edittext_oldpass.setError("Old Password should be more than 7 characters!");
                } else {
                    edittext_oldpass.setError(null);
                }
                // Each watcher calls this after updating its own flag, so the button tracks
                // whichever field changed last against the other two flags.
                checkSignUpButton();
            }
        });
        edittext_newpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pass = s.toString().trim();
                new_passwordValid = pass.length() >= 8;
                if (!new_passwordValid) {
                    edittext_newpass.setError("New password should be more than 7 characters!");
                } else {
                    edittext_newpass.setError(null);
                }
                checkSignUpButton();
            }
        });
        edittext_confirm_newpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pass = s.toString().trim();
                cofirm_new_passwordValid = pass.length() >= 8;
                if (!cofirm_new_passwordValid) {
                    edittext_confirm_newpass.setError("Confirm Password should be more than 7 characters!");
                } else {
                    edittext_confirm_newpass.setError(null);
                }
                checkSignUpButton();
            }
        });

        dialog.setContentView(viewN);
        dialog.show();

    }

    /**
     * Called only from the three text watchers, so it assumes showChangePassDialog has already
     * assigned button_submitC.
     */
    private void checkSignUpButton() {
        if (old_passwordValid && new_passwordValid && cofirm_new_passwordValid) {
            button_submitC.setEnabled(true);
        } else {
            button_submitC.setEnabled(false);
        }
    }

    private void fillFields() {
        if (passenger != null) {

            // The first and last names are shown together through displayName in the single
            // first-name field; savePassenger splits them again.
            edtFirstName.setText(passenger.displayName);


            edtMobile.setText(passenger.mobileNumber);
            edtEmail.setText(passenger.email);
            // Concatenating with an empty string turns the numeric tip into text, so a tip of 5
            // shows as "5.0".
            edtTip.setText(passenger.tip + "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means a re-created options menu does not end up holding the save item
        // twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_account_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just closes the screen without saving or setting a result.
            case android.R.id.home:
                finish();
                break;
            // The menu save does the same as the save button, including the connectivity check.
            case R.id.action_save:
                if (Endpoints.isConnectingToInternet(getApplicationContext())) {
                    savePassenger();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void savePassenger() {
        // Turns on the window's spinning indicator requested in onCreate while the save request is
        // running.
        setProgressBarIndeterminateVisibility(true);
        double tip = 0.0;
        // An empty tip field saves as 0.0, and so does text that is not a number, such as a lone ".".
        if(edtTip.getText().toString().length()>0){
            try {
                tip = Double.parseDouble(edtTip.getText().toString());
            } catch (NumberFormatException e) {
            }
        }

        String fullName;
        fullName = edtFirstName.getText().toString();
        String displayName = fullName;

        // Splits at the first space only: "Ann Marie Lee" gives first "Ann" and last "Marie Lee";
        // a leading space as in " Ann" gives first "" and last "Ann"; no space puts the whole text
        // in first and leaves last empty.
        if (fullName.indexOf(' ') != -1) {
            first = fullName.substring(0, fullName.indexOf(' '));
            last = fullName.substring(fullName.indexOf(' ') + 1);
        } else {
            first = fullName;
            last = "";
        }

        // Replaces the field with a new object that keeps the old username and id but takes every
        // other value from the form and the parsed tip.
        passenger = new Passenger(
                passenger.username,
                passenger.id,
                edtEmail.getText().toString(),
                first,
                last,
                displayName,
                edtMobile.getText().toString(),
                tip

        );

        Token token = IoUtils.getTokenFromPrefs(this);

        // The token is read from preferences again at save time rather than taken from the field
        // set in onCreate.
        PassengerAPI.savePassenger(token.token, passenger, new PassengerAPI.PassengerCallback() {
            @Override
            public void onPassengerReturned(Passenger passenger) {
                // The saved passenger from the server is handed back to the calling activity as
                // the "passenger" extra with RESULT_OK before this screen closes.
                Intent intent = new Intent();
                intent.putExtra("passenger",passenger);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                // An expired-token message sends the user to login; every error message, matched
                // or not, is then logged.
                if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                    Toast.makeText(getApplicationContext(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(AccountEditActivity.this);
                } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {

                }
                Log.e("Passenger_Detail_Save",e.getMessage());
            }
            // Part of the shared callback interface; saving a passenger does not use the bookings
            // path.
            @Override
            public void onBookingsReturned(ArrayList<Booking> bookings) {

            }
        });


    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Background task that sends the password change request
     * */


    public class ChangePassword extends AsyncTask<Void, Long, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by the user, so it stays until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(AccountEditActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://login.cabservice.example/app_api/change_password.php");


                // Four form fields are sent: email, trimmed old password, trimmed new password and
                // the stored token.
                nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair("email", emaill));
                nameValuePairs.add(new BasicNameValuePair("old_password", edittext_oldpass.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("new_password", edittext_newpass.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("token", token.token));

                // Encoding POST data
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StringBuilder str = new StringBuilder();
                try {

                    // A protocol or I/O failure returns null at once, and onPostExecute then shows
                    // its no-connection message from its catch.
                    httpresponse = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                StatusLine statusLine = httpresponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 status has its body read line by line into str; any other status
                // leaves str empty, so an empty string is returned.
                if (statusCode == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    try {
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedReader reader = new BufferedReader
                            (new InputStreamReader(content));
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            str.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("Log", "Failed to download file..");
                }
                jsonString = str.toString();

                // Any exception from this parse or earlier in the outer try is swallowed here, and
                // whatever text is already in jsonString is still returned.
                daArray = new JSONArray(jsonString);

            } catch (Exception localException) {
            }


            return jsonString;
        }

        /**
         * The parameter shadows the jsonString field, so the catch below tests the value returned
         * from doInBackground.
         */
        protected void onPostExecute(String jsonString) {
            try {
                // Dismiss the progress dialog after receiving data from API
                if (pDialog.isShowing())
                    pDialog.dismiss();

                jsonObjectID = new JSONObject(jsonString);


                // The reply must be a JSON object holding string values "success" and "response";
                // a missing key throws into the catch.
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");

                // On success only the password dialog is closed; the edit screen stays open.
                if (StatusS.equalsIgnoreCase("true")) {
                    Toast.makeText(AccountEditActivity.this, "Password Changed!!", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                } else if (StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")) {

                    // On failure the "error" value is itself a JSON text that is parsed again to
                    // reach its "message" field.
                    String des = jsonObjectID.getString("error");
                    JSONObject jsonObject = new JSONObject(des);
                    String msg = jsonObject.getString("message");
                    // An expired token forwards to login; the other known messages listed below
                    // produce no toast, and any unknown message is shown with a suffix.
                    if (msg.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getApplicationContext(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(AccountEditActivity.this);
                    }else if(msg.equalsIgnoreCase("No email id passed")){

                    }else if(msg.equalsIgnoreCase("No old password passed")){

                    }else if(msg.equalsIgnoreCase("No new password passed")){

                    }else if(msg.equalsIgnoreCase("No such passenger exists")){

                        }else if(msg.equalsIgnoreCase("Invalid old password passed")){
                        }else{
                        Toast.makeText(getApplicationContext(), msg + "other message", Toast.LENGTH_LONG).show();
                        }

                }else {
                    // Reached when "success" is neither "true" nor "false", or when it is "false"
                    // but "response" is not "false".
                    Toast.makeText(AccountEditActivity.this, "Status" + StatusS, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // A null reply shows "No Internet connection"; any other parse failure, including
                // an empty body from a non-200 status, shows the exception's message.
                Toast.makeText(AccountEditActivity.this, jsonString == null ? "No Internet connection" : ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }
}
