/*
 * Holds a user's profile fields, bound through @Key to JSON keys for the Google HTTP client; the
 * key here is "username" where Token uses "userName".
 */
package com.calnovex.models;

import com.google.api.client.util.Key;

public class User {

    @Key("id")
    public long id;

    @Key("username")
    public String username;

    @Key("email")
    public String email;

    @Key("firstName")
    public String firstName;

    @Key("lastName")
    public String lastName;

    @Key("displayName")
    public String displayName;

    @Key("mobileNumber")
    public String mobileNumber;

    @Key("points")
	public long points;

    @Key("tip")
	public float tip;

	/**
	 * Leaves id, points and tip at 0 and every string null.
	 */
	protected User() {
	}

    public User(String username) {
        this.username = username;
    }

    /**
     * Points and tip are not set here, so they keep their default 0.
     */
    protected User(long id, String username, String email, String firstName, String lastName,
            String displayName, String mobileNumber) {
		this.id = id;
        this.username = username;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.mobileNumber = mobileNumber;
    }
}
