package com.calnovex.passengerapp.utils;

import android.content.Context;

public class GcmUtils {
	/**
	 * The push id stored when the device registered for push messages, empty when it has none.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", "");
	}
}
