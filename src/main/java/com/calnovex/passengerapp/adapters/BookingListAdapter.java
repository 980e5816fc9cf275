/*
 * Feeds a list view with one row per booking, showing the pickup address, destination address and
 * status text. Rows are recycled through a ViewHolder kept in the view's tag, so layout inflation
 * and font loading happen only when no old row is offered. A null list is treated as empty by the
 * count and item lookups.
 */
package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovex.models.Booking;
import com.calnovex.passenger.R;

import java.util.ArrayList;

public class BookingListAdapter extends BaseAdapter {
    private ArrayList<Booking> mBookings;
    private LayoutInflater inflater;
    private Context mContext;

    public BookingListAdapter(ArrayList<Booking> bookings, Context context) {
        mBookings = bookings;
        mContext = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the backing list; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setItems(ArrayList<Booking> bookings) {
        this.mBookings = bookings;
    }

    @Override
    public int getCount() {
        return (mBookings != null) ? mBookings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mBookings != null) ? mBookings.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the booking's own id, not its position.
        return (mBookings != null) ? mBookings.get(position).id : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // ok this is our ViewHolder.
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_booking, parent, false);
            // The font is loaded from assets once per inflated row, not on each bind.
            String fontPath = "fonts/RobotoCondensed-Regular.ttf";
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);
            holder.sourceText = (TextView) view.findViewById(R.id.textview_booking_source);
            holder.destText = (TextView) view.findViewById(R.id.textview_booking_destination);
            holder.statusText = (TextView) view.findViewById(R.id.textview_booking_status);

            holder.sourceText.setTypeface(tf);
            holder.destText.setTypeface(tf);
            holder.statusText.setTypeface(tf);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Booking booking = mBookings.get(position);
        // Missing addresses show as blank text rather than the word null.
        String source = (booking.pickupAddress != null) ? booking.pickupAddress : "";
        String destination = (booking.destinationAddress != null) ? booking.destinationAddress : "";
        holder.sourceText.setText(source);
        holder.destText.setText(destination);
       
        holder.statusText.setText(booking.status);
        // Denied turns the status red, while completed, accepted and pending all turn it the same
        // green. No branch resets the color, so any other status keeps whatever color the recycled
        // row last had.
        if(booking.status.equalsIgnoreCase("denied")){
            holder.statusText.setTextColor(Color.RED);
        }
        if(booking.status.equalsIgnoreCase("completed")){
            holder.statusText.setTextColor(Color.parseColor("#00b200"));
        }
        if(booking.status.equalsIgnoreCase("accepted")){
            holder.statusText.setTextColor(Color.parseColor("#00b200"));
        }
        if(booking.status.equalsIgnoreCase("pending")){
            holder.statusText.setTextColor(Color.parseColor("#00b200"));
        }

        return view;
    }

    static class ViewHolder {
        TextView sourceText;
        TextView destText;
        TextView statusText;
    }
}
