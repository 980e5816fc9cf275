/*
 * Runs a two-step password reset. First the user enters an email or phone number, and a background
 * POST checks it. If that succeeds, a modal dialog collects a 4-character pin and a new password,
 * and a second POST sends them with the email returned by the first step. Both background tasks
 * write the same progress-dialog, HTTP and parsed-response fields. While the activity is resumed,
 * an SMS receiver fills the pin field from a matching message, using displayname and
 * edittext_oldpasspin, which are only set once the first step succeeds and the dialog is built.
 */
package com.calnovex.models;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.LoginActivity;
import com.calnovex.passengerapp.utils.NetworkUtils;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class ForgotPass extends Activity{
	
	/**
	 * The last three fields stay null until showChangePassDialog runs.
	 */
	EditText edittext_email,edittext_confirm_newpass,edittext_newpass,edittext_oldpasspin;
	Button button_submit,button_submitC;
	private ProgressDialog pDialog;
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs; 
	HttpResponse httpresponse;
	InputStream content;
	String fName,lName;
	String jsonString;
	JSONArray daArray = null;
	JSONObject jsonObjectID;
	/**
	 * These hold the "success" and "response" strings of the latest response parsed by either
	 * task.
	 */
	String StatusS,ObjectResponse;
	SessionManager session;
	/**
	 * displayname comes from the first step's response; the SMS receiver uses its length to find
	 * where the pin starts.
	 */
	String pass_id,displayname;
	TextView tv_redText;
	JSONArray data = null;
	Dialog dialog;
	private Passenger passenger;
	/**
	 * The email from the first step's response, sent as "email" in the change request.
	 */
	String emailCP;
	StringBuffer buffer;
	private final EmailValidator emailValidator = EmailValidator.getInstance();
	private boolean emailValid = false;
	
	Typeface font2;
	
	SmsListener smsreciver;
	/**
	 * The three flags are written by the dialog's text watchers and read by checkSignUpButton; the
	 * pin flag is checked again on submit.
	 */
	private boolean new_passwordValid=false;
	private boolean cofirm_new_passwordValid=false;
	private boolean old_passwordpinValid=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);
		
		edittext_email=(EditText)findViewById(R.id.edittext_email);
		button_submit=(Button)findViewById(R.id.button_submit);
		
		tv_redText=(TextView)findViewById(R.id.tv_redText);
		
		String fontPath = "fonts/RobotoCondensed-Regular.ttf";
		ActionBar actionBar = getActionBar();
		assert actionBar != null;
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#ffffff")));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(android.R.color.transparent);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		font2 = Typeface.createFromAsset(getAssets(), fontPath);
		tv_redText.setTypeface(font2);
		edittext_email.setTypeface(font2);
		button_submit.setTypeface(font2);
		// The span covers the whole title, from 0 to its length, so every character uses the
		// loaded font.
		SpannableStringBuilder SS = new SpannableStringBuilder("Forgot Password");
		SS.setSpan (new CustomTypefaceSpan("", font2), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		actionBar.setTitle(SS);
		// Finds the platform's own action bar title view by resource name, so its text size and
		// colour can be set after the styled title is applied.
		int ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(ActionBarTitleID);
		yourTextView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);
		yourTextView.setTextColor(Color.BLACK);
		
		button_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No task is started offline; only a toast is shown.
				if (NetworkUtils.isConnectingToInternet(ForgotPass.this)) {
					SendEmailMobileVar s = new SendEmailMobileVar();
					s.execute();
				} else {
				Toast.makeText(getApplicationContext(),
								"No Internet connection", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
	}
	
	/**
	 * Every menu item, including the home/up button enabled above, acts as back; returning true
	 * marks the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
	
	/**
	 * Each call builds a new dialog and reassigns the dialog and field references, so the
	 * watchers, checkSignUpButton and the SMS receiver all act on the latest dialog's views.
	 */
	private void showChangePassDialog(){
		
		dialog = new Dialog(this, R.style.CustomDialogTheme);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// With both settings off, the dialog can't be closed by an outside touch or by back; only
		// the cross button closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		View viewN = inflater.inflate(R.layout.activity_changepass, null);

		button_submitC=(Button)viewN.findViewById(R.id.button_submitC);
		Button btcross=(Button)viewN.findViewById(R.id.btcross);
		// The button starts disabled and is enabled only by checkSignUpButton once all three flags
		// are true.
		button_submitC.setEnabled(false);
		
		edittext_confirm_newpass=(EditText)viewN.findViewById(R.id.edittext_confirm_newpass);
		edittext_newpass=(EditText)viewN.findViewById(R.id.edittext_newpass);
		edittext_oldpasspin=(EditText)viewN.findViewById(R.id.edittext_oldpass);
		// The layout's old-password field is reused for the pin, so only its hint changes.
		edittext_oldpasspin.setHint("Pin");
		
		
		
		edittext_confirm_newpass.setTypeface(font2);
		edittext_newpass.setTypeface(font2);
		edittext_oldpasspin.setTypeface(font2);
		
		btcross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		button_submitC.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				
				if(old_passwordpinValid){
					// The comparison uses the untrimmed texts, while the watchers trim before
					// measuring length; "abcdefgh " and "abcdefgh" pass both length checks but
					// don't match here.
					if(edittext_newpass.getText().toString().equals(edittext_confirm_newpass.getText().toString())){
						ChangePassword c =  new ChangePassword();
						c.execute();
						
					}
					else{
						Toast.makeText(getApplicationContext(), "Passwords don't match", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(ForgotPass.this, "Invalid pin", Toast.LENGTH_LONG).show();
				}

			}
		});
		
		edittext_oldpasspin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String pass = s.toString().trim();
				
				// The length is counted after trimming and must be exactly 4: " 1234 " passes,
				// "123" and "12345" fail.
				old_passwordpinValid = (pass.length() == 4);
				if (!old_passwordpinValid) {
					edittext_oldpasspin.setError("Pin should be of 4 characters!");
				} else {
					edittext_oldpasspin.setError(null);
					
				}
				// Each watcher calls checkSignUpButton, so the submit button reflects all three
				// flags after any edit.
				checkSignUpButton();
			}
		});
		
		edittext_newpass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String pass = s.toString().trim();
				
				// At least 8 characters after trimming: "abcdefg" (7) fails and "abcdefgh" (8)
				// passes.
				new_passwordValid = (pass.length() >= 8);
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String pass = s.toString().trim();
				
				cofirm_new_passwordValid = (pass.length() >= 8);
				if (!cofirm_new_passwordValid) {
					edittext_confirm_newpass.setError("Confirm Password should be more than 7 characters!");
				} else {
					edittext_confirm_newpass.setError(null);
					
				}
				checkSignUpButton();
			}
		});
		
		// The content view is set before show so the dialog appears with its inflated fields.
		dialog.setContentView(viewN);
		dialog.show();

	}
	
	/**
	 * First step: posts the entered email or phone number and, on success, stores the returned
	 * name and email and opens the change-password dialog.
	 */
	public class SendEmailMobileVar extends AsyncTask<Void, Long, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread; the ChangePassword task also writes pDialog, so whichever
			// task started last owns it.
			pDialog = new ProgressDialog(ForgotPass.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(
						"https://login.taxiservice.example/app_api/forgot_password.php");

				nameValuePairs = new ArrayList<NameValuePair>(1);

				// The server receives a single form field, email_phn, holding the trimmed input.
				nameValuePairs.add(new BasicNameValuePair("email_phn",edittext_email.getText().toString().trim()));

				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

				StringBuilder builder = new StringBuilder();

				try {
					// If execute throws, httpresponse keeps whatever it held before, and the
					// status read below uses that value or throws into the outer catch.
					httpresponse = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				StatusLine statusLine = httpresponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				// On any other status, builder stays empty and jsonString becomes "", which then
				// fails the JSONObject parse in onPostExecute and is logged there.
				if (statusCode == 200) /* 200 == Connection Success */
				{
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

					String line;
					try {
						// Lines are joined without separators, which is harmless for JSON.
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("Log", "Failed to download file..");
				}

				jsonString = builder.toString();
				// For a JSON object body this throws into the outer catch, but jsonString is
				// already set, so the body is still returned.
				daArray = new JSONArray(jsonString);

			} catch (Exception e) {

			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Dismissed before parsing, so the spinner closes even when the parse below fails.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				jsonObjectID = new JSONObject(result);
				StatusS = jsonObjectID.getString("success");
				ObjectResponse = jsonObjectID.getString("response");
				
				// getString turns a JSON boolean into text, so both true and "true" match here,
				// ignoring case.
				if (StatusS.equalsIgnoreCase("true")) 
				{
					
					// "response" is read as a string and parsed again, so it must hold a JSON
					// object with "name" and "email".
					JSONObject preferencesJSON = new JSONObject(ObjectResponse); 
					displayname = preferencesJSON.getString("name");
					emailCP = preferencesJSON.getString("email");
					
					showChangePassDialog();
									
					
				} 
				else if(StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")){
					String error = jsonObjectID.getString("error");
					JSONObject falseobject = new JSONObject(error);
					String message = falseobject.getString("message");
					
					// Messages are matched ignoring case; "No user id passed" and any message not
					// listed show nothing.
					if (message.equalsIgnoreCase("Invalid or no token passed")) {
						Toast.makeText(getApplicationContext(),
								"Session expired. Please login to continue", Toast.LENGTH_LONG)
								.show();
						Endpoints.forwardToLogin(ForgotPass.this);
					}
					else if (message.equalsIgnoreCase("No user id passed")) {
						
						
					}
					else if (message.equalsIgnoreCase("No mobile number passed")) {
						
						Toast.makeText(ForgotPass.this, "No mobile number passed", Toast.LENGTH_LONG).show();
					}
					else if (message.equalsIgnoreCase("No such passenger exists")) {
						
						Toast.makeText(ForgotPass.this, "No such passenger exists", Toast.LENGTH_LONG).show();
					}
					else if (message.equalsIgnoreCase("Invalid mobile number passed")) {
						
						Toast.makeText(ForgotPass.this, "Invalid mobile number passed", Toast.LENGTH_LONG).show();
					}
				}
				
			} catch (Exception e) {

				// Any parse or key failure, including a missing "name" or "email", is only logged,
				// and the dialog isn't shown.
				Log.e("kyaaa Errror H", e.toString());
			}

		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		 
  		// A new receiver is registered on each resume, and onPause unregisters it, so it listens
  		// only while the screen is in front.
  		smsreciver = new SmsListener();
  		IntentFilter intentFilter = new IntentFilter();
  		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
  		registerReceiver(smsreciver,intentFilter);

        
    }

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that isn't registered throws; the catch ignores that.
			unregisterReceiver(smsreciver);
		} catch (Exception e) {}
	}
	
 
    /**
     * Fills the pin field from an SMS whose sender ends in a fixed tag.
     */
    public class SmsListener extends BroadcastReceiver 
    {      
    	
    	private SharedPreferences preferences;     
        @Override
        public void onReceive(Context context, Intent intent)
        {      
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) 
		{   
			Bundle bundle = intent.getExtras();           
			if (bundle != null) 
			{
				try 
				{
					// The "pdus" extra holds the raw messages; each is decoded into one
					// SmsMessage.
					Object[] pdus = (Object[]) bundle.get("pdus");                  
					final SmsMessage[] message = new SmsMessage[pdus.length];                   
					for (int i = 0; i < message.length; i++) 
					{                       
						message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);   
						String msg_from = message[i].getOriginatingAddress();               
						String msgBody = message[i].getMessageBody();
						// The sender's last six characters are compared with the tag, ignoring
						// case; a sender shorter than six characters throws, and the outer catch
						// skips that message and any after it.
						String temp_lastChar_senderAddress = msg_from.substring(msg_from.length()-6);
						if(temp_lastChar_senderAddress.equalsIgnoreCase("MAGICS"))
						{
							// the pin follows a fixed greeting that includes the user's name and ends at the first '.'
							int fnS = displayname.length();
							// With a 5-character name the pin is read from index 36 up to the
							// first '.'; a null displayname, or a '.' before that index, throws
							// and is ignored.
							String secret =  msgBody.substring(fnS+31,msgBody.indexOf("."));
							// setText fires the pin watcher, so the pin flag and the submit button
							// update as if the user had typed it.
							edittext_oldpasspin.setText(secret);

						}

					}         

				} catch (Exception e) {}         
			}     
		}
	}
}
   
	/**
	 * Called after each field edit; the button is enabled only while all three flags are true.
	 */
	private void checkSignUpButton() {

		if (old_passwordpinValid && new_passwordValid && cofirm_new_passwordValid) {

			button_submitC.setEnabled(true);
		} else {
			button_submitC.setEnabled(false);
		}

	}
    
    
    /**
     * Second step: posts the email from the first step with the pin and the new password; on
     * success it goes to the login screen.
     */
    public class ChangePassword extends AsyncTask<Void, Long, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ForgotPass.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(
						"https://login.taxiservice.example/app_api/change_pwd_no_token.php");

				nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair("email",emailCP));
				// The pin is sent as "old_password"; both values are trimmed, matching the lengths
				// the watchers checked.
				nameValuePairs.add(new BasicNameValuePair("old_password",edittext_oldpasspin.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("new_password",edittext_newpass.getText().toString().trim()));
				
				

				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

				StringBuilder builder = new StringBuilder();

				try {
					httpresponse = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				StatusLine statusLine = httpresponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				if (statusCode == 200) /* 200 == Connection Success */
				{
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

				jsonString = builder.toString();
				// As in the first task, a JSON object body makes this throw after jsonString is
				// set, so the body is still returned.
				daArray = new JSONArray(jsonString);

			} catch (Exception e) {

			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				jsonObjectID = new JSONObject(result);
				StatusS = jsonObjectID.getString("success");
				ObjectResponse = jsonObjectID.getString("response");

				// On success the user is told the password changed, and this activity is finished
				// after the login screen starts.
				if (StatusS.equalsIgnoreCase("true")) 
				{
					Toast.makeText(ForgotPass.this, "Password Changed!!", Toast.LENGTH_LONG).show();
					Intent logoutIntent = new Intent(getApplicationContext(), LoginActivity.class);
					// With CLEAR_TOP, if a LoginActivity is already in the task, the activities
					// above it are removed and it comes to the front.
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(logoutIntent);
					finish();
									
					
				} 
				else if(StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")){
					String error = jsonObjectID.getString("error");
					JSONObject falseobject = new JSONObject(error);
					String message = falseobject.getString("message");
					
					if (message.equalsIgnoreCase("Invalid or no token passed")) {
						Toast.makeText(getApplicationContext(),
								"Session expired. Please login to continue", Toast.LENGTH_LONG)
								.show();
						Endpoints.forwardToLogin(ForgotPass.this);
					}
					else if (message.equalsIgnoreCase("No email id passed")) {
						
						
						Toast.makeText(ForgotPass.this, "No email id passed", Toast.LENGTH_LONG).show();

					}
					else if (message.equalsIgnoreCase("No old password passed")) {
						
						Toast.makeText(ForgotPass.this, "No old password passed", Toast.LENGTH_LONG).show();

					}
					else if (message.equalsIgnoreCase("No new password passed")) {
						
						Toast.makeText(ForgotPass.this, "No new password passed", Toast.LENGTH_LONG).show();
					}
					else if (message.equalsIgnoreCase("No such passenger exists")) {
						
						
					}
					else if (message.equalsIgnoreCase("Invalid old password passed")) {
						
						Toast.makeText(ForgotPass.this, "Invalid old password passed", Toast.LENGTH_LONG).show();
					}
				}
				
			} catch (Exception e) {

			}

		}
	}
    




}
