/*
 * Lists the current passenger's coupons and lets them add a coupon by its code. onResume reads the
 * saved token, fetches the passenger, and then fetchCoupons fills a CouponsListAdapter. Adding,
 * from the header view or from the action bar item, opens AddCouponDialog, sends the code through
 * Passenger.addCoupon and refetches the list on success. The static progress bar mGoogleNow is
 * shown while requests run; it is hidden on errors and when a non-null coupon list arrives.
 * Exception messages decide between forwarding to login and showing a toast.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.PassengerAPI;
import com.calnovex.models.Coupon;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CouponsListAdapter;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.adapters.SmoothProgressBar;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.dialogs.AddCouponDialog;
import com.calnovex.passengerapp.utils.IoUtils;

import java.util.ArrayList;

public class CouponsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "CouponsFragment";
    /**
     * Set only once the passenger fetch succeeds; fetchCoupons and the add-coupon dialog call
     * methods on it, so both depend on that fetch having completed.
     */
    private Passenger mPassenger;
    private ListView couponsListView;
    private CouponsListAdapter adapter;
    private Activity activity;
    /**
     * Public and static, so other code can reach it; it is reassigned to this fragment's view on
     * each onViewCreated.
     */
    public static SmoothProgressBar mGoogleNow;

    public CouponsFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment CouponsFragment.
     */
    public static CouponsFragment newInstance() {
        CouponsFragment fragment = new CouponsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment would not receive onPrepareOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        couponsListView = (ListView) view.findViewById(R.id.listview_coupons);
        view.findViewById(R.id.view_add_coupon).setOnClickListener(this);
        // On the first view creation the adapter may still be null; fetchCoupons creates it and
        // sets it on the list again.
        couponsListView.setAdapter(adapter);


        ActionBar actionBar = getActivity().getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        SpannableStringBuilder SS = new SpannableStringBuilder("Add Coupons");
        SS.setSpan(new CustomTypefaceSpan("", font2), 0, SS.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);

        // The platform's internal title view is found by resource name so that its text can be
        // shown large and white on the dark action bar.
        int ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) getActivity().findViewById(ActionBarTitleID);
        yourTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        yourTextView.setTextColor(Color.WHITE);


        mGoogleNow = (SmoothProgressBar) view.findViewById(R.id.google_now);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved token's id identifies whose passenger record is fetched, and through it whose
        // coupons are loaded.
        Token token = IoUtils.getTokenFromPrefs(activity);

        mGoogleNow.setVisibility(View.VISIBLE);
        Passenger.getCurrentPassengerInstance(activity, token.id, false, new Passenger.OnPassengerFetchedListener() {
            @Override
            public void onPassengerFetched(Passenger passenger) {
                mPassenger = passenger;
                // Coupons are requested only after the passenger is known, because the request is
                // made on the fetched Passenger object.
                fetchCoupons();
            }


            @Override
            public void onError(Exception e) {
                mGoogleNow.setVisibility(View.GONE);
                if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                    Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(getActivity());
                } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {
                    Toast.makeText(getActivity(), "Passenger not found", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(getActivity());

                }
                else{
                    Toast.makeText(getActivity(), "else" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Makes the menu be prepared again, which calls onPrepareOptionsMenu to rebuild the coupon
        // menu.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items come from menu_coupon_default, replacing those of an earlier prepare, and are added
        // only while the fragment is attached to an activity.
        if (activity != null) {

            menu.clear();
            activity.getMenuInflater().
                    inflate(R.menu.menu_coupon_default, menu);

        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar item opens the same dialog as the add-coupon view in the layout.
            case R.id.action_add_coupon:
                //if coupon item selected

                showAddCouponDialog();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(PassengerAPI.couponsTask.getStatus()!=null){
            if (PassengerAPI.couponsTask.getStatus() == AsyncTask.Status.RUNNING|| PassengerAPI.couponsTask.getStatus() == AsyncTask.Status.PENDING) {
                MainActivity.mGoogleNow.setVisibility(View.GONE);
                if (PassengerAPI.bookingsTask!= null ) {
                    PassengerAPI.couponsTask.cancel(true);
                }
            }
            else
            {
                MainActivity.mGoogleNow.setVisibility(View.GONE);
            }
        }
        else
        {
            MainActivity.mGoogleNow.setVisibility(View.GONE);
            Toast.makeText(getActivity()," wtff",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the current passenger's coupons. The list adapter is created lazily on the first
     * result, then refreshed with each new list.
     */
    private void fetchCoupons() {

        mPassenger.getCoupons(activity, new Passenger.OnCouponListener() {

            @Override
            public void onCouponAdded(Coupon coupon) {

            }

            @Override
            public void onCouponsReturned(ArrayList<Coupon> coupons) {
                if (adapter == null) {
                    adapter = new CouponsListAdapter(activity);
                }
                Log.e(TAG, "coupons fetched");
                // A null list leaves the adapter unchanged and only shows a toast; the progress
                // bar stays in whatever state it was.
                if (coupons != null) {
                    adapter.setItems(coupons);

                    // Set again here because the adapter may not have existed when onViewCreated
                    // attached it.
                    couponsListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mGoogleNow.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getActivity(), "No coupon found", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Exception e) {
                mGoogleNow.setVisibility(View.GONE);

                // Messages are compared ignoring case. Only the token message forwards to login
                // here; the others just show a toast.
                if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                    Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(getActivity());
                } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {
                    Toast.makeText(getActivity(), "Passenger not found", Toast.LENGTH_LONG).show();

                } else if (e.getMessage().equalsIgnoreCase("Coupon not found")) {
                    Toast.makeText(getActivity(), "Coupon not found", Toast.LENGTH_LONG).show();
                } else{
                    Toast.makeText(getActivity(), "else" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_add_coupon:
                showAddCouponDialog();
                break;
        }

    }

    /**
     * Opens the coupon entry dialog as a child fragment; the listener is attached right after the
     * show call.
     */
    private void showAddCouponDialog() {

        AddCouponDialog dialog = AddCouponDialog.newInstance();

        dialog.show(getChildFragmentManager(), "addCouponDialog");

        dialog.setCouponDialogListener(new AddCouponDialog.CouponDialogListener() {
            @Override
            public void onAddCoupon(String code) {
                // The progress bar stays visible through the add request and the following
                // refetch, and is hidden by the refetch or by an error.
                mGoogleNow.setVisibility(View.VISIBLE);
                mPassenger.addCoupon(activity, code, new Passenger.OnCouponListener() {

                    @Override
                    public void onCouponAdded(Coupon coupon) {
                        // A successful add reloads the full list rather than inserting the
                        // returned coupon.
                        fetchCoupons();
                    }

                    @Override
                    public void onCouponsReturned(ArrayList<Coupon> coupons) {

                    }

                    @Override
                    public void onError(Exception e) {
                        mGoogleNow.setVisibility(View.GONE);

                        if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                            Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                            Endpoints.forwardToLogin(getActivity());
                        } else if (e.getMessage().equalsIgnoreCase("Coupon of provided code not found")) {
                            // Unknown coupon code: no message is shown
                        } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {
                            Toast.makeText(getActivity(), "Passenger not found", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(activity, "else" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


}
