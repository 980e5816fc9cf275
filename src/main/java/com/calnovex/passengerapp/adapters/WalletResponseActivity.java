/*
 * Shows the result of a wallet top-up passed in as intent extras (order id, status code, status
 * message, amount). When the message says the payment succeeded, it asks the server whether the
 * passenger allows debits. The CheckAllowDebit task posts the passenger's mobile number from the
 * session and reads the reply body as text. It then opens AllowDebit for false, MainActivity for
 * true, and otherwise shows an error toast. The task shares its progress dialog and HTTP state
 * with the activity through fields, creating the dialog before the request and dismissing it when
 * the result arrives.
 */
package com.calnovex.passengerapp.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Toast;

import com.calnovex.api.SessionManager;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.MainActivity;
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

public class WalletResponseActivity extends Activity {


    HttpPost httppost;
    StringBuffer buffer;
    HttpResponse httpresponse;
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;

    JSONArray daArray = null;
    JSONArray data = null;
    JSONObject jsonObjectID;
    String fName;
    String lName;
    String pass_id;
    String StatusS;
    String ObjectResponse;
    String jsonString;
    InputStream content;
    private ProgressDialog pDialog;

    SessionManager session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_response);

        Intent intent= getIntent();
        String orderid = intent.getStringExtra("orderid");
        String statuscode = intent.getStringExtra("statuscode");
        String statusmessage = intent.getStringExtra("statusmessage");
        String amount = intent.getStringExtra("amount");

        session=new SessionManager(WalletResponseActivity.this);
        HashMap<String, String> user = session.getUserDetails();
        // The session's mobile value is what gets sent as the id field of the debit check.
        pass_id= user.get("mobile");

        String msg="Txn Response from Mobikwik: orderid: "+orderid+" , stat uscode: "+statuscode+" , statusmessage: "+statusmessage+" , amount: "+amount;
        EditText txtResponse=(EditText)findViewById(R.id.response);
        txtResponse.setText(msg);

        // The match ignores case and surrounding spaces, so " payment successful " also starts the
        // check.
        if(statusmessage.trim().equalsIgnoreCase("Payment Successful")){

            CheckAllowDebit checkAllowDebit=new CheckAllowDebit();
            checkAllowDebit.execute();

            // This toast appears as soon as the task starts, before the server has answered.
            Toast.makeText(getApplicationContext(),"Amount added Successfully", Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Background request whose string result decides the next screen: null after a network
     * failure, otherwise the response body read as text.
     */
    public class CheckAllowDebit extends AsyncTask<Void, Long, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable and immune to outside taps, so the user waits on this screen until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(WalletResponseActivity.this);
            pDialog.setMessage("Please wait..");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();



        }

        @Override
        protected String doInBackground(Void... unused) {

            try {

                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://login.cabservice.example/app_api/allow_mk.php");

                nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("id", pass_id));

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                StringBuilder str = new StringBuilder();
                try {
                    httpresponse = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                StatusLine statusLine = httpresponse.getStatusLine();
                // On any status other than 200 the body is not read, so an empty string is
                // returned.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    HttpEntity entity = httpresponse.getEntity();


                    try {
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            content));

                    String line;

                    try {
                        // Lines are appended without separators, so a multi-line body is flattened
                        // into one string.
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


                // A plain true or false body is not a JSON array, so this parse throws and the
                // empty catch below swallows it; jsonString was already set, so the text is still
                // returned.
                daArray = new JSONArray(jsonString);

            } catch (Exception e) {

            }
            return jsonString;
        }



        @Override
        protected void onPostExecute(String string)
        {
            try
            {
                if (pDialog.isShowing()) pDialog.dismiss();

                // A null result from a failed request makes trim throw, and the catch below turns
                // that into the same error toast.
                if (string.trim().equalsIgnoreCase("false"))
                {
                    Intent i = new Intent(getApplicationContext(), AllowDebit.class);
                    // CLEAR_TOP clears any activities above an existing instance of the target in
                    // the task, and finish removes this screen from the back stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);
                    finish();
                }
                else if (string.trim().equalsIgnoreCase("true"))
                {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Oops! Something went wrong", Toast.LENGTH_LONG).show();

                }
            }
            catch (Exception e)
            {
                Log.e("kyaaa Errror H", e.toString());
                Toast.makeText(getApplicationContext(), "Oops! Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
