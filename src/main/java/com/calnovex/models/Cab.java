/*
 * A cab record that is both filled from JSON, through the @Key names, and passed between
 * components as a Parcelable. Parceling writes the two ids as longs and the rest with writeValue,
 * so the strings and the location may be null.
 */
package com.calnovex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

public class Cab implements Parcelable {

    @Key("id")
    public long id; // Unique Id of Cab

    @Key("driverId")
    public long driverId; // Unique long containing driver Id

    @Key("driverName")
    public String driverName; // Driver name

    @Key("description")
    public String description; // Cab description

    @Key("location")
    public CabLocation location; // Cab location

    @Key("imageURL")
    public String imageURL; //URL of cab picture

    public Cab(long id, long driverId, String driverName, String description, CabLocation location) {
        this.id = id;
        this.driverId = driverId;
        this.driverName = driverName;
        this.description = description;
        this.location = location;
        this.imageURL = imageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Both createFromParcel overloads ignore the loader and delegate to the private constructor.
     */
    public static final Creator<Cab> CREATOR = new ClassLoaderCreator<Cab>() {

        @Override
        public Cab createFromParcel(Parcel source, ClassLoader loader) {
            return new Cab(source);
        }

        @Override
        public Cab createFromParcel(Parcel source) {

            return new Cab(source);
        }

        @Override
        public Cab[] newArray(int size) {
            return new Cab[size];
        }
    };

    /**
     * The reads follow the same order as writeToParcel: id, driverId, driverName, description,
     * location, imageURL.
     */
    private Cab(Parcel in) {
        this.id = in.readLong();
        this.driverId = in.readLong();
        this.driverName = (String) in.readValue(String.class.getClassLoader());
        this.description = (String) in.readValue(String.class.getClassLoader());
        // Because writeValue stores a Parcelable with its class name, the value is rebuilt through
        // CabLocation's CREATOR using the loader given here.
        this.location = (CabLocation) in.readValue(CabLocation.class.getClassLoader());
        this.imageURL = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be matched in the private constructor.
        dest.writeLong(this.id);
        dest.writeLong(this.driverId);
        dest.writeValue(this.driverName);
        dest.writeValue(this.description);
        dest.writeValue(this.location);
        dest.writeValue(this.imageURL);
    }
}
