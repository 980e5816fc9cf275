/*
 * A booking record that can be passed between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the private Parcel constructor reads them back in
 * exactly that order. CREATOR is how the platform rebuilds a Booking through that constructor.
 */
package com.calnovex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnovex.passengerapp.models.Passenger;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Booking implements Parcelable {

    /**
     * Written with writeLong, which unboxes the value, so id must be non-null whenever a Booking
     * is parceled.
     */
    public Long id;                         // Booking's unique identifier
    public List<Passenger> passengers;      // List of passengers of booking
    /**
     * Written with writeValue, so unlike id it may be null and comes back as null.
     */
    public Long driverId;                   // Id of the driver of the booking
    public LatLng pickup;                   // Coordinates of the location for pickup
    public LatLng destination;              // Coordinates of the destination
    public String status;                   // Current status of the booking
    public String pickupAddress;             // Pickup location address
    public String destinationAddress;       // Destination location
    public Calendar pickupTimestamp;        // Timestamp of pickup
    public Calendar destinationTimestamp;   // Timestamp of arrival at destination
    public String receipt;                  // Booking's receipt

    /**
     * Leaves every field null, including passengers.
     */
    public Booking(){ }

    /**
     * destinationTimestamp is not a parameter, so it stays null until it is assigned directly.
     */
    public Booking(Long id, List<Passenger> passengers, Long driverId, LatLng pickup, LatLng destination, String status, String pickupAddress, String destinationAddress, Calendar pickupTimestamp, String receipt) {
        this.id = id;
        this.passengers = passengers;
        this.driverId = driverId;
        this.pickup = pickup;
        this.destination = destination;
        this.status = status;
        this.pickupAddress = pickupAddress;
        this.destinationAddress = destinationAddress;
        this.pickupTimestamp = pickupTimestamp;
        this.receipt = receipt;
    }

    /**
     * Both createFromParcel overloads ignore the class loader and delegate to the private
     * constructor.
     */
    public static final Creator<Booking> CREATOR = new ClassLoaderCreator<Booking>() {

        @Override
        public Booking createFromParcel(Parcel source, ClassLoader loader) {
            return new Booking(source);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }

        @Override
        public Booking createFromParcel(Parcel source) {
            return new Booking(source);
        }

    };

    @Override
    public int describeContents() { return 0; }

    @Override

    public void writeToParcel(Parcel out, int flags) {
        // The order of these writes must match the reads in the private constructor one for one;
        // swapping two lines shifts every later field.
        out.writeLong(id);
        out.writeTypedList(passengers);
        out.writeValue(driverId);
        // Passes the fixed value 1 as the write flags instead of forwarding `flags`.
        out.writeParcelable(pickup,1);
        out.writeParcelable(destination,1);
        out.writeString(status);
        out.writeString(pickupAddress);
        out.writeString(destinationAddress);
        // Calendar is Serializable, so each timestamp goes through Java serialization and may be
        // null.
        out.writeSerializable(pickupTimestamp);
        out.writeSerializable(destinationTimestamp);
        // The receipt string is written as a Serializable and read back with readSerializable and
        // a cast, so the two calls must stay paired.
        out.writeSerializable(receipt);
    }

    private Booking(Parcel in) {
        this.id = in.readLong();
        // readTypedList fills an existing list, so an empty ArrayList is created first.
        this.passengers = new ArrayList<>();
        in.readTypedList(this.passengers, Passenger.CREATOR);
        // readValue returns the boxed Long that writeValue stored, or null.
        this.driverId = (Long) in.readValue(Long.class.getClassLoader());
        this.pickup = in.readParcelable(LatLng.class.getClassLoader());
        this.destination = in.readParcelable(LatLng.class.getClassLoader());
        this.status = in.readString();
        this.pickupAddress = in.readString();
        this.destinationAddress = in.readString();
        this.pickupTimestamp = (Calendar) in.readSerializable();
        this.destinationTimestamp = (Calendar) in.readSerializable();
        this.receipt = (String) in.readSerializable();
    }
}
