/*
 * Holds one nearby cab with its driver, vehicle and location fields and makes it Parcelable so it
 * can travel between Android components. The public constructor fills the fields from parsed JSON.
 * writeToParcel and the private Parcel constructor must write and read the same ten values in the
 * same order.
 */
package com.calnovex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnovex.models.CabLocation;
import com.google.api.client.util.Key;

/**
 * A cab found around the user, with its driver and vehicle details.
 */
public class CabAroundMeAPI implements Parcelable {

	@Key("id")
	public long id;

	/**
	 * Display name of the driver
	 */
	@Key("driverName")
	public String driverName;

	/**
	 * Id of the driver of this cab
	 */
	@Key("driverId")
	public long driverId;

	@Key("licence")
	public String licence;

	@Key("badge")
	public String badge;

	@Key("image")
	public String image;

	@Key("veh_no")
	public String veh_no;

	@Key("veh_desp")
	public String veh_desp;

	/**
	 * Description of a cab.
	 */
	@Key("description")
	public String description;

	/**
	 * {@link CabLocation} of this cab
	 */
	@Key("location")
	public CabLocation location;
	
	@Key("imageURL")
	public String imageURL;

	public CabAroundMeAPI(long id, long driverId,String licence,String badge,String image,String veh_no,String veh_desp, String driverName, String description, CabLocation location) {
		super();
		this.id = id;
		this.driverName = driverName;
		this.driverId = driverId;
		this.licence = licence;
		this.badge = badge;
		this.image = image;
		this.veh_no = veh_no;
		this.veh_desp = veh_desp;
		this.description = description;
		this.location = location;
		this.imageURL = imageURL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in writeToParcel's order, the two longs first and then eight values; changing either
	 * method alone would shift every later field.
	 */
	private CabAroundMeAPI(Parcel in) {
		this.id = in.readLong();
		this.driverId = in.readLong();
		this.driverName = (String) in.readValue(String.class.getClassLoader());
		this.description = (String) in.readValue(String.class.getClassLoader());
		this.location = (CabLocation) in.readValue(CabLocation.class.getClassLoader());
		this.licence = (String) in.readValue(CabLocation.class.getClassLoader());
		this.badge = (String) in.readValue(CabLocation.class.getClassLoader());
		this.image = (String) in.readValue(CabLocation.class.getClassLoader());
		this.veh_no = (String) in.readValue(CabLocation.class.getClassLoader());
		this.veh_desp = (String) in.readValue(CabLocation.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each value with its type, so null strings and a null location come back
		// as null.
		dest.writeLong(id);
		dest.writeLong(driverId);
		dest.writeValue(driverName);
		dest.writeValue(description);
		dest.writeValue(location);
		dest.writeValue(licence);
		dest.writeValue(badge);
		dest.writeValue(image);
		dest.writeValue(veh_no);
		dest.writeValue(veh_desp);
	}

	/**
	 * Both createFromParcel overloads build the object the same way and ignore the supplied class
	 * loader.
	 */
	public static final Creator<CabAroundMeAPI> CREATOR = new ClassLoaderCreator<CabAroundMeAPI>() {
		@Override
		public CabAroundMeAPI createFromParcel(Parcel source, ClassLoader loader) {
			return new CabAroundMeAPI(source);
		}
		@Override
		public CabAroundMeAPI createFromParcel(Parcel source) {
			return new CabAroundMeAPI(source);
		}

		@Override
		public CabAroundMeAPI[] newArray(int size) {
			return new CabAroundMeAPI[size];
		}
	};

}
