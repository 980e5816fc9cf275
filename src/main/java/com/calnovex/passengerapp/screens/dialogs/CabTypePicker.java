/*
 * A dialog fragment that shows a list of vehicle-type labels and passes the type code for the
 * tapped row to a registered callback. newInstance packs three string arrays into the fragment's
 * arguments. onCreateDialog reads them back, fills a plain list from the primary labels (or from
 * the built-in labels when none were given) and listens for clicks on it. onItemClick maps the row
 * position to the same index in the types array, notifies the callback if one is set, then
 * dismisses. Labels and types are paired only by their index.
 */
package com.calnovex.passengerapp.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnovex.passenger.R;

import java.util.ArrayList;

public class CabTypePicker extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * Values go into the arguments Bundle rather than into fields, so the framework restores them
     * if it recreates the fragment.
     */
    public static CabTypePicker newInstance(String[] labelsPrim, String[] labelsSec, String[] types) {

        Bundle args = new Bundle();
        args.putStringArray("labelsPrim", labelsPrim);
        args.putStringArray("labelsSec", labelsSec);
        args.putStringArray("types", types);

        CabTypePicker fragment = new CabTypePicker();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled from the arguments in onCreateDialog; row i of the list pairs with types[i].
     */
    String[] labelsPrim, labelsSec, types;

    public interface CabTypeCallback {
        void onCabTypeSelected(String cabType);
    }

    /**
     * Stays null until setCabTypeCallback is called, and a click then only dismisses the dialog.
     */
    private CabTypeCallback callback;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.dialog_pick_cabtype, null, false);
        builder.setView(v);
        builder.setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), null)
                .setTitle(getString(R.string.select_vehicle_type));

        ListView listview = (ListView) v.findViewById(R.id.listview_pick_cabtype);


        Bundle b = getArguments();
        // Without arguments the arrays keep their earlier values, which are null on a fresh
        // instance.
        if (b != null) {
            labelsPrim = b.getStringArray("labelsPrim");
            labelsSec = b.getStringArray("labelsSec");
            types = b.getStringArray("types");
        }

        ArrayList<String> l = new ArrayList<>();
        // The labels passed in name the rows; the written ones stand in without arguments.
        String[] labels = labelsPrim != null ? labelsPrim : new String[]{
                "economy sedan $ 4pax", "economy minivan / suv $$ 6pax", "executive sedan $$ 4pax",
                "executive SUV 6pax $$$", "premium sedan 4pax $$$$"
        };
        for (int i = 0; i < labels.length; i++) {
            l.add(labels[i]);
        }

        listview.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, l));
        listview.setOnItemClickListener(this);

        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callback != null) {
            // The position indexes types directly: tapping the third row sends types[2], so types
            // needs an entry for every label shown.
            callback.onCabTypeSelected(types[position]);
        }
        dismiss();
    }

    public void setCabTypeCallback(CabTypeCallback callback) {
        this.callback = callback;
    }
}
