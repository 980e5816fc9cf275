/*
 * The Filter's performFiltering runs on a worker thread and calls autocomplete, which makes a
 * blocking GET and collects each prediction's description. publishResults then runs on the UI
 * thread and swaps resultList, which getCount and getItem read instead of the ArrayAdapter's own
 * storage. The autocompleteEnabled flag is read on that worker thread each time filtering runs.
 */
package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address suggestions for what is typed, from the Google place autocomplete web service. While autocomplete is off
 * (text set by the app), typing asks for nothing.
 */
public class PlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
	private static final String TAG = "PlacesAutocomplete";
	private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
	private ArrayList<String> resultList = new ArrayList<String>();
	private boolean autocompleteEnabled = true;

	public PlacesAutocompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setAutocompleteEnabled(boolean enabled) {
		autocompleteEnabled = enabled;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A disabled adapter or a null constraint leaves count at 0, which publishResults
				// treats as no results.
				if (autocompleteEnabled && constraint != null) {
					ArrayList<String> places = autocomplete(constraint.toString());
					results.values = places;
					results.count = places.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A count of 0 keeps the previous resultList and only invalidates the views, so
				// old suggestions stay in the list.
				if (results.count > 0) {
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private ArrayList<String> autocomplete(String input) {
		ArrayList<String> places = new ArrayList<String>();
		try {
			String json = new JSONParser().makeHttpRequest(AUTOCOMPLETE_URL, "GET",
					Collections.<NameValuePair>singletonList(new BasicNameValuePair("input", input)));
			// The empty body that JSONParser returns on an IOException fails to parse here, and
			// the catch turns any failure into an empty list.
			JSONArray predictions = new JSONObject(json).getJSONArray("predictions");
			for (int i = 0; i < predictions.length(); i++) {
				places.add(predictions.getJSONObject(i).getString("description"));
			}
		} catch (Exception e) {
			Log.e(TAG, "autocomplete " + input + ": " + e);
		}
		return places;
	}
}
