/*
 * Abstract contract for a gateway: link card details into a payment option, list a user's options,
 * and charge a payment into a receipt.
 */
package com.calnovex.payment;

/**
 * A payment gateway.
 */
public abstract class PaymentGateway {
    public abstract PaymentReceipt charge(Payment payment);
    public abstract PaymentOption link(String cardNumber, int expMonth, int expYear, int cvc);
    public abstract PaymentOption[] getPaymentOptions(long userId);
}
