/*
 * Carries a token string with a user id, names, a payable-account flag and createdOn and expiry
 * values, each public field bound through @Key to the JSON key of that name for the Google HTTP
 * client.
 */
package com.calnovex.models;

import com.google.api.client.util.Key;

public class Token {

    @Key("id")
    public Long id;

    @Key("userName")
    public String userName;

    @Key("firstName")
    public String firstName;

    @Key("lastName")
    public String lastName;

    @Key("token")
    public String token;

    @Key("hasPayableAccount")
    public Boolean hasPayableAccount;

    @Key("createdOn")
    public Long createdOn;

    @Key("expiry")
    public Long expiry;

    public Token() {
    }

    /**
     * The token is stored only when otp_status equals "1", ignoring case; otherwise it stays null,
     * and a null otp_status throws NullPointerException.
     */
    public Token(Long id, String userName, String firstName, String lastName,
                 String token, Boolean hasPayableAccount, Long createdOn,
                 Long expiry, String otp_status) {
        this.id = id;
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        if (otp_status.equalsIgnoreCase("1"))
            this.token = token;
        this.hasPayableAccount = hasPayableAccount;
        this.createdOn = createdOn;
        this.expiry = expiry;
    }

}
