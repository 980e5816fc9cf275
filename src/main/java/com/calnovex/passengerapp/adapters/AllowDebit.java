/*
 * Runs a two-step screen that asks a remote server for permission to debit the signed-in
 * passenger. SendDebitOTp posts the user's mobile number and stored token to request a one-time
 * pin. TokenForDebit then posts the same fields plus the entered pin to get a debit token. The
 * submit button's label is the screen state: it reads Go until an OTP request succeeds, then
 * Submit. While the activity is resumed, SmsListener watches incoming texts and fills the pin
 * field, and both tasks write the same activity fields for the client, request, response and
 * parsed JSON.
 */
package com.calnovex.passengerapp.adapters;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.SessionManager;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.MainActivity;
import com.calnovex.passengerapp.utils.IoUtils;
import com.calnovex.passengerapp.utils.NetworkUtils;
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

public class AllowDebit extends Activity {
	
	/**
	 * Request state shared by SendDebitOTp and TokenForDebit; each doInBackground overwrites these
	 * fields in turn rather than keeping its own copies.
	 */
	HttpClient httpclient;
	JSONArray daArray = null;
	JSONArray data = null;
	List<NameValuePair> nameValuePairs;
	JSONObject jsonObjectID;
    String jsonString = null;
    EditText edittext_pinD;
    String ObjectResponse;
    Button button_submitD,button_resendD;
    InputStream content;
    StringBuffer buffer;
    HttpResponse httpresponse;
    HttpPost httppost;
    Token token;
    private ProgressDialog pDialog;
    private ProgressDialog pDialogT;
    Typeface font2;
    /**
     * Of these, mobile is set from the session in onCreate and sent with both requests, and
     * StatusS holds the status of the last OTP response.
     */
    String fName,lName,mobile,pass_id,StatusS,allow;
    SessionManager session;
    SmsListener smsreciver;
    String can;
	TextView tv_redText,tv_redTextD ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allow_debit);
		
		edittext_pinD = (EditText) findViewById(R.id.edittext_pinD);
		button_submitD = (Button) findViewById(R.id.button_submitD);
		button_resendD = (Button) findViewById(R.id.button_resendD);
		tv_redTextD = (TextView) findViewById(R.id.tv_redTextD);
		session = new SessionManager(AllowDebit.this);
        // The session map's "mobilee" key supplies the number posted as mobile. The token read
        // just below is posted too, so a null token makes doInBackground throw into its catch.
        HashMap<String, String> user = session.getUserDetails();
        mobile = user.get("mobilee");
        allow= user.get("debitallowed");
        token = IoUtils.getTokenFromPrefs(this);
		String fontPath="fonts/RobotoCondensed-Regular.ttf";
		ActionBar actionBar = getActionBar();

        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(true);    
        font2 = Typeface.createFromAsset(getAssets(), fontPath);
        tv_redTextD.setTypeface(font2);
        edittext_pinD.setTypeface(font2);
        button_submitD.setTypeface(font2);
        button_resendD.setTypeface(font2);
       
        // The pin field and resend button stay hidden until SendDebitOTp reports SUCCESS.
        edittext_pinD.setVisibility(View.GONE);
        button_resendD.setVisibility(View.GONE);
        SpannableStringBuilder SS = new SpannableStringBuilder("Permission to debit");
        SS.setSpan (new CustomTypefaceSpan("", font2), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);

        // Finds the platform's own action-bar title view by its system resource name and restyles
        // it to large black text.
        int ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) findViewById(ActionBarTitleID);
        yourTextView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);
        yourTextView.setTextColor(Color.BLACK);
		button_submitD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetworkUtils.isConnectingToInternet(AllowDebit.this)){

	   		   	// The button's label decides the step: Go requests an OTP and Submit sends the
	   		   	// entered pin. Any other label does nothing.
	   		   	if(button_submitD.getText().toString().equalsIgnoreCase("Go")){
	   		   		SendDebitOTp send = new SendDebitOTp();
						send.execute();
	   		   } 
	   		   else if(button_submitD.getText().toString().equalsIgnoreCase("Submit")){

	   			   // Only an empty pin is rejected here; any other text, including spaces, goes to
	   			   // the server as typed.
	   			   if(edittext_pinD.getText().toString().equalsIgnoreCase("")){
	   				   Toast.makeText(AllowDebit.this, "Invalid otp",Toast.LENGTH_LONG).show();
	   			   }
	   			   else{
	   		   		TokenForDebit tokendebit = new TokenForDebit();
	   		   		tokendebit.execute();
	   			   }
	   		   }
			}
			else{
	    			Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
	    		}
			}
		});
		
		button_resendD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resend repeats the OTP request without changing the screen state.
				if(NetworkUtils.isConnectingToInternet(AllowDebit.this)){ 
			   		   		SendDebitOTp send = new SendDebitOTp();
								send.execute();
					}
					else{
			    			Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
			    		}
					}
			});
		
	}
	
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so texts are
		// only read while this screen is in front.
		smsreciver = new SmsListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsreciver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any exception from unregistering, such as for a receiver that was never registered, is
		// swallowed.
		try {
			unregisterReceiver(smsreciver);
		} catch (Exception e) {}
	}
   
    public class SendDebitOTp extends AsyncTask<Void, Long, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // The user cannot cancel this dialog; onPostExecute dismisses it on every path,
			 // including parse failures.
			 pDialog = new ProgressDialog(AllowDebit.this);
	            pDialog.setMessage("Sending OTP");
	            pDialog.setCancelable(false);
	            pDialog.setCanceledOnTouchOutside(false);
	            pDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			
			try{
		httpclient = new DefaultHttpClient();
	    httppost = new HttpPost("https://login.cabservice.example/app_api/mobikwik/psn_signup.php");
	    nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("mobile",mobile));
		nameValuePairs.add(new BasicNameValuePair("token",token.token));
		nameValuePairs.add(new BasicNameValuePair("m_id","YOUR_MERCHANT_ID"));
		nameValuePairs.add(new BasicNameValuePair("m_name","TestMerchant"));
		nameValuePairs.add(new BasicNameValuePair("amount","450"));
		nameValuePairs.add(new BasicNameValuePair("token_type","1"));
		try {
			// If form encoding fails, the post goes out with no body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Execute HTTP Post Request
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
		// A non-200 reply leaves str empty, so jsonString becomes "" and the JSON parse in
		// onPostExecute fails into its Oops toast.
		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = httpresponse.getEntity();
			try {
				content = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			BufferedReader reader = new BufferedReader (new InputStreamReader(content));
			String line;
			try {
				while((line=reader.readLine())!=null){
					str.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Log.e("Log", "Failed to download file..");
		}
			
		// jsonString is stored before the array parse, so a JSON object body that makes JSONArray
		// throw is still returned.
		jsonString = str.toString();
		daArray = new JSONArray(jsonString);
			}
			catch(Exception e){}
			// A failed request has returned null above; otherwise this is the body just read.
			return jsonString;
		}

		@SuppressLint("NewApi")
		@Override
			protected void onPostExecute(String string) {
				
			try {
				// A null or non-object string throws here. The catch tells the user and the progress
				// dialog below is still dismissed.
				jsonObjectID = new JSONObject(string);
				StatusS = jsonObjectID.getString("status");
					
				
				// SUCCESS switches the screen to pin entry. The button now reads Submit, so the
				// next tap runs TokenForDebit.
				if(StatusS.equalsIgnoreCase("SUCCESS")){
					
					
					edittext_pinD.setVisibility(View.VISIBLE);
					button_resendD.setVisibility(View.VISIBLE);
					tv_redTextD.setText("Enter the otp pin we just texted");
					button_submitD.setText("Submit");
				}
				else  if(StatusS.equalsIgnoreCase("FAILURE")){
					
					// FAILURE shows the server's statusdescription in a non-cancelable dialog
					// whose OK closes this activity. Any other status only dismisses the progress
					// dialog.
					Dialog dialog = showDialogg(jsonObjectID.getString("statusdescription")+". Please Add Money to create Mobikwik Account and then allow RideNow to debit.");
					dialog.setCancelable(false);
					 dialog.setCanceledOnTouchOutside(false);
					 dialog.show();
					if(jsonObjectID.getString("statusdescription").equalsIgnoreCase("No Wallet Account is associated with specified cell")){
									
					}	
				}
			}
			catch(Exception e){
				Log.e("kyaaa Errror H", e.toString());
				Toast.makeText(AllowDebit.this, "Oops! Something went wrong", Toast.LENGTH_LONG).show();
			}
			if (pDialog.isShowing())
	            pDialog.dismiss();
				}
	    		
	}
/**
 * Builds, but does not show, a dialog whose single OK button finishes the activity; callers show
 * it and set its cancel rules.
 */
public Dialog showDialogg(String error){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AllowDebit.this);
        builder.setMessage(error)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   finish();
                   }
               });
        
        return builder.create();
	}
/**
 * Reads each PDU of an incoming text and, for the one sender address it matches, copies part of
 * the message body into the pin field.
 */
public class SmsListener extends BroadcastReceiver {
	private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
         
        if (intent.getAction().equals(
                "android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();          
            SmsMessage[] msgs = null;
            String msg_from,msgBody;
            if (bundle != null){
                //---retrieve the SMS message received---
                try{
                    // A multi-part text yields several PDUs and each is checked on its own, so a
                    // later matching part overwrites a pin set by an earlier one.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];            
                    for(int i=0; i<msgs.length; i++){
                    	  msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
                          msg_from = msgs[i].getOriginatingAddress();
                          msgBody = msgs[i].getMessageBody();
                         if(msg_from.equalsIgnoreCase("VM-MOBIKW")){
                        	 // If the body has no period, or its first period comes before index
                        	 // 21, substring throws and the catch below drops the message, leaving
                        	 // the pin field unchanged. Example: a body whose first period sits at
                        	 // index 27 yields the six characters at 21 to 26.
                        	 String msgbod = msgBody;
                      
                        	 // the OTP starts at index 21 and ends at the first period
                        	 String msgbodd = msgbod.substring(21,msgbod.indexOf("."));

                        	 edittext_pinD.setText(msgbodd);
                         }
                    }
                }catch(Exception e){
                }
            }
        }
    } 
  
}

/**
 * Second step: sends the pin with the same fields as SendDebitOTp plus otp and msg_code, and
 * returns to MainActivity when the server confirms a token.
 */
public class TokenForDebit extends AsyncTask<Void, Long, String>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		 pDialogT = new ProgressDialog(AllowDebit.this);
         pDialogT.setMessage("Please wait...");
         pDialogT.setCancelable(false);
         pDialogT.setCanceledOnTouchOutside(false);
         pDialogT.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		
		try{
			
		httpclient = new DefaultHttpClient();
		httppost = new HttpPost("https://login.cabservice.example/app_api/mobikwik/token.php");
        nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("mobile",mobile));
		nameValuePairs.add(new BasicNameValuePair("token",token.token));
		nameValuePairs.add(new BasicNameValuePair("m_id","YOUR_MERCHANT_ID"));
		nameValuePairs.add(new BasicNameValuePair("m_name","TestMerchant"));
		nameValuePairs.add(new BasicNameValuePair("amount","450"));
		nameValuePairs.add(new BasicNameValuePair("token_type","1"));
		// The pin is read from the view when the background work runs, so it holds whatever was
		// typed or filled in by SmsListener by then.
		nameValuePairs.add(new BasicNameValuePair("otp",edittext_pinD.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("msg_code","507"));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Execute HTTP Post Request
		StringBuilder str = new StringBuilder();
		try {
				httpresponse = httpclient.execute(httppost); // to get HTTP response
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} 
		
		StatusLine statusLine = httpresponse.getStatusLine();
		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = httpresponse.getEntity();
			try {
				content = entity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			BufferedReader reader = new BufferedReader (new InputStreamReader(content));
			String line;
			try {
				while((line=reader.readLine())!=null){
					str.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Log.e("Log", "Failed to download file..");
		}
			
		jsonString = str.toString();
		daArray = new JSONArray(jsonString);
		}
				catch(Exception e){}
				return jsonString;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String string) {
				
				try {
				jsonObjectID = new JSONObject(string);
				// Only a statusdescription equal to Token Generated, ignoring case, moves on.
				// MainActivity is started with CLEAR_TOP, which removes activities above an
				// existing instance, and this screen finishes. Any other reply leaves the user on
				// the pin step with no message.
				if(jsonObjectID.getString("statusdescription").equalsIgnoreCase("Token Generated")){
					Intent i = new Intent(getApplicationContext(),MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}				
				}
				catch(Exception e){
					Log.e("kyaaa Errror H", e.toString());
					Toast.makeText(AllowDebit.this, "Oops! Something went wrong", Toast.LENGTH_LONG).show();
				}
				
				// Runs after both the success and the error path, so the progress dialog never
				// stays up.
				if (pDialogT.isShowing())
					pDialogT.dismiss();
				
				
				}
			}

}
