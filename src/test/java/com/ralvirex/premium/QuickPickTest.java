/*
 * Covers each row of the quick-pick panel: find address, recents and favourites with
 * swipe-to-delete, points of interest, previous bookings, current location and nearby places. Each
 * test opens the panel, taps rows by title through tapRow, and checks the listed titles via rows()
 * or the address placed in the booking dialog.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.DAL;

/** Each quick-pick row, reached by the row ids QuickPickFragment reports. */
public class QuickPickTest extends PopupTestBase {

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < panelList().getCount(); i++)
			rows.add(rowText(i));
		return rows;
	}

	/** Swipes the row sideways across the whole list, as a user dismisses it. */
	private void swipe(ListView list, int position) {
		// getChildAt counts only visible children, so the position is offset by the first visible
		// one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down 10 px from the left, moves to 100 and lifts 10 px from the right
		// edge over 200 ms, at the row's vertical middle.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
		idleFor(300);
	}

	@Test
	public void findAddressListsMatchesNearestTheMapCentreFirst() {
		launch();
		quickPick();
		tapRow(app.getString(R.string.find_address));
		TextView search = (TextView) panelView(R.id.txtSearch);
		shadowOf(app).setCurrentFocus(search); // the user taps the field
		search.setText("strand");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Seven matches come back, and the first three are checked in order.
		idleUntil(() -> panelList().getCount() == 7);
		assertEquals(Arrays.asList("1 Strand", "Charing Cross Station", "Strand Bookshop"), rows().subList(0, 3));
		tapRow(panelList(), 0);
		assertEquals("1 Strand\nLondon WC2N 5HR", bookingText(R.id.txtPickupAddress));
	}

	@Test
	public void recentsAndFavouritesListAndASwipedFavouriteIsDeletedOnTheServer() {
		launch();
		login();
		quickPick();
		// The panel itself starts with the same three addresses as the full recents list.
		assertEquals(Arrays.asList("20 Whitehall", "40 Pall Mall", "100 Strand"), rows().subList(0, 3));
		tapRow(app.getString(R.string.recents_favourites));
		assertEquals(Arrays.asList("20 Whitehall", "40 Pall Mall", "100 Strand", "90 Charing Cross Road"), rows());
		// Swiping row 2 shows its Delete button; once the server removes 100 Strand the list drops
		// to three.
		swipe(panelList(), 2);
		tap(panelList().getChildAt(2).findViewById(R.id.btnDelete));
		idleUntil(() -> panelList().getCount() == 3);
		assertEquals(Arrays.asList("20 Whitehall", "40 Pall Mall", "90 Charing Cross Road"), rows());
	}

	@Test
	public void pointsOfInterestListTheNearestOfTheChosenType() {
		openStations();
		assertEquals(Arrays.asList("Charing Cross Station", "Waterloo Station", "Euston Station"), rows());
		// DAL maps the server name POI_STATION to the Stations title tapped in openStations.
		assertEquals("Stations", DAL.getPOITitleByServerName("POI_STATION"));
		tapRow(panelList(), 0);
		assertTrue(bookingText(R.id.txtDropOffAddress).startsWith("Charing Cross Station"));
	}

	@Test
	public void choosingAPreviousBookingBooksItAgain() {
		launch();
		login();
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		tap(dialogView("dialog", R.id.llDropoffAddress));
		tapRow("40 Pall Mall");
		// Books 1 Whitehall to 40 Pall Mall paying cash, then moves the map, so the pickup chosen
		// later can only come from the previous booking.
		tap(dialogView("dialog", R.id.btnPayCash));
		idleUntil(() -> dialogView("dialog", R.id.btnBookNow).isEnabled());
		tap(dialogView("dialog", R.id.btnBookNow));
		idleUntil(() -> dialogView("dialog", R.id.btnOK) != null);
		tap(dialogView("dialog", R.id.btnOK));

		moveMap(51.509, -0.123);
		idleUntil(() -> text(R.id.txtAddressLine1).equals("50 Strand"));
		quickPick();
		tapRow(app.getString(R.string.previous_bookings));
		tapRow(panelList(), 0);
		assertEquals("1 Whitehall\nLondon SW1A 2DY", bookingText(R.id.txtPickupAddress));
		assertEquals("40 Pall Mall\nLondon SW1Y 5AU", bookingText(R.id.txtDropOffAddress));
	}

	@Test
	public void currentLocationAndNearbyPlaces() {
		launch();
		// Current location moves the map to the device location set here, so the footer shows 50
		// Strand.
		setDeviceLocation(51.509, -0.123);
		quickPick();
		tapRow(app.getString(R.string.current_location));
		idleUntil(() -> text(R.id.txtAddressLine1).equals("50 Strand"));
		tap(app.findViewById(R.id.btnCollapse));

		quickPick();
		tapRow(app.getString(R.string.nearby_places));
		// Nearby places loads nine rows, and the first becomes the pickup.
		idleUntil(() -> panelList().getCount() == 9);
		assertEquals("Embankment Court Hotel", rowText(0));
		tapRow(panelList(), 0);
		assertTrue(bookingText(R.id.txtPickupAddress).startsWith("Embankment Court Hotel"));
	}
}
