/*
 * A dialog fragment that lists coupons passed in as a parcelable list, with an extra first row for
 * adding a coupon and a Skip button, and reports what the user does to an OnCouponListener.
 * newInstance stores the list in the arguments. onCreateDialog reads the list back, builds a
 * CouponAdapter over it and wires the row clicks. The adapter moves every coupon down one row so
 * that row 0 is the add entry, and the click handler relies on the same offset through getItem.
 * With no listener set, a row click neither notifies nor closes the dialog, while Skip still
 * closes it.
 */
package com.calnovex.passengerapp.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovex.models.Coupon;
import com.calnovex.passenger.R;

import java.util.ArrayList;

public class CouponPickerDialog extends DialogFragment {

    ListView listView;
    CouponAdapter adapter;
    /**
     * Null until setOnCouponPickedListener is called; every callback path checks it before use.
     */
    OnCouponListener listener;

    public void setOnCouponPickedListener(OnCouponListener listener) {
        this.listener = listener;
    }

    public static CouponPickerDialog newInstance(ArrayList<Coupon> coupons) {

        CouponPickerDialog dialog = new CouponPickerDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("coupons", coupons);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.dialog_pick_coupon, null, false);
        builder
                .setTitle(getString(R.string.pick_coupon))
                .setNeutralButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            listener.onSkipped();
                        }
                    }
                })
                .setView(v);

        listView = (ListView) v.findViewById(R.id.listview_coupons);
        // Relies on the arguments that newInstance sets; the list inside may be null, and the
        // adapter then shows only the add row.
        ArrayList<Coupon> coupons = getArguments().getParcelableArrayList("coupons");

        adapter = new CouponAdapter(coupons, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null){
                    // Row 0 is the add-coupon entry; any other row goes through getItem, so
                    // position 2 passes the second coupon.
                    if(position == 0){
                        listener.onAddCoupon();
                    }else {
                        Log.e("CouponPickerDialog", "position = " + position);
                        listener.onPicked(adapter.getItem(position));
                    }
                    // Closes the dialog only after a listener has been notified, because this call
                    // sits inside the null check.
                    getDialog().cancel();
                }
            }
        });

        return builder.create();
    }

    /**
     * A non-static inner class, so getView can call the fragment's getString for the add-row
     * label.
     */
    private class CouponAdapter extends BaseAdapter {

        private static final String TAG = "CouponAdapter";
        ArrayList<Coupon> coupons;
        LayoutInflater inflater;

        private CouponAdapter(ArrayList<Coupon> coupons, Context context) {
            this.coupons = coupons;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // The first row is the "add coupon" entry, so coupons are shifted by one.
        @Override
        public int getCount() {
            // For example, three coupons give four rows, and a null list gives only the add row.
            return coupons != null ? coupons.size() + 1 : 1;
        }

        @Override
        public Coupon getItem(int position) {
            // Returns null for row 0 and when there is no list, so the handler must not pass row 0
            // here.
            return coupons != null && position != 0 ? coupons.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row view caches its TextView in a ViewHolder tag, so recycled views skip
            // findViewById when they are bound again.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_pick_coupon, parent, false);
                holder.couponDesc = (TextView) convertView.findViewById(R.id.textview_coupon_description);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            if(position == 0){
                holder.couponDesc.setText(getString(R.string.add_coupon));
            }else {
                // Uses the same one-row offset as getItem.
                Coupon c = coupons.get(position - 1);
                holder.couponDesc.setText(c.name);
            }

            return convertView;
        }
    }

    /**
     * Holds the looked-up description view of one row so it can be reused.
     */
    static class ViewHolder {
        TextView couponDesc;
    }

    public interface OnCouponListener{
        void onPicked(Coupon coupon);
        void onAddCoupon();
        void onSkipped();
    }
}
