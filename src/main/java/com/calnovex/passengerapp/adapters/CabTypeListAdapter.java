/*
 * Binds CabType records to list_item_cab rows that show the cab's name, a per-minute and
 * per-kilometre fare line, a car picture and a seat count. The name and fares come from the
 * CabType at each position. The picture and seat count come from two fixed five-entry arrays
 * indexed by that same position. A ViewHolder stored as the row's tag lets recycled rows skip the
 * view lookups and the loading of the condensed Roboto typeface.
 */
package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovex.models.CabType;
import com.calnovex.passenger.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CabTypeListAdapter extends BaseAdapter {

    ArrayList<CabType> cabs;
    Context context;
    LayoutInflater inflater;
    /**
     * Indexed by row position rather than cab type, so only positions 0 to 4 have a picture and
     * seat count.
     */
    int carImgs[] = new int[]{R.drawable.sedan, R.drawable.hatchback, R.drawable.suv, R.drawable.premium, R.drawable.auto};
    String noOfPass[]=new String[]{"4","4","5","2","2"};

    public CabTypeListAdapter(ArrayList<CabType> cabs, Context context) {
        this.cabs = cabs;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list; the caller has to call notifyDataSetChanged for the ListView to redraw.
     */
    public void setCabTypes(ArrayList<CabType> c) {
        this.cabs = c;
    }

    @Override
    public int getCount() {
        return cabs != null ? cabs.size() : 0;
    }

    @Override
    public CabType getItem(int position) {
        return cabs != null ? cabs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The cab's type string is parsed as the row id, so it must hold a decimal integer; for
        // example type "3" gives id 3.
        return cabs != null ? Long.parseLong(cabs.get(position).type) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_cab, parent, false);

            holder.driverImage = (ImageView) convertView.findViewById(R.id.imageview_driver_image);
            holder.driverName = (TextView) convertView.findViewById(R.id.textview_driver_name);
            holder.driverDescription = (TextView) convertView.findViewById(R.id.textview_driver_desc);
            holder.tvnoOfPass = (TextView) convertView.findViewById(R.id.tvnoOfPasss);
            String fontPath = "fonts/RobotoCondensed-Regular.ttf";
            Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
            holder.driverName.setTypeface(tf);
            holder.driverDescription.setTypeface(tf);

            holder.tvnoOfPass.setTypeface(tf);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DecimalFormat df = new DecimalFormat("#.##");
        CabType cab = cabs.get(position);
        holder.driverImage.setImageResource(carImgs[position]);
        holder.driverName.setText(cab.name);
        holder.tvnoOfPass.setText(noOfPass[position]);

        // With pattern #.## a fare_time of 1.5 and a fare_distance of 12 print as ₹1.5/min ₹12/km;
        // values are rounded to at most two decimals and trailing zeros are dropped.
        holder.driverDescription.setText("₹" + df.format(cab.fare_time) + "/min ₹" + df.format(cab.fare_distance) + "/km");


        return convertView;
    }

    static class ViewHolder {
        ImageView driverImage;
        TextView driverName;
        TextView driverDescription;
        TextView tvnoOfPass;
    }
}
