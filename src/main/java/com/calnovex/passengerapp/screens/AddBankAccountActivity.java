/*
 * Collects bank account details (legal name, tax id, routing and account numbers, and an
 * individual or company type) and submits them as a string map through AuthAPI.updateBankAccount,
 * using the token stored in preferences. Choosing the account type swaps the tax-id label between
 * the SSN and EIN strings. A success reopens MainActivity in a fresh task; an error shows the
 * message in a toast. A receiver is registered through Endpoints in onResume and unregistered in
 * onPause.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.AuthAPI;
import com.calnovex.api.Endpoints;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.utils.IoUtils;

import java.util.HashMap;

public class AddBankAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtLegalName, edtTaxId, edtRoutingNum, edtAcNum;
    private TextView tvTaxId;
    private RadioGroup rgAcType;
    private RadioButton rbIndividual, rbCorporation;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this call
        // comes after the content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bank_details);

        final ActionBar actionBar = getActionBar();

        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Bank account details</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);

        tvTaxId = (TextView) findViewById(R.id.textview_label_tax_id);

        edtLegalName = (EditText) findViewById(R.id.edittext_legal_name);
        edtTaxId = (EditText) findViewById(R.id.edittext_tax_id);

        edtRoutingNum = (EditText) findViewById(R.id.edittext_routing_number);
        edtAcNum = (EditText) findViewById(R.id.edittext_ac_number);

        rgAcType = (RadioGroup) findViewById(R.id.radiogroup_account_type);
        rbIndividual = (RadioButton) findViewById(R.id.radiobutton_ac_individual);
        rbCorporation = (RadioButton) findViewById(R.id.radiobutton_ac_corporation);

        saveButton = (Button) findViewById(R.id.button_save_account);
        saveButton.setOnClickListener(this);

        rgAcType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every id other than the individual button, including the corporation button,
                // switches the label to EIN.
                if (checkedId == R.id.radiobutton_ac_individual) {
                    tvTaxId.setText(R.string.ssn);
                }
                else {
                    tvTaxId.setText(R.string.ein);
                }
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        Endpoints.registerReciver(AddBankAccountActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If unregistration throws, the exception message is shown as a toast instead of the
        // exception propagating out of onPause.
        try{
            Endpoints.UnregisterReciver(AddBankAccountActivity.this);
        }
        catch (Exception e){
            Toast.makeText(getApplication(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity but still returns the superclass result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save_account:
                saveAccount();
                break;
        }
    }

    private void saveAccount() {
        // Text fields are sent exactly as typed, untrimmed, and may be empty strings; only the tax
        // id gets special handling.
        HashMap<String, String> details = new HashMap<>();
        details.put("legal_name", edtLegalName.getText().toString());
        details.put("routing_number", edtRoutingNum.getText().toString());
        details.put("account_number", edtAcNum.getText().toString());
        // "individual" is sent only when that button is checked. Any other state becomes
        // "company", including no selection, where getCheckedRadioButtonId returns -1.
        details.put("type", (rgAcType.getCheckedRadioButtonId() == R.id.radiobutton_ac_individual)?"individual":"company");

        String taxId = edtTaxId.getText().toString().trim();
        // The tax id is trimmed and left out when blank; for example, "  " trims to "" and the
        // tax_id key is never added.
        if (taxId.length() != 0) {
            details.put("tax_id", taxId);
        }

        // The token is read fresh from preferences at save time, and its token string is
        // dereferenced directly in the call below.
        Token token = IoUtils.getTokenFromPrefs(AddBankAccountActivity.this);
        AuthAPI.updateBankAccount(
                token.token,
                details,
                new AuthAPI.BankAccountCallback() {
                    @Override
                    public void onSuccess() {
                        forwardToMainActivity();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(AddBankAccountActivity.this, "Error: "+
                                e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private void forwardToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes this screen and everything beneath it, so no
        // finish call is needed here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
