/*
 * Creates bookings on the test server through the app's own communicator, and reads the My
 * bookings list, map markers and action bar that result. book() chains three requests: a
 * best-offer search, a confirm of that offer, then a one-item booking list whose first entry gives
 * the new id. It then waits until TaxiProApp can find that id. The confirm copies the session
 * profile's name and phone, so tests call login() before book().
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

/** Bookings made on the stand-in through the app's own requests, and the My bookings list. */
public abstract class BookingsTestBase extends TaxiProTestBase {

	/**
	 * Pickup and drop-off coordinates used by book(); car() picks out the tracked car by skipping
	 * markers on either point.
	 */
	protected static final double FROM_LAT = 51.509, FROM_LON = -0.123, TO_LAT = 51.5069, TO_LON = -0.133;

	/** Leaves tracking or booking details, which TaxiPro keeps in static fields across activities. */
	@After
	public void exitToTheDefaultState() {
		// app is null when a test never launched, so there is no menu to click.
		if (app != null)
			shadowOf(app).clickMenuItem(R.id.mnuExit);
	}

	/**
	 * The one-element array lets the callback lambda hand its reply back, and idleUntil runs the
	 * app until that reply arrives.
	 */
	protected BaseResponse send(BaseRequest request) {
		BaseResponse[] reply = new BaseResponse[1];
		TaxiProApp.getCommunicator().makeRequest(request, value -> reply[0] = value);
		idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	protected int book() {
		return book(true);
	}

	/** Books 50 Strand to 40 Pall Mall (or as directed) as the booking flow does, and returns the new booking's id. */
	protected int book(boolean dropoff) {
		Booking booking = new Booking();
		booking.setPickup(address("50 Strand, London WC2N 5HR", FROM_LAT, FROM_LON));
		if (dropoff)
			booking.setDropoff(address("40 Pall Mall, London SW1Y 5JG", TO_LAT, TO_LON));
		SearchBestOfferRequest search = new SearchBestOfferRequest();
		search.setBooking(booking);
		// The cast expects a SearchBestOfferResponse; the offer's id and price feed the confirm
		// below.
		BookingOffer offer = ((SearchBestOfferResponse) send(search)).getOffer();
		ConfirmOfferRequest confirm = new ConfirmOfferRequest();
		confirm.setOfferId(offer.getOfferId());
		confirm.setCv2("");
		confirm.setFullName(TaxiProApp.getSession().PROFILE.getFullName());
		confirm.setPhone(TaxiProApp.getSession().PROFILE.getPhone());
		confirm.setPreAuthPrice(String.valueOf(offer.getPrice()));
		assertTrue(send(confirm).isSuccess());
		// The latest bookings are fetched in the app here, so the wait at the end can see the new
		// id through findBooking.
		TaxiProApp.getLatestBookings();
		// A page size of 1 returns only the first booking, taken to be the one just confirmed, so
		// this relies on the server listing newest first.
		BookingListRequest list = new BookingListRequest();
		list.setPage(1);
		list.setPageSize(1);
		int id = ((BookingListResponse) send(list)).getBookings().get(0).getBookingId();
		// Waiting here lets callers open My bookings or track at once.
		idleUntil(() -> TaxiProApp.findBooking(id) != null);
		return id;
	}

	private static Address address(String text, double latitude, double longitude) {
		Address address = new Address();
		address.setAddressText(text);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	protected ListView openMyBookings() {
		tapDrawer(R.id.mnuMyBookings);
		// The adapter can hold a first item that is not a BookingDescription while loading, so
		// both the count and the item's type are polled.
		idleUntil(() -> dialog("dialog") != null);
		ListView list = (ListView) dialogView("dialog", R.id.lstBookings);
		idleUntil(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof BookingDescription);
		return list;
	}

	/**
	 * Passing no recycled view builds the row fresh from current adapter data.
	 */
	protected View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	protected boolean hasMarkerAt(double latitude, double longitude) {
		return map.getMarkers().stream().anyMatch(m -> at(m, latitude, longitude));
	}

	/** The tracked car: the marker on neither pin. */
	protected Marker car() {
		// Returns null when every marker sits on a pin, as after leaving tracking.
		return map.getMarkers().stream().filter(m -> !at(m, FROM_LAT, FROM_LON) && !at(m, TO_LAT, TO_LON)).findFirst().orElse(null);
	}

	/**
	 * Matches within 1e-6 degrees on both axes, about a tenth of a metre.
	 */
	private static boolean at(Marker m, double latitude, double longitude) {
		return Math.abs(m.getPosition().latitude - latitude) < 1e-6 && Math.abs(m.getPosition().longitude - longitude) < 1e-6;
	}

	protected String eta() {
		return ((TextView) app.getSupportActionBar().getCustomView().findViewById(R.id.lblArrivalTime)).getText().toString();
	}
}
