/*
 * Runs the cab-pick step of the booking flow. The host passes in nearby cabs through setCabs and
 * the pickup and drop locations through setFields; the fragment shows the last cab in the list as
 * the driver panel and fills the list view through CabListAdapter. Book Now runs processBooking,
 * which fetches the passenger through getPassengerAndBook when mPassenger is still empty and then
 * books through Passenger.bookACabRN, carrying any coupon picked with CouponPickerDialog or
 * AddCouponDialog. The static MainActivity.mGoogleNow view serves as the busy indicator around
 * coupon and booking-type requests. Views are bound in onViewCreated, so setCabs and setFields
 * must come after it.
 */
package com.calnovex.passengerapp.screens.bookingflow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.CabAroundMeAPI;
import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Booking;
import com.calnovex.models.Cab;
import com.calnovex.models.CabLocation;
import com.calnovex.models.Coupon;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CabListAdapter;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.BookACabFragment;
import com.calnovex.passengerapp.screens.BookingDetailActivity;
import com.calnovex.passengerapp.screens.MainActivity;
import com.calnovex.passengerapp.screens.dialogs.AddCouponDialog;
import com.calnovex.passengerapp.screens.dialogs.CouponPickerDialog;
import com.calnovex.passengerapp.utils.GeoUtils;
import com.calnovex.passengerapp.utils.IoUtils;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * A single instance is both the click listener for every tappable view and the list's item
 * listener; onClick picks the action by view id. It also supplies the location, address and
 * date-time values that BasePickerFragment asks for.
 */
public class PickCabFragment extends BasePickerFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Tag for the Log calls in this class.
     */
    private static final String TAG = "PickCabFragment";

    /**
     * Intent extra key for the booking id sent to BookingDetailActivity. It is public so the
     * receiving side can read with the same key.
     */
    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * Set by onItemClick and read by the host through getSelectedCab after
     * navigationListener.goForward().
     */
    CabAroundMeAPI selectedCab;

    ListView cabListView;
    TextView tvSource, tvDriverName, tvDriverDesc, booknowtv, tvDestinationPC, tv_more_info,
            tvVehno, tvDestination, tvSourceTime;
    Button cabTypeButton, bookNowButton;
    TextView tvApplyCoupon, tvBack, tvCoupon;
    ImageView ivCallP, tvChangePickup, ivDriverPhoto;
    View layoutCoupon, layoutCabDetails, layoutDestOn, layoutSourceOn, layoutDestination;
    CabListAdapter adapter;
    private LatLng pickedLocation;
    Coupon mCoupon;
    CabLocation source, destination;
    Passenger mPassenger;
    ProgressDialog progressDialog;
    public OnGetCabsCallback getCallback;
    BookACabFragment.NavigationListener navigationListener;
    /**
     * The list most recently passed to setCabs, or null before the first call.
     */
    ArrayList<CabAroundMeAPI> mCabs;

    /**
     * HTTP objects and the response buffer are fields written by SetBookingType.doInBackground on
     * its worker thread.
     */
    InputStream content;
    HttpResponse httpresponse;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;

    String jsonString;
    StringBuffer buffer;

    /**
     * Driver id of the cab in the driver panel, kept as a string and as a Long; both are set only
     * in setCabs when the list is not empty.
     */
    String pickdriverid;
    Long LongdriverID;

    String uri;


    SessionManager s;

    Cab c;
    /**
     * The booking returned by the last successful bookACabRN call. Its id is what the confirm
     * dialog and SetBookingType send on.
     */
    Booking bookingIdType;

    /**
     * Cab shown in the driver panel. The photo and "more info" click handlers read it, so they
     * depend on setCabs having first received a non-empty list.
     */
    CabAroundMeAPI cabDetail;

    private ProgressDialog pDialog;

    JSONArray data = null;
    /**
     * Holds the response parsed by SetBookingType.doInBackground.
     */
    JSONArray daArray = null;

    LinearLayout DestinationLayout;

    /**
     * Fragments are re-created by the framework through this no-argument constructor, so set-up
     * data comes through setters rather than constructor arguments.
     */
    public PickCabFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Stores the callback in the public getCallback field.
     */
    public void setGetCabsCallback(OnGetCabsCallback callback) {
        this.getCallback = callback;
    }

    /**
     * The listener receives goBack from the change-pickup icon and goForward from a list item tap.
     * A null listener makes both taps do nothing.
     */
    public void setNavigationListener(BookACabFragment.NavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * Returns a fresh instance with no arguments bundle. Locations, cabs and listeners must be
     * supplied through the setters afterwards.
     */
    public static PickCabFragment newInstance() {
        PickCabFragment fragment = new PickCabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with a null list so it exists before onViewCreated binds it to the
        // list view; setCabs fills it later.
        adapter = new CabListAdapter(null, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout without attaching it, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_pick_cab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here so that setCabs, which calls into it, works only after the view is created.
        s = new SessionManager(getActivity());

        // Get the coordinates of the chosen location from here

        pickedLocation = GeoUtils.getLocationFromPreferences(getActivity());

        cabListView = (ListView) view.findViewById(R.id.listview_cabs);
        tvSource = (TextView) view.findViewById(R.id.textview_review_sourceP);
        tvDriverName = (TextView) view.findViewById(R.id.textview_review_driver_nameP);
        tvDriverDesc = (TextView) view.findViewById(R.id.textview_review_driver_descriptionP);
        booknowtv = (TextView) view.findViewById(R.id.booknowtv);
        tvDestinationPC = (TextView) view.findViewById(R.id.textview_review_destinationPC);
        tv_more_info = (TextView) view.findViewById(R.id.tv_more_info);

        DestinationLayout = (LinearLayout)view.findViewById(R.id.Destination_Layout_RN);


        tvVehno = (TextView) view.findViewById(R.id.tvVechivleNo);

        cabListView.setAdapter(adapter);
        ivCallP = (ImageView) view.findViewById(R.id.ivCallP);
        // The call icon starts hidden, and both branches of setCabs keep it hidden.
        ivCallP.setVisibility(View.GONE);
        ivCallP.setOnClickListener(this);

        ivDriverPhoto = (ImageView) view.findViewById(R.id.ivDriverPhoto);
        tvApplyCoupon = (TextView) view.findViewById(R.id.textview_apply_couponP);
        // The underline flag is OR'ed into the current paint flags so that flags already set are
        // kept.
        tvApplyCoupon.setPaintFlags(tvApplyCoupon.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_more_info.setPaintFlags(tv_more_info.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvApplyCoupon.setOnClickListener(this);
        tv_more_info.setOnClickListener(this);
        ivDriverPhoto.setOnClickListener(this);

        tvCoupon = (TextView) view.findViewById(R.id.textview_applied_couponP);

        // Asset path of the font applied to most of the text views below.
        String fontPath = "fonts/RobotoCondensed-Regular.ttf";

        // Loading Font Face
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

        tvSource.setTypeface(tf);
        // The selected state lets these text views scroll as a marquee if the layout enables it.
        tvSource.setSelected(true);
        tvDestinationPC.setSelected(true);
        tvDriverName.setTypeface(tf);

        tv_more_info.setTypeface(tf);
        tvVehno.setTypeface(tf);
        tvApplyCoupon.setTypeface(tf);
        tvCoupon.setTypeface(tf);
        booknowtv.setTypeface(tf);
        tvDriverDesc.setTypeface(tf);
        tvDestinationPC.setTypeface(tf);


        cabListView.setOnItemClickListener(this);


        bookNowButton = (Button) view.findViewById(R.id.button_book_nowP);
        bookNowButton.setOnClickListener(this);

        tvChangePickup = (ImageView) view.findViewById(R.id.textview_change_pickup);
        tvChangePickup.setOnClickListener(this);

        layoutCoupon = view.findViewById(R.id.linearlayout_couponP);
        // The coupon row stays hidden until a coupon is picked in showCouponDialog, which also
        // hides the "apply coupon" link.
        layoutCoupon.setVisibility(View.GONE);
    }


    /**
     * Puts the cab list into the adapter and fills the driver panel from the last cab in the list.
     * It calls s.logoutUser2() on every call, before anything else. A null or empty list blanks
     * the driver texts and hides the photo, but cabDetail and the driver id fields keep the values
     * from an earlier call.
     */
    public void setCabs(ArrayList<CabAroundMeAPI> cabs) {
        mCabs = cabs;
        s.logoutUser2();



        if (cabs != null && cabs.size() > 0) {


            // The last element is taken. For example, with three cabs, index 2 is shown in the
            // panel.
            CabAroundMeAPI c = mCabs.get(cabs.size() - 1);

            cabDetail = c;

            LatLng ll = c.location.location;

            tvDriverName.setText(c.driverName);
            tvDriverDesc.setText(c.veh_desp);
            tvVehno.setText(c.veh_no);

            ivDriverPhoto.setVisibility(View.VISIBLE);
            tv_more_info.setVisibility(View.VISIBLE);
            // Picasso loads the driver photo asynchronously. A failed load shows a toast and
            // leaves the view as it was.
            Picasso.with(getActivity()).load(c.image).into(ivDriverPhoto, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    Toast.makeText(getActivity(), "Image couldn't be loaded", Toast.LENGTH_LONG).show();
                }
            });

            ivCallP.setVisibility(View.GONE);


            // Hides the shared busy view once cabs have arrived.
            MainActivity.mGoogleNow.setVisibility(View.GONE);


            // The chosen cab's location is handed to the session through saveLl.
            s.saveLl(ll);
            LongdriverID = c.driverId;
            pickdriverid = Long.toString(c.driverId);


        }
        else
        {
            tvDriverName.setText("");
            tvDriverDesc.setText("");
            tvVehno.setText("");

            ivDriverPhoto.setVisibility(View.GONE);


            ivCallP.setVisibility(View.GONE);
        }
        Log.e(TAG, "setting cabs in the adapter");
        // The adapter is re-created if it is missing, so setCabs still fills a list even when
        // onCreate's adapter is absent.
        if (adapter == null){
            adapter = new CabListAdapter(null, getActivity());
        }
        adapter.setCabs(cabs);
        // Without this notify call, the list view would keep drawing the old rows.
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.ivDriverPhoto:
                // Opens the driver detail dialog with the cab that setCabs stored. The vehicle
                // number goes into the parameter named type.
                alert(cabDetail.image,cabDetail.driverName,cabDetail.licence,cabDetail.badge,cabDetail.veh_no,cabDetail.veh_desp);
                break;
            case R.id.textview_change_pickup:
                if (navigationListener != null) {
                    // Returns to the previous booking step and then hides the shared busy view.
                    navigationListener.goBack();
                }
                MainActivity.mGoogleNow.setVisibility(View.GONE);
                break;
            case R.id.tv_more_info:
                alert(cabDetail.image,cabDetail.driverName,cabDetail.licence,cabDetail.badge,cabDetail.veh_no,cabDetail.veh_desp);
                break;
            case R.id.ivCallP:
                // Fixed number dialed through ACTION_CALL.
                uri = "tel:" + "5550100199";

                try {
                    // ACTION_CALL needs the CALL_PHONE permission. Without it startActivity throws
                    // a SecurityException, which lands in the catch and shows the toast.
                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Your call has failed...",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


                break;
            case R.id.textview_apply_couponP:
                getCoupons();
                break;
            case R.id.button_book_nowP:
                // Booking starts only with connectivity. The button is then disabled to block
                // repeat taps; the error paths and the confirm dialog's OK enable it again.
                if (Endpoints.isConnectingToInternet(getActivity())) {
                    processBooking();
                    bookNowButton.setEnabled(false);
                } else {
                    Toast.makeText(getActivity(),"No Internet connection",Toast.LENGTH_LONG).show();
                }

                break;

        }
    }

    /**
     * Builds a driver detail dialog from dialog_main and fills its text views in the order name,
     * license, vehicle number (as type), badge and description. The photo loads asynchronously
     * after the dialog is built. The window background is set to a transparent ColorDrawable so
     * the layout's own background shows. A failure in show is caught and printed rather than
     * crashing the screen.
     */
    public void alert(String image,String name,String license,String badge,String type,String desp){
            AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.dialog_main, null);

        TextView tv_name=(TextView)view.findViewById(R.id.textview_review_driver_namePD);
        TextView tv_license=(TextView)view.findViewById(R.id.tvLicenseD);
        TextView tv_type=(TextView)view.findViewById(R.id.tvVechivleNoD);
        TextView tv_badge=(TextView)view.findViewById(R.id.tvBadgeD);
        TextView tv_desp=(TextView)view.findViewById(R.id.textview_review_driver_descriptionPD);
        tv_name.setText(name);
        tv_license.setText(license);
        tv_type.setText(type);
        tv_badge.setText(badge);
        tv_desp.setText(desp);
        ImageView iv_image=(ImageView)view.findViewById(R.id.ivDriverPhotoD);
        Picasso.with(getActivity()).load(image).into(iv_image, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Toast.makeText(getActivity(), "Image couldn't be loaded", Toast.LENGTH_LONG).show();
            }
        });
        alertadd.setView(view);

        // The OK button has an empty handler because AlertDialog already dismisses itself on a
        // button press.
        alertadd.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
            }
        });
        final AlertDialog alertDialog = alertadd.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        try {
            alertDialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs a chain of calls: token from preferences, then the current passenger, then that
     * passenger's coupons, then the picker dialog. The fetched passenger is kept in mPassenger so
     * that processBooking and showAddCouponDialog can reuse it. The progress dialog is only
     * created here, not shown; mGoogleNow is the visible indicator.
     */
    private void getCoupons() {
        initProgressDialog();
        MainActivity.mGoogleNow.setVisibility(View.VISIBLE);
        Token token = IoUtils.getTokenFromPrefs(getActivity());
        Passenger.getCurrentPassengerInstance(getActivity(), token.id, false, new Passenger.OnPassengerFetchedListener() {


            @Override
            public void onPassengerFetched(Passenger passenger) {
                mPassenger = passenger;
                passenger.getCoupons(getActivity(), new Passenger.OnCouponListener() {


                    @Override
                    public void onCouponsReturned(ArrayList<Coupon> coupons) {
                        showCouponDialog(coupons);
                    }

                    @Override
                    public void onError(Exception e) {
                        MainActivity.mGoogleNow.setVisibility(View.GONE);
                        // Errors are told apart by the server's message text, compared without
                        // case. Only the token error acts, with a toast and a jump to login; the
                        // other known messages only hide the busy view.
                        if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                            Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                            Endpoints.forwardToLogin(getActivity());
                        } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {

                        } else if (e.getMessage().equalsIgnoreCase("Coupon not found")) {

                        }
                    }

                    @Override
                    public void onCouponAdded(Coupon coupon) {

                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // This passenger-fetch error path does not hide mGoogleNow, which the coupon-fetch
                // error path does.
                if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                    Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(getActivity());
                } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {

                }
            }
        });
    }

    /**
     * Hides the busy view and opens the picker in the child fragment manager. A picked coupon is
     * stored in mCoupon for the next booking, and its name replaces the "apply coupon" link.
     * Skipping changes nothing.
     */
    private void showCouponDialog(final ArrayList<Coupon> coupons) {
        MainActivity.mGoogleNow.setVisibility(View.GONE);
        CouponPickerDialog dialog = CouponPickerDialog.newInstance(coupons);
        dialog.setOnCouponPickedListener(new CouponPickerDialog.OnCouponListener() {


            @Override
            public void onPicked(Coupon coupon) {
                mCoupon = coupon;

                tvApplyCoupon.setVisibility(View.GONE);
                layoutCoupon.setVisibility(View.VISIBLE);
                // Logs whether the stored coupon is null, just before its name is read.
                Log.e(TAG, "coupon null = " + Boolean.toString(mCoupon == null));
                tvCoupon.setText(mCoupon.name);
            }

            @Override
            public void onSkipped() {

            }

            @Override
            public void onAddCoupon() {
                // Passes the same list on to the add-coupon flow.
                showAddCouponDialog(coupons);
            }
        });
        dialog.show(getChildFragmentManager(), "couponPickerDialog");
    }

    /**
     * Sends a typed code through mPassenger.addCoupon. This is reached only from the picker, which
     * opens after getCoupons has stored mPassenger. A successful add calls getCoupons again, which
     * re-fetches the list and reopens the picker with the new coupon.
     */
    private void showAddCouponDialog(ArrayList<Coupon> coupons) {
        AddCouponDialog dialog = AddCouponDialog.newInstance();
        dialog.setCouponDialogListener(new AddCouponDialog.CouponDialogListener() {


            @Override
            public void onAddCoupon(String code) {
                MainActivity.mGoogleNow.setVisibility(View.VISIBLE);
                mPassenger.addCoupon(getActivity(),
                        code, new Passenger.OnCouponListener() {


                            @Override
                            public void onCouponsReturned(ArrayList<Coupon> coupons) {


                            }

                            @Override
                            public void onError(Exception e) {
                                MainActivity.mGoogleNow.setVisibility(View.GONE);
                                // A token error here shows the toast but does not forward to
                                // login, unlike the other error handlers in this class.
                                if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                                    Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                                } else if (e.getMessage().equalsIgnoreCase("Coupon of provided code not found")) {

                                } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {

                                }
                            }

                            @Override
            public void onCouponAdded(Coupon coupon) {
                                getCoupons();

                            }
                        });
            }
        });
        dialog.show(getChildFragmentManager(), "addCouponDialog");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight to the adapter's item. The host reads the choice through
        // getSelectedCab after goForward.
        selectedCab = adapter.getItem(position);
        if (navigationListener != null){
            navigationListener.goForward();
        }
    }

    public CabAroundMeAPI getSelectedCab() {
        return selectedCab;
    }

    /**
     * Shows the progress dialog, then either fetches the passenger first or books directly. It
     * books with the stored source, destination and mCoupon, plus 0L and null as the remaining
     * arguments. On success, if the fragment is still attached, it keeps the booking, closes the
     * progress dialog and shows a confirm dialog. That dialog opens BookingDetailActivity with the
     * booking id.
     */
    private void processBooking() {
        initProgressDialog();
        progressDialog.show();
        // The local captures mPassenger as it is now, for use inside the callback below.
        final Passenger finalPassenger = mPassenger;
        if (mPassenger == null) {
            // getPassengerAndBook stores the passenger and calls this method again, which then
            // takes the else branch.
            getPassengerAndBook();
        } else {
            finalPassenger.bookACabRN(getActivity(), source, destination, 0L, mCoupon, null,
                    new Passenger.OnBookingResultListener() {

                        @Override
                        public void onBookingCreated(final Booking booking) {


                            // A detached fragment has no activity, so the success UI is skipped
                            // entirely.
                            if (getActivity() != null) {
                                try {

                                    bookingIdType = booking;

                                    if (progressDialog != null) {
                                        progressDialog.cancel();
                                    }


                                    showDialog(getString(R.string.message_booking_confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    bookNowButton.setEnabled(true);
                                                    Intent intent = new Intent(getActivity(),
                                                            BookingDetailActivity.class);
                                                    intent.putExtra(KEY_BOOKING_ID, bookingIdType.id);
                                                    startActivity(intent);
                                                    // Finishing the host activity removes the booking
                                                    // flow from the back stack once the detail screen is
                                                    // open.
                                                    getActivity().finish();


                                                }
                                            });

                                } catch (Exception e) {

                                }


                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            // Each error re-enables the button and closes the progress dialog
                            // before the message is examined.
                            bookNowButton.setEnabled(true);
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }

                            // Most known messages only end the wait. "Booking already in progress"
                            // shows a dialog that returns to MainActivity, and any unlisted
                            // message is shown as-is with the same return.
                            if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                                Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                                Endpoints.forwardToLogin(getActivity());
                            } else if (e.getMessage().equalsIgnoreCase("Invalid passenger passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("No pickup label passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("No pickup latitude passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("No pickup longitude passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("No pickup time passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("Booking already in progress")) {
                                showDialog("Booking already in progress",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(getActivity(),
                                                        MainActivity.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        });
                            } else if (e.getMessage().equalsIgnoreCase("No destination longitude passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("No destination longitude passed")) {
                            }
                            else if (e.getMessage().equalsIgnoreCase("Invalid driver passed")) {
                            } else if (e.getMessage().equalsIgnoreCase("Booking already in progress")) {
                            } else {
                                showDialog(e.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(getActivity(),
                                                MainActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onBookingCanceled(Booking booking) {

                        }

                        @Override
                        public void onBookingsReturned(ArrayList<Booking> bookings) {

                        }


                    });
        }
    }

    /**
     * The dialog is created once and then reused. It cannot be cancelled by back or by an outside
     * touch, so it stays up until code cancels it.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Fetches the passenger for a booking attempt. On success it stores mPassenger and re-enters
     * processBooking. On failure it closes the progress dialog and re-enables the button, and a
     * token error also forwards to login.
     */
    private void getPassengerAndBook() {
        Token t = IoUtils.getTokenFromPrefs(getActivity());
        Passenger.getCurrentPassengerInstance(getActivity(), t.id, false, new Passenger.OnPassengerFetchedListener() {
            @Override
            public void onPassengerFetched(Passenger passenger) {
             mPassenger = passenger;
                processBooking();
            }

            @Override
            public void onError(Exception e) {
                progressDialog.cancel();
                bookNowButton.setEnabled(true);
                if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                    Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(getActivity());
                } else if (e.getMessage().equalsIgnoreCase("Passenger not found")) {

                }
            }
        });
    }

    /**
     * The single-argument form passes a null destination, so the destination text keeps whatever
     * it showed before.
     */
    public void setFields(CabLocation source) {
        setFields(source, null, null);
    }

    /**
     * The source must be non-null because its address is read right away. The cab argument is not
     * stored.
     */
    public void setFields(CabLocation source, CabLocation destination, Cab cab) {
        this.source = source;
        this.destination = destination;
        tvSource.setText(source.address);
        if (destination != null) {
            tvDestinationPC.setText(destination.address);
        }
    }
    /**
     * Unlike setFields, a null destination blanks the destination text. A non-null destination is
     * stored but its text view is not updated.
     */
    public void setFieldsClearingDestination(CabLocation source,CabLocation destination,Cab cab){
        this.source = source;
        this.destination = destination;
        tvSource.setText(source.address);

        if (destination == null) {
            tvDestinationPC.setText("");
        }

    }

    /**
     * One-argument form whose OK button only dismisses the dialog.
     */
    private void showDialog(String msg) {
        showDialog(msg, null);
    }

    /**
     * The dialog cannot be cancelled with the back key, so the user leaves it through OK, which
     * runs the given click listener.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(getString(R.string.ok), click)
                .create()
                .setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Overwrites the location that getLatLng returns.
     */
    @Override
    public void updateLocation(LatLng loc) {
        pickedLocation = loc;
    }

    @Override
    public LatLng getLatLng() {
        return pickedLocation;
    }

    /**
     * Always returns null, as does getDateTime below.
     */
    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public Calendar getDateTime() {
        return null;
    }

    public interface OnGetCabsCallback {
        void getCabs();
    }


    /**
     * Posts the booking id with prebook set to 0 as form fields, and reads the response body as a
     * string. If that string equals "success" ignoring case, it shows the booking confirmation. It
     * depends on bookingIdType being set by a successful booking.
     */
    public class SetBookingType extends AsyncTask<Void, Long, String> {


        @Override
        protected void onPreExecute() {


            super.onPreExecute();



            // Shows the shared busy view before the request; onPostExecute hides it again.
            MainActivity.mGoogleNow.setVisibility(View.VISIBLE);



        }



        @Override
        protected String doInBackground(Void... params) {

            try {
                httpclient = new DefaultHttpClient();

                // New client and form POST on each run.
                httppost = new HttpPost("https://login.cabservice.example/app_api/bookingtype.php");
                nameValuePairs = new ArrayList<NameValuePair>(4);
                // The id is taken from the booking stored by processBooking's success callback.
                nameValuePairs.add(new BasicNameValuePair("bookingid", "" + bookingIdType.id));
                nameValuePairs.add(new BasicNameValuePair("prebook", "0"));


                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                StringBuilder str = new StringBuilder();

                // A failed execute leaves httpresponse from any earlier run or null. The
                // getStatusLine call below then throws, and the outer catch swallows it.
                try {
                    httpresponse = httpclient.execute(httppost);
                } catch (ClientProtocolException b) {
                    b.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                StatusLine statusLine = httpresponse.getStatusLine();
                // Only a 200 response body is read. For other codes str stays empty, and the empty
                // string is returned.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    HttpEntity entity = httpresponse.getEntity();
                    try {

                        content = entity.getContent();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The body is joined line by line without separators. For example, a body of
                    // "suc" and "cess" on two lines becomes "success".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));

                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {

                            str.append(line);



                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    Log.e("Log", "Failed to download file..");
                }
                jsonString = str.toString();
                // The parse runs after jsonString is already set. A plain "success" body therefore
                // fails to parse, and that exception is swallowed, but the string is still
                // returned.
                daArray = new JSONArray(jsonString);
            }
            catch (Exception e)
            {

            }


            return jsonString;
        }

        @Override
        protected void onPostExecute(String s) {
            try {

                MainActivity.mGoogleNow.setVisibility(View.GONE);

                // A null result makes this call throw, and the catch only logs it. Any other text
                // closes the busy view and shows nothing more.
                if (s.equalsIgnoreCase("success")) {

                    showDialog(getString(R.string.message_booking_confirm), new DialogInterface.OnClickListener() {



                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(getActivity(),
                                    BookingDetailActivity.class);
                            // Same navigation as processBooking's confirm dialog: open the detail
                            // screen with the booking id, then finish the host activity.
                            intent.putExtra(KEY_BOOKING_ID, bookingIdType.id);
                            startActivity(intent);
                            getActivity().finish();

                        }


                    });


                }


            } catch (Exception e) {
                Log.e("kyaaa Errror H", e.toString());
            }
        }

    }


}
