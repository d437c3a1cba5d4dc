/*
 * Mutable holder of a card's id, validity flag and masked number as returned by the server.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * The user's default payment card. The number is masked by the server.
 */
public class CreditCard {
	/**
	 * 0 until set; Booking uses 0 to mean no card is attached.
	 */
	private int id;
	private boolean valid;
	private String cardNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
}
