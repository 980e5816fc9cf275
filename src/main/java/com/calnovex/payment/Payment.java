/*
 * Abstract base that holds a charge's option, amount, description and currency as public fields.
 */
package com.calnovex.payment;

public abstract class Payment {
    public PaymentOption option;
    public double amount;
    public String description;
    public String currency;
}
