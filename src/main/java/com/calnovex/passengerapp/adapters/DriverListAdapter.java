/*
 * Shows the passenger's favourite drivers in list_item_driver rows, each with the driver's display
 * name and a delete button. Tapping delete opens an OK/Cancel confirmation dialog. OK calls
 * PassengerAPI.deleteFromFav with the token read from preferences when the adapter was built. Only
 * when the server reports success is the driver dropped from the shared list and the list redrawn;
 * a failure just shows a toast and leaves the list as it was.
 */
package com.calnovex.passengerapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.PassengerAPI;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.utils.IoUtils;

import java.util.ArrayList;

public class DriverListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<Driver> drivers;
    private Token token;

    public DriverListAdapter(ArrayList<Driver> drivers, Context context) {
        this.drivers = drivers;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The token is read once here, so a token saved to preferences later is not seen by this
        // adapter.
        token = IoUtils.getTokenFromPrefs(mContext);
    }

    @Override
    public int getCount() {
        return drivers!=null?drivers.size():0;
    }

    @Override
    public Object getItem(int position) {
        return drivers!=null?drivers.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the drivers' own ids, which matches hasStableIds returning true.
        return drivers!=null?drivers.get(position).id:0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setItems(ArrayList<Driver> items) {
        this.drivers = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_driver, parent, false);
            holder = new ViewHolder();
            holder.driverName = (TextView) convertView.findViewById(R.id.textview_favdriver_name);
            convertView.setTag(holder);

            // The button is looked up after setTag, which still works because the tag holds the
            // same holder object being filled in here.
            holder.btnDelete = (Button) convertView.findViewById(R.id.button_delete_driver);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bound on every call so a recycled row deletes the driver it currently shows
        holder.btnDelete.setId(position);
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(mContext.getString(R.string.fav_removal_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The position captured when the row was bound is turned into a driver
                        // only when OK is pressed.
                        deleteFromFav(position);
                    }
                });
            }
        });

        Driver d = drivers.get(position);
        holder.driverName.setText(d.displayName);

        return convertView;
    }

    private void showDialog(String message, DialogInterface.OnClickListener clickEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The Cancel button has no listener, so pressing it only dismisses the dialog.
        builder.setMessage(message)
                .setPositiveButton(mContext.getString(R.string.ok), clickEvent)
                .setNegativeButton(mContext.getString(R.string.cancel),
                        null).create().show();
    }

    private void deleteFromFav(int position) {
        // The driver object is captured before the request, so the success callback removes that
        // same entry by equals rather than by an index that may have shifted meanwhile.
        final Driver mDriver = drivers.get(position);
        PassengerAPI.deleteFromFav(token.token, mDriver.id, new PassengerAPI.OnAddDriverToFavListener() {

            @Override
            public void onSuccess() {
                Toast.makeText(mContext, "Removed successfully", Toast.LENGTH_SHORT).show();
                drivers.remove(mDriver);
                notifyDataSetChanged();
            }

            @Override
            public void onError(Exception err) {
                Toast.makeText(mContext, "There was some error deleting driver as favorite.", Toast.LENGTH_SHORT).show();
            }
        });//api call
    }

    static class ViewHolder {
        TextView driverName;
        Button btnDelete;
    }
}
