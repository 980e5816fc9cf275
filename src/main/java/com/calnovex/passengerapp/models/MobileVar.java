/*
 * onCreate loads the stored sign-up details from SessionManager and posts to "otp.php" so a code
 * gets sent. The verify button posts the typed code to "verify_otp.php", and a successful reply to
 * that request leads to login(), which signs in through AuthAPI and opens home. An SMS receiver,
 * registered in onResume and removed in onPause, can fill the code field in meanwhile. Every step
 * shares one progress dialog and the details map, so each step needs onCreate to have run.
 */
package com.calnovex.passengerapp.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.AuthAPI;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.LoginActivity;
import com.calnovex.passengerapp.utils.IoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The mobile check after sign-up: the server texts a code to the mobile that sign-up stored, the user types it or
 * the SMS fills it in, the server confirms it, and the stored username and password log in.
 */
public class MobileVar extends Activity implements View.OnClickListener {
	private EditText edittext_otp;
	private ProgressDialog pDialog;
	/**
	 * Read once in onCreate; AppApiTask and login read the mobile, id, username and password from
	 * this map.
	 */
	private HashMap<String, String> details;
	private SmsListener smsreciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_var);
		details = new SessionManager(this).getUserDetails();
		edittext_otp = (EditText) findViewById(R.id.edittext_otp);
		((TextView) findViewById(R.id.tv_redText)).setText("Enter the code we texted to " + details.get(SessionManager.KEY_M));
		findViewById(R.id.button_verify).setOnClickListener(this);
		// One non-cancelable dialog serves the send, verify and login steps, each of which shows
		// it and then dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading));
		pDialog.setCancelable(false);
		// With no code, the request has no "otp" field, and onPostExecute does not log in on
		// success.
		new AppApiTask("otp.php", null).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_verify:
				String otp = edittext_otp.getText().toString().trim();
				// The text is trimmed first, so an entry of spaces only counts as empty.
				if (otp.length() == 0) {
					edittext_otp.setError("Enter the code we texted");
				} else {
					new AppApiTask("verify_otp.php", otp).execute();
				}
				break;
		}
	}

	/**
	 * Posts the stored mobile and passenger id, and the code when there is one, to the app API.
	 */
	private class AppApiTask extends AsyncTask<Void, Void, String> {
		private final String page, otp;

		AppApiTask(String page, String otp) {
			this.page = page;
			this.otp = otp;
		}

		@Override
		protected void onPreExecute() {
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpPost httppost = new HttpPost("https://login.cabs.example/app_api/" + page);
			// The capacity of 3 covers the mobile, the id and the optional code.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("mobile", details.get(SessionManager.KEY_M)));
			nameValuePairs.add(new BasicNameValuePair("id", details.get(SessionManager.KEY_P)));
			if (otp != null) {
				nameValuePairs.add(new BasicNameValuePair("otp", otp));
			}
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				return IoUtils.inputStreamToString(new DefaultHttpClient().execute(httppost).getEntity().getContent());
			} catch (Exception e) {
				// Any failure returns null, and new JSONObject(null) then throws in onPostExecute,
				// so the "No Internet connection" toast covers both network failures and
				// unreadable replies.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("success")) {
					Toast.makeText(MobileVar.this, jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
				} else if (otp != null) {
					login();
				}
			} catch (Exception e) {
				Toast.makeText(MobileVar.this, "No Internet connection", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void login() {
		final String username = details.get(SessionManager.KEY_USERNAME);
		HashMap<String, String> credentials = new HashMap<>();
		credentials.put("username", username);
		credentials.put("password", details.get(SessionManager.KEY_PASSWORD));
		pDialog.show();
		// The home screen gets the username read from details, the same one sent for the login.
		AuthAPI.login(this, credentials, new AuthAPI.OnAuthResultListener() {
			@Override
			public void onSuccess(Token token) {
				pDialog.dismiss();
				LoginActivity.openHome(MobileVar.this, token, username);
			}

			@Override
			public void onFailure(Exception error) {
				pDialog.dismiss();
				Toast.makeText(MobileVar.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		smsreciver = new SmsListener();
		// A new receiver is registered on each resume and paired with the unregister in onPause,
		// so there is at most one registration at a time.
		registerReceiver(smsreciver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(smsreciver);
	}

	/**
	 * Fills in the code from the server's SMS (a sender ending in "MAGICS"): its first run of six digits.
	 */
	public class SmsListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "pdus" extra holds one byte array for each part of the message.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				// find takes the first run of six digits, so "Your code is 4821937" yields
				// "482193".
				Matcher code = Pattern.compile("\\d{6}").matcher(message.getMessageBody());
				// Messages from other senders are ignored, and each matching part overwrites the
				// field, so the last one wins.
				if (message.getOriginatingAddress().endsWith("MAGICS") && code.find()) {
					edittext_otp.setText(code.group());
				}
			}
		}
	}
}
