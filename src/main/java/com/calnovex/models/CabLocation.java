/*
 * A cab's position, address and time, made Parcelable so it can travel inside a Cab or on its own.
 * The Parcel constructor reads the four fields in the same order writeToParcel writes them.
 */
package com.calnovex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

public class CabLocation implements Parcelable {
    public long cabId;          // Id of the cab whose location is identified
    public LatLng location;     // Coordinates of the location
    public String address;      // Address of the location
    public Calendar timeStamp;  // Timestamp of the location

    public CabLocation(long cabId, LatLng location, String address, Calendar timeStamp) {
        this.cabId = cabId;
        this.location = location;
        this.address = address;
        this.timeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
    return 0;
}


    /**
     * Both createFromParcel overloads ignore the loader and delegate to the private constructor.
     */
    public static final Creator<CabLocation> CREATOR = new ClassLoaderCreator<CabLocation>() {

        @Override
        public CabLocation createFromParcel(Parcel source, ClassLoader loader) {
            return new CabLocation(source);
        }

        @Override
        public CabLocation createFromParcel(Parcel source) {

            return new CabLocation(source);
        }

        @Override
        public CabLocation[] newArray(int size) {
            return new CabLocation[size];
        }
    };

    /**
     * The reads match the writes in writeToParcel: cabId, then location, address and timeStamp.
     */
    private CabLocation(Parcel in) {
        this.cabId = in.readLong();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.address = (String) in.readValue(String.class.getClassLoader());
        // writeValue stores a Calendar as a Serializable, and readValue restores it, so a null
        // timeStamp round-trips as null.
        this.timeStamp = (Calendar)in.readValue(Calendar.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cabId);
        // The incoming flags are passed through to LatLng's own writeToParcel.
        dest.writeParcelable(this.location, flags);
        dest.writeValue(this.address);
        dest.writeValue(this.timeStamp);
    }
}
