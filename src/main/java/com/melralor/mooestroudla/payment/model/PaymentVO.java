/*
 * Holds one payment URL, exposed both as a public field and through accessors.
 */
package com.melralor.mooestroudla.payment.model;

public class  PaymentVO {
	public String paymentUrl;

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}
}
