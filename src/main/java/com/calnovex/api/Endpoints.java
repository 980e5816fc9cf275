/*
 * Static helpers shared by the screens. forwardToLogin ends a rejected session by clearing the
 * stored token and the cached Passenger before starting the login screen. The other helpers check
 * connectivity and string values, and track one connectivity receiver in a static field, so
 * UnregisterReciver needs an earlier registerReciver on the same context.
 */
package com.calnovex.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.LoginActivity;
import com.calnovex.passengerapp.services.InternetConnectionReceiver;
import com.calnovex.passengerapp.utils.IoUtils;
import com.calnovex.passengerapp.utils.NetworkUtils;

public class Endpoints {
	private static InternetConnectionReceiver receiver;

	/**
	 * After the server refused the token: forgets it and opens the login screen as a new task.
	 */
	public static void forwardToLogin(Context context) {
		IoUtils.deleteTokenFromPrefs(context);
		Passenger.invalidate();
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the screens
		// already in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	public static boolean isConnectingToInternet(Context context) {
		return NetworkUtils.isConnectingToInternet(context);
	}

	public static boolean isStringValid(String s) {
		// For example null, "", "   " and " NULL " are all rejected, while " a " passes.
		return s != null && s.trim().length() != 0 && !s.trim().equalsIgnoreCase("null");
	}

	public static void registerReciver(Context context) {
		// Each call overwrites the field, so UnregisterReciver only reaches the receiver from the
		// latest call.
		receiver = new InternetConnectionReceiver();
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void UnregisterReciver(Context context) {
		// Android throws IllegalArgumentException for a receiver that is not registered with this
		// context.
		context.unregisterReceiver(receiver);
	}
}
