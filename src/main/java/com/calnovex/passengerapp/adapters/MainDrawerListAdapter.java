/*
 * Fills the main navigation drawer with one text row per string in the main_drawer_options
 * resource array, each shown in the condensed Roboto typeface.
 */
package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovex.passenger.R;

public class MainDrawerListAdapter extends BaseAdapter {

    Context mContext;
    String options[];
    LayoutInflater inflater;

    public MainDrawerListAdapter(Context context) {
        this.mContext = context;
        options = mContext.getResources().getStringArray(R.array.main_drawer_options);
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object or id, so the caller tells options apart by position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused, so the typeface is
        // also loaded again for each row.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_drawer_main, parent, false);
        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);
        TextView option = (TextView) view.findViewById(R.id.textview_drawer_option);
        option.setTypeface(tf);
        option.setText(options[position]);
        return view;
    }
}
