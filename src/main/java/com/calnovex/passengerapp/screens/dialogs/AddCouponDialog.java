/*
 * Builds an AlertDialog around dialog_add_coupon and, on OK, passes the trimmed code to the
 * listener set through setCouponDialogListener. Cancel has no handler and only closes the dialog.
 */
package com.calnovex.passengerapp.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.calnovex.passenger.R;

/**
 * Asks for a coupon code and hands it to its listener.
 */
public class AddCouponDialog extends DialogFragment {

    public interface CouponDialogListener {
        void onAddCoupon(String code);
    }

    /**
     * The listener is held only in this field, not in the arguments, so after the fragment is
     * recreated it stays null until set again and OK does nothing.
     */
    private CouponDialogListener listener;

    public static AddCouponDialog newInstance() {
        return new AddCouponDialog();
    }

    public void setCouponDialogListener(CouponDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_coupon, null, false);
        final EditText code = (EditText) v.findViewById(R.id.edittext_coupon_code);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.add_coupon))
                .setView(v)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank or whitespace-only code is ignored, though the dialog still
                        // closes; a code typed as " AB12 " reaches the listener as "AB12".
                        if (listener != null && code.getText().toString().trim().length() != 0) {
                            listener.onAddCoupon(code.getText().toString().trim());
                        }
                    }
                })
                .create();
    }
}
