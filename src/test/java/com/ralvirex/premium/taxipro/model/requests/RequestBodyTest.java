/*
 * Builds requests by hand and parses their toJSON output with org.json, checking the key names and
 * values. The booking helper fixes a UTC pickup time and a pickup address with only an id, a text
 * and a latitude; body wraps the booking in a search request.
 */
package com.ralvirex.premium.taxipro.model.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.Login;

/** The JSON bodies the server reads. */
@RunWith(RobolectricTestRunner.class)
public class RequestBodyTest {

	private static Booking booking(Address dropoff, String accountId) {
		Booking booking = new Booking();
		booking.setPickup(address("A1", "50 Strand, London WC2N 5HR", 51.509));
		booking.setDropoff(dropoff);
		booking.setAccountId(accountId);
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The time is set in UTC, so pickUpDate is expected as 2099-01-02T10:30:00Z whatever the
		// host's time zone.
		time.set(2099, Calendar.JANUARY, 2, 10, 30, 0);
		booking.setTimeStamp(time);
		return booking;
	}

	private static Address address(String id, String text, double latitude) {
		Address address = new Address();
		address.setAddressId(id);
		address.setAddressText(text);
		address.setLatitude(latitude);
		return address;
	}

	private static String body(Booking booking) {
		SearchBestOfferRequest request = new SearchBestOfferRequest();
		request.setBooking(booking);
		return request.toJSON();
	}

	@Test
	public void searchWithDropoffAndAccount() throws Exception {
		JSONObject body = new JSONObject(body(booking(address("A2", "40 Pall Mall, London SW1Y 5JG", 51.5069), "100")));
		assertEquals("", body.getString("sessionToken"));
		assertEquals("2099-01-02T10:30:00Z", body.getString("pickUpDate"));
		// The booking sets no vehicle, payment, wheelchair or passenger count, so these are the
		// values the request writes by default.
		assertEquals("Saloon Cash NO 1", body.getString("vehicleType") + " " + body.getString("paymentType") + " "
				+ body.getString("wheelChair") + " " + body.getInt("numberOfPax"));
		assertEquals("A2 40 Pall Mall, London SW1Y 5JG", body.getString("destinationAddressId") + " " + body.getString("destinationAddress"));
		assertEquals(51.5069, body.getDouble("destinationLatitude"), 0);
		assertEquals("100", body.getString("accountId"));
	}

	@Test
	public void searchWithoutDropoffOrAccountIsValidJSON() throws Exception {
		// With no drop-off and an empty account id, the destination text and latitude still
		// appear, as empty and 0, while the id keys are left out entirely.
		JSONObject body = new JSONObject(body(booking(null, "")));
		assertEquals("", body.getString("destinationAddress"));
		assertEquals(0, body.getDouble("destinationLatitude"), 0);
		assertFalse(body.has("destinationAddressId"));
		assertFalse(body.has("accountId"));
		assertEquals("A1", body.getString("pickUpAddressId"));
	}

	@Test
	public void protectedFieldsAndTheSessionTokenReachTheBody() throws Exception {
		Login login = new Login();
		login.setSessionToken("t1");
		ModelLibrary.getSession().LOGIN = login;
		// The account id, identifier and password must appear under the key names
		// bookingAccountId, cabExchangeIdentifier and password. Both bodies take the token t1 from
		// the session's login.
		DeleteBookingAccountRequest delete = new DeleteBookingAccountRequest();
		delete.setBookingAccountId(100);
		ValidateBookingAccountRequest validate = new ValidateBookingAccountRequest();
		validate.setIdentifier("ACME01");
		validate.setPassword("acme2024");
		JSONObject deleted = new JSONObject(delete.toJSON()), validated = new JSONObject(validate.toJSON());
		assertEquals("t1 100", deleted.getString("sessionToken") + " " + deleted.getInt("bookingAccountId"));
		assertEquals("t1 ACME01 acme2024", validated.getString("sessionToken") + " "
				+ validated.getString("cabExchangeIdentifier") + " " + validated.getString("password"));
	}
}
