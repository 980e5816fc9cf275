/*
 * Hosts the home drawer and swaps the chosen option's screen into content_frame. selectOption maps
 * a drawer position either to a fragment, which replaces the content and sets the title, or to a
 * separate activity. The static progress bar is reassigned on each onCreate so the hosted screens
 * reach the bar of the current instance. The favourite drivers list is filled later by two chained
 * passenger fetches, and any failure goes through showError.
 */
package com.calnovex.passengerapp.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.models.Coupon;

import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.DriverListAdapter;
import com.calnovex.passengerapp.adapters.MainDrawerListAdapter;
import com.calnovex.passengerapp.adapters.SmoothProgressBar;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.screens.dialogs.FavouriteAddressFragment;
import com.calnovex.passengerapp.utils.IoUtils;

import java.util.ArrayList;

/**
 * The home screen: a drawer of the app's options (R.array.main_drawer_options), the chosen one shown in
 * content_frame. The int extra "currentOption" picks the option shown first.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The bar under the action bar that the hosted screens show while they load.
	 */
	public static SmoothProgressBar mGoogleNow;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mGoogleNow = (SmoothProgressBar) findViewById(R.id.google_now);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new MainDrawerListAdapter(this));
		mDrawerList.setOnItemClickListener(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The option is only chosen on first creation; after recreation the fragment manager
		// restores the fragment already in content_frame, and choosing again would replace it.
		if (savedInstanceState == null) {
			selectOption(getIntent().getIntExtra("currentOption", 0));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button toggles the drawer rather than navigating up.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectOption(position);
	}

	/**
	 * The position indexes both this switch and R.array.main_drawer_options, so the array's order
	 * must match the cases. For example, position 3 shows CouponsFragment titled with the array's
	 * fourth entry. A position outside 0 to 8 shows nothing new.
	 */
	private void selectOption(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = BookACabFragment.newInstance();
				break;
			case 1:
				fragment = AccountFragment.newInstance();
				break;
			case 2:
				fragment = BookingsListFragment.newInstance();
				break;
			case 3:
				fragment = CouponsFragment.newInstance();
				break;
			case 4:
				fragment = FavouriteAddressFragment.newInstance();
				break;
			case 5:
				fragment = AddEmergencyNumFragment.newInstance();
				break;
			case 6:
				fragment = favouriteDrivers();
				break;
			case 7:
				startActivity(new Intent(this, AddBankAccountActivity.class));
				break;
			case 8:
				startActivity(new Intent(this, SendLogActivity.class));
				break;
		}
		// Positions 7 and 8 only start an activity and leave the fragment null, so the content and
		// the title stay as they were.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			setTitle(getResources().getStringArray(R.array.main_drawer_options)[position]);
		}
		// This runs for every position, so rows 7 and 8 are also marked checked in the drawer
		// although the content does not change.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Favourite Drivers: the passenger's favourite drivers, each with its Remove button.
	 */
	private ListFragment favouriteDrivers() {
		// The list is returned with no adapter; the adapter is set only after the passenger fetch
		// and then the favourite drivers fetch both succeed.
		final ListFragment list = new ListFragment();
		// This reads the id of the stored token, so a token must already be saved when this option
		// is chosen.
		Passenger.getCurrentPassengerInstance(this, IoUtils.getTokenFromPrefs(this).id, false, new Passenger.OnPassengerFetchedListener() {
			@Override
			public void onPassengerFetched(Passenger passenger) {
				passenger.getFavDrivers(MainActivity.this, new Passenger.OnFavDriversListener() {
					@Override
					public void onFavDriversReturned(ArrayList<Driver> drivers) {
						list.setListAdapter(new DriverListAdapter(drivers, MainActivity.this));
					}

					// Left empty because this screen only reads the list of favourite drivers.
					@Override
					public void onFavDriverAdded(Coupon coupon) {
					}

					@Override
					public void onError(Exception error) {
						showError(error);
					}
				});
			}

			@Override
			public void onError(Exception error) {
				showError(error);
			}
		});
		return list;
	}

	private void showError(Exception error) {
		// A message equal to this text, ignoring case, is taken as an expired session and sends
		// the user to login; any other message is shown as it is.
		if (error.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
			Toast.makeText(this, "Session expired. Please login again", Toast.LENGTH_LONG).show();
			Endpoints.forwardToLogin(this);
		} else {
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
