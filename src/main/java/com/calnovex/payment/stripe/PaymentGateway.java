/*
 * Gateway subclass in the stripe package whose methods return fixed results and use neither their
 * arguments nor the constructor's apiKey and user.
 */
package com.calnovex.payment.stripe;

import com.calnovex.models.User;
import com.calnovex.payment.Payment;
import com.calnovex.payment.PaymentReceipt;

public class PaymentGateway extends com.calnovex.payment.PaymentGateway {

    public PaymentGateway(String apiKey, User user) {

    }

    @Override
    public com.calnovex.payment.PaymentOption link(String cardNumber, int expMonth, int expYear, int cvc) {
        return null;
    }

    @Override
    public com.calnovex.payment.PaymentOption[] getPaymentOptions(long userId) {
        // Zero-length array rather than null, so callers can iterate the result for any userId.
        return new com.calnovex.payment.PaymentOption[0];
    }

    @Override
    public PaymentReceipt charge(Payment paymemt) {
        return null;
    }
}
