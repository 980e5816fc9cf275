/*
 * Lets the signed-in passenger view and edit up to five emergency contact numbers: it loads them
 * from the server when the view is created and posts them back when the add button is pressed.
 * onCreateView styles the action bar title and inflates the layout. onViewCreated binds the
 * fields, reads the passenger's mobile from SessionManager, starts GetEmergencyContcts and
 * attaches a length check to each number field. Each AsyncTask subclass posts form fields with the
 * stored token, collects the response body in doInBackground and parses it as JSON in
 * onPostExecute, where a token error sends the user to login. Both tasks write the same fragment
 * fields for the client, request, response text and parsed status, so those fields hold whatever
 * the most recent task left in them.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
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
 * Acts as its own click listener, so the single add button is routed to onClick, which chooses the
 * action from the button's label.
 */
public class AddEmergencyNumFragment extends Fragment implements View.OnClickListener {

    TextView tv_text;
    Button bt_add_em_no, bt_emg_submit;
    /**
     * The five number fields are filled by GetEmergencyContcts from the server response and read
     * back by SendEmergencyContact when it builds its request.
     */
    EditText et_enter_em_no1, et_emg_otp,et_enter_em_no2,et_enter_em_no3,et_enter_em_no4,et_enter_em_no5;

    /**
     * Created in onCreateView, which runs before onViewCreated, so it is already set when
     * onViewCreated applies it to the button and fields.
     */
    Typeface font2;
    String fontPath = "fonts/RobotoCondensed-Regular.ttf";

    // Whether each emergency number has 10 digits
    private boolean emergencyB1Valid = false,emergencyB2Valid= false,emergencyB3Valid= false,emergencyB4Valid= false,emergencyB5Valid= false;

    //Emergency contact
    String p_id, emailCP, otp, StatusS, ObjectResponse, password_pin, jsonString, fName, lName, displayname, tokenS;
    /**
     * Parsed response state shared by both tasks; each onPostExecute overwrites it.
     */
    JSONObject jsonObjectID;
    /**
     * The request objects are rebuilt in every doInBackground but kept in fields rather than
     * locals, so the load and send tasks overwrite the same references.
     */
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;
    HttpResponse httpresponse;
    HttpPost httppost;
    StringBuffer buffer;
    /**
     * Holds the response stream of the last 200 reply, read line by line in doInBackground.
     */
    InputStream content;
    /**
     * Assigned only when a response body parses as a JSON array; nothing else in this class reads
     * it.
     */
    JSONArray daArray = null;
    JSONArray data = null;
    SessionManager session;
    /**
     * pDialogG belongs to the load task and pDialog to the send task; each is created in its
     * task's onPreExecute and dismissed in the matching onPostExecute.
     */
    private ProgressDialog pDialog, pDialogG;
    Dialog dialog;


    public AddEmergencyNumFragment() {
    }

    /**
     * Sets no argument Bundle, so the fragment's data comes only from the session, the stored
     * token and the server.
     */
    public static AddEmergencyNumFragment newInstance() {
        AddEmergencyNumFragment fragment = new AddEmergencyNumFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // set icon, title and color to actionbar

        final ActionBar actionBar = (ActionBar) getActivity()
                .getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        // Gives the action bar a white background, which the black title color set below is chosen
        // to stand out against.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Font change for title bar
        actionBar.setIcon(android.R.color.transparent);
        // Loads the condensed font from the app's assets; the same Typeface object is reused for
        // the title span and for every field.
        font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        SpannableStringBuilder SS = new SpannableStringBuilder(
                "Emergency Contact");

        // Spans the whole title, from 0 to its length, so every character of "Emergency Contact"
        // is drawn in font2.
        SS.setSpan(new CustomTypefaceSpan("", font2), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        // Looks up the platform's own action bar title view id by name, so the title TextView can
        // be restyled directly rather than only through setTitle.
        int ActionBarTitleID = Resources.getSystem().getIdentifier(
                "action_bar_title", "id", "android");
        TextView yourTextView = (TextView) getActivity().findViewById(
                ActionBarTitleID);
        yourTextView.setTextAppearance(getActivity(),
                android.R.style.TextAppearance_Large);

        // Must come after setTextAppearance, because applying the appearance style also sets a
        // text color that would otherwise replace the black.
        yourTextView.setTextColor(Color.BLACK);


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_emergency_mob, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Editext and button initialization
        bt_add_em_no = (Button) view.findViewById(R.id.bt_add_em_no);
        et_enter_em_no1 = (EditText) view.findViewById(R.id.et_enter_em_no1);
        et_enter_em_no2 = (EditText) view.findViewById(R.id.et_enter_em_no2);
        et_enter_em_no3 = (EditText) view.findViewById(R.id.et_enter_em_no3);
        et_enter_em_no4 = (EditText) view.findViewById(R.id.et_enter_em_no4);
        et_enter_em_no5 = (EditText) view.findViewById(R.id.et_enter_em_no5);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        session = new SessionManager(getActivity());
        // The passenger's stored mobile number is sent to both server calls as the p_id form
        // field.
        p_id = session.getUserDetails().get("mobile");
        Token token = IoUtils.getTokenFromPrefs(getActivity());
        // The requests do not use this string: each task reads the token from prefs again and
        // sends its token field.
        tokenS = token.toString();

        bt_add_em_no.setTypeface(font2);
        et_enter_em_no1.setTypeface(font2);
        et_enter_em_no2.setTypeface(font2);
        et_enter_em_no3.setTypeface(font2);
        et_enter_em_no4.setTypeface(font2);
        et_enter_em_no5.setTypeface(font2);
        tv_text.setTypeface(font2);

        // Only the add button gets a click listener, so onClick handles just that id.
        bt_add_em_no.setOnClickListener(this);

        // The task's onPostExecute runs on the main thread after this method returns, so the text
        // watchers added below are already attached when it fills the fields, and each filled
        // field is validated at once.
        GetEmergencyContcts vl = new GetEmergencyContcts();
        vl.execute();

        //Textwatcher for emergency Number1
        et_enter_em_no1.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Validates after every edit, including text set by the load task, by checking the
            // trimmed length only; for example " 1234567890 " trims to 10 characters and clears
            // the error, while "12345" keeps it. Characters are not checked to be digits.
            public void afterTextChanged(Editable s) {
                String mobile = s.toString().trim();
                emergencyB1Valid = mobile.length() == 10;

                if (!emergencyB1Valid) {
                    et_enter_em_no1.setError("Mobile Number must be of 10 digits!");
                } else {
                    et_enter_em_no1.setError(null);
                }

                checkEmergnecyButton();
            }
        });
        //Textwatcher for emergency Number-2
        et_enter_em_no2.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                String mobile = s.toString().trim();
                emergencyB2Valid = mobile.length() == 10;

                if (!emergencyB2Valid) {
                    et_enter_em_no2.setError("Mobile Number must be of 10 digits!");
                } else {
                    et_enter_em_no2.setError(null);
                }

                checkEmergnecyButton();
            }
        });
        //Textwatcher for emergency Number-3
        et_enter_em_no3.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Fields 3 to 5 run the same length check as 1 and 2 but do not call
            // checkEmergnecyButton afterwards.
            public void afterTextChanged(Editable s) {
                String mobile = s.toString().trim();
                emergencyB3Valid = mobile.length() == 10;

                if (!emergencyB3Valid) {
                    et_enter_em_no3.setError("Mobile Number must be of 10 digits!");
                } else {
                    et_enter_em_no3.setError(null);
                }
            }
        });
        //Textwatcher for emergency Number-4
        et_enter_em_no4.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                String mobile = s.toString().trim();
                emergencyB4Valid = mobile.length() == 10;

                if (!emergencyB4Valid) {
                    et_enter_em_no4.setError("Mobile Number must be of 10 digits!");
                }
                else {
                    et_enter_em_no4.setError(null);

                }
            }
        });

        //Textwatcher for emergency Number-5
        et_enter_em_no5.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                String mobile = s.toString().trim();
                emergencyB5Valid = mobile.length() == 10;

                if (!emergencyB5Valid) {
                    et_enter_em_no5.setError("Mobile Number must be of 10 digits!");
                }
                else {
                    et_enter_em_no5.setError(null);

                }
            }
        });
    }

    private boolean emergencyB1 = false,emergencyB2 = false,emergencyB3 = false,emergencyB4 = false,emergencyB5 = false;
    private void checkEmergnecyButton() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //Emergency contact
            case R.id.bt_add_em_no:

                // check for Internet status
                if (Endpoints.isConnectingToInternet(getActivity())) {
                    // Internet Connection is Present
                    if (bt_add_em_no.getText().toString().equalsIgnoreCase("Add/Update")) {
                        // The execute argument is not read; doInBackground takes the five numbers
                        // straight from the fields.
                        SendEmergencyContact sec = new SendEmergencyContact();
                        sec.execute("");
                    } else if (bt_add_em_no.getText().toString().equalsIgnoreCase("Remove")) {
                    }
                } else {
                    // Shown when Endpoints reports no connection, so no task is started and the
                    // fields stay as they are.
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
                }
                break;
                    default:
                        break;
        }
    }

    private void checkSignUpButton() {
    }

    //Get Emergency number from server
    public class GetEmergencyContcts extends AsyncTask<Void, Long, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable and not dismissed by outside touches, so the screen stays blocked
            // until onPostExecute dismisses it.
            pDialogG = new ProgressDialog(getActivity());
            pDialogG.setMessage("Please wait...");
            pDialogG.setCancelable(false);
            pDialogG.setCanceledOnTouchOutside(false);
            pDialogG.show();
        }
        /**
         * Posts p_id and the token, then returns the raw body text; onPostExecute parses it, so
         * the JSON structure is checked on the main thread rather than here.
         */
        protected String doInBackground(Void... params) {
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://login.cabservice.example/app_api/get_alternate_mobile.php");
                Token token = IoUtils.getTokenFromPrefs(getActivity());
                // The capacity of 1 is only a starting size; the list grows to hold both pairs.
                nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("p_id", p_id));
                nameValuePairs.add(new BasicNameValuePair("token", token.token));

                try {
                    // Encodes the pairs as an application/x-www-form-urlencoded body on the POST.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                StringBuilder builder = new StringBuilder();
                try {
                    // A transport failure returns null at once, which onPostExecute reports as "No
                    // Internet connection".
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
                // Only a 200 reply's body is read; any other status leaves builder empty, so
                // jsonString becomes "", the array and object parses both throw, and the dialog is
                // dismissed with only a log entry.
                if (statusCode == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    try {
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));

                    try {
                        String line;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string, which is still valid JSON.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Log", "Failed to download file..");
                }
                // Assigned before the array parse below, so a body that is a JSON object (which
                // makes that parse throw into the silent catch) is still returned and then parsed
                // as an object in onPostExecute.
                jsonString = builder.toString();
                daArray = new JSONArray(jsonString);

            }catch (Exception e){

            }
            // This returns the shared field, not a local. A failed request has returned null above.
            return jsonString;
        }

        @Override
        protected void onPostExecute(final String result) {

            try {

                // A null result from a failed request makes this parse throw, so control goes to
                // the catch, which shows the connection toast.
                jsonObjectID = new JSONObject(result);
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");

                // Compared as text, so a success value sent as the string "true" or as the JSON
                // boolean true both pass, since getString turns the boolean into "true".
                if (StatusS.equalsIgnoreCase("true")) {
                    // The response value is read as a string and parsed again as an object holding
                    // emergency1 to emergency5; a missing key throws and sends control to the
                    // catch.
                    JSONObject obj = new JSONObject(ObjectResponse);
                    String emergency1 = obj.getString("emergency1");
                    String emergency2 = obj.getString("emergency2");
                    String emergency3 = obj.getString("emergency3");
                    String emergency4 = obj.getString("emergency4");
                    String emergency5 = obj.getString("emergency5");

                        // An empty number leaves its field untouched, so that field's watcher does
                        // not fire and no error is shown for it.
                        if (!emergency1.equalsIgnoreCase("")) {
                            et_enter_em_no1.setText(emergency1);
                    }

                    if (!emergency2.equalsIgnoreCase("")) {
                        et_enter_em_no2.setText(emergency2);

                    }
                    if (!emergency3.equalsIgnoreCase("")) {
                        et_enter_em_no3.setText(emergency3);

                    }
                    if (!emergency4.equalsIgnoreCase("")) {
                        et_enter_em_no4.setText(emergency4);

                    }
                    if (!emergency5.equalsIgnoreCase("")) {
                        et_enter_em_no5.setText(emergency5);

                    }

                } else if (StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")) {
                    // The error is handled only when both success and response are "false"; its
                    // value is read as a string and parsed again to get the message.
                    String error = jsonObjectID.getString("error");
                    JSONObject errorObject = new JSONObject(error);
                    String Mesage = errorObject.getString("message");
                    // The match ignores case but must be the whole message; on a match the user is
                    // sent back to the login screen.
                    if (Mesage.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(getActivity());
                    } else if (Mesage.equalsIgnoreCase("No such passenger exists") || Mesage.equalsIgnoreCase("No mobile number passed")) {
                    } else {
                        // Unhandled server messages are shown with the "Send Emer" prefix joined
                        // directly, with no space in between.
                        Toast.makeText(getActivity(), "Send Emer" + Mesage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any other success value is shown joined to "Status", for example a value of
                    // "0" gives the toast "Status0".
                    Toast.makeText(getActivity(), "Status" + StatusS, Toast.LENGTH_LONG).show();
                }
                // Reached on every path that does not throw; the catch below dismisses the dialog
                // on the others, so it never stays up after the task ends.
                if (pDialogG.isShowing()) {
                    pDialogG.dismiss();
                }
            } catch (Exception e) {
                if (pDialogG.isShowing()) {
                    pDialogG.dismiss();
                }
                Log.e("kyaaa Errror H", e.toString());
                // Only a null result, which doInBackground returns when the request itself fails,
                // gets a user-visible message; parse failures are only logged.
                if (result == null)
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    //To Send emergency number to server
    public class SendEmergencyContact extends AsyncTask<String, Long, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
        /**
         * Reads the five fields as typed, untrimmed, and posts them with the token and p_id; it
         * returns the body text for onPostExecute the same way the load task does.
         */
        protected String doInBackground(String... params) {
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://login.cabservice.example/app_api/set_alternate_mobile.php");
                Token token = IoUtils.getTokenFromPrefs(getActivity());
                nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("token", token.token));
                nameValuePairs.add(new BasicNameValuePair("p_id", p_id));
                // Each number is sent even when it is empty or fails the length check, so the
                // server receives every slot's current text.
                nameValuePairs.add(new BasicNameValuePair("emergency1", et_enter_em_no1.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("emergency2", et_enter_em_no2.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("emergency3", et_enter_em_no3.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("emergency4", et_enter_em_no4.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("emergency5", et_enter_em_no5.getText().toString()));


                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                StringBuilder builder = new StringBuilder();
                try {
                    // On a transport failure null is returned, and onPostExecute's catch turns it
                    // into the connection toast.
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
                // As in the load task, a non-200 reply yields an empty string, which makes the
                // object parse in onPostExecute throw and end silently.
                if (statusCode == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    try {
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));

                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Log", "Failed to download file..");
                }
                // Set before the array parse, so an object body survives that parse throwing and
                // is returned below.
                jsonString = builder.toString();
                daArray = new JSONArray(jsonString);

            }catch (Exception e){

            }
            // Returns the shared field, which holds this request's body once the line above has
            // run.
            return jsonString;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                // The dialog is dismissed before parsing, so it closes even when the parse below
                // throws into the catch.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // Reads success and response the same way as the load task; a missing key throws
                // and reaches the catch, which stays silent unless the result is null.
                jsonObjectID = new JSONObject(result);
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");

                // Success needs no response data here, only a confirmation toast; the fields keep
                // the numbers just sent.
                if (StatusS.equalsIgnoreCase("true")) {

                    Toast.makeText(getActivity(), "Added successfully!", Toast.LENGTH_LONG).show();

                } else if (StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")) {
                    // The error value is parsed again as an object to get its message, using the
                    // same rules as the load task.
                    String error = jsonObjectID.getString("error");
                    JSONObject errorObject = new JSONObject(error);
                    String Mesage = errorObject.getString("message");
                    // A rejected token sends the user back to login, so the numbers just entered
                    // are not saved.
                    if (Mesage.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(getActivity());
                    } else if (Mesage.equalsIgnoreCase("No such passenger exists") || Mesage.equalsIgnoreCase("No mobile number passed")) {
                    } else {
                        // Unlisted messages are shown after the "Send Emer" prefix; the two
                        // messages listed just above produce no toast at all.
                        Toast.makeText(getActivity(), "Send Emer" + Mesage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any other success value is shown after "Status"; for example, "0" is shown
                    // as "Status0".
                    Toast.makeText(getActivity(), "Status" + StatusS, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // The dialog has already been dismissed above, so this catch only has to report a
                // null result.
                if (result == null)
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
