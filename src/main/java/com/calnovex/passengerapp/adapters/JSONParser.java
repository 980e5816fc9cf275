package com.calnovex.passengerapp.adapters;

import android.util.Log;

import com.calnovex.passengerapp.utils.IoUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends a GET request with form parameters in the query, and returns the body of the answer; an empty one when the
 * server can't be reached.
 */
public class JSONParser {
	private static final String TAG = "JSONParser";

	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "utf-8")));
			return IoUtils.inputStreamToString(response.getEntity().getContent());
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e);
			return "";
		}
	}
}
