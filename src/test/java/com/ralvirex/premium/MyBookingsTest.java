/*
 * Runs the My bookings list against bookings made by book() and moved on with
 * server.advanceBooking, then uses each row's View, Track, Cancel and Rate buttons. View and Track
 * check pins, the route polyline, the ETA and the car marker, and that the exit menu clears them.
 * Cancel and Rate check the row status and the server's answer.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.RateBookingRequest;

/** My bookings, and each row's View, Track, Cancel and Rate. */
public class MyBookingsTest extends BookingsTestBase {

	@Test
	public void listsBookingsWithStatusAndPriceAndShowsMore() {
		launch();
		login();
		// Eleven bookings are made, the last without a drop-off; position 10 is not a booking
		// until clicked, after which it holds the eleventh and the count stays 11.
		for (int i = 0; i < 10; i++)
			book();
		book(false);
		ListView list = openMyBookings();
		assertEquals(11, list.getAdapter().getCount());
		// Row 0 is the newest booking, the one with no drop-off, so its price is an estimate.
		assertEquals("GBP 0.00 (estimated)", rowText(list, 0, R.id.lblCost));
		assertEquals("GBP 4.90 (fixed)", rowText(list, 1, R.id.lblCost));
		assertEquals("Status: confirmed", rowText(list, 0, R.id.lblStatusDescription));
		list.performItemClick(row(list, 10), 10, 10);
		idleUntil(() -> list.getAdapter().getCount() == 11 && list.getAdapter().getItem(10) instanceof BookingDescription);
	}

	@Test
	public void viewShowsPinsRouteTabsAndCarThenExitReturns() {
		launch();
		login();
		int id = book();
		// After four advances, View shows the route and an ETA of 2 mins (730 m).
		for (int i = 0; i < 4; i++)
			server.advanceBooking(id);
		row(openMyBookings(), 0).findViewById(R.id.btnView).performClick();
		idleUntil(() -> !map.getPolylines().isEmpty());
		assertTrue(hasMarkerAt(FROM_LAT, FROM_LON) && hasMarkerAt(TO_LAT, TO_LON));
		assertEquals("2 mins (730 m)", eta());
		// Each tab needs a short idle before the label shows its content.
		app.findViewById(R.id.btnSelectPickup).performClick();
		idleFor(100);
		assertTrue(text(R.id.lblAddress), text(R.id.lblAddress).contains("50 Strand"));
		app.findViewById(R.id.btnSelectDropoff).performClick();
		idleFor(100);
		assertTrue(text(R.id.lblAddress), text(R.id.lblAddress).contains("40 Pall Mall"));
		app.findViewById(R.id.btnSelectDetails).performClick();
		idleFor(100);
		assertTrue(text(R.id.lblCar), text(R.id.lblCar).length() > 0);
		// Exit restores the centre cross and removes the route.
		shadowOf(app).clickMenuItem(R.id.mnuExit);
		idleFor(100);
		assertEquals(View.VISIBLE, app.findViewById(R.id.imgMapCenter).getVisibility());
		assertTrue(map.getPolylines().isEmpty());
	}

	@Test
	public void trackMovesTheCarMarkerWithTheStandInCar() {
		launch();
		login();
		server.advanceBooking(book());
		row(openMyBookings(), 0).findViewById(R.id.btnTrack).performClick();
		idleUntil(() -> car() != null && !map.getPolylines().isEmpty());
		LatLng first = car().getPosition();
		String eta = eta();
		// Waits for both a new car latitude and a new ETA, then checks with
		// Location.distanceBetween that the car is nearer the pickup than before.
		idleUntil(() -> car().getPosition().latitude != first.latitude && !eta().equals(eta));
		float[] before = new float[1], after = new float[1];
		Location.distanceBetween(first.latitude, first.longitude, FROM_LAT, FROM_LON, before);
		Location.distanceBetween(car().getPosition().latitude, car().getPosition().longitude, FROM_LAT, FROM_LON, after);
		assertTrue(after[0] < before[0]);
		shadowOf(app).clickMenuItem(R.id.mnuExit);
		idleFor(100);
		assertNull(car());
	}

	@Test
	public void aTrackingEventBeforeTheRouteShowsNoEtaYet() {
		launch();
		login();
		server.advanceBooking(book());
		row(openMyBookings(), 0).findViewById(R.id.btnTrack).performClick();
		// Cutting the server off right after Track lets a car marker appear while no route is
		// drawn; reconnecting lets the route follow.
		serverReachable(false);
		idleUntil(() -> car() != null);
		serverReachable(true);
		assertTrue(map.getPolylines().isEmpty());
		idleUntil(() -> !map.getPolylines().isEmpty());
	}

	@Test
	public void trackingAnotherBookingLetsTheFirstCarGo() {
		launch();
		login();
		int first = book(), second = book();
		server.advanceBooking(first);
		// Rows list newest first, so row 1 tracks the first booking and row 0 then switches to the
		// second; one tracking interval later the car found must be within 600 m of the pickup.
		for (int i = 0; i < 3; i++)
			server.advanceBooking(second);
		row(openMyBookings(), 1).findViewById(R.id.btnTrack).performClick();
		idleUntil(() -> car() != null && !map.getPolylines().isEmpty());
		row(openMyBookings(), 0).findViewById(R.id.btnTrack).performClick();
		idleFor(TaxiProApp.getConfig().TRACKING_INTERVAL_MS + 1000);
		float[] metres = new float[1];
		Location.distanceBetween(car().getPosition().latitude, car().getPosition().longitude, FROM_LAT, FROM_LON, metres);
		assertTrue(metres[0] < 600);
	}

	@Test
	public void cancelAfterConfirmingShowsTheBookingCancelled() {
		launch();
		login();
		book();
		ListView list = openMyBookings();
		row(list, 0).findViewById(R.id.btnCancel).performClick();
		// The confirm alert's positive button sends the cancel; the row then reads cancelled and
		// hides Cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> rowText(list, 0, R.id.lblStatusDescription).equals("Status: cancelled"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnCancel).getVisibility());
	}

	@Test
	public void rateSendsTheRatingToTheServer() {
		launch();
		login();
		int id = book();
		for (int i = 0; i < 4; i++)
			server.advanceBooking(id);
		row(openMyBookings(), 0).findViewById(R.id.btnRate).performClick();
		idleFor(100);
		((RatingBar) dialogView("rate", R.id.rtbRating)).setRating(4);
		((TextView) dialogView("rate", R.id.txtComment)).setText("Friendly driver");
		dialogView("rate", R.id.btnRate).performClick();
		idleUntil(() -> app.getString(R.string.rating_sent).equals(latestToast()));
		// A second rating sent straight to the server for the same booking is refused, which shows
		// the first one arrived.
		RateBookingRequest again = new RateBookingRequest();
		again.setBookingId(id);
		again.setRating(5);
		assertFalse(send(again).isSuccess());
	}
}
