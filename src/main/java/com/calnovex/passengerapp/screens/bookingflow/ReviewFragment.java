/*
 * Shows the review step of a cab booking: the pickup address and time, an optional destination and
 * an optional driver card, plus controls to pick or add a coupon, attach passenger payment details
 * and submit the booking. The host fills the screen through setFields after the view exists.
 * Tapping Book Now runs processBooking, which first loads and caches the current Passenger through
 * getPassengerAndBook if needed, then calls one of two bookACab overloads depending on whether a
 * cab was supplied. The chosen coupon, the payment-detail map and the shared progress dialog are
 * instance state that later steps read. Payment details can arrive either as an activity result or
 * as a local broadcast.
 */
package com.calnovex.passengerapp.screens.bookingflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.CabAroundMeAPI;
import com.calnovex.api.Endpoints;
import com.calnovex.models.Booking;
import com.calnovex.models.CabLocation;
import com.calnovex.models.Coupon;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.BookACabFragment;
import com.calnovex.passengerapp.screens.BookingDetailActivity;
import com.calnovex.passengerapp.screens.MainActivity;
import com.calnovex.passengerapp.screens.dialogs.AddCouponDialog;
import com.calnovex.passengerapp.screens.dialogs.CouponPickerDialog;
import com.calnovex.passengerapp.utils.IoUtils;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
 * Acts as its own click listener for the back arrow, the add-passenger link, the apply-coupon link
 * and the Book Now button; onClick tells them apart by view id.
 */
public class ReviewFragment extends Fragment implements View.OnClickListener{
	/**
	 * Intent extra key under which each booking-confirmed path passes the new booking's id to
	 * BookingDetailActivity.
	 */
	public static final String KEY_BOOKING_ID = "booking_id";
	private static final String TAG = "ReviewFragment";
	TextView tvSource, tvDestination, tvSourceTime, tvDriverName, tvDriverDesc, tvApplyCoupon, tvCoupon, tvAddPassenger;
	ImageView tvBack;
	Button bookNowButton;
	/**
	 * source must be non-null before updateFields runs because its address and timestamp are read
	 * directly; a null destination keeps the destination row hidden.
	 */
	CabLocation source, destination;
	/**
	 * From here to daArray, apart from buffer, these are working fields for SetBookingType's
	 * background request; they hold the client, the request, the response stream and the raw and
	 * parsed reply.
	 */
	HttpPost httppost;
	StringBuffer buffer;
	HttpResponse httpresponse;
	HttpClient httpclient;
	List<NameValuePair> nameValuePairs;
	InputStream content;
	ProgressDialog progressDialog ;
	String jsonString;
	JSONArray daArray = null;
	/**
	 * Holds the booking returned by the most recent successful bookACab call; the second confirm
	 * dialog and SetBookingType both read its id after it is set.
	 */
	Booking bookingIdType;
	/**
	 * Progress dialog owned by SetBookingType; it is separate from progressDialog, which the
	 * coupon and booking flows share.
	 */
	private ProgressDialog pDialog;
	/**
	 * When non-null, the booking goes through the bookACab overload that takes cab.driverId, and
	 * updateFields shows the driver card.
	 */
	CabAroundMeAPI cab;
	BookACabFragment.NavigationListener navigationListener;
	/**
	 * Cached passenger. It is set by getCoupons or getPassengerAndBook, and processBooking fetches
	 * it first while it is null; showAddCouponDialog uses it directly, and getCoupons sets it
	 * before the picker can open.
	 */
	Passenger mPassenger;
	/**
	 * Coupon picked in the picker dialog, or null if none was picked; it is passed unchanged to
	 * either bookACab overload, and a later pick replaces it.
	 */
	Coupon mCoupon;
	TextView passName, passEmail, passPayment, passCreditCard, passPhone, passRoom;
	/**
	 * Passenger and payment details taken from the "params" extra; it stays null until details
	 * come back and is passed to bookACab as is.
	 */
	HashMap<String, String> transientPassengerDetails;
	View layoutCabDetails, layoutCoupon, layoutDestination, layoutDestOn, layoutSourceOn, layoutEmail, layoutCreditCard, layoutRoomNum;
	JSONArray data = null;
	View layoutPassengerDetails;
	/**
	 * Listens for the add-payment local broadcast and feeds its intent into showPaymentDetails,
	 * the same path that a successful activity result uses.
	 */
	BroadcastReceiver paymentReceiver;

	public void setNavigationListener(BookACabFragment.NavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	public static ReviewFragment newInstance(){
		return new ReviewFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showPaymentDetails(intent);
			}
		};
		// Registration happens in onCreate and the matching unregister is in onDestroy, so the
		// receiver lives as long as the fragment instance rather than its view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(paymentReceiver, new IntentFilter("com.calnovex.passengerapp.action.addPayment"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(paymentReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_reviewbooking, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvSource = (TextView) view .findViewById(R.id.textview_review_source);
		tvDestination = (TextView) view .findViewById(R.id.textview_review_destination);
		tvSourceTime = (TextView) view .findViewById(R.id.textview_review_sourcedatetime);
		tvDriverName = (TextView) view .findViewById(R.id.textview_review_driver_name);
		tvDriverDesc = (TextView) view .findViewById(R.id.textview_review_driver_description);

		tvBack = (ImageView) view .findViewById(R.id.textview_back);

		// The condensed font is loaded once from assets and the same Typeface is reused for every
		// labelled view and the button.
		String fontPath = "fonts/RobotoCondensed-Regular.ttf";
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
		tvSource.setTypeface(tf);
		tvDestination.setTypeface(tf);
		tvSourceTime.setTypeface(tf);
		tvDriverName.setTypeface(tf);
		tvDriverDesc.setTypeface(tf);

		tvBack.setOnClickListener(this);

		tvApplyCoupon = (TextView) view.findViewById(R.id.textview_apply_coupon);
		// OR-ing in the underline flag keeps whatever paint flags the view already has; the
		// add-passenger link below is styled the same way.
		tvApplyCoupon.setPaintFlags(tvApplyCoupon.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvApplyCoupon.setOnClickListener(this);
		tvCoupon = (TextView) view .findViewById(R.id.textview_applied_coupon);
		// A TextView must be selected for a marquee ellipsize setting to scroll its text, so this
		// lets long addresses scroll if the layout uses marquee.
		tvSource.setSelected(true);
		tvDestination.setSelected(true);

		passName = (TextView) view.findViewById(R.id.textview_passenger_name);
		passEmail = (TextView) view.findViewById(R.id.textview_passenger_email);
		passPayment = (TextView) view.findViewById(R.id.textview_passenger_payment_type);
		passPhone = (TextView) view.findViewById(R.id.textview_passenger_mobile);
		passRoom = (TextView) view.findViewById(R.id.textview_passenger_roomnum);
		passCreditCard = (TextView) view.findViewById(R.id.textview_passenger_credit_card);

		tvAddPassenger = (TextView) view.findViewById(R.id.textview_add_passenger);
		tvAddPassenger.setPaintFlags(tvAddPassenger.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvAddPassenger.setOnClickListener(this);

		// The add-passenger link is offered only when the token saved in preferences reports a
		// payable account; the token is read without a null check.
		if(!IoUtils.getTokenFromPrefs(getActivity()).hasPayableAccount){
			tvAddPassenger.setVisibility(View.GONE);
		}

		// Every optional section starts hidden. updateFields, showPaymentDetails and the coupon
		// picker make sections visible as data arrives.
		layoutPassengerDetails = view.findViewById(R.id.layout_passenger_details);
		layoutPassengerDetails.setVisibility(View.GONE);
		layoutRoomNum = view.findViewById(R.id.layout_roomnum);
		layoutRoomNum.setVisibility(View.GONE);
		layoutEmail = view.findViewById(R.id.layout_email);
		layoutEmail.setVisibility(View.GONE);
		layoutCreditCard = view.findViewById(R.id.layout_creditCard);
		layoutCreditCard.setVisibility(View.GONE);

		layoutSourceOn = view.findViewById(R.id.linearlayout_source_on);
		layoutDestOn = view.findViewById(R.id.linearlayout_destination_on);
		layoutDestOn.setVisibility(View.GONE);
		layoutDestination = view.findViewById(R.id.linearlayout_dest);
		layoutDestination.setVisibility(View.GONE);
		layoutCabDetails = view.findViewById(R.id.linearlayout_cabdetails);
		layoutCabDetails.setVisibility(View.GONE);
		layoutCoupon = view.findViewById(R.id.linearlayout_coupon);
		layoutCoupon.setVisibility(View.GONE);

		bookNowButton = (Button)view.findViewById(R.id.button_book_now);
		bookNowButton.setTypeface(tf);
		tvApplyCoupon.setTypeface(tf);
		bookNowButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any id other than the four handled cases fall through and do nothing.
		switch(v.getId()){
		case R.id.textview_back:
			if (navigationListener != null) {
				navigationListener.goBack();
			}
			break;
		case R.id.textview_add_passenger:
			startPaymentActivity();
			break;
		case R.id.textview_apply_coupon:
			getCoupons();
			break;
		case R.id.button_book_now:
			// The button is disabled before the request so repeated taps cannot start a second
			// booking. It is enabled again on each error path and when the cab-path confirm dialog
			// is dismissed.
			if (Endpoints.isConnectingToInternet(getActivity())) {
				bookNowButton.setEnabled(false);
				processBooking();
			} else {
				Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void startPaymentActivity(){
		Intent intent = new Intent(getActivity() , SelectPaymentOptionActivity.class);
		// Request code 9874 is the value onActivityResult matches to recognise this activity's
		// reply.
		startActivityForResult(intent , 9874);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "activity got result");
		// Only a RESULT_OK reply to request 9874 changes the screen; a cancelled result, or a
		// reply to any other request, leaves the add-passenger link showing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 9874) {
				tvAddPassenger.setVisibility(View.GONE);
				layoutPassengerDetails.setVisibility(View.VISIBLE);
				showPaymentDetails(data);
			}
		}
	}
	private void showPaymentDetails(Intent data) {
		// This is an unchecked cast of the serializable "params" extra. A missing extra gives null
		// and leaves the screen unchanged. Otherwise the name is shown as first name, a space,
		// then last name; a tbPaymentType of "cc" shows the credit-card label, and any other value
		// shows the collect-payment label.
		transientPassengerDetails = (HashMap<String, String>)data.getSerializableExtra("params");
		if(transientPassengerDetails != null){
			layoutPassengerDetails.setVisibility(View.VISIBLE);
			passName.setText(transientPassengerDetails.get("tbFirstName") + " " + transientPassengerDetails.get("tbLastName"));
			if(transientPassengerDetails.get("tbPaymentType").equals("cc")){
				passPayment.setText(getString(R.string.credit_card));
			} else {
				passPayment.setText(getString(R.string.collect_payment));
			}
		}
	}

	private void getCoupons(){
	        // The dialog is only created here, never shown. Progress during the coupon fetch is
	        // shown by making MainActivity.mGoogleNow visible, and showCouponDialog or the coupon
	        // error callback hides it again.
	        initProgressDialog();
		MainActivity.mGoogleNow.setVisibility(View.VISIBLE);
		Token token = IoUtils.getTokenFromPrefs(getActivity());
		// Runs as a chain of callbacks: fetch the passenger for the stored token id, cache it in
		// mPassenger, fetch that passenger's coupons, then open the picker with the returned list.
		Passenger.getCurrentPassengerInstance(getActivity(), token.id, false, new Passenger.OnPassengerFetchedListener() {
			@Override
			public void onPassengerFetched(Passenger passenger) {
			        mPassenger = passenger;
				passenger.getCoupons(getActivity(), new Passenger.OnCouponListener() {
					@Override
					public void onCouponAdded(Coupon coupon) {

					}

					@Override
					public void onCouponsReturned(ArrayList<Coupon> coupons) {
					    showCouponDialog(coupons);
					}

					@Override
					public void onError(Exception exception) {
						MainActivity.mGoogleNow.setVisibility(View.GONE);
						// Errors are matched by message text, ignoring case. Session problems and
						// an unknown passenger send the user to login, and so does "Coupon not
						// found" in this callback.
						if(exception.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
							Toast.makeText(getActivity(), "Session expired. Please login again",
									Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						}else if (exception.getMessage().equalsIgnoreCase("Passenger not found")){
							Toast.makeText(getActivity(), "Passenger not found", Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						}else if (exception.getMessage().equalsIgnoreCase("Coupon not found")){
							Toast.makeText(getActivity(), "Coupon not found", Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						} else {
							// Any message not matched above is shown briefly, prefixed with
							// "else".
							Toast.makeText(getActivity(), "else"+exception.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void onError(Exception exception
			) {
				if(exception.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
					Toast.makeText(getActivity(), "Session expired. Please login again",
							Toast.LENGTH_LONG).show();
					Endpoints.forwardToLogin(getActivity());
				}else if (exception.getMessage().equalsIgnoreCase("Passenger not found")){
					Toast.makeText(getActivity(), "Passenger not found", Toast.LENGTH_LONG).show();
					Endpoints.forwardToLogin(getActivity());
				} else {
					Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initProgressDialog(){
		// The dialog is created once and reused by later calls; being non-cancelable, neither the
		// back key nor a touch outside can dismiss it while a request runs.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void showCouponDialog(final ArrayList<Coupon> coupons){
	    	// The coupon list has arrived, so the loading indicator that getCoupons turned on is
	    	// hidden before the picker opens.
	    	MainActivity.mGoogleNow.setVisibility(View.GONE);
		CouponPickerDialog dialog = CouponPickerDialog.newInstance(coupons);
		dialog.setOnCouponPickedListener(new CouponPickerDialog.OnCouponListener() {
			@Override
			public void onPicked(Coupon coupon) {
				mCoupon = coupon;
				/**
				 * if a coupon is selected, then text "Add Coupon" should
				 * be hidden and instead, tvCoupon should be shown.
				*/
				tvApplyCoupon.setVisibility(View.GONE);
				layoutCoupon.setVisibility(View.VISIBLE);
                                // This only logs whether a coupon was stored; name is read from
                                // mCoupon on the next line.
                                Log.e(TAG, "coupon null = "+Boolean.toString(mCoupon == null));
				tvCoupon.setText(mCoupon.name);
			}

			@Override
			public void onSkipped() {

			}

			@Override
			public void onAddCoupon() {
				// Switches from the picker to the add-coupon dialog, which after a successful add
				// reloads the list through getCoupons.
				showAddCouponDialog(coupons);
			}
		});
		// Showing through the child fragment manager ties the dialog's lifetime to this fragment.
		dialog.show(getChildFragmentManager(), "couponPickerDialog");
	}

	private void showAddCouponDialog(final ArrayList<Coupon> coupons){
		AddCouponDialog dialog =  AddCouponDialog.newInstance();
		dialog.setCouponDialogListener(new AddCouponDialog.CouponDialogListener() {
			@Override
			public void onAddCoupon(String couponCode) {
				MainActivity.mGoogleNow.setVisibility(View.VISIBLE);
				// This relies on mPassenger having been cached by getCoupons before the picker
				// opened. A successful add calls getCoupons again, so a fresh picker opens with a
				// list that includes the new coupon.
				mPassenger.addCoupon(getActivity(), couponCode, new Passenger.OnCouponListener() {
					@Override
					public void onCouponAdded(Coupon coupon) {
						getCoupons();
					}

					@Override
					public void onCouponsReturned(ArrayList<Coupon> coupons) {

					}

					@Override
					public void onError(Exception exception) {
						MainActivity.mGoogleNow.setVisibility(View.GONE);
						if(exception.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
							Toast.makeText(getActivity(), "Session expired. Please login again",
									Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						}  else if (exception.getMessage().equalsIgnoreCase("Coupon of provided code not found")){
							// unknown coupon code: nothing is shown
						}else if (exception.getMessage().equalsIgnoreCase("Passenger not found")){
							Toast.makeText(getActivity(), "Passenger not found", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), "else"+exception.getMessage(), Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
		});
		dialog.show(getChildFragmentManager(), "addCouponDialog");
	}


	/**
	 * This is re-entered once by getPassengerAndBook after the passenger loads: on the first pass
	 * mPassenger is null and it only triggers the fetch, and on the second pass it books.
	 */
	private void processBooking() {
		initProgressDialog();
		// The same dialog is cancelled when the request settles, either in the callbacks or inside
		// showDialog.
		progressDialog.show();
		if(mPassenger == null){
			getPassengerAndBook();
		}else {
			if(cab != null) {
				// With a cab, the booking targets that driver through cab.driverId; destination
				// may still be null when setFields was called without one.
				mPassenger.bookACab(getActivity(), source, destination, cab.driverId, mCoupon, transientPassengerDetails, new Passenger.OnBookingResultListener() {
					@Override
					public void onBookingCreated(final Booking booking) {
					    // The reply can arrive after the fragment has left its activity, in which
					    // case getActivity is null and all UI work is skipped.
					    if (getActivity() != null) {
                                                bookingIdType = booking;
                                                if (progressDialog != null) {
                                                    progressDialog.cancel();
                                                }
						showDialog(getString(R.string.message_booking_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getActivity(), BookingDetailActivity.class);
								bookNowButton.setEnabled(true);
								intent.putExtra(KEY_BOOKING_ID, booking.id);
								startActivity(intent);
								// Finishing the host activity after opening the booking details
								// means Back does not return to this review screen.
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

					@Override
					public void onError(Exception exception) {
						bookNowButton.setEnabled(true);
                                                if (progressDialog != null) {
                                                    progressDialog.cancel();
                                                }
						// The branches are tested in order and the first match wins. In this
						// chain, "Booking already in progress" opens a blocking dialog whose OK
						// button returns to MainActivity.
						if (exception.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
							Toast.makeText(getActivity(), "Session expired. Please login again",
									Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						} else if (exception.getMessage().equalsIgnoreCase("Invalid passenger passed")) {
							Toast.makeText(getActivity(), "Invalid passenger passed", Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						} else if (exception.getMessage().equalsIgnoreCase("No pickup label passed")) {
							Toast.makeText(getActivity(), "No pickup label passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No pickup latitude passed")) {
							Toast.makeText(getActivity(), "No pickup latitude passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No pickup longitude passed")) {
							Toast.makeText(getActivity(), "No pickup longitude passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No pickup time passed")) {
							Toast.makeText(getActivity(), "No pickup time passed", Toast.LENGTH_LONG).show();
						}else if (exception.getMessage().equalsIgnoreCase("Booking already in progress")) {
						        showDialog("Booking already in progress", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                                                        startActivity(intent);
                                                                        getActivity().finish();
                                                                }
                                                        });
						} else if (exception.getMessage().equalsIgnoreCase("Invalid driver passed")) {
							Toast.makeText(getActivity(), "Invalid driver passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("Booking already in progress")) {
							Toast.makeText(getActivity(), "Booking already in progress", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No destination longitude passed")) {
							Toast.makeText(getActivity(), "No destination latitude passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("Booking already in progress")) {
							Toast.makeText(getActivity(), "Booking already in progress", Toast.LENGTH_LONG).show();
						} else {
							// An unrecognised message is shown in a blocking dialog, and
							// confirming it replaces the host activity with MainActivity.
							showDialog(exception.getMessage(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(), MainActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							});
						}
					}
				});
			}else{
				// Without a cab, the overload that takes no driver id is used.
				mPassenger.bookACab(getActivity(), source, destination, mCoupon, transientPassengerDetails, new Passenger.OnBookingResultListener() {
					@Override
					public void onBookingCreated(final Booking booking) {
					    if (getActivity() != null) {
                                                bookingIdType = booking;
                                                // In this path the button stays disabled after
                                                // success. The confirm dialog opens the booking
                                                // details without finishing the host activity, and
                                                // showDialog cancels the progress dialog.
                                                bookNowButton.setEnabled(false);
                                                showDialog(getString(R.string.message_booking_confirm), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                Intent intent = new Intent(getActivity(), BookingDetailActivity.class);
                                                                // BookingDetailActivity receives a fromNotification
                                                                // flag set to true along with the booking id.
                                                                intent.putExtra("fromNotification", true);
                                                                intent.putExtra(KEY_BOOKING_ID, bookingIdType.id);
                                                                startActivity(intent);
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

					@Override
					public void onError(Exception exception) {
                                                if (progressDialog != null) {
                                                    progressDialog.cancel();
                                                }
						// The button is re-enabled so the user can retry after any failure in this
						// path.
						bookNowButton.setEnabled(true);
						if(exception.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
							Toast.makeText(getActivity(), "Session expired. Please login again",
									Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());

						} else if (exception.getMessage().equalsIgnoreCase("Invalid passenger passed")){
							Toast.makeText(getActivity(), "Invalid passenger passed", Toast.LENGTH_LONG).show();
							Endpoints.forwardToLogin(getActivity());
						}
						else if (exception.getMessage().equalsIgnoreCase("No pickup label passed")) {
							Toast.makeText(getActivity(), "No pickup label passed", Toast.LENGTH_LONG).show();
						}  else if (exception.getMessage().equalsIgnoreCase("No pickup latitude passed")) {
							Toast.makeText(getActivity(), "No pickup latitude passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No pickup longitude passed")) {
							Toast.makeText(getActivity(), "No pickup longitude passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No pickup time passed")) {
							Toast.makeText(getActivity(), "No pickup time passed", Toast.LENGTH_LONG).show();
						}else if (exception.getMessage().equalsIgnoreCase("Booking already in progress")) {
							Toast.makeText(getActivity(), "Booking already in progress", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("Invalid driver passed")) {
							Toast.makeText(getActivity(), "Invalid driver passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("Booking already in progress")) {
							Toast.makeText(getActivity(), "Booking already in progress", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("No destination longitude passed")) {
							Toast.makeText(getActivity(), "No destination latitude passed", Toast.LENGTH_LONG).show();
						} else if (exception.getMessage().equalsIgnoreCase("Booking already in progress")) {
							Toast.makeText(getActivity(), "Booking already in progress", Toast.LENGTH_LONG).show();
						} else {
							// Unlike the cab path, an unrecognised message here is only shown
							// briefly, prefixed with "else", and the user stays on the screen.
							Toast.makeText(getActivity(), "else"+exception.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Loads the passenger for the stored token, caches it and calls processBooking again, which
	 * this time books because mPassenger is set.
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
			public void onError(Exception exception) {
				// progressDialog is non-null here because processBooking created and showed it
				// before calling this method.
				progressDialog.cancel();
				bookNowButton.setEnabled(true);
				if(exception.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
					Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
					Endpoints.forwardToLogin(getActivity());
				}
				else if(exception.getMessage().equalsIgnoreCase("Passenger not found")){
					Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
					Endpoints.forwardToLogin(getActivity());
				}
				else {
					Toast.makeText(getActivity(), "else" + exception.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Passing a null listener means OK simply dismisses the alert.
	 */
	private void showDialog(String msg) {
		showDialog(msg, null);
	}

	private void showDialog(String msg, DialogInterface.OnClickListener click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg)
				.setPositiveButton(getString(R.string.ok),
						click)
				.create()
				.setCanceledOnTouchOutside(false);

		// The alert cannot be dismissed with Back, so the user has to press OK and the listener's
		// navigation runs.
		builder.setCancelable(false);
		 // Any running progress dialog is cancelled before the alert appears, so callers need not
		 // cancel it themselves.
		 if (progressDialog != null) {
                     progressDialog.cancel();
                 }
		builder.show();
	}

	/**
	 * Stores the trip parts and refreshes the views immediately, so it must be called after
	 * onViewCreated and with a non-null source. The other overloads pass null for the parts they
	 * omit.
	 */
	public void setFields(CabLocation source, CabLocation destination, CabAroundMeAPI cab) {
		this.source = source;
		this.destination = destination;
		this.cab = cab;
		updateFields();
	}

	public void setFields(CabLocation source, CabAroundMeAPI cab) {
		setFields(source, null, cab);
	}

	public void setFields(CabLocation source, CabLocation destination) {
		setFields(source, destination, null);
	}

	public void setFields(CabLocation source) {
		setFields(source, null, null);
	}


	/**
	 * Each optional row is hidden first and shown again only if its data is present. For example,
	 * calling setFields(source) after setFields(source, destination, cab) leaves only the pickup
	 * row visible.
	 */
	private void updateFields() {
		Log.e(TAG, "tvSource null = "+Boolean.toString(tvSource == null));
		Log.e(TAG, "source null = "+Boolean.toString(source == null));
		tvSource.setText(source.address);
		layoutDestination.setVisibility(View.GONE);
		layoutDestOn.setVisibility(View.GONE);
		layoutCabDetails.setVisibility(View.GONE);
		// A null timestamp means the pickup is immediate, and getStringFromDate then shows the
		// "now" string.
		tvSourceTime.setText(getStringFromDate(source.timeStamp));
		if(destination!=null){
			tvDestination.setText(destination.address);
			layoutDestination.setVisibility(View.VISIBLE);
		}
		if(cab!=null){
			tvDriverName.setText(cab.driverName);
			tvDriverDesc.setText(cab.description);
			layoutCabDetails.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Formats a pickup time in the default locale. For a Calendar set to 14:05, the result is
	 * "2:05 PM on " followed by the day of the month, the short month name, a comma and the
	 * four-digit year; a null Calendar returns R.string.now.
	 */
	private String getStringFromDate(Calendar time) {
		String s;
		if(time!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a 'on' d MMM, yyyy");
			s = dateFormat.format(time.getTime());
		}else{
			s = getString(R.string.now);
		}
		return s;
	}

	/**
	 * Background task that posts the booking id from bookingIdType, with prebook set to "1", to a
	 * booking-type endpoint and treats a reply body of "success" as confirmation. bookingIdType
	 * must be set before the task is executed.
	 */
	public class SetBookingType extends AsyncTask<Void, Long, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			// The non-cancelable progress dialog is shown before the request and dismissed in
			// onPostExecute.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		/**
		 * Each failure inside this method is caught, the outermost catch included, so the method
		 * always returns jsonString. A non-200 status leaves the string empty.
		 */
		protected String doInBackground(Void... params) {
			try {
				httpclient = new DefaultHttpClient();
			httppost = new HttpPost("https://login.ridehost.example/app_api/bookingtype.php");
			nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("bookingid", bookingIdType.id+""));
			nameValuePairs.add(new BasicNameValuePair("prebook", "1"));
			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuilder str = new StringBuilder();
			try {
				httpresponse = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			StatusLine statusLine = httpresponse.getStatusLine();
			// The body is read only for HTTP 200; any other status is logged and produces an empty
			// string.
			if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = httpresponse.getEntity();
				try {
					content = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Lines are appended without separators, so a body made of the lines "a" and "b"
				// becomes "ab".
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						str.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("Log", "Failed to download file..");
			}
			// jsonString is assigned before the parse, so a plain reply survives a parse failure.
			// For example, a body of "success" is not a JSON array, so the parse throws, but
			// "success" is still returned.
			jsonString = str.toString();
			daArray = new JSONArray(jsonString);
	} catch (Exception e) {}
	return jsonString;
}
/**
 * Runs after the background step. It dismisses the task's dialog and compares the reply with
 * "success", ignoring case; any exception here, such as a null reply string, is caught and logged.
 */
protected void onPostExecute (String string){
	try {
		if (pDialog.isShowing())
			pDialog.dismiss();
		// On a "success" reply, the toast echoes the reply and a confirm dialog offers to open the
		// booking details for bookingIdType's id.
		if (string.equalsIgnoreCase("success")) {
			Toast.makeText(getActivity(),"Booking Type inserted" + string, Toast.LENGTH_SHORT).show();
			showDialog(getString(R.string.message_booking_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), BookingDetailActivity.class);
					intent.putExtra("fromNotification", true);
					intent.putExtra(KEY_BOOKING_ID, bookingIdType.id);
					startActivity(intent);
				}
			});
		} else {

			// Any other reply, including the empty string from a failed request, is only echoed in
			// a short toast.
			Toast.makeText(getActivity(),"Booking Type not inserted" + string, Toast.LENGTH_SHORT).show();
		}
	}catch (Exception e)
	{
		Log.e("kyaaa Errror H",e.toString());
	}
}
}
}
