/*
 * Collects passenger sign-up details, checks them as the user types and registers the account
 * through AuthAPI. Each TextWatcher updates one of four validity flags and calls
 * checkSignUpButton, so Next is enabled only while first name, email, phone and password all pass.
 * Next, when online, runs validate, which asks AuthAPI whether the trimmed email is taken; a free
 * email leads to forward, which builds the request map, then to callSignup, which on success
 * stores the details through SessionManager and opens MobileVar. The nested SendMobileVar task
 * posts the phone number and the token id saved by callSignup to an OTP endpoint, so it must run
 * after a successful sign-up.
 */
package com.calnovex.passengerapp.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.AuthAPI;
import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.MobileVar;
import com.calnovex.passengerapp.services.InternetConnectionReceiver;
import com.calnovex.passengerapp.utils.NetworkUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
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
 * All view clicks are routed through the single onClick switch below, keyed on view id.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

        private static final String TAG = "SignupActivity";

        /**
         * Components
         */

        private EditText edt_firstName, edt_lastName, edt_email, edt_phone, edt_password, edt_signupCode;

        private TextView tv_addSignupCode, tv1_terms, tv2_terms;

        private Button btnNext;

        private LinearLayout signupCodeLayout;

        private ImageButton btnClearCode;

        /**
         * Shown by validate and relabelled by callSignup. It is cancelled when the email is taken,
         * when sign-up fails, or when SendMobileVar finishes; after a successful sign-up it stays
         * up until the activity finishes.
         */
        private ProgressDialog progressDialog;
        /**
         * Validation flags
         */

        private boolean
                fnameValid = false,
                lnameValid = false,
                emailValid = false,
                phoneValid = false,
                passwordValid = false;


        /**
         * Validator
         */

        private final EmailValidator emailValidator = EmailValidator.getInstance();

        private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        TextView tv_redText;

        InternetConnectionReceiver internetreciver;

        String pass_id;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.fragment_signup);

                    /* Components */
                edt_firstName = (EditText) findViewById(R.id.edittext_firstname);
                edt_lastName = (EditText) findViewById(R.id.edittext_lastname);
                edt_email = (EditText) findViewById(R.id.edittext_email);
                edt_phone = (EditText) findViewById(R.id.edittext_mobilenumber);
                edt_password = (EditText) findViewById(R.id.edittext_password);
                edt_signupCode = (EditText) findViewById(R.id.edittext_signup_code);

                tv_addSignupCode = (TextView) findViewById(R.id.textview_add_signupcode);

                tv1_terms = (TextView) findViewById(R.id.tv1_terms);

                tv2_terms = (TextView) findViewById(R.id.tv2_terms);
                tv2_terms.setPaintFlags(tv_addSignupCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_addSignupCode.setPaintFlags(tv_addSignupCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_addSignupCode.setOnClickListener(this);


                tv_redText = (TextView) findViewById(R.id.tv_redText);

                btnNext = (Button) findViewById(R.id.button_next);
                btnNext.setOnClickListener(this);
                tv1_terms.setOnClickListener(this);
                tv2_terms.setOnClickListener(this);
                // Starts disabled because all four validity flags begin false; in this class only
                // checkSignUpButton turns it on.
                btnNext.setEnabled(false);

                btnClearCode = (ImageButton) findViewById(R.id.button_clear_code);
                btnClearCode.setOnClickListener(this);

                // font
                String fontPath = "fonts/RobotoCondensed-Regular.ttf";
                // The font is loaded once from the APK assets and the same Typeface is applied to
                // every text field, label and the button.
                Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                tv_redText.setTypeface(tf);
                edt_firstName.setTypeface(tf);
                edt_lastName.setTypeface(tf);
                edt_email.setTypeface(tf);
                edt_phone.setTypeface(tf);
                edt_signupCode.setTypeface(tf);
                tv_addSignupCode.setTypeface(tf);
                btnNext.setTypeface(tf);
                edt_password.setTypeface(tf);
                tv1_terms.setTypeface(tf);
                tv2_terms.setTypeface(tf);


                signupCodeLayout = (LinearLayout) findViewById(R.id.linearlayout_signupcode);

                    /* Validation */
                edt_firstName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                // Trims before checking, so a name made only of spaces counts as
                                // blank.
                                String fname = s.toString().trim();
                                    /* Must not be empty */
                                fnameValid = fname.length() != 0;
                                if (!fnameValid) {
                                        edt_firstName.setError("First name can not be left blank!");
                                } else {
                                        edt_firstName.setError(null);
                                }
                                checkSignUpButton();
                        }
                });


                edt_email.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                // EmailValidator decides validity on the trimmed text, so
                                // surrounding spaces do not fail the check.
                                String email = s.toString().trim();
                                    /* Must not be invalid */
                                emailValid = emailValidator.isValid(email);
                                if (emailValid) {
                                        edt_email.setError(null);
                                        email = email.toLowerCase();
                                } else {
                                        edt_email.setError("Email id is not valid!");
                                }
                                checkSignUpButton();
                        }
                });

                edt_phone.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                // The check counts characters after trimming: 5465321654 passes,
                                // while a nine- or eleven-character entry sets the error.
                                String phone = s.toString().trim();
                                    /* Must be exactly 10 digits. */
                                phoneValid = phone.length() == 10;
                                if (!phoneValid) {
                                        edt_phone.setError("Mobile Number must be of 10 digits!");
                                } else {
                                        edt_phone.setError(null);
                                }
                                checkSignUpButton();
                        }
                });

                edt_password.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                // Length is measured after trimming, so " abcdefg " (seven
                                // characters once trimmed) fails while any eight characters pass.
                                // forward sends the untrimmed text.
                                String pass = s.toString().trim();
                                    /* Must be at least 8 characters */
                                passwordValid = pass.length() >= 8;
                                if (!passwordValid) {
                                        edt_password.setError("Password should be more than 7 characters!");
                                } else {
                                        edt_password.setError(null);
                                }
                                checkSignUpButton();
                        }
                });

                // Created once here and reused for both the username check and the sign-up call.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));

        }


        /**
         * Each setText fires the watchers above, so all four flags become true: "abc" is
         * non-blank, the email is well formed, the phone has ten characters and the password has
         * twelve, which enables Next.
         */
        private void fillTestData() {
                edt_firstName.setText("abc");
                edt_lastName.setText("abc");
                edt_email.setText("abc@def.com");
                edt_phone.setText("5465321654");
                edt_password.setText("abacasdasdac");
        }


        /**
         * The last name has no flag and never affects the button.
         */
        private void checkSignUpButton() {
                if (fnameValid && emailValid && phoneValid && passwordValid) {
                        btnNext.setEnabled(true);
                } else {
                        btnNext.setEnabled(false);
                }
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // The home (up) item finishes the activity; every item, including home, is still
                // passed to the superclass.
                switch (item.getItemId()) {
                        case android.R.id.home:
                                finish();
                                break;
                }
                return super.onOptionsItemSelected(item);
        }


        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                        case R.id.button_next:
                                // Connectivity is checked before any network call; an offline tap
                                // shows a toast and nothing else.
                                if (NetworkUtils.isConnectingToInternet(this)) {
                                        validate();
                                } else {
                                        Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                                }
                                break;
                        // Toggles between the add-code link and the code entry row. Clearing also
                        // empties the text, so forward leaves signupCode out of the request.
                        case R.id.textview_add_signupcode:
                                tv_addSignupCode.setVisibility(View.GONE);
                                signupCodeLayout.setVisibility(View.VISIBLE);
                                break;
                        case R.id.button_clear_code:
                                tv_addSignupCode.setVisibility(View.VISIBLE);
                                signupCodeLayout.setVisibility(View.GONE);
                                edt_signupCode.setText("");
                                break;

                        // Each terms label opens its web page through whatever app handles
                        // ACTION_VIEW for that URL.
                        case R.id.tv1_terms:
                            /* Open link */
                                String url = "http://rides.example/privacy-policy/";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                break;
                        case R.id.tv2_terms:
                            /* Open link */
                                String url2 = "http://rides.example/terms-conditions/";
                                Intent i2 = new Intent(Intent.ACTION_VIEW);
                                i2.setData(Uri.parse(url2));
                                startActivity(i2);
                                break;
                }
        }

        private void validate() {
                // The dialog is shown before the asynchronous check. Here it is cancelled only
                // when the email is taken; otherwise it stays up through callSignup.
                progressDialog.show();
                // The trimmed email doubles as the username, matching the username and email keys
                // set in forward.
                AuthAPI.usernameExists(edt_email.getText().toString().trim(),
                        new AuthAPI.UsernameCallback() {
                                @Override
                                public void usernameAvaibale(boolean exists) {
                                        // exists false means the email is free, so sign-up
                                        // proceeds with the dialog still showing.
                                        if (!exists) {
                                                forward();
                                        } else {
                                                progressDialog.cancel();
                                                Toast.makeText(SignUpActivity.this, getString(R.string.email_not_available), Toast.LENGTH_LONG).show();
                                        }
                                }
                        }
                );

        }

        /**
         * Uppercases only the first character: "smith jr" becomes "Smith jr". An empty string is
         * returned unchanged.
         */
        private String capitalize(String line) {
                if (line.isEmpty()) {
                        return line;
                }
                return Character.toUpperCase(line.charAt(0)) + line.substring(1);
        }

        /**
         * Splits on single spaces, uppercases each word's first letter and rejoins with spaces:
         * "ann lee" gives "Ann Lee".
         */
        public static String toTitleCase(String givenString) {
                String[] arr = givenString.split(" ");
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < arr.length; i++) {
                        sb.append(Character.toUpperCase(arr[i].charAt(0)))
                                .append(arr[i].substring(1)).append(" ");
                }
                return sb.toString().trim();
        }

        private void forward() {

                HashMap<String, String> details = new HashMap<>();
                // The first-name field is read as the full name and split at its first space.
                String fullName = edt_firstName.getText().toString(); /* Full name */

                // Example: "ann marie lee" gives firstName "ann" and lastName "Marie lee" through
                // capitalize, and the first part keeps its case. A single word becomes firstName
                // with an empty lastName.
                if (fullName.indexOf(' ') != -1) {
                        String first = fullName.substring(0, fullName.indexOf(' '));
                        String last = fullName.substring(fullName.indexOf(' ') + 1);
                        String capLast = capitalize(last);

                        details.put("firstName", first);
                        details.put("lastName", capLast);
                } else {
                        details.put("firstName", fullName);
                        details.put("lastName", "");
                }


                // displayname is the untrimmed first-name text, so leading or trailing spaces are
                // kept.
                details.put("displayname", fullName);
                details.put("username", edt_email.getText().toString().trim());
                details.put("password", edt_password.getText().toString());
                details.put("email", edt_email.getText().toString().trim());
                details.put("mobile", edt_phone.getText().toString());
                details.put("type", "psn");
                // signupCode is added only when the trimmed code is non-empty; otherwise the key
                // is absent.
                if (edt_signupCode.getText().toString().trim().length() != 0) {
                        details.put("signupCode", edt_signupCode.getText().toString().trim());
                }

                callSignup(details);
        }

        private void callSignup(HashMap<String, String> details) {

                // Reuses the dialog still showing from validate and changes only its message.
                progressDialog.setMessage(getString(R.string.signing_up));

                AuthAPI.signUp(details, new AuthAPI.OnAuthResultListener() {
                        @Override
                        public void onSuccess(Token token) {
                                // Stores the token in tokenn, which SendMobileVar later reads for
                                // the id it posts.
                                tokenn = token;
                                SessionManager s = new SessionManager(SignUpActivity.this);
                                // Argument order is phone, token id as a decimal string,
                                // first-name field, last-name field, trimmed email, then password.
                                s.saveMOP(edt_phone.getText().toString(),
                                        Long.toString(tokenn.id),
                                        edt_firstName.getText().toString(),
                                        edt_lastName.getText().toString(),
                                        edt_email.getText().toString().trim(),
                                        edt_password.getText().toString());
                                Intent i = new Intent(getApplicationContext(), MobileVar.class);
                                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                                // MobileVar in the task. finish then removes this screen, so back
                                // does not return to the form.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                                // A failure only cancels the dialog; no message is shown and the
                                // form stays editable.
                                progressDialog.cancel();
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

        ProgressDialog pDialog;

        /**
         * Request and response state for SendMobileVar, kept as activity fields and overwritten on
         * each run.
         */
        HttpClient httpclient;
        HttpPost httppost;
        HttpResponse httpresponse;
        List<NameValuePair> nameValuePairs;
        StringBuffer buffer;
        InputStream content;

        JSONObject jsonObjectID;
        String jsonString;
        String StatusS;
        String ObjectResponse;

        Token tokenn;

        JSONArray daArray = null;
        JSONArray data = null;

        /**
         * Posts the phone number and token id, then reports the server's reply as toasts. Any
         * exception in the background work is swallowed, so onPostExecute may receive null or an
         * earlier jsonString.
         */
        public class SendMobileVar extends AsyncTask<Void, Long, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // pDialog cannot be closed by back or an outside touch; in this class only
                    // onPostExecute dismisses it.
                    pDialog = new ProgressDialog(SignUpActivity.this);
                    pDialog.setMessage("Sending OTP");
                    pDialog.setCancelable(false);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.show();

                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        httpclient = new DefaultHttpClient();
                        httppost = new HttpPost("https://login.cabs.example/app_api/otp.php");
                        // Only two pairs, mobile and the token id, are posted as a URL-encoded
                        // form body.
                        nameValuePairs = new ArrayList<NameValuePair>(4);
                        nameValuePairs.add(new BasicNameValuePair("mobile", edt_phone.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("id", Long.toString(tokenn.id)));
                        try {
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        StringBuilder str = new StringBuilder();

                        try {
                            httpresponse = httpclient.execute(httppost);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        StatusLine statusLine = httpresponse.getStatusLine();

                        int statusCode = statusLine.getStatusCode();
                        // Only a 200 response has its body read line by line into str, with line
                        // breaks dropped. Any other status leaves str empty, so jsonString becomes
                        // "" and the parse below throws and is caught.
                        if (statusCode == 200)

                        {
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
                                    str.append(line);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("Log", "Failed to download file..");
                        }
                        // jsonString is set before the JSONArray parse, so a body that is a JSON
                        // object rather than an array is still returned even though that parse
                        // throws.
                        jsonString = str.toString();
                        daArray = new JSONArray(jsonString);
                    } catch (Exception e) {
                    }
                    return jsonString;
                }


                @Override
                protected void onPostExecute(String string) {
                    try {
                        // Cancels the sign-up dialog as well as this task's own dialog.
                        progressDialog.cancel();

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Expects an object with string fields success and response. For success
                        // "true", response is parsed again as a JSON object holding otp.
                        jsonObjectID = new JSONObject(string);
                        StatusS = jsonObjectID.getString("success");
                        ObjectResponse = jsonObjectID.getString("response");
                        if (StatusS.equalsIgnoreCase("true")) {
                            JSONObject jsonObject = new JSONObject(ObjectResponse);
                            String OTP = jsonObject.getString("otp");
                        } else if (StatusS.equalsIgnoreCase("false")) {

                            // For success "false" with response "false", error is a JSON string
                            // whose message selects the toast. An invalid-token message also sends
                            // the user to login through Endpoints.forwardToLogin.
                            if (ObjectResponse.equalsIgnoreCase("false")) {
                                String msgObject = jsonObjectID.getString("error");
                                String msg = new JSONObject(msgObject).getString("message");

                                if (msg.equalsIgnoreCase("Invalid or no token passed")) {
                                    Toast.makeText(getApplicationContext(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                                    Endpoints.forwardToLogin(SignUpActivity.this);
                                } else if (msg.equalsIgnoreCase("No user id passed")) {
                                    Toast.makeText(SignUpActivity.this, "No user id passed", Toast.LENGTH_LONG).show();
                                } else if (msg.equalsIgnoreCase("No mobile number passed")) {
                                    Toast.makeText(SignUpActivity.this, "No mobile number passed", Toast.LENGTH_LONG).show();
                                } else if (msg.equalsIgnoreCase("No such passenger exists")) {
                                    Toast.makeText(SignUpActivity.this, "No such passenger exists", Toast.LENGTH_LONG).show();
                                } else if (msg.equalsIgnoreCase("Invalid mobile number passed")) {
                                    Toast.makeText(SignUpActivity.this, "Invalid mobile number passed", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), msg + "other message", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error, including a null or empty result string, ends here and
                        // is only logged.
                        Log.e("kyaaa Errror H", e.toString());
                    }
                }

            }
}
