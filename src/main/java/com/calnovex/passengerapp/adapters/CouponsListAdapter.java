/*
 * Adapts a list of Coupon records to list_item_coupon rows that show each coupon's code and name
 * in the condensed Roboto typeface. The list may be given in the constructor or later through
 * setItems. Until then it is null and the adapter reports zero rows. Each inflated row keeps a
 * ViewHolder as its tag, so recycled rows skip the view lookups and font loading.
 */
package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovex.models.Coupon;
import com.calnovex.passenger.R;

import java.util.ArrayList;

public class CouponsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<Coupon> mCoupons;

    public CouponsListAdapter(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CouponsListAdapter(Context context, ArrayList<Coupon> coupons) {
        this.mCoupons = coupons;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mCoupons!=null?mCoupons.size():0;
    }

    @Override
    public Coupon getItem(int position) {
        return mCoupons!=null?mCoupons.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // A coupon whose id is null maps to row id 0, so several such coupons share that id.
        return mCoupons != null && mCoupons.get(position).id!=null ? mCoupons.get(position).id : 0;
    }

    /**
     * Replaces the list without notifying observers; call notifyDataSetChanged afterwards for the
     * change to show.
     */
    public void setItems(ArrayList<Coupon> items){
        this.mCoupons=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_coupon, parent, false);

            String fontPath = "fonts/RobotoCondensed-Regular.ttf";
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);

            holder.couponCode = (TextView) convertView.findViewById(R.id.textview_coupon_code);
            holder.couponName = (TextView) convertView.findViewById(R.id.textview_coupon_name);

            holder.couponCode.setTypeface(tf);
            holder.couponName.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reached only for positions below getCount, which is zero while the list is null, so the
        // list is non-null here.
        Coupon coupon = mCoupons.get(position);
        holder.couponCode.setText(coupon.code);
        holder.couponName.setText(coupon.name);

        return convertView;
    }

    static class ViewHolder {
        TextView couponCode;
        TextView couponName;
    }
}
