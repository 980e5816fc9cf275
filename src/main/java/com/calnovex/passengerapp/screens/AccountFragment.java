/*
 * Shows the signed-in passenger's profile: name, email, mobile number, points and tip percentage.
 * It also offers menu actions to edit the profile or log out. onViewCreated styles the action bar,
 * binds the views, loads the saved token and starts a cached fetch through
 * Passenger.getCurrentPassengerInstance; onResume fetches again with refresh set. Each fetch
 * stores the passenger in a field that fillFields copies into the views. Logout is a chain of
 * callbacks: GCM unregistration, then server logout, then clearing the cached passenger and stored
 * token before opening the login screen with a cleared task.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.AuthAPI;
import com.calnovex.api.Endpoints;
import com.calnovex.api.PassengerAPI;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.AlertCustomDialog;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.adapters.SmoothProgressBar;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.utils.GcmUtils;
import com.calnovex.passengerapp.utils.IoUtils;

public class AccountFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private Token token;
    TextView tvFirstName, tvLastName, tvEmail, tvMobile, tvTip;
    String fontPath = "fonts/RobotoCondensed-Regular.ttf";
    TextView pointsLabel;

    Passenger passenger;

    public static final int REQUEST_EDIT = 911;

    /**
     * Static, so it is shared with every other AccountFragment and reassigned on each
     * onViewCreated; fetchPassenger relies on it having been set there first.
     */
    public static SmoothProgressBar mGoogleNow;

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();

        return fragment;
    }

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The action bar is styled on the hosting activity, so these settings stay in effect after
        // this fragment is replaced.
        final ActionBar actionBar = getActivity().getActionBar();

        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        SpannableStringBuilder SS = new SpannableStringBuilder   ("Account Info");
        SS.setSpan (new CustomTypefaceSpan("", font), 0, SS.length(),  Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);

        // Looks up the framework's own action_bar_title id by name so the platform title TextView
        // can be found in the activity's view hierarchy and recoloured directly.
        int  ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) getActivity().findViewById(ActionBarTitleID);

        yourTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        yourTextView.setTextColor(Color.BLACK);

        actionBar.setIcon(android.R.color.transparent);

        tvFirstName = (TextView) view.findViewById(R.id.textview_firstname);
        tvLastName = (TextView) view.findViewById(R.id.textview_lastname);
        tvEmail = (TextView) view.findViewById(R.id.textview_email);
        tvMobile = (TextView) view.findViewById(R.id.textview_mobilenumber);
        tvTip = (TextView) view.findViewById(R.id.textview_tip);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

        pointsLabel = (TextView) view.findViewById(R.id.textview_points);
        tvFirstName.setTypeface(tf);
        tvLastName.setTypeface(tf);
        tvEmail.setTypeface(tf);
        tvMobile.setTypeface(tf);

        // The token must be loaded here, before the first fetchPassenger call, because that method
        // dereferences token.id; onResume runs after onViewCreated, so its refresh fetch also sees
        // it.
        token = IoUtils.getTokenFromPrefs(getActivity());

        mGoogleNow = (SmoothProgressBar) view.findViewById(R.id.google_now);

        fetchPassenger(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        fetchPassenger(true);
    }

    /**
     * refresh is false for the first load and after an edit, and true from onResume. The fetch is
     * asynchronous: the progress bar is shown here and hidden in whichever callback runs.
     */
    private void fetchPassenger(boolean refresh) {
        mGoogleNow.setVisibility(View.VISIBLE);
        Passenger.getCurrentPassengerInstance(
                getActivity(),
                token.id,
                refresh,
                new Passenger.OnPassengerFetchedListener() {
                    @Override
                    public void onPassengerFetched(Passenger passenger) {
                        AccountFragment.this.passenger = passenger;

                        // activity is the reference stored in onAttach. fillFields still runs when
                        // it is null, and it only writes to the views when a passenger is present.
                        if (activity != null) {
                            mGoogleNow.setVisibility(View.GONE);

                        }
                        fillFields();
                    }

                    @Override
                    public void onError(Exception e) {
                        mGoogleNow.setVisibility(View.GONE);

                        // Matches on the exact error text, ignoring case. Only this message clears
                        // the session and sends the user to login; "Passenger not found" and every
                        // other message just leave the progress bar hidden.
                        if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                            Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                            Endpoints.forwardToLogin(getActivity());
                        } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the attached activity's menu inflater rather than the one passed in, so
        // onAttach must have run before the menu is built.
        activity.getMenuInflater().inflate(R.menu.menu_account, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The main activity's progress bar is hidden in every branch. passengerTask is cancelled with
        // interruption only when it is pending or running and bookingsTask is non-null.
        if (PassengerAPI.passengerTask.getStatus() != null){

            if (PassengerAPI.passengerTask.getStatus() != AsyncTask.Status.RUNNING &&
                    PassengerAPI.passengerTask.getStatus() != AsyncTask.Status.PENDING) {
                MainActivity.mGoogleNow.setVisibility(View.GONE);
            }
            else {
                MainActivity.mGoogleNow.setVisibility(View.GONE);
                if (PassengerAPI.bookingsTask != null){
                    PassengerAPI.passengerTask.cancel(true);
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (Endpoints.isConnectingToInternet(getActivity())){
                    startEditActivity();
                }
                else {
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.action_logout:
                logout();
                break;
        }
        // Handled items still fall through to the superclass, whose return value is what the
        // caller receives.
        return super.onOptionsItemSelected(item);
    }

    private void startEditActivity() {
        Intent intent = new Intent(getActivity(), AccountEditActivity.class);
        // Sends whatever passenger the last fetch delivered; this is null if no fetch has
        // completed yet.
        intent.putExtra("passenger", passenger);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are required, so a cancelled edit or a result for another request code
        // triggers no reload.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT) {
            fetchPassenger(false);
            // fetchPassenger only starts an asynchronous request, so this call redraws the
            // previously held passenger; the fetch callback fills the fields again once the new
            // data arrives.
            fillFields();
        }
    }

    private void fillFields() {
        if (passenger != null) {
            tvFirstName.setText(passenger.firstName);
            tvLastName.setText(passenger.lastName);
            tvMobile.setText(passenger.mobileNumber);
            tvEmail.setText(passenger.email);
            // Builds the label by string concatenation; for example, points 120 gives "120 Points
            // Earned" and tip 15 gives "15% tip amount".
            pointsLabel.setText(passenger.points + " Points Earned");
            tvTip.setText(passenger.tip + "% tip amount");
        }
    }

    /**
     * Does nothing without a stored token. The server logout is only attempted after GCM
     * unregistration succeeds; an unregistration error shows the internet-error dialog and keeps
     * the session.
     */
    private void logout() {
        if (token != null) {

            final String regId = GcmUtils.getRegistrationId(getActivity());

            AuthAPI.unregisterGCM(token.token, regId, new AuthAPI.OnGcmRegListener() {
                @Override
                public void onRegistered() {

                }

                @Override
                public void onUnregistered() {
                    AuthAPI.logout(token, new AuthAPI.OnAuthResultListener() {
                        @Override
                        public void onSuccess(Token token) {
                            // Drops the cached passenger so the next getCurrentPassengerInstance
                            // call cannot hand back the logged-out user's data.
                            Passenger.invalidate();
                            showLogin();
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    AlertCustomDialog.showInternetError(getActivity(), R.layout.alert_dialog_internet);
                }
            });

        }
    }

    private void showLogin() {
        // The token is deleted before LoginActivity starts. NEW_TASK together with CLEAR_TASK
        // discards the existing back stack, so Back cannot return to account screens.
        IoUtils.deleteTokenFromPrefs(getActivity());
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
