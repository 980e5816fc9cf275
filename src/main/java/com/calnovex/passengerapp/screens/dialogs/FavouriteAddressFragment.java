/*
 * Shows and edits two saved favourite addresses for the signed-in passenger: slot 1 in the home
 * row and slot 2 in the office row. On view creation it fills both rows from the session and
 * starts GetFav, which posts the passenger id and token to the server and replaces the row texts
 * with the server's values. Tapping a row opens a dialog with an autocomplete field. Confirming it
 * updates the row, saves the text to the session and starts SendFav to store it on the server.
 * Both tasks write to shared fields of the fragment (the progress dialog, HTTP objects, response
 * text and status), so each task's callbacks read whatever the latest task stored there.
 */
package com.calnovex.passengerapp.screens.dialogs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.adapters.PlacesAutocompleteAdapter;
import com.calnovex.passengerapp.utils.IoUtils;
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
import org.apache.http.HttpStatus;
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
 * Fragment with no arguments; all state comes from the session, the stored token and the two
 * server calls.
 */
public class FavouriteAddressFragment extends Fragment {
    private PlacesAutocompleteAdapter adapter;
    TextView homeTv, officeTv,textIdD,textIdDd;
    LinearLayout homeL, officeL;
    String fontPath = "fonts/RobotoCondensed-Regular.ttf";
    Typeface font2;

    /**
     * Assigned by both background tasks when a body parses as a JSON array; no shown code reads
     * it.
     */
    JSONArray daArray = null;
    JSONArray data = null;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse httpresponse;
    StringBuffer buffer;
    List<NameValuePair> nameValuePairs;
    InputStream content;
    String jsonString;

    /**
     * The parsed top-level response, its "success" value and its "response" value are kept in
     * fields shared by GetFav and SendFav.
     */
    JSONObject jsonObjectID;
    String fName, lName;

    SessionManager session;
    String StatusS, ObjectResponse, displayname, emailCP, password_pin, tokenS, p_id, fav;


    /**
     * One progress dialog field shared by both tasks; each onPreExecute replaces it, so each
     * onPostExecute dismisses the most recently created one.
     */
    private ProgressDialog pDialog;
    String address1;
    String address2;
    /**
     * Which slot the open dialog edits: 1 for home, 2 for office. createExampleDialog sets it, and
     * its OK handler reads it later.
     */
    int countL = 0;
    /**
     * Session copies of slots 1 and 2 under the keys "add1" and "add2"; both are read again each
     * time a dialog opens.
     */
    String homeAdd, OfficeAdd;

    public static FavouriteAddressFragment newInstance() {
        FavouriteAddressFragment fragment = new FavouriteAddressFragment();
        return fragment;
    }

    public FavouriteAddressFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The assert is not a check at run time on Android; if the activity has no action bar, the
        // next call throws.
        ActionBar actionBar = getActivity().getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        SpannableStringBuilder spannableTitle = new SpannableStringBuilder("Favourites");
        // The span covers the whole title text, from 0 to its length, so all of "Favourites" is
        // drawn in the condensed Roboto face loaded just above.
        spannableTitle.setSpan(new CustomTypefaceSpan("", font2), 0, spannableTitle.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(spannableTitle);
        // Looks up the platform's own action bar title view by resource name so its text size and
        // colour can be set; this relies on that view being present in the activity, as
        // findViewById returns null otherwise.
        int ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) getActivity().findViewById(ActionBarTitleID);
        yourTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        yourTextView.setTextColor(Color.BLACK);

        return inflater.inflate(R.layout.activity_favourite_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeL = (LinearLayout) view.findViewById(R.id.home_layout);
        officeL = (LinearLayout) view.findViewById(R.id.office_layout);
        homeTv = (TextView) view.findViewById(R.id.hometv);
        officeTv = (TextView) view.findViewById(R.id.officetv);
        textIdD = (TextView) view.findViewById(R.id.tvIdD);
        textIdDd = (TextView) view.findViewById(R.id.tvIdDd);
        session = new SessionManager(getActivity());

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

        // The token's string form is kept in tokenS; the HTTP tasks read the stored token again
        // and send its token field instead.
        Token token = IoUtils.getTokenFromPrefs(getActivity());
        tokenS = token.toString();
        homeTv.setTypeface(tf);
        officeTv.setTypeface(tf);
        textIdD.setTypeface(tf);
        textIdDd.setTypeface(tf);

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // The passenger id, stored under the key "mobile", is what the server calls "p_id".
        p_id = user.get("mobile");
        homeAdd=user.get("add1");
        OfficeAdd=user.get("add2");

        // fetch the saved favourite addresses from the server
        GetFav g = new GetFav();
        // The request is sent in the background, so the session values set just below show first;
        // when GetFav's result is handled, its fav1 and fav2 values overwrite both rows.
        g.execute();


        // A missing session value shows a prompt to add an address instead of an empty row.
        if(homeAdd!=null){
            homeTv.setText(homeAdd);
        }
        else{
            homeTv.setText("No address assigned yet. Tap here to add address ");
        }
        if(OfficeAdd!=null){
            officeTv.setText(OfficeAdd);
        }
        else{
            officeTv.setText("No address assigned yet. Tap here to add address ");
        }


        homeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //functionality for network connection
                if (!Endpoints.isConnectingToInternet(getActivity()) == true) {
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    createExampleDialog(1);
                }

            }
        });
        officeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //functionality for network connection
                if (!Endpoints.isConnectingToInternet(getActivity()) == true) {
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
                    return;
                } else {

                    createExampleDialog(2);
                }

            }
        });


    }
@Override
    public void onResume(){
        super.onResume();
    // A new suggestion adapter is built on each resume. createExampleDialog attaches this field to
    // its input, and the row taps that open the dialog arrive while the fragment is resumed.
    adapter = new PlacesAutocompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
    }

    /**
     * Builds and shows the edit dialog for one slot. count 1 means home and count 2 means office;
     * any other value gives an empty field, and OK then does nothing for that value except reject
     * empty text. Example: tapping the office row calls this with 2, the field is prefilled from
     * "add2", and OK with text T sets officeTv to T, address2 to T and fav to "2", starts
     * SendFav("2") and saves T as address 2.
     */
    public void createExampleDialog(int count) {
        countL = count;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set up the input
        LinearLayout layout = new LinearLayout(getActivity());
        final AutoCompleteTextView input1 = new AutoCompleteTextView(getActivity());
        input1.setAdapter(adapter);
        // The drop-down width is in pixels, so the suggestion list may be wider or narrower than
        // the dialog depending on screen density.
        input1.setDropDownWidth(1000);
        input1.setHint("Enter Address");
        // not focusable until tapped, so the keyboard does not open with the dialog
        input1.setFocusable(false);
        // The first tap only makes the field focusable. The keyboard and suggestions then respond
        // to later touches.
        input1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input1.setFocusableInTouchMode(true);
                input1.setFocusable(true);
            }
        });
        // get user data from session
        session= new SessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        homeAdd=user.get("add1");
        OfficeAdd=user.get("add2");


        if (countL == 1){
            input1.setText(homeAdd);
        }else if(countL == 2){
            input1.setText(OfficeAdd);
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input1);

        builder.setTitle("Enter Address");
        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String favname = input1.getText().toString();


                // An empty entry is rejected with a toast and nothing is sent or saved, so an
                // address can be replaced but not cleared from this dialog.
                if (favname != null && !favname.equals("") ) {

                    if (countL == 1) {
                        homeTv.setText(favname);
                        // fav, address1 and address2 are fields because SendFav reads them from
                        // its background thread. fav must be set before execute, as SendFav uses
                        // it to choose which address to send.
                        fav = "1";
                        address1=favname;
                        Toast.makeText(getActivity(),fav+" "+p_id+address1+tokenS, Toast.LENGTH_SHORT).show();
                        SendFav sF=new SendFav();
                        sF.execute(fav);
                        // The session is updated as soon as the request starts, not after the
                        // server confirms it, so a failed request still leaves the new text in the
                        // session and in the row.
                        session.saveAddress1(favname);

                    } else if (countL == 2) {
                        officeTv.setText(favname);
                        fav = "2";
                        address2=favname;
                        SendFav sF=new SendFav();
                        sF.execute(fav);
                        session.saveAddress2(favname);
                    }


                } else {
                    Toast.makeText(getActivity(), "This field cannot be empty", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        AlertDialog alertDialog = builder.create();

        // Any exception thrown by show is printed and the dialog is not displayed; countL keeps
        // the slot number it was just given.
        try {
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads both favourites from the server. onPreExecute blocks the screen with a progress dialog
     * that cannot be cancelled, doInBackground posts the form and returns the raw body, and
     * onPostExecute parses it and updates the rows or reports the server's error.
     */
    public class GetFav extends AsyncTask<String, Long, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                httpclient = new DefaultHttpClient();
                // The form carries p_id and the stored token; the server replies with JSON whose
                // "success" and "response" fields onPostExecute reads.
                httppost = new HttpPost("https://login.rides.example/app_api/get_fav.php");
                Token token = IoUtils.getTokenFromPrefs(getActivity());
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("p_id", p_id));//Passenger id
                nameValuePairs.add(new BasicNameValuePair("token", token.token));//Token

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StringBuilder responseBuilder = new StringBuilder();
                try{
                    // A transport failure returns null straight away; onPostExecute treats a null
                    // result as having no internet connection.
                    httpresponse = httpclient.execute(httppost);
                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                }catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                StatusLine statusLine = httpresponse.getStatusLine();
                HttpEntity entity;
                // For any status other than 200, the body is not read and responseBuilder stays
                // empty. The empty string then fails JSON parsing in onPostExecute, which only
                // logs it.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    entity = httpresponse.getEntity();

                    try {
                        content = entity.getContent();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    // Lines are joined without separators; this does not change JSON content,
                    // because JSON needs no line breaks between tokens.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));

                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.e("Log", "Failed to download file..");
                }
                jsonString = responseBuilder.toString();
                // When the body is a JSON object, as onPostExecute expects, this throws and the
                // empty catch absorbs it. jsonString has already been assigned, so the text is
                // still returned.
                daArray = new JSONArray(jsonString);
            }catch(Exception e) {
            }

            return jsonString;

        }

        @Override
        protected void onPostExecute(String string) {
            try {

                // The dialog is dismissed before parsing, so it closes even when the parsing below
                // throws.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                jsonObjectID = new JSONObject(string);
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");
                if (StatusS.equalsIgnoreCase("true")) {
                    // On success the "response" value is parsed again as an object holding fav1
                    // and fav2. A missing key throws, skips the row updates, and is only logged.
                    JSONObject preferencesJSON = new JSONObject(ObjectResponse);
                    String fav1 = preferencesJSON.getString("fav1");
                    String fav2 = preferencesJSON.getString("fav2");
                    homeTv.setText(fav1);
                    officeTv.setText(fav2);
                    // An empty server value replaces the text just set with the add-address
                    // prompt, matching what onViewCreated shows for a missing session value.
                    if(fav1.equalsIgnoreCase("")){
                        homeTv.setText("No address assigned yet. Tap here to add address ");
                    }
                    if(fav2.equalsIgnoreCase("")){
                        officeTv.setText("No address assigned yet. Tap here to add address ");
                    }

                } else if(StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")){
                    String error = jsonObjectID.getString("error");
                    JSONObject objectError = new JSONObject(error);
                    String message = objectError.getString("message");
                    if (message.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        // Only an invalid or missing token leads to a redirect to login; other
                        // messages are just shown in a toast.
                        Endpoints.forwardToLogin(getActivity());
                    } else if (message.equalsIgnoreCase("No user id passed")) {
                        Toast.makeText(getActivity(), "No user id passed", Toast.LENGTH_LONG).show();
                    } else if (message.equalsIgnoreCase("No mobile number passed")) {
                        Toast.makeText(getActivity(), "No mobile number passed", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // Any other "success" value is shown raw after the word "Status".
                    Toast.makeText(getActivity(), "Status" + StatusS, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("kyaaa Errror H", e.toString());
                // A null result means the request never reached the server. Other parse failures,
                // such as an empty body from a non-200 status, are only logged.
                if (string == null)
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
/**
 * Sends one favourite to the server. params[0] is the slot number sent as "fav", while the address
 * is taken from address1 or address2 according to the fav field. The dialog has already updated
 * the row and the session, so a successful reply changes nothing on screen.
 */
public class SendFav extends AsyncTask<String, Long, String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            httpclient = new DefaultHttpClient();
            // Same form as GetFav, plus "fav" and "address" fields.
            httppost = new HttpPost("https://login.rides.example/app_api/set_fav.php");
            Token token = IoUtils.getTokenFromPrefs(getActivity());
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("p_id", p_id));//Passenger id
            nameValuePairs.add(new BasicNameValuePair("token", token.token));//Token
            nameValuePairs.add(new BasicNameValuePair("fav", params[0]));//address type


            // If fav is neither "1" nor "2", no address field is added and the form carries only
            // p_id, token and fav.
            if(fav.equalsIgnoreCase("1")){
                nameValuePairs.add(new BasicNameValuePair("address", address1));//address
            }
            else if(fav.equalsIgnoreCase("2")){
                nameValuePairs.add(new BasicNameValuePair("address", address2));//address
            }


            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuilder responseBuilder = new StringBuilder();
            try{
                httpresponse = httpclient.execute(httppost);
            }catch (ClientProtocolException e) {
                e.printStackTrace();
                return null;
            }catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            StatusLine statusLine = httpresponse.getStatusLine();
            HttpEntity entity;
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                entity = httpresponse.getEntity();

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
                        responseBuilder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                Log.e("Log", "Failed to download file..");
            }
            jsonString = responseBuilder.toString();
            // As in GetFav, a JSON object body makes this throw into the empty catch, and the text
            // already in jsonString is returned.
            daArray = new JSONArray(jsonString);
        }catch(Exception e) {
        }

        return jsonString;

    }

    @Override
    protected void onPostExecute(String string) {
        try {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            jsonObjectID = new JSONObject(string);
            StatusS = jsonObjectID.getString("success");
            ObjectResponse = jsonObjectID.getString("response");
            if (StatusS.equalsIgnoreCase("true")) {
                // The parsed object is not used. Parsing only checks that "response" holds a JSON
                // object; if it does not, the exception goes to the catch below and is logged
                // without a message to the user.
                new JSONObject(ObjectResponse);

            } else if(StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")){
                String error = jsonObjectID.getString("error");
                JSONObject objectError = new JSONObject(error);
                String message = objectError.getString("message");
                if (message.equalsIgnoreCase("Invalid or no token passed")) {
                    Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                    // Same error handling as GetFav: an expired token sends the user to login, and
                    // other server messages appear in a toast.
                    Endpoints.forwardToLogin(getActivity());
                } else if (message.equalsIgnoreCase("No user id passed")) {
                    Toast.makeText(getActivity(), "No user id passed", Toast.LENGTH_LONG).show();
                } else if (message.equalsIgnoreCase("No mobile number passed")) {
                    Toast.makeText(getActivity(), "No mobile number passed", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getActivity(), "Status" + StatusS, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("kyaaa Errror H", e.toString());
            // As in GetFav, only a null result from a transport failure is reported as no
            // connection; the address stays saved in the session and shown in the row either way.
            if (string == null)
                Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
        }
    }
}

}
