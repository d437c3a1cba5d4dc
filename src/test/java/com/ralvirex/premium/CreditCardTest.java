/*
 * Drives the card screen from the drawer: showsCardThenAdds waits for CreditCardFragment to show
 * the expected masked card, then opens AddCreditCardFragment. One test checks that cancelling
 * returns to the logged-in user's card ending 1111. The other registers a new user with no card,
 * enters a number the server refuses, then one it takes.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.ProgressDialog;

import com.ralvirex.premium.fragment.AddCreditCardFragment;
import com.ralvirex.premium.fragment.CreditCardFragment;
import com.ralvirex.premium.taxipro.model.Extensions;

/** The card screen, adding a card (refused, saved) and cancelling. */
public class CreditCardTest extends TaxiProTestBase {

	private void showsCardThenAdds(String card) {
		tapDrawer(R.id.mnuCreditCard);
		// Fragment type and label are polled together, as the fragment can show before its label
		// holds the card.
		idleUntil(() -> dialog("dialog") instanceof CreditCardFragment && dialogText("dialog", R.id.lblCreditCard).equals(card));
		dialogView("dialog", R.id.btnAddCard).performClick();
		idleUntil(() -> dialog("dialog") instanceof AddCreditCardFragment);
	}

	@Test
	public void showsTheDefaultCardAndCancelReturnsToIt() {
		launch();
		login();
		showsCardThenAdds("**** **** **** 1111");
		dialogView("dialog", R.id.btnCancel).performClick();
		idleUntil(() -> dialog("dialog") instanceof CreditCardFragment
				&& dialogText("dialog", R.id.lblCreditCard).equals("**** **** **** 1111"));
	}

	@Test
	public void addsACardWhenTheServerTakesIt() throws Exception {
		// The same JSON object is extended for Register, so it sends the phone and code too; the
		// password sent is the Extensions.getMD5String value, while login passes the plain text.
		JSONObject user = new JSONObject().put("sessionToken", "").put("phoneNumber", "07700900456").put("validationCode", "1234");
		post("ValidatePhoneNumber", user);
		post("Register", user.put("firstName", "Sam").put("lastName", "Lee").put("email", "sam@example.com")
				.put("password", Extensions.getMD5String("pw1234")));
		launch();
		// The drawer's Log out item appears once this login has finished.
		TaxiProApp.handleLogin("sam@example.com", "pw1234", false, null);
		idleUntil(() -> drawerItems().contains("Log out"));
		showsCardThenAdds(app.getString(R.string.no_credit_card));
		// fields and ids are parallel: fields[i] is typed into view ids[i].
		String[] fields = { "4000 0000 0006 3001", "Sam", "Lee", "10", "2031", "321", "1 Strand", "London", "GB" };
		int[] ids = { R.id.txtCardNumber, R.id.txtFirstName, R.id.txtLastName, R.id.txtExpiryMonth, R.id.txtExpiryYear, R.id.txtCvc,
				R.id.txtAddress1, R.id.txtCity, R.id.txtCountry };
		for (int i = 0; i < ids.length; i++)
			type("dialog", ids[i], fields[i]);
		dialogView("dialog", R.id.btnSave).performClick();
		// Waits until the latest alert is no longer the progress dialog, so the alert read next
		// holds the server's message.
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("The card number is not valid.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A refused card keeps the add form open, so only the number is retyped.
		assertTrue(dialog("dialog") instanceof AddCreditCardFragment);
		type("dialog", R.id.txtCardNumber, "4000 0000 0006 3000");
		dialogView("dialog", R.id.btnSave).performClick();
		idleUntil(() -> dialog("dialog") instanceof CreditCardFragment
				&& dialogText("dialog", R.id.lblCreditCard).equals("**** **** **** 3000"));
	}
}
