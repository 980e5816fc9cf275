package com.calnovex.passengerapp.screens.bookingflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.BaseActivity;

import java.util.HashMap;

/**
 * Asks for the rider of a booking made for someone else and how the ride is paid: "cc" for the account's card,
 * "collect" for payment collected from the rider. Returns them, and broadcasts them, as the "params" map that the
 * booking sends.
 */
public class SelectPaymentOptionActivity extends BaseActivity {
    private EditText edtFirstName, edtLastName;
    private RadioGroup paymentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_option);
        edtFirstName = (EditText) findViewById(R.id.edittext_rider_firstname);
        edtLastName = (EditText) findViewById(R.id.edittext_rider_lastname);
        paymentType = (RadioGroup) findViewById(R.id.radiogroup_payment_type);
        findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("tbFirstName", edtFirstName.getText().toString().trim());
                params.put("tbLastName", edtLastName.getText().toString().trim());
                params.put("tbPaymentType", paymentType.getCheckedRadioButtonId() == R.id.radiobutton_credit_card ? "cc" : "collect");
                setResult(RESULT_OK, new Intent().putExtra("params", params));
                // The review screen sits inside the booking screen, where no result reaches it: it listens for this.
                LocalBroadcastManager.getInstance(SelectPaymentOptionActivity.this)
                        .sendBroadcast(new Intent("com.calnovex.passengerapp.action.addPayment").putExtra("params", params));
                finish();
            }
        });
    }
}
