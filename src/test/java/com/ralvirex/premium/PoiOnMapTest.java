/*
 * Checks that a station marker's info window sets the drop-off or the pickup, depending on which
 * address field of the booking dialog was opened last.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import com.google.android.gms.maps.model.Marker;

/** A POI's info window on the map, in drop-off and pickup mode. */
public class PoiOnMapTest extends PopupTestBase {

	/**
	 * The confirm button's label names the mode, and is checked before it is tapped.
	 */
	private void tapInfoWindowAndConfirm(Marker marker, String button) {
		map.tapMarker(marker);
		map.tapInfoWindow(marker);
		idleFor(600);
		assertEquals(button, bookingText(R.id.btnConfirm));
		tap(dialogView("dialog", R.id.btnConfirm));
	}

	@Test
	public void confirmingAPoiSetsTheDestinationOrThePickup() {
		openStations();
		tap(panelView(R.id.btnShowOnMap));
		moveMap(51.5035, -0.1264);
		idleUntil(() -> text(R.id.txtAddressLine1).equals("40 Whitehall"));
		shadowOf(app).clickMenuItem(R.id.mnuDropoff);
		idleFor(600);
		assertTrue(bookingText(R.id.txtDropOffAddress).startsWith("40 Whitehall"));
		// The station marker is found by its exact latitude; get() fails the test if none matches.
		Marker station = map.getMarkers().stream().filter(m -> m.getPosition().latitude == 51.508).findFirst().get();

		tapInfoWindowAndConfirm(station, "Set as destination");
		assertTrue(bookingText(R.id.txtPickupAddress).startsWith("1 Whitehall"));
		assertTrue(bookingText(R.id.txtDropOffAddress).startsWith("Charing Cross Station"));

		// Opening the pickup field switches the same info window to pickup mode.
		tap(dialogView("dialog", R.id.llPickupAddress));
		tapInfoWindowAndConfirm(station, "Set as pickup");
		assertTrue(bookingText(R.id.txtPickupAddress).startsWith("Charing Cross Station"));
	}
}
