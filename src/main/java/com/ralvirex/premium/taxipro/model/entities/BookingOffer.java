/*
 * Mutable priced offer returned for a booking: offer id, price, currency, pricing method,
 * pre-authorised price text and an optional 3-D Secure step. Text fields start empty rather than
 * null, and the 3-D Secure data stays null unless a check is needed.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A priced offer for a booking. Offer id 0 means no offer; a price of 0 or less is paid at the
 * end of the journey.
 */
public class BookingOffer {
	private int offerId;
	private float price;
	private String currency = "";
	private String pricingMethod = "";
	/**
	 * Kept as text, not as a number like price.
	 */
	private String preAuthPrice = "";
	private ThreeDSecureAuth sagePay3DAuth;

	public int getOfferId() {
		return offerId;
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPricingMethod() {
		return pricingMethod;
	}

	public void setPricingMethod(String pricingMethod) {
		this.pricingMethod = pricingMethod;
	}

	public String getPreAuthPrice() {
		return preAuthPrice;
	}

	public void setPreAuthPrice(String preAuthPrice) {
		this.preAuthPrice = preAuthPrice;
	}

	/**
	 * True when the card payment must first pass a 3-D Secure check.
	 */
	public boolean hasSagePay3DAuth() {
		// Derived from the field alone: any non-null ThreeDSecureAuth, even one with all fields
		// unset, counts as a pending check.
		return sagePay3DAuth != null;
	}

	public ThreeDSecureAuth getSagePay3DAuth() {
		return sagePay3DAuth;
	}

	public void setSagePay3DAuth(ThreeDSecureAuth sagePay3DAuth) {
		this.sagePay3DAuth = sagePay3DAuth;
	}
}
