/*
 * Keeps the signed-in user's session values in two SharedPreferences files and hands them back as
 * a map. The first file, through `editor`, holds most keys. The second, through `editor2`, holds
 * the two addresses, the booking and debit flags and the coordinates. Every save method also sets
 * IS_LOGIN in the file it writes and commits at once, but isLoggedIn and checkLogin read only the
 * first file's flag. Each logout method wipes one file, so the two files are cleared separately.
 */
package com.calnovex.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calnovex.passengerapp.screens.MainActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class SessionManager {
	/**
	 * `pref` is the first file and `pref2` the second; getUserDetails reads each key from the file
	 * its save method wrote, so moving a key means changing both places.
	 */
	SharedPreferences pref,pref2;
	/**
	 * Both editors are made once and reused, so anything a caller puts through this public editor
	 * stays pending and is committed by whichever save method of this instance runs next.
	 */
	public SharedPreferences.Editor editor;
	SharedPreferences.Editor editor2;
	Context _context;
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so both files are readable only by this app.
	 */
	int PRIVATE_MODE = 0;
	private static final String PREF_NAME = "AndroidHivePref";
	private static final String PREF_NAME2 = "AndroidHivePref2";
	// The password is kept in memory only, never written to the preferences.
	private static String password;
	private static final String IS_LOGIN = "IsLoggedIn";
	/**
	 * These strings are the names actually stored on disk; changing one leaves values saved under
	 * the old name unreachable.
	 */
	public static final String KEY_USERNAME = "userNameewewe";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_TYPE = "type";
	public static final String KEY_EMAILL = "emaill";
	public static final String KEY_MOBILEE = "mobilee";
	/**
	 * KEY_PID is stored under the name "mobile", which is distinct from KEY_MOBILEE's "mobilee",
	 * so the two never overwrite each other.
	 */
	public static final String KEY_PID = "mobile";
	public static final String KEY_BASE_FARE = "baseFare";
	public static final String KEY_PER_KM = "perkmPrefs";
	public static final String KEY_PER_MIN = "perminPrefs";
	public static final String KEY_ON_OFF = "OnOff";
	public static final String KEY_REG_ID = "reg_id";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_CAB_ID = "cabId";
	public static final String KEY_DRIVER_ID = "driverId";
	public static final String KEY_BREAK_ID = "breakid";
	public static final String KEY_START_STOP_BREAK_BUTTON = "startstopbreak";
    public static final String KEY_M = "m";

    /**
     * These two keys live in the second file and hold raw long bit patterns, not degrees; see
     * saveLl and getUserLongDetails.
     */
    public static final String KEY_LNG = "lng";
	public static final String KEY_LAT = "lat";
	public static final String KEY_CAN_BOOK_NOT = "canbook";
	public static final String KEY_EMERGENCY_MOB = "emerg_phn";
	public static final String KEY_DRIVER_IMG = "driver_img";
	public static final String KEY_DRIVER_NAME = "driver_name_cab";
	public static final String KEY_DRIVER_BADGE = "driver_badge_cab";
	public static final String KEY_DRIVER_LICENSE = "driver_license_cab";
	public static final String KEY_DRIVER_TYPE = "driver_type_cab";
	public static final String KEY_DRIVER_DESP = "driver_desp_cab";
	public static final String KEY_IMAGE_NAME = "driver_image_cab";
	public static final String KEY_P = "p";
	public static final String KEY_FN = "f";
	public static final String KEY_LN = "l";
	public static final String KEY_OTP_STATUS = "otp_staus";
    public static final String KEY_PER_KM_ARRAY = "perkmtiAp";
    public static final String KEY_PER_KM_ARRAY_VALUE = "perkmtiAVp";
    public static final String KEY_PER_MIN_ARRAY = "permintiAp";
    public static final String KEY_PER_MIN_ARRAY_VALUE = "permintiAVp";
    public static final String KEY_ADD1 = "add1";
    public static final String KEY_ADD2 = "add2";
    public static final String KEY_DEBIT_ALLOWED = "debitallowed";


    // Constructor
	public SessionManager(Context context) {
		// Android returns the same SharedPreferences object for a given file name within a
		// process, so separate SessionManager instances see each other's committed values.
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		pref2 = _context.getSharedPreferences(PREF_NAME2, PRIVATE_MODE);
		editor = pref.edit();
		editor2 = pref2.edit();
	}

    /**
     * Writes to the second file, so this IS_LOGIN value is not the one isLoggedIn reads, and the
     * address survives logoutUser.
     */
    public void saveAddress1(String add1) {
        editor2.putBoolean(IS_LOGIN, true);
        editor2.putString(KEY_ADD1, add1);
        editor2.commit();
    }

    /**
     * The parameters arrive in the order image, name, license, badge, type, desp, but each is put
     * under its own key, so the order of the put calls does not matter.
     */
    public void savedriver_img( String image, String name, String license,String badge,String type,String desp) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_DRIVER_IMG, image);
        editor.putString(KEY_DRIVER_NAME, name);
        editor.putString(KEY_DRIVER_BADGE, badge);
        editor.putString(KEY_DRIVER_LICENSE, license);
        editor.putString(KEY_DRIVER_TYPE, type);
        editor.putString(KEY_DRIVER_DESP, desp);
        editor.commit();
    }



    /**
     * All seven fare values are stored as strings without parsing; passing null to putString
     * removes that key, and getUserDetails then returns null for it.
     */
    public void saveFareDetails(String baseFare, String perKm, String perMin,String perkmtiA,String perkmtiAV,String permintiA, String permintiAV) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_PER_KM_ARRAY, perkmtiA);
        editor.putString(KEY_PER_KM_ARRAY_VALUE, perkmtiAV);
        editor.putString(KEY_PER_MIN_ARRAY, permintiA);
        editor.putString(KEY_PER_MIN_ARRAY_VALUE, permintiAV);
        editor.putString(KEY_BASE_FARE, baseFare);
        editor.putString(KEY_PER_KM, perKm);
        editor.putString(KEY_PER_MIN, perMin);
        editor.commit();
    }

    public void saveAddress2(String add2) {
        editor2.putBoolean(IS_LOGIN, true);
        editor2.putString(KEY_ADD2,add2);
        editor2.commit();
    }


    /**
     * Both flags go to the second file, so only logoutUser2 clears them.
     */
    public void canBookOrNot(String canBook, String allowDebit) {
        editor2.putBoolean(IS_LOGIN, true);
        editor2.putString(KEY_CAN_BOOK_NOT, canBook);
        editor2.putString(KEY_DEBIT_ALLOWED, allowDebit);
        editor2.commit();
    }


    /**
     * The password is only assigned to the static field before commit, so it never reaches disk;
     * the other five strings go to the first file.
     */
    public void saveMOP(String m, String p, String f, String l, String username, String password){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_M,m);
        editor.putString(KEY_P,p);
        editor.putString(KEY_FN,f);
        editor.putString(KEY_LN,l);
        editor.putString(KEY_USERNAME, username);
        SessionManager.password = password;
        editor.commit();
    }

	/**
	 * Stores the emergency number together with KEY_TYPE, which getUserDetails also returns.
	 */
	public void saveEmergencyMob(String saveEmergencyMob, String type) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_EMERGENCY_MOB, saveEmergencyMob);
		editor.putString(KEY_TYPE, type);
		editor.commit();
	}

	public void saveReg_id(String reg_id) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_REG_ID, reg_id);
		editor.commit();
	}

	/**
	 * KEY_TOKEN is shared with saveToken, so whichever of the two commits last sets the stored
	 * token.
	 */
	public void createLoginSession(String email, String password, String token) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		// Storing email in pref

		editor.putString(KEY_EMAIL, email);
		SessionManager.password = password;
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_TOKEN, token);
		editor.commit();
	}

	public void saveToken( String token, String driverId) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_TOKEN, token);
		editor.putString(KEY_DRIVER_ID, driverId);
		editor.commit();
	}

	/**
	 * The number and the OTP status are saved in one commit, so they are always updated together.
	 */
	public void savemobile(String mobile, String otpStatus) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_MOBILEE, mobile);
		editor.putString(KEY_OTP_STATUS, otpStatus);
		editor.commit();
	}

    /**
     * Saved under KEY_PID, whose stored name is "mobile".
     */
    public void savep_id(String pid) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_PID, pid);
        editor.commit();
    }

    public void saveEmaill(String _emailll) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_EMAILL, _emailll);
        editor.commit();
    }

    public void saveCabId(String _cabId) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_CAB_ID, _cabId);
		editor.commit();
	}

	/**
	 * The on/off state is kept as a string and returned exactly as given.
	 */
	public void saveOnlineOffline(String onOff) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_ON_OFF, onOff);
		editor.commit();
	}

	public void saveBreakId(String _breakId) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_BREAK_ID, _breakId);
		editor.commit();
	}

	/**
	 * Like saveBreakId, this writes one string to the first file, and getUserDetails returns it
	 * under its key.
	 */
	public void saveStartStopButton(String _startstop) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_START_STOP_BREAK_BUTTON, _startstop);
		editor.commit();
	}

	/**
	 * Check login method wil check user login status If false it will redirect
	 * user to login page Else won't do anything
	 * */
	public void checkLogin() {
		// Check login status
		if (!this.isLoggedIn()) {
			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, MainActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add the flag so the Activity starts in a new task
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Staring Login Activity
			_context.startActivity(i);
		}
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		// A fresh map is built on every call, so editing it never changes what is stored; keys
		// that were never saved map to null rather than being absent.
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_PASSWORD, password);
        user.put(KEY_PER_KM_ARRAY, pref.getString(KEY_PER_KM_ARRAY, null));
        user.put(KEY_PER_KM_ARRAY_VALUE, pref.getString(KEY_PER_KM_ARRAY_VALUE, null));
        user.put(KEY_PER_MIN_ARRAY, pref.getString(KEY_PER_MIN_ARRAY, null));
        user.put(KEY_PER_MIN_ARRAY_VALUE, pref.getString(KEY_PER_MIN_ARRAY_VALUE, null));
        user.put(KEY_BASE_FARE, pref.getString(KEY_BASE_FARE, null));
        user.put(KEY_PER_KM, pref.getString(KEY_PER_KM, null));
        user.put(KEY_PER_MIN, pref.getString(KEY_PER_MIN, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));
		user.put(KEY_DRIVER_ID, pref.getString(KEY_DRIVER_ID, null));
		user.put(KEY_CAB_ID, pref.getString(KEY_CAB_ID, null));
		user.put(KEY_ON_OFF, pref.getString(KEY_ON_OFF, null));
		user.put(KEY_BREAK_ID, pref.getString(KEY_BREAK_ID, null));
		user.put(KEY_START_STOP_BREAK_BUTTON, pref.getString(KEY_START_STOP_BREAK_BUTTON, null));
        // KEY_ADD1, KEY_ADD2, KEY_CAN_BOOK_NOT and KEY_DEBIT_ALLOWED are the only string keys read
        // from the second file, matching where saveAddress1, saveAddress2 and canBookOrNot wrote
        // them.
        user.put(KEY_ADD1, pref2.getString(KEY_ADD1, null));
        user.put(KEY_ADD2, pref2.getString(KEY_ADD2, null));
        user.put(KEY_REG_ID, pref.getString(KEY_REG_ID, null));
        user.put(KEY_M, pref.getString(KEY_M, null));
        user.put(KEY_P, pref.getString(KEY_P, null));
        user.put(KEY_FN, pref.getString(KEY_FN, null));
        user.put(KEY_LN, pref.getString(KEY_LN, null));
        user.put(KEY_EMAILL, pref.getString(KEY_EMAILL, null));
        user.put(KEY_MOBILEE, pref.getString(KEY_MOBILEE, null));
        user.put(KEY_PID, pref.getString(KEY_PID, null));
        user.put(KEY_CAN_BOOK_NOT, pref2.getString(KEY_CAN_BOOK_NOT, null));
        user.put(KEY_EMERGENCY_MOB, pref.getString(KEY_EMERGENCY_MOB, null));
		user.put(KEY_DRIVER_IMG, pref.getString(KEY_DRIVER_IMG, null));
		user.put(KEY_DRIVER_NAME, pref.getString(KEY_DRIVER_NAME, null));
		user.put(KEY_DRIVER_BADGE, pref.getString(KEY_DRIVER_BADGE, null));
		user.put(KEY_DRIVER_LICENSE, pref.getString(KEY_DRIVER_LICENSE, null));
		user.put(KEY_DRIVER_TYPE, pref.getString(KEY_DRIVER_TYPE, null));
		user.put(KEY_DRIVER_DESP, pref.getString(KEY_DRIVER_DESP, null));
		// Putting KEY_DRIVER_IMG a second time replaces the entry with the same value, so the map
		// still holds one entry per key.
		user.put(KEY_DRIVER_IMG, pref.getString(KEY_DRIVER_IMG, null));
		user.put(KEY_TYPE, pref.getString(KEY_TYPE, null));
		user.put(KEY_OTP_STATUS, pref.getString(KEY_OTP_STATUS, null));
		user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        user.put(KEY_DEBIT_ALLOWED, pref2.getString(KEY_DEBIT_ALLOWED, null));

        // return user
		return user;
	}

	/**
	 * Returns the stored bit patterns unchanged; a caller needs Double.longBitsToDouble to get
	 * degrees. With nothing saved, both default to 0L, which decodes to 0.0.
	 */
	public HashMap<String, Long> getUserLongDetails() {
		HashMap<String, Long> userLong = new HashMap<String, Long>();
		userLong.put(KEY_LNG, pref2.getLong(KEY_LNG, 0));
		userLong.put(KEY_LAT, pref2.getLong(KEY_LAT, 0));
		// return userLong
		return userLong;
	}

	/**
	 * `ll` is dereferenced directly, so it must be non-null. The values go to the second file, so
	 * logoutUser does not remove them.
	 */
	public void saveLl(LatLng ll) {
		editor2.putBoolean(IS_LOGIN, true);
		// Coordinates are stored as the raw bits of the double values
		editor2.putLong(KEY_LAT, Double.doubleToLongBits(ll.latitude));
		editor2.putLong(KEY_LNG, Double.doubleToLongBits(ll.longitude));
		editor2.commit();
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {
		// Clearing all data from Shared Preferences, and the password kept in memory
		password = null;
		// Clearing the first file removes IS_LOGIN along with every other key, so isLoggedIn
		// returns false afterwards; the second file is left as it is.
		editor.clear();
		editor.commit();
	}

	public void logoutUser2() {
		// Clearing all data from Shared Preferences
		editor2.clear();
		// Clears only the second file and leaves the in-memory password untouched.
		editor2.commit();
	}


	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		// Only the first file is consulted, and the default is false when the key is absent.
		return pref.getBoolean(IS_LOGIN, false);
	}
}
