/*
 * Keeps a JSON config under the "config" preference key and parses its "vehicles" array into
 * parallel arrays of cab names and types. onCreate parses any stored config at start, and
 * saveConfig stores a new one and parses it again. Both getters return the arrays themselves,
 * which stay null until a config parses.
 */
package com.calnovex.passengerapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerApplication extends Application	{
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private String[] cabNames;
	private String[] cabTypes;
	/**
	 * Set by saveConfig, and at start when an earlier run stored a config, which is then loaded.
	 */
	public boolean isConfigAvailable = false;

	@Override
	public void onCreate() {
		super.onCreate();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.editor = prefs.edit();
		isConfigAvailable = prefs.contains("config");
		initConfig();
	}

	public void saveConfig(JSONObject config) {
		this.editor.putString("config", config.toString());
		this.editor.commit();

		isConfigAvailable = true;
		initConfig();
	}

	public void initConfig() {
		if (isConfigAvailable) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.contains("config")) {
				JSONArray vehicles = null;
				try {
					// Entry i of "vehicles" fills index i of both arrays, so
					// [{"name":"Mini","type":"1"}] gives cabNames {"Mini"} and cabTypes {"1"}. A
					// missing key keeps the old arrays, while an entry that fails to parse leaves
					// the later slots null.
					vehicles = new JSONObject(prefs.getString("config", "")).getJSONArray("vehicles");
					cabNames = new String[vehicles.length()];
					cabTypes = new String[vehicles.length()];
					for (int i = 0; i < vehicles.length(); i++) {
						JSONObject vehicle = vehicles.getJSONObject(i);
						cabNames[i] = vehicle.getString("name");
						cabTypes[i] = vehicle.getString("type");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String[] getCabNames() {
		return cabNames;
	}

	public String[] getCabTypes() {
		return cabTypes;
	}

}
