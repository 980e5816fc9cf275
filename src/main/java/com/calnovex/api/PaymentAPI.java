/*
 * Holds a static method taking card number, expiry and CVC, and a listener reporting a Stripe
 * Token or an Exception.
 */
package com.calnovex.api;

import com.stripe.model.Token;

public class PaymentAPI {
	public static void generateStripeToken(String cardNumber, int expMonth, int expYear, int cvc, final OnStripeTokenListener listener) {
	}

	public interface OnStripeTokenListener {
		public void onSuccess(Token token);
		public void onError(Exception e);
	}
}
