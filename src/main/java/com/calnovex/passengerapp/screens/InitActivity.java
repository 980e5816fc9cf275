package com.calnovex.passengerapp.screens;

import android.content.Intent;
import android.os.Bundle;

import com.calnovex.api.Endpoints;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.AlertCustomDialog;
import com.calnovex.passengerapp.utils.IoUtils;

/**
 * The launcher: home for a stored token, else the login screen; without a connection, the internet error dialog,
 * whose "try again" starts this screen again.
 */
public class InitActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Endpoints.isConnectingToInternet(this)) {
			AlertCustomDialog.showInternetError(this, R.layout.alert_dialog_internet);
			return;
		}
		boolean loggedIn = IoUtils.getTokenFromPrefs(this) != null;
		startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
		finish();
	}
}
