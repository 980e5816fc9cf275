package com.calnovex.passengerapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calnovex.passengerapp.utils.NetworkUtils;

/**
 * Tells the user when the connection is lost while a screen that registered it is shown.
 */
public class InternetConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetworkUtils.isConnectingToInternet(context)) {
			Toast.makeText(context, "No Internet connection", Toast.LENGTH_LONG).show();
		}
	}
}
