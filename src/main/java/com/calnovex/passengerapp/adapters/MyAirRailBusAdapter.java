package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovex.passenger.R;

import java.util.ArrayList;

/**
 * Rows of fixed places (airports, bus and railway stations): the name (the address up to its first comma), the
 * rest of the address, and the coordinates, which the rows keep hidden for the pick.
 */
public class MyAirRailBusAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<MyAirRailBusItems> items;
	private final int icon;

	public MyAirRailBusAdapter(Context context, ArrayList<MyAirRailBusItems> items, int icon) {
		this.context = context;
		this.items = items;
		this.icon = icon;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MyAirRailBusItems getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_details_duties, parent, false);
		MyAirRailBusItems item = items.get(position);
		String addr = item.getAddr();
		int comma = addr.indexOf(',');
		((TextView) row.findViewById(R.id.tvName)).setText(comma < 0 ? addr : addr.substring(0, comma));
		((TextView) row.findViewById(R.id.tvvincity)).setText(comma < 0 ? "" : addr.substring(comma + 1).trim());
		((TextView) row.findViewById(R.id.tvlat)).setText(item.getlat());
		((TextView) row.findViewById(R.id.tvlng)).setText(item.getlng());
		((ImageView) row.findViewById(R.id.imageView)).setImageResource(icon);
		return row;
	}
}
