/*
 * Reads a DefaultCreditCard reply into at most one CreditCard, which getCreditCard returns.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * The user's default card, as a one-record Content array, or an empty one when there is none.
 */
public class DefaultCreditCardResponse extends BaseListResponse<CreditCard> {

	@Override
	protected CreditCard getNewItem() {
		return new CreditCard();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		if ("Content".equals(jsonParseEvent.getArrayName())) {
			// MaskedNumber is stored as the card number. Valid is true only for the text "true" in
			// any letter case, as Boolean.parseBoolean decides, and any other value gives false.
			if (name.equals("Id"))
				current.setId(Integer.parseInt(val));
			else if (name.equals("Valid"))
				current.setValid(Boolean.parseBoolean(val));
			else if (name.equals("MaskedNumber"))
				current.setCardNumber(val);
		}
	}

	public CreditCard getCreditCard() {
		return getFirst();
	}
}
