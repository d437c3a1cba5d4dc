/*
 * Walks the booking dialog from pickup to confirmation for each kind of payment, against the test
 * server. start and pickup open a BookingFragment for the address under the map centre. tapRow and
 * findAddress choose addresses from the pick list in the footer. pay taps a payment button and
 * waits for Book now to become enabled, which happens once an offer has arrived. Card bookings go
 * through an "Auth" password dialog. For a card that triggers 3-D Secure, verifyCard posts the
 * answer to the term URL and hands the URL that comes back to the web view client. assertBooked
 * checks the confirmation, the cleared map pins and the latest bookings in the session. Some tests
 * change Config or the profile before the pickup to force a particular branch.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvirex.premium.fragment.BookingFragment;
import com.ralvirex.premium.fragment.LoginFragment;
import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;

/** Book a taxi (cash, card, account, no offer, signed out) and 3-D Secure. */
public class BookTaxiTest extends TaxiProTestBase {

	/** Starts TaxiPro, signed in as the given user (none: signed out). */
	private void start(String email) {
		launch();
		if (email != null)
			login(email);
	}

	/** Takes the address under the map centre, 1 Whitehall, as the pickup: the booking dialog opens. */
	private void pickup() {
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		// The 300 ms idle lets the address lookup finish and the booking dialog open.
		idleFor(300);
	}

	private View view(int id) {
		return dialogView("dialog", id);
	}

	private String label(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void tap(String tag, int id) {
		dialogView(tag, id).performClick();
		idleFor(300);
	}

	private void pay(int id) {
		tap("dialog", id);
		// Book now becomes enabled only once the server has offered a price for the chosen
		// payment.
		idleUntil(() -> view(R.id.btnBookNow).isEnabled());
	}

	/** Taps the footer list row holding the address with the text, or the row with the id. */
	private void tapRow(String text, long id) {
		ListView list = (ListView) app.findViewById(R.id.lstPickList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Address rows match when their text contains the given text, and other rows such as
			// quick-pick actions match by item id. A null text therefore never matches an address.
			// Callers that match by text pass id 0.
			if (item instanceof Address ? text != null && ((Address) item).getAddressText().contains(text) : list.getAdapter().getItemId(i) == id) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				idleFor(300);
				return;
			}
		}
		// Failing at once stops the test at the step whose row is missing.
		throw new AssertionError("no row " + text);
	}

	/** In the open quick pick: Find address, search the text and take the first match. */
	private void findAddress(String text) {
		tapRow(null, R.id.qpFindAddress);
		TextView search = (TextView) app.findViewById(R.id.txtSearch);
		shadowOf(app).setCurrentFocus(search); // the user taps the field
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search is started by IME_ACTION_SEARCH and its results arrive asynchronously. The
		// wait lasts until the pick list holds at least one match.
		idleUntil(() -> ((ListView) app.findViewById(R.id.lstPickList)).getCount() > 0);
		tapRow(text, 0);
	}

	private void bookAndAuthorise(String password) {
		tap("dialog", R.id.btnBookNow);
		// Book now opens the password dialog tagged "Auth", and the password is then typed into
		// it.
		type("Auth", R.id.txtPassword, password);
		tap("Auth", R.id.btnOK);
	}

	private int pins() {
		// Counts only the markers at either of two latitudes. The count is 2 while an offer is
		// shown and 0 once the booking is made.
		return (int) map.getMarkers().stream().filter(m -> m.getPosition().latitude == 51.5064 || m.getPosition().latitude == 51.5069).count();
	}

	/** The booking was made: the confirmation shows the price, the pins are cleared and the stand-in lists it. */
	private void assertBooked(String price) {
		idleUntil(() -> !(dialog("dialog") instanceof BookingFragment));
		assertEquals(price, label(R.id.txtPrice));
		assertEquals(0, pins());
		// The bookings list is refreshed asynchronously, so the test waits until the session holds
		// exactly one booking.
		idleUntil(() -> ModelLibrary.getSession().LATEST_BOOKINGS != null && ModelLibrary.getSession().LATEST_BOOKINGS.size() == 1);
		assertTrue(ModelLibrary.getSession().LATEST_BOOKINGS.get(0).getPickup().getAddressText().startsWith("1 Whitehall"));
	}

	/** The card issuer's page: posts the user's answer for the pending payment and follows it back in the app's web view. */
	private void verifyCard(String answer) throws Exception {
		String termUrl = dialog("dialog").getArguments().getString("CVV_URL");
		// MD is the URL-encoded POST_REQUEST argument and PaRes is the answer, which the tests
		// pass as "Y" or "N". The URL the server returns is then given to the web view.
		String back = post(termUrl, "MD=" + URLEncoder.encode(dialog("dialog").getArguments().getString("POST_REQUEST"), "UTF-8") + "&PaRes=" + answer);
		WebView web = (WebView) view(R.id.webView);
		// Calling the client's shouldOverrideUrlLoading directly has the same effect as the web
		// view navigating to the returned URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
		idleFor(300);
	}

	/** Signs in to the stand-in as another client of the user would; returns the session token. */
	private String otherSession() throws Exception {
		// Logs in with an MD5-hashed password and opens a separate session, so setup can add data
		// that the app loads when it signs in.
		String reply = post("Login", "{\"sessionToken\":\"\",\"username\":\"" + EMAIL + "\",\"password\":\"" + Extensions.getMD5String(PASSWORD) + "\"}");
		return new JSONObject(reply).getJSONArray("Content").getJSONObject(0).getString("SessionToken");
	}

	@Test
	public void cashWithTimeRequirementsAndNote() throws Exception {
		start(EMAIL);
		pickup();
		assertTrue(label(R.id.txtPickupAddress).contains("1 Whitehall"));
		assertEquals(app.getString(R.string.as_directed), label(R.id.txtDropOffAddress));
		tap("dialog", R.id.llDropoffAddress);
		idleFor(300);
		tapRow("40 Pall Mall", 0);
		assertTrue(label(R.id.txtDropOffAddress).contains("40 Pall Mall"));

		// The selections are index 2 for the date, 10 for the hour and 30 for the minutes. The
		// expected label, two days ahead at 10:30, shows that the date list starts today and that
		// the hour and minute lists are indexed by their value.
		tap("dialog", R.id.llPickupTime);
		((ListView) dialogView("datepicker", R.id.listDates)).setSelection(2);
		((ListView) dialogView("datepicker", R.id.listHours)).setSelection(10);
		((ListView) dialogView("datepicker", R.id.listMinutes)).setSelection(30);
		idleFor(100);
		tap("datepicker", R.id.btnOK);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DATE, 2);
		assertEquals(new SimpleDateFormat("dd MMM").format(later.getTime()) + " at 10:30", label(R.id.txtPickupTime));
		tap("dialog", R.id.llPickupTime);
		// ASAP replaces a time that was already chosen.
		tap("datepicker", R.id.btnASAP);
		assertEquals(app.getString(R.string.asap), label(R.id.txtPickupTime));

		tap("dialog", R.id.lblPassengerOptions);
		tap("requirements", R.id.btnPassengers2);
		tap("requirements", R.id.btnVehicleType2);
		tap("requirements", R.id.btnWheelchairYes);
		tap("requirements", R.id.btnDone);
		// The second button in each row of the requirements dialog gives 2 passengers, an Estate
		// vehicle and a wheelchair.
		assertEquals("2 Estate Yes", label(R.id.lblNoPaxValue) + " " + label(R.id.lblVehicleType) + " " + label(R.id.lblWheelchair));
		tap("dialog", R.id.lblDriverNote);
		type("adddrivernote", R.id.txtDriverNote, "Ring twice");
		tap("adddrivernote", R.id.btnSave);
		assertEquals("Ring twice", ((BookingFragment) dialog("dialog")).getBooking().getNote());

		pay(R.id.btnPayCash);
		assertEquals("GBP 5.36 (fixed)", label(R.id.txtPrice) + " " + label(R.id.txtPriceType));
		assertEquals(2, pins());
		tap("dialog", R.id.btnBookNow);
		assertBooked("GBP 5.36 (fixed)");
	}

	@Test
	public void cardAsksForADestinationAndThePassword() throws Exception {
		start(EMAIL);
		pickup();
		tap("dialog", R.id.btnPayCredit);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing card with no destination brings up a prompt. Confirming it opens the drop-off
		// pick list.
		assertEquals(app.getString(R.string.destination_required), shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(600);
		tapRow("40 Pall Mall", 0);

		pay(R.id.btnPayCredit);
		// The hold placed on the card is larger than the final fixed price of 4.05.
		assertEquals("A hold of GBP 4.86 will be placed on your card. Tap for details.", label(R.id.lblPreAuthPrice));
		// After a wrong password, Book now is hidden and the payment options come back, so a
		// payment has to be chosen again before retrying.
		bookAndAuthorise("wrong");
		assertEquals(app.getString(R.string.error_wrong_password), latestToast());
		assertEquals(View.GONE, view(R.id.btnBookNow).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.llPaymentOptions).getVisibility());

		pay(R.id.btnPayCredit);
		bookAndAuthorise(PASSWORD);
		assertBooked("GBP 4.05 (fixed)");
	}

	@Test
	public void cardAddedFromTheBookingPassesThreeDSecure() throws Exception {
		// Registers a new user directly on the server. That user has no card, so choosing card
		// opens the add-card form, whose arguments carry SOURCE 2.
		post("ValidatePhoneNumber", "{\"sessionToken\":\"\",\"phoneNumber\":\"07700900456\",\"validationCode\":\"1234\"}");
		post("Register", "{\"sessionToken\":\"\",\"phoneNumber\":\"07700900456\",\"validationCode\":\"1234\",\"firstName\":\"Sam\","
				+ "\"lastName\":\"Lee\",\"email\":\"sam@example.com\",\"password\":\"" + Extensions.getMD5String(PASSWORD) + "\"}");
		start("sam@example.com");
		pickup();
		tap("dialog", R.id.llDropoffAddress);
		idleFor(300);
		findAddress("40 Pall Mall");
		tap("dialog", R.id.btnPayCredit);
		idleFor(500);
		assertEquals(2, dialog("dialog").getArguments().getInt("SOURCE"));
		type("dialog", R.id.txtCardNumber, "4000000000063000");
		for (int id : new int[] {R.id.txtFirstName, R.id.txtLastName, R.id.txtAddress1, R.id.txtCity, R.id.txtCountry})
			type("dialog", id, "Sam");
		type("dialog", R.id.txtExpiryMonth, "12");
		type("dialog", R.id.txtExpiryYear, "2030");
		type("dialog", R.id.txtCvc, "321");
		tap("dialog", R.id.btnSave);
		// Saving the card returns to the booking dialog, where card payment is chosen again.
		idleUntil(() -> dialog("dialog") instanceof BookingFragment);

		pay(R.id.btnPayCredit);
		bookAndAuthorise(PASSWORD);
		idleUntil(() -> view(R.id.webView) != null);
		verifyCard("Y");
		assertBooked("GBP 4.05 (fixed)");
	}

	@Test
	public void failedThreeDSecureReturnsToTheBooking() throws Exception {
		// The card is added through a separate session before the app starts, so it is already
		// present when the user signs in.
		post("AddCreditCard", "{\"sessionToken\":\"" + otherSession() + "\",\"creditCardNumber\":\"4000000000063000\","
				+ "\"expiryMonth\":12,\"expiryYear\":2030,\"cvv2\":\"321\"}");
		start(EMAIL);
		pickup();
		tap("dialog", R.id.llDropoffAddress);
		idleFor(300);
		tapRow("40 Pall Mall", 0);
		pay(R.id.btnPayCredit);
		bookAndAuthorise(PASSWORD);
		idleUntil(() -> view(R.id.webView) != null);
		verifyCard("N");
		// A "N" answer gives the could-not-authorise toast and leaves the booking dialog open.
		assertEquals(app.getString(R.string.could_not_authorise_payment), latestToast());
		assertTrue(dialog("dialog") instanceof BookingFragment);
	}

	@Test
	public void oneAccountIsUsedDirectly() throws Exception {
		start(EMAIL);
		pickup();
		// With a single account, the account button shows that account's name and pays by it
		// without asking for a choice.
		assertEquals("Globex Consulting", label(R.id.btnPayAccount));
		pay(R.id.btnPayAccount);
		tap("dialog", R.id.btnBookNow);
		assertBooked(app.getString(R.string.pay_at_end_of_journey));
	}

	@Test
	public void withoutCashOrCardTheConfirmButtonPaysByTheAccount() throws Exception {
		// Disabling cash here and card payment on the profile below leaves the confirm button to
		// pay by invoiced account.
		ModelLibrary.getConfig().CASH_PAYMENT_ENABLED = false;
		start(EMAIL);
		ModelLibrary.getSession().PROFILE.setCanPayCreditCard(false);
		pickup();
		pay(R.id.btnConfirm);
		assertEquals(Booking.PaymentType.InvoicedAccount, ((BookingFragment) dialog("dialog")).getBooking().getPayment());
	}

	@Test
	public void passengersTheFirstVehicleCannotSeatTakeTheNextOne() {
		// Makes the first vehicle type seat 2, so choosing three passengers moves the booking to
		// the next type.
		ModelLibrary.getConfig().VEHICLE_TYPES.set(0, new Config.VehicleType("Saloon", "Saloon", 2));
		start(null);
		pickup();
		tap("dialog", R.id.lblPassengerOptions);
		tap("requirements", R.id.btnPassengers3);
		tap("requirements", R.id.btnDone);
		assertEquals("Estate", ((BookingFragment) dialog("dialog")).getBooking().getVehicleType());
	}

	@Test
	public void severalAccountsAreChosenInTheSpinner() throws Exception {
		// Adding a second account makes the spinner necessary. Book now stays hidden until an
		// account is selected.
		post("SaveNonPurseBookingAccount", "{\"sessionToken\":\"" + otherSession()
				+ "\",\"cabExchangeIdentifier\":\"ACME01\",\"password\":\"acme2024\",\"accountName\":\"Acme\",\"purseAccount\":false}");
		start(EMAIL);
		pickup();
		tap("dialog", R.id.btnPayAccount);
		assertEquals(View.GONE, view(R.id.btnBookNow).getVisibility());
		((Spinner) view(R.id.ddlAccounts)).setSelection(0);
		idleUntil(() -> view(R.id.btnBookNow).isEnabled());
	}

	@Test
	public void pickupOutsideEveryCoverageGetsNoOffer() throws Exception {
		start(EMAIL);
		// The favourite button opens the quick pick. The searched address is taken as the pickup,
		// and no offer covers it.
		app.findViewById(R.id.btnFavourite).performClick();
		idleFor(300);
		findAddress("Heathrow");
		tap("dialog", R.id.btnPayCash);
		idleUntil(() -> app.getString(R.string.no_offers).equals(latestToast()));
		assertEquals(View.GONE, view(R.id.btnBookNow).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.llPaymentOptions).getVisibility());
	}

	@Test
	public void signedOutContinueAsksToLogIn() throws Exception {
		start(null);
		pickup();
		// Confirming while signed out shows a warning and opens the login dialog in place of the
		// booking.
		tap("dialog", R.id.btnConfirm);
		assertEquals(app.getString(R.string.warning_booking_login), latestToast());
		assertTrue(dialog("dialog") instanceof LoginFragment);
	}
}
