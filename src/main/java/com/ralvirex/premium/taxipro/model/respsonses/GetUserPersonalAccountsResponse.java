package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

/**
 * Fills one Account for each element of the Content array, matching the field names mostly without
 * regard to case. getAccounts returns the list the base class collects.
 */
public class GetUserPersonalAccountsResponse extends BaseListResponse<Account> {

	@Override
	protected Account getNewItem() {
		return new Account();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();
		String arrayName = jsonParseEvent.getArrayName();

		// The checks are separate if statements rather than an else chain, so each event is tested
		// against every name. Only AccountId is matched case-sensitively.
		if(arrayName.equals("Content")){
			if (name.equalsIgnoreCase("BookingAccountId"))
				current.setBookingAccountId(Integer.parseInt(val));
			if(name.equals("AccountId"))
				current.setAccountId(val);
			if (name.equalsIgnoreCase("Name"))
				current.setAccountName(val);
			if (name.equalsIgnoreCase("CabExchangeIdentifier"))
				current.setCabExchangeIdentifier(val);
			if(name.equalsIgnoreCase("ReferenceId"))
				current.setReferenceId(val);
			if(name.equalsIgnoreCase("ispurseaccount")){
				// Boolean.parseBoolean gives true only for "true" in any case; any other value,
				// null included, gives false.
				current.setPurseAccount(Boolean.parseBoolean(val));
			}			
		}
	}

	public List<Account> getAccounts() {
		return list;
	}

}
