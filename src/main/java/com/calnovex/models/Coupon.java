package com.calnovex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Coupon implements Parcelable{
    public Long id;             // Unique identifier of the coupon
    public String code;         // Code of the coupon, needed to redeem it
    public String name;         // Name of the coupon
    public Double amount;       // Amount discounted by the coupon
    public Boolean isPercentage;    // If it's a percentage discount
    public Boolean isMultiuse;      // If coupon can be used multiple times or not
    public Calendar activationDate; // Date of activation of the coupon
    public Calendar expDate;        // Expire date of the coupon

    public Coupon(){ }

    public Coupon(Long id, String code, String name, Double amount, Boolean isPercentage, Boolean isMultiuse, Calendar activationDate, Calendar expDate) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.isPercentage = isPercentage;
        this.isMultiuse = isMultiuse;
        this.activationDate = activationDate;
        this.expDate = expDate;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {

        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }

    };

    private Coupon(Parcel in) {
        this.id = in.readLong();
        this.code = in.readString();
        this.name = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.isPercentage = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isMultiuse = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.activationDate = (Calendar) in.readSerializable();
        this.expDate = (Calendar) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(code);
        out.writeString(name);
        out.writeValue(amount);
        out.writeValue(isPercentage);
        out.writeValue(isMultiuse);
        out.writeSerializable(activationDate);
        out.writeSerializable(expDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
