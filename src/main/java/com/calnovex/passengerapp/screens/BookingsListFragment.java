/*
 * Shows the logged-in passenger's bookings in a ListView, fetched one page at a time through
 * Passenger.getBookings. onViewCreated reads the passenger id from the session's "mobile" entry
 * and wires up the next/previous arrows and the scroll listener. onResume resets to page 1 with an
 * empty accumulator and starts the first fetch. Each returned page is appended to prevbookings,
 * which the adapter displays and item clicks index into. Paging state (pageNumber, the last page's
 * size BookArrCount, and the loading/loadingMore flags) is shared between the fetch callbacks, the
 * arrow clicks and scroll handling.
 */
package com.calnovex.passengerapp.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.PassengerAPI;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Booking;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.BookingListAdapter;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.models.Passenger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the passenger's bookings page by page.
 * Use the {@link BookingsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class BookingsListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener{

    private ListView bookingListView;
    private BookingListAdapter adapter;
    private Passenger passenger;
    Activity activity;
    private ArrayList<Booking> mBookings;
    private ProgressDialog dialog;
    /**
     * Scroll position and state are copied here by onScroll and onScrollStateChanged so that
     * isScrollCompleted can tell when the list's last row is on screen.
     */
    int currentFirstVisibleItem	=0;
    int currentVisibleItemCount	=0;
    int totalItemCount			=0;
    int currentScrollState     	=0;
    /**
     * Set when a scroll-to-bottom triggers a new page, and cleared by the result or error
     * callback, so repeated idle events at the bottom do not start another request.
     */
    boolean loadingMore 		= false;
    Long startIndex     = Long.valueOf(0);
    Long offset         = Long.valueOf(10);
    /**
     * One-based page that was last requested; the arrows, scroll handling and the loading messages
     * all read and change this one field.
     */
    int pageNumber           = 1;
    /**
     * Taken from the session's "mobile" entry and passed through Integer.parseInt in loadBookings,
     * so it must hold a numeric string.
     */
    String pass_id;
    /**
     * Accumulates every page returned since the last onResume; it is the list the adapter shows,
     * so click positions map directly onto it.
     */
    ArrayList<Booking> prevbookings;
    /**
     * Size of the most recent page; fewer than 10 items means that page is treated as the last
     * one.
     */
    int BookArrCount=0;
    SessionManager session;
    /**
     * Stops onResume from starting a second first-page fetch while one is still outstanding; the
     * callbacks clear it again.
     */
    boolean loading = false;
    ImageView next,previous;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BookingsListFragment.
     */
    public static BookingsListFragment newInstance() {
        BookingsListFragment fragment = new BookingsListFragment();
        return fragment;
    }

    public BookingsListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ActionBar actionBar = getActivity().getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(true);

        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        SpannableStringBuilder SS = new SpannableStringBuilder("Booking List");
        SS.setSpan(new CustomTypefaceSpan("", font2), 0, SS.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);

        // The platform's internal action bar title view is looked up by resource name at runtime,
        // so that its text can be restyled to a large black appearance.
        int ActionBarTitleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) getActivity().findViewById(ActionBarTitleID);
        yourTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        yourTextView.setTextColor(Color.BLACK);
        return inflater.inflate(R.layout.fragment_bookings, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get Bookings Listview and its empty view
        super.onViewCreated(view, savedInstanceState);
        bookingListView = (ListView) view.findViewById(R.id.listview_bookings);
        // The ListView shows this empty view whenever the adapter has no items, for example
        // between onResume clearing the list and the first page arriving.
        bookingListView.setEmptyView(view.findViewById(R.id.view_empty));

        next=(ImageView)getView().findViewById(R.id.NextDD);
        session = new SessionManager(getActivity());
        // The session's user details supply the id sent with every bookings request.
        HashMap<String, String> user=session.getUserDetails();
        pass_id=user.get("mobile");

         previous=(ImageView)getView().findViewById(R.id.previousDD);

        next.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Moves to the following page; the results are appended to
                                    // prevbookings, not swapped in for the current ones.
                                    pageNumber= pageNumber+1;
                                    loadBookings(pageNumber);
                                }
                            }
        );

        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageNumber=pageNumber-1;

                // Page 0 is not allowed. From page 1, pressing previous gives 0, shows the toast
                // and restores 1, and page 1 is then requested again.
                if(pageNumber<1){
                    Toast.makeText(getActivity(), "No more Bookings", Toast.LENGTH_LONG).show();
                    pageNumber=pageNumber+1;
                }
                loadBookings(pageNumber);
            }
        });

        bookingListView.setOnItemClickListener(this);
        bookingListView.setOnScrollListener(this);
            }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts over: the accumulator is emptied and the page goes back to 1, so the
        // list is rebuilt from the first page.
        prevbookings=null;
        pageNumber=1;

        prevbookings=new ArrayList<Booking>();
        // Reset the list and fetch the first page of bookings
        if(adapter ==null){
            adapter= new BookingListAdapter(null, getActivity());
        }
        bookingListView.setAdapter(adapter);
        adapter.setItems(null);
        if (loading==false){
            loadBookings(pageNumber);
            loading=true;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // bookingsTask is a static shared through PassengerAPI. A pending or running one is cancelled,
        // and MainActivity's progress bar is hidden either way.
        if(PassengerAPI. bookingsTask!=null){
            if (PassengerAPI.bookingsTask.getStatus() == AsyncTask.Status.RUNNING|| PassengerAPI.bookingsTask.getStatus() == AsyncTask.Status.PENDING) {
                MainActivity.mGoogleNow.setVisibility(View.GONE);
                if (PassengerAPI.bookingsTask!= null ) {
                    PassengerAPI.bookingsTask.cancel(true);
                }
            }
            else
            {
                MainActivity.mGoogleNow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a modal progress dialog whose text depends on the field pageNumber, then requests the
     * page given as the argument. Every caller passes pageNumber, so the two agree.
     */
    private void loadBookings(int pageNumberr) {
        if (pageNumber>1){
            dialog = ProgressDialog.show(getActivity(), "", "Loading more bookings", true);
        }
        else{
            dialog = ProgressDialog.show(getActivity(), "", "Please wait", true);
        }
        Passenger.getBookings(activity,pageNumberr, Integer.parseInt(pass_id), new Passenger.OnBookingResultListener() {
            @Override
            public void onBookingCreated(Booking booking) {
                // Not valid for this state
            }

            @Override
            public void onBookingCanceled(Booking booking) {
                // Not valid for this state
            }

            @Override
            public void onBookingsReturned(ArrayList<Booking> bookings) {
                // The result can arrive after the fragment has left its activity; in that case no
                // views or toasts are touched.
                if (BookingsListFragment.this.getActivity() != null) {
                    // The new page is appended, so after pages 1 and 2 of 10 items each,
                    // prevbookings holds 20 bookings in page order.
                    for(int i=0;i<bookings.size();i++)
                    {
                        prevbookings.add(bookings.get(i));
                    }


                    next.setVisibility(View.VISIBLE);
                    previous.setVisibility(View.VISIBLE);

                    BookArrCount=bookings.size();

                    Toast.makeText(getActivity(), "Page "+pageNumber, Toast.LENGTH_LONG).show();

                    if(pageNumber>1)
                    {
                        previous.setVisibility(View.VISIBLE);
                    }
                    else{
                        previous.setVisibility(View.GONE);
                    }

                    // A page of fewer than 10 bookings counts as the end of the list, which
                    // affects the arrows here and the scroll check in isScrollCompleted.
                    if(BookArrCount<10)
                    {
                        next.setVisibility(View.GONE);
                        previous.setVisibility(View.VISIBLE);
                    }
                    if(BookArrCount<10 && pageNumber==1)
                    {
                        next.setVisibility(View.GONE);
                        previous.setVisibility(View.GONE);
                    }
                    next.setVisibility(View.GONE);
                    previous.setVisibility(View.GONE);
                    loadingMore = false;
                    // The adapter receives the whole accumulated list, while mBookings keeps only
                    // the page that just arrived.
                    adapter.setItems(prevbookings);
                    mBookings=bookings;
                    adapter.notifyDataSetChanged();

                    if (activity != null) {
                        activity.setProgressBarIndeterminateVisibility(false);
                    }
                    // loading is cleared only inside this branch, that is, when the progress
                    // dialog was still showing at the time of the result.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        loading=false;
                    }
                }
            }
            @Override
            public void onError(Exception e) {
                // On failure both flags are cleared so that a later resume or scroll can fetch
                // again.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                loading = false;
                loadingMore = false;

                // Messages are compared ignoring case; an expired or missing token shows a toast
                // and sends the user to the login screen.
                if ("Invalid or no token passed".equalsIgnoreCase(e.getMessage())) {
                    Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                    Endpoints.forwardToLogin(getActivity());
                }
                else if ("Passenger not found".equalsIgnoreCase(e.getMessage())) {
                }
            }

        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes prevbookings, which matches the adapter's contents. When online, the
        // detail screen opens with the chosen booking and the host activity is finished.
        if (Endpoints.isConnectingToInternet(getActivity()))
        {
            Intent intent=new Intent(activity, BookingDetailActivity.class);
            intent.putExtra("booking", prevbookings.get(position));
            activity.startActivity(intent);
            activity.finish();
        }
        else{
            Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * The bottom is reached when scrolling is idle and first visible plus visible count equals the
     * total. For example, 3 + 7 == 10 triggers. Requiring a visible count above zero keeps an
     * empty list from firing.
     */
    private void isScrollCompleted() {
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE
                && this.totalItemCount == (currentFirstVisibleItem+currentVisibleItemCount) && !loadingMore){
            loadingMore=true;
            // pageNumber is advanced even when no request follows. With a short last page,
            // loadingMore also stays true, so later scrolls do nothing until a result or error
            // clears it.
            pageNumber++;
            if(BookArrCount<10){
                Toast.makeText(getActivity(), "No more bookings", Toast.LENGTH_LONG).show();
            }else{

                loadBookings(pageNumber);
            }
        }

    }
    /**
     * Only records the position; the decision to load is made when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;

        // Checked on every state change, including the change to idle, which is the only state
        // that passes the check.
        this.isScrollCompleted();

    }




}
