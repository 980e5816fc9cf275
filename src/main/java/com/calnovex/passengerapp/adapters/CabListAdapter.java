/*
 * Feeds a list view with one row per nearby cab, showing the driver's name and, in the description
 * field, the driver's numeric id. It uses the same ViewHolder recycling as the booking list, and
 * the driver image view is looked up but not filled here.
 */
package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovex.api.CabAroundMeAPI;
import com.calnovex.passenger.R;

import java.util.ArrayList;

public class CabListAdapter extends BaseAdapter {
    ArrayList<CabAroundMeAPI> cabs;
    Context context;

    LayoutInflater inflater;

    public CabListAdapter(ArrayList<CabAroundMeAPI> cabs, Context context) {
        this.cabs = cabs;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCabs(ArrayList<CabAroundMeAPI> cabs) {
        // A null or empty list is ignored, so the previous cabs stay on screen. After a real
        // update the caller still has to call notifyDataSetChanged.
        if(cabs != null && cabs.size() > 0)
            this.cabs = cabs;
    }

    @Override
    public int getCount() {
        return (cabs != null) ? cabs.size() : 0;
    }

    @Override
    public CabAroundMeAPI getItem(int i) {
        return (cabs != null) ? cabs.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each cab's id field.
        return (cabs != null) ? cabs.get(i).id : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // ok this is our ViewHolder.
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_cab, viewGroup, false);

            holder.driverImage = (ImageView) convertView.findViewById(R.id.imageview_driver_image);
            holder.driverName = (TextView) convertView.findViewById(R.id.textview_driver_name);
            holder.driverDescription = (TextView) convertView.findViewById(R.id.textview_driver_desc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CabAroundMeAPI cab = this.cabs.get(i);
        holder.driverName.setText(cab.driverName);
        // The driver id is shown as plain decimal text, so a driverId of 42 shows as 42.
        holder.driverDescription.setText(Long.toString(cab.driverId));

        return convertView;
    }

    static class ViewHolder {
        ImageView driverImage;
        TextView driverName;
        TextView driverDescription;
    }
}
