/*
 * Shows the login form and sends the trimmed username and the password to AuthAPI.login, with a
 * progress dialog up until either callback runs. A result that carries a token goes to openHome,
 * which stores the token and the username and opens MainActivity in a fresh task. A result without
 * a token saves the login details in SessionManager and opens mobile verification instead. The
 * sign-up and forgot-password links start their own screens and leave this one open.
 */
package com.calnovex.passengerapp.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calnovex.api.AuthAPI;
import com.calnovex.api.SessionManager;
import com.calnovex.models.ForgotPass;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.MobileVar;
import com.calnovex.passengerapp.utils.IoUtils;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_username, edt_password;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edt_username = (EditText) findViewById(R.id.edittext_username);
		edt_password = (EditText) findViewById(R.id.edittext_password);
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.textview_signup).setOnClickListener(this);
		findViewById(R.id.textview_forgot_password).setOnClickListener(this);
		// The dialog is built once here and reused for every attempt: login shows it, and each of
		// the two callbacks dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_login:
				login();
				break;
			case R.id.textview_signup:
				startActivity(new Intent(this, SignUpActivity.class));
				break;
			case R.id.textview_forgot_password:
				startActivity(new Intent(this, ForgotPass.class));
				break;
		}
	}

	private void login() {
		// Only the username is trimmed; the password is sent exactly as typed, so spaces in it are
		// kept.
		final String username = edt_username.getText().toString().trim();
		final String password = edt_password.getText().toString();
		HashMap<String, String> details = new HashMap<>();
		details.put("username", username);
		details.put("password", password);
		progressDialog.show();
		AuthAPI.login(this, details, new AuthAPI.OnAuthResultListener() {
			@Override
			public void onSuccess(Token token) {
				progressDialog.dismiss();
				if (token.token != null) {
					openHome(LoginActivity.this, token, username);
				} else {
					// The mobile is not verified yet: the mobile check logs in again with these details.
					SessionManager s = new SessionManager(LoginActivity.this);
					// saveMOP gets the mobile number already stored in the session, the user id as
					// a decimal string, the names from the result, and the username and password
					// typed here.
					s.saveMOP(s.getUserDetails().get(SessionManager.KEY_MOBILEE), Long.toString(token.id),
							token.firstName, token.lastName, username, password);
					startActivity(new Intent(LoginActivity.this, MobileVar.class));
				}
			}

			@Override
			public void onFailure(Exception error) {
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Keeps the token and the e-mail (the username) that the other screens read, and opens the home screen in a new
	 * task.
	 */
	public static void openHome(Activity activity, Token token, String username) {
		// The token is stored before the home screen opens; InitActivity checks for this stored
		// token on each launch to skip the login screen.
		IoUtils.saveTokenToPrefs(activity, token);
		new SessionManager(activity).saveEmaill(username);
		Intent intent = new Intent(activity, MainActivity.class);
		// Clearing the task removes the login screens behind home, so Back from home leaves the
		// app instead of returning here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
