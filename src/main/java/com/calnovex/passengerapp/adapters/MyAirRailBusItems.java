package com.calnovex.passengerapp.adapters;

public class MyAirRailBusItems {
    private String addr = "";
    private String lat = "";
    private String lng = "";

    //getter and setter methods for address
    public void setAddr(String taDD) {
        addr =taDD;
    }

    public String getAddr() {
        return addr;
    }

    //getter and setter methods for latitude
    public void setlat(String ltt) {
        lat =ltt;
    }

    public String getlat() {
        return lat;
    }

    //getter and setter methods for longitude
    public void setlng(String lon) {
        lng =lon;
    }

    public String getlng() {
        return lng;
    }
}
