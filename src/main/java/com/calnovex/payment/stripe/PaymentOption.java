/*
 * Concrete payment option that adds public user id, option id and description fields.
 */
package com.calnovex.payment.stripe;

public class PaymentOption extends com.calnovex.payment.PaymentOption {
    public long userId;
    public long id;
    public String description;
}
