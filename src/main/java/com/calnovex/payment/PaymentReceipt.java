/*
 * Abstract charge result with an id, a transaction id, the charged payment and a status string,
 * all filled in by the protected constructor that subclasses call.
 */
package com.calnovex.payment;

/**
 * Result of a payment gateway charge request.
 */

public abstract class PaymentReceipt {

    long id;
    String transactionId;
    Payment payment;
    String status;

    protected PaymentReceipt(long id, String transactionId, Payment payment, String status) {
        this.id = id;
        this.transactionId = transactionId;
        this.payment = payment;
        this.status = status;
    }
}
