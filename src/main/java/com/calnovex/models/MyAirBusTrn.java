/*
 * Holds three fixed sets of Delhi places (airports, bus stops and railway stations), each as three
 * parallel string arrays of addresses, latitudes and longitudes, and turns one set into a list of
 * MyAirRailBusItems. Entry i of an address array belongs with entry i of the matching latitude and
 * longitude arrays, so the three arrays of a set must keep the same length and order. Callers pass
 * the three arrays of one set to GetSearchResults and get one item per place, in array order.
 */
package com.calnovex.models;

import com.calnovex.passengerapp.adapters.MyAirRailBusItems;

import java.util.ArrayList;

public class MyAirBusTrn {
	public static String[] placesAddressAirport = new String[] {
			"Terminal 3, IGI Airport, Indira Gandhi International Airport, New Delhi, Delhi",
			"Terminal 1, IGI Airport, Indira Gandhi International Airport, New Delhi, Delhi",
			"Safdarjung Airport Safdarjung Airport Area, Satya Sadan, New Delhi, Delhi" };

	/**
	 * Coordinates are kept as decimal-degree strings and handed to the items unparsed.
	 */
	public static String[] placesLatAirport = new String[] { "28.555011",
			"28.562737", "28.583334" };

	public static String[] placesLngAirport = new String[] { "77.084337",
			"77.119726", "77.205833" };

	public static String[] placesAddressBus = new String[] {
			"ISBT Anand Vihar, Isbt Anand Vihar, Anand Vihar, New Delhi, Delhi",
			"ISBT Kashmere Gate, Yudhister Setu, Kashmiri Gate, New Delhi, Delhi",
			"Sarai Kale Khan Bus Stop, Sarai Kale Khan, New Delhi, Delhi",
			"Dhaula Kuan Bus Stop, Dhaula Kuan I, Delhi Cantonment, New Delhi, Delhi", };

	public static String[] placesLatBus = new String[] { "28.6460407",
			"28.668662", "28.5911225", "28.5930631" };

	public static String[] placesLngBus = new String[] { "77.3144127",
			"77.230091", "77.2577544", "77.1628249" };

	public static String[] placesAddressTrain = new String[] {
			"Anand Vihar Railway Station, Anand Vihar, New Delhi, Delhi",
			"Hazrat Nizamuddin Railway Station, New Delhi, Delhi",
			"New Delhi Railway Station, Paharganj Road, Ratan Lal Market, New Delhi, Delhi",
			"Old Delhi Railway Station, Mori Gate, New Delhi, Delhi",
			"Delhi cantt railway stn, Kirby Place, New Delhi, Delhi",
			"Sarai Rohilla Railway Station, Railway Officers Colony, New Delhi, Delhi" };

	public static String[] placesLatTrain = new String[] { "28.6480951",
			"28.5883976", "28.6433279", "28.660308", "28.6107154", "28.666045" };

	public static String[] placesLngTrain = new String[] { "77.315619",
			"77.2541666", "77.2182828", "77.226848", "77.1147745", "77.185059" };

	/**
	 * Only the address array's length is checked. Indexes 0 to 2 are always read, index 3 is read
	 * when there are more than three entries, and indexes 4 and 5 are read together when there are
	 * more than four. A set therefore needs 3, 4 or at least 6 places, and anything past index 5
	 * is dropped. Traced: airports give 3 items, bus stops 4 and trains 6.
	 */
	public static ArrayList<MyAirRailBusItems> GetSearchResults(
			String[] placesAddress, String[] placesLat, String[] placesLng) {
		ArrayList<MyAirRailBusItems> results = new ArrayList<MyAirRailBusItems>();

		MyAirRailBusItems sr = new MyAirRailBusItems();

		sr.setAddr(placesAddress[0]);
		sr.setlat(placesLat[0]);
		sr.setlng(placesLng[0]);
		results.add(sr);

		MyAirRailBusItems sr1 = new MyAirRailBusItems();
		sr1.setAddr(placesAddress[1]);
		sr1.setlat(placesLat[1]);
		sr1.setlng(placesLng[1]);
		results.add(sr1);

		MyAirRailBusItems sr2 = new MyAirRailBusItems();
		sr2.setAddr(placesAddress[2]);
		sr2.setlat(placesLat[2]);
		sr2.setlng(placesLng[2]);
		results.add(sr2);

		if (placesAddress.length > 3) {
			MyAirRailBusItems sr3 = new MyAirRailBusItems();
			sr3.setAddr(placesAddress[3]);
			sr3.setlat(placesLat[3]);
			sr3.setlng(placesLng[3]);
			results.add(sr3);
		}
		if (placesAddress.length > 4) {
			MyAirRailBusItems sr3 = new MyAirRailBusItems();
			sr3.setAddr(placesAddress[4]);
			sr3.setlat(placesLat[4]);
			sr3.setlng(placesLng[4]);
			results.add(sr3);

			MyAirRailBusItems sr4 = new MyAirRailBusItems();
			sr4.setAddr(placesAddress[5]);
			sr4.setlat(placesLat[5]);
			sr4.setlng(placesLng[5]);
			results.add(sr4);
		}

		return results;
	}
}
