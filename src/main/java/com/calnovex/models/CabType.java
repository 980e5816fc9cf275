/*
 * A plain holder for a cab's name, type, number and fare_distance and fare_time rates, all
 * defaulting to empty strings or zero.
 */
package com.calnovex.models;

public class CabType {
    public String name="",type="",number="";
    public float fare_distance=0,fare_time=0;
}
