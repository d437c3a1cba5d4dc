/*
 * Request for the ConfirmOffer method, holding the offer id with the buyer's name, phone, card id,
 * cv2 and pre-auth price; ConfirmOfferResponse reads the reply exactly as a SearchBestOffer reply
 * is read.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;

/**
 * Books an offer. The card id is null unless the booking is paid by card.
 */
public class ConfirmOfferRequest extends BaseRequest {

	protected String cv2;
	protected int offerId;
	/**
	 * Boxed Integer rather than int so it can be null; it starts null, and setCreditCardId(null)
	 * clears it again.
	 */
	protected Integer creditCardId;
	protected String fullName;
	protected String phone;
	/**
	 * Held as text, the same String form in which SearchBestOfferResponse stores PreAuthPrice.
	 */
	protected String preAuthPrice;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new ConfirmOfferResponse();
	}

	@Override
	public String getRequestMethod() {
		return "ConfirmOffer";
	}

	public void setCv2(String value) {
		this.cv2 = value;
	}

	public void setOfferId(int value) {
		this.offerId = value;
	}

	public void setCreditCardId(Integer value) {
		this.creditCardId = value;
	}

	public void setFullName(String value) {
		this.fullName = value;
	}

	public void setPhone(String value) {
		this.phone = value;
	}

	public void setPreAuthPrice(String value) {
		this.preAuthPrice = value;
	}
}
