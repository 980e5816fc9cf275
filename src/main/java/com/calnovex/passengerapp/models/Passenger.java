/*
 * Models the app's passenger on top of User and wraps the passenger-facing network calls. A static
 * cache holds the current passenger: getCurrentPassengerInstance fills it from PassengerAPI, and
 * invalidate clears it. The booking methods put pickup, destination, coupon and
 * transient-passenger data into a string map and send it through BookingAPI. Each network method
 * reads the saved Token through IoUtils, passes one of the callback interfaces declared here, and
 * forwards only the results that interface cares about. Parcelable support writes and reads the
 * fields in one fixed order so a Passenger can cross Android component boundaries.
 */
package com.calnovex.passengerapp.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calnovex.api.BookingAPI;
import com.calnovex.api.PassengerAPI;
import com.calnovex.models.Booking;
import com.calnovex.models.CabLocation;
import com.calnovex.models.Coupon;
import com.calnovex.models.FixedLocation;
import com.calnovex.models.Token;
import com.calnovex.models.User;
import com.calnovex.passengerapp.utils.IoUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Passenger extends User implements Parcelable {

    /**
     * Written last by writeToParcel and read last by the Parcel constructor, so its position in
     * both must stay the same.
     */
    public double tip;


    /**
     * Shared by the static fetch and invalidate methods; null means the next fetch must go to the
     * server whatever refresh says.
     */
    static Passenger mCurrentPassenger = null;
    private static final String TAG = "Passenger";

    /**
     * Does nothing at all when listener is null, not even a fetch. The cached passenger is handed
     * back only when one exists and refresh is false; otherwise the passenger is fetched with the
     * saved token. pass_id is used only on the network path, so a cached passenger is returned
     * even if its id differs from pass_id.
     */
    public static void getCurrentPassengerInstance(final Context context, long pass_id, boolean refresh, final OnPassengerFetchedListener listener) {
        if(listener != null) {
            if(mCurrentPassenger != null && !refresh) {
                listener.onPassengerFetched(mCurrentPassenger);
            } else {
                Token token = IoUtils.getTokenFromPrefs(context);
                // This callback also carries a booking-list result, which is ignored here.
                PassengerAPI.getPassenger( token.token, pass_id, new PassengerAPI.PassengerCallback() {
                    @Override
                    public void onPassengerReturned(Passenger passenger) {
                        // The cache is set before the listener runs, so a nested call from inside
                        // the listener already gets the new instance.
                        mCurrentPassenger = passenger;
                        listener.onPassengerFetched(mCurrentPassenger);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The cache is left unchanged on failure, so an earlier cached passenger
                        // survives a failed refresh.
                        listener.onError(e);
                    }

                    @Override
                    public void onBookingsReturned(ArrayList<Booking> bookings) {

                    }
                });
            }
        }
    }

    /**
     * After this, the next getCurrentPassengerInstance call fetches from the server even with
     * refresh false.
     */
    public static void invalidate() {
        mCurrentPassenger = null;
    }

    /**
     * username comes first in this parameter list but id comes first in the super call, so callers
     * must follow this constructor's order, not User's.
     */
    public Passenger(String username, long id, String email, String first_name, String last_name, String display_name, String mobileNumber, double tip) {
        super(id, username, email, first_name, last_name, display_name, mobileNumber);
        this.tip = tip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads id, username, email, first, last, display name, mobile number, then tip, exactly as
     * writeToParcel writes them; changing one side without the other shifts every later field.
     */
    public Passenger(Parcel in) {
        id = in.readLong();
        username = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
        mobileNumber = in.readString();
        tip = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(displayName);
        dest.writeString(mobileNumber);
        dest.writeDouble(tip);
    }

    /**
     * Sends a prebooking for a chosen driver. source and its location and timeStamp must be
     * non-null; destination, coupon and transPassDetails may be null and just leave their keys
     * out. listener is called without a null check, so it must be non-null here, unlike in the
     * coupon methods.
     */
    public void bookACab(Context context, CabLocation source, CabLocation destination, long driverId, Coupon coupon, HashMap<String, String> transPassDetails, final OnBookingResultListener listener) {
        Token token = IoUtils.getTokenFromPrefs(context);
        HashMap<String, String> params = new HashMap<>();

        params.put("pickupLabel", source.address);
        params.put("pickupLatitude", Double.toString(source.location.latitude));
        params.put("pickupLongitude", Double.toString(source.location.longitude));
        // Epoch milliseconds are integer-divided to whole seconds before conversion, so 1500999 ms
        // becomes 1500 and is sent as "1500.0".
        params.put("pickupTimestamp", Double.toString(source.timeStamp.getTimeInMillis() / 1000));

        // The driver overload sends "1", bookACabRN sends "0", and the driverless overload sends
        // no prebook key at all.
        params.put("prebook", "1");

        // The chosen driver, and the destination when there is one.
        params.put("driver", Long.toString(driverId));
        if (destination != null) {
            params.put("destinationLabel", destination.address);
            params.put("destinationLatitude", Double.toString(destination.location.latitude));
            params.put("destinationLongitude", Double.toString(destination.location.longitude));
        }
        params.put("passenger", Long.toString(this.id));

        if (coupon != null) {
            params.put("coupon", Long.toString(coupon.id));
        }
        // putAll runs after the flag is set, so a key in transPassDetails such as "passenger" or
        // "isTransientBooking" replaces the value already in the map.
        if (transPassDetails != null) {
            params.put("isTransientBooking", "true");
            params.putAll(transPassDetails);
        } else {
            params.put("isTransientBooking", "false");
        }
        // Only booking creation and errors are forwarded; the save, remove and fetch callbacks of
        // this shared interface do nothing here.
        BookingAPI.createBooking(params, token.token, new BookingAPI.BookingCallback() {
            @Override
            public void onBookingCreated(Booking booking) {
                Log.e(TAG, "returning from Passenger Class");
                listener.onBookingCreated(booking);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onBookingSaved(Booking booking) {

            }

            @Override
            public void onBookingRemoved(Booking booking) {

            }

            @Override
            public void onGetOneBooking(Booking booking) {

            }

            @Override
            public void onGetAll(ArrayList<Booking> bookings) {

            }
        });
    }

    /**
     * Formats a millisecond epoch value in the device's default time zone and locale, unlike the
     * second-based timestamps sent in the booking maps; any exception yields "xx".
     */
    private String getDate(long timeStamp) {

        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }

    /**
     * Builds the same map as the driver overload of bookACab, except that prebook is "0" and no
     * driver key is sent, and posts it through createBookingRN instead of createBooking.
     */
    public void bookACabRN(Context context, CabLocation source, CabLocation destination, long driverId, Coupon coupon, HashMap<String, String> transPassDetails, final OnBookingResultListener listener) {
        Token token = IoUtils.getTokenFromPrefs(context);
        HashMap<String, String> params = new HashMap<>();

        params.put("pickupLabel", source.address);
        params.put("pickupLatitude", Double.toString(source.location.latitude));
        params.put("pickupLongitude", Double.toString(source.location.longitude));
        params.put("pickupTimestamp", Double.toString(source.timeStamp.getTimeInMillis() / 1000));

        params.put("prebook", "0");

        if (destination != null) {
            params.put("destinationLabel", destination.address);
            params.put("destinationLatitude", Double.toString(destination.location.latitude));
            params.put("destinationLongitude", Double.toString(destination.location.longitude));
        }
        params.put("passenger", Long.toString(this.id));

        if (coupon != null) {
            params.put("coupon", Long.toString(coupon.id));
        }
        if (transPassDetails != null) {
            params.put("isTransientBooking", "true");
            params.putAll(transPassDetails);
        } else {
            params.put("isTransientBooking", "false");
        }
        BookingAPI.createBookingRN(params, token.token, new BookingAPI.BookingCallback() {
            @Override
            public void onBookingCreated(Booking booking) {
                Log.e(TAG, "returning from Passenger Class");
                listener.onBookingCreated(booking);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onBookingSaved(Booking booking) {

            }

            @Override
            public void onBookingRemoved(Booking booking) {

            }

            @Override
            public void onGetOneBooking(Booking booking) {

            }

            @Override
            public void onGetAll(ArrayList<Booking> bookings) {

            }
        });
    }

    /**
     * Books without choosing a driver and without a prebook key; unlike the other two booking
     * methods, it can also send a destination time.
     */
    public void bookACab(Context context, CabLocation source, CabLocation destination, Coupon coupon, HashMap<String, String> transPassDetails, final OnBookingResultListener listener) {
        Token token = IoUtils.getTokenFromPrefs(context);
        HashMap<String, String> params = new HashMap<>();

        params.put("pickupLabel", source.address);
        params.put("pickupLatitude", Double.toString(source.location.latitude));
        params.put("pickupLongitude", Double.toString(source.location.longitude));
        params.put("pickupTimestamp", Double.toString(source.timeStamp.getTimeInMillis() / 1000));

        if (destination != null) {
            params.put("destinationLabel", destination.address);
            params.put("destinationLatitude", Double.toString(destination.location.latitude));
            params.put("destinationLongitude", Double.toString(destination.location.longitude));
            // destinationTimestamp is sent only when the destination carries a time, converted to
            // seconds the same way as the pickup time.
            if(destination.timeStamp!=null)
            params.put("destinationTimestamp", Double.toString(destination.timeStamp.getTimeInMillis() /1000));
        }
        params.put("passenger", Long.toString(this.id));

        if (coupon != null) {
            params.put("coupon", Long.toString(coupon.id));
        }
        if (transPassDetails != null) {
            params.put("isTransientBooking", "true");
            params.putAll(transPassDetails);
        } else {
            params.put("isTransientBooking", "false");
        }
        BookingAPI.createBooking(params, token.token, new BookingAPI.BookingCallback() {
            @Override
            public void onBookingCreated(Booking booking) {
                Log.e(TAG, "returning from Passenger Class");
                listener.onBookingCreated(booking);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onBookingSaved(Booking booking) {

            }

            @Override
            public void onBookingRemoved(Booking booking) {

            }

            @Override
            public void onGetOneBooking(Booking booking) {

            }

            @Override
            public void onGetAll(ArrayList<Booking> bookings) {

            }
        });
    }


    public void bookACabToFixedLocation(CabLocation source, FixedLocation location) {

    }

    public void cancelBooking(Booking booking) {

    }

    //Returns one page of the passenger's previous bookings.
    public static void getBookings(Context context, int pageNumber, int pass_id, final OnBookingResultListener listener) {
        // Static, so the passenger id comes from pass_id rather than from an instance; the page
        // number is passed through unchanged and only the booking list and errors reach the
        // listener.
        Token token = IoUtils.getTokenFromPrefs(context);
        int pageNO = pageNumber;

        // The passenger-returned branch of this shared callback is ignored.
        PassengerAPI.getBookings(token.token, pass_id, pageNO, new PassengerAPI.PassengerCallback() {
            @Override
            public void onPassengerReturned(Passenger passenger) {

            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onBookingsReturned(ArrayList<Booking> bookings) {
                listener.onBookingsReturned(bookings);
            }

        });
    }

    /**
     * Uses the id stored in the token, not this.id, as the passenger id. A null listener is
     * allowed and simply drops the result.
     */
    public void addCoupon(Context context, String couponCode, final OnCouponListener listener) {
        Token token = IoUtils.getTokenFromPrefs(context);
        // Only the single-coupon result is expected here; the coupon-list branch is left empty.
        PassengerAPI.addCouponCode(token.token, token.id, couponCode, new PassengerAPI.CouponCallback() {
            @Override
            public void onCouponReturned(Coupon coupon) {
                if(listener != null) {
                    listener.onCouponAdded(coupon);
                }
            }

            @Override
            public void onError(Exception e) {
                if(listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onCouponsReturned(ArrayList<Coupon> coupons) {

            }
        });
    }

    /**
     * Same token-based id and null-listener handling as addCoupon, but only the list result is
     * forwarded.
     */
    public void getCoupons(Context context, final OnCouponListener listener) {
        Token token = IoUtils.getTokenFromPrefs(context);
        PassengerAPI.getCoupons(token.token, token.id, new PassengerAPI.CouponCallback() {
            @Override
            public void onCouponsReturned(ArrayList<Coupon> coupons) {
                if(listener != null) {
                    listener.onCouponsReturned(coupons);
                }
            }

            @Override
            public void onError(Exception e) {
                if(listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onCouponReturned(Coupon coupon) {

            }
        });
    }

    /**
     * Both createFromParcel variants ignore the class loader and rebuild through the Parcel
     * constructor, so reading follows the same field order.
     */
    public static final Creator<Passenger> CREATOR = new ClassLoaderCreator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel source, ClassLoader loader) {

            return new Passenger(source);
        }

        @Override
        public Passenger createFromParcel(Parcel source) {
            return new Passenger(source);
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };

    /**
     * Receives the result of getCurrentPassengerInstance, either the cached passenger or a freshly
     * fetched one.
     */
    public interface OnPassengerFetchedListener {
        void onPassengerFetched(Passenger passenger);
        void onError(Exception error);
    }

    /**
     * Shared by the booking and history methods; each caller triggers only a subset, and nothing
     * in this class calls onBookingCanceled.
     */
    public interface OnBookingResultListener {
        void onBookingCreated(Booking booking);
        void onBookingsReturned(ArrayList<Booking> bookings);
        void onBookingCanceled(Booking booking);
        void onError(Exception error);
    }

    /**
     * Used by addCoupon for a single coupon and by getCoupons for the full list, with errors going
     * to onError in both cases.
     */
    public interface OnCouponListener {
        void onCouponAdded(Coupon coupon);
        void onCouponsReturned(ArrayList<Coupon> coupons);
        void onError(Exception error);
    }
    /**
     * getFavDrivers calls only onFavDriversReturned and onError; onFavDriverAdded is never called
     * from this class.
     */
    public interface OnFavDriversListener{
        void onFavDriverAdded(Coupon coupon);
        void onFavDriversReturned(ArrayList<Driver> drivers);
        void onError(Exception error);
    }
    /**
     * Fetches favourite drivers for the token's passenger id; a null listener is allowed and the
     * result is then dropped.
     */
    public void getFavDrivers(Context context, final OnFavDriversListener listener) {
        Token token = IoUtils.getTokenFromPrefs(context);
        PassengerAPI.getFavDrivers(token.token, token.id, new PassengerAPI.FavDriversCallback() {
            @Override
            public void onFavDriversReturned(ArrayList<Driver> drivers) {
                if(listener != null) {
                    listener.onFavDriversReturned(drivers);
                }
            }

            @Override
            public void onError(Exception e) {
                if(listener != null) {
                    listener.onError(e);
                }
            }

        });
    }
}
