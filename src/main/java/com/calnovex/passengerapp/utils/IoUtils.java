/*
 * Reads a stream fully into a UTF-8 string and keeps the login token in the "AuthToken"
 * preferences file, one key per Token field. saveTokenToPrefs, getTokenFromPrefs and
 * deleteTokenFromPrefs therefore work as a set over that one file and must agree on its key names.
 */
package com.calnovex.passengerapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnovex.models.Token;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
	private static final String PREF_TOKEN = "AuthToken";

	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Copies in 4096-byte chunks until read returns -1, then closes the stream, so callers
		// must not use it afterwards.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public static void saveTokenToPrefs(Context context, Token token) {
		// commit writes synchronously, so a getTokenFromPrefs right after this sees the new
		// values.
		context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE).edit()
				.putLong("id", token.id)
				.putString("userName", token.userName)
				.putString("firstName", token.firstName)
				.putString("lastName", token.lastName)
				.putString("token", token.token)
				.putBoolean("hasPayableAccount", token.hasPayableAccount)
				.putLong("createdOn", token.createdOn)
				.putLong("expiry", token.expiry)
				.commit();
	}

	/**
	 * The stored token, or null when none is stored.
	 */
	public static Token getTokenFromPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
		// The token string alone decides whether a token is stored; the other fields fall back to
		// 0, null or false when their keys are absent.
		if (prefs.getString("token", null) == null)
			return null;
		Token token = new Token();
		token.id = prefs.getLong("id", 0);
		token.userName = prefs.getString("userName", null);
		token.firstName = prefs.getString("firstName", null);
		token.lastName = prefs.getString("lastName", null);
		token.token = prefs.getString("token", null);
		token.hasPayableAccount = prefs.getBoolean("hasPayableAccount", false);
		token.createdOn = prefs.getLong("createdOn", 0);
		token.expiry = prefs.getLong("expiry", 0);
		return token;
	}

	public static void deleteTokenFromPrefs(Context context) {
		// clear empties the whole file, so every token field goes at once and getTokenFromPrefs
		// then returns null.
		context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
