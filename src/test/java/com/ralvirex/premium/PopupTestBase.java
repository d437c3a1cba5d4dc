/*
 * Helpers for the footer panel, the fragment in R.id.popupContent, and for the booking dialog
 * tagged "dialog". tap and tapRow idle 600 ms after each click so the next lookup sees the panel
 * or dialog that results. openStations chains them to reach the stations list.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** Drives the footer panel's screens: refine address, quick pick and its lists. */
public abstract class PopupTestBase extends TaxiProTestBase {

	protected Fragment panel() {
		return app.getSupportFragmentManager().findFragmentById(R.id.popupContent);
	}

	protected View panelView(int id) {
		return panel().getView().findViewById(id);
	}

	protected ListView panelList() {
		return (ListView) panelView(R.id.lstPickList);
	}

	protected void tap(View view) {
		// performClick also works on hidden views, so the assert keeps tests to buttons a user
		// could see.
		assertTrue(view.isShown());
		view.performClick();
		idleFor(600);
	}

	protected void quickPick() {
		tap(app.findViewById(R.id.btnFavourite));
	}

	protected String rowText(int position) {
		ListView list = panelList();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.title))
				.getText().toString();
	}

	/** Taps the first row of the panel's list whose title starts with the text. */
	protected void tapRow(String text) {
		// The list is looked up afresh on each pass; if no title matches, the AssertionError names
		// the text.
		for (int i = 0; i < panelList().getCount(); i++)
			if (rowText(i).startsWith(text)) {
				tapRow(panelList(), i);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	protected void tapRow(ListView list, int position) {
		// Passes the adapter's own item id, as a real click would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		idleFor(600);
	}

	protected String bookingText(int id) {
		return ((TextView) dialogView("dialog", id)).getText().toString();
	}

	/** Takes 1 Whitehall as the pickup, then opens the stations near it from the drop-off quick pick. */
	protected void openStations() {
		launch();
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		tap(dialogView("dialog", R.id.llDropoffAddress));
		tapRow(app.getString(R.string.points_of_interest));
		tapRow("Travel");
		tapRow("Stations");
		// The stations list is loaded once it holds three rows.
		idleUntil(() -> panelList().getCount() == 3);
	}
}
