package com.calnovex.payment;

/**
 * Method of payment.
 */
public abstract class PaymentOption {
}
