/*
 * Tests the refine panel, which edits the house number or business name of the footer address
 * before it becomes the pickup. A pickup with no number opens this panel instead of the booking
 * dialog until one is typed. A typed number replaces the old one in both the dialog text and the
 * booking's address text.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.BookingFragment;
import com.ralvirex.premium.fragment.RefineAddressFragment;
import com.ralvirex.premium.taxipro.model.entities.Address;

/** Refining the footer address. */
public class RefineAddressTest extends PopupTestBase {

	private String label(int id) {
		return ((TextView) panelView(id)).getText().toString();
	}

	@Test
	public void editShowsTheFooterAddressAndAStreetBusinessBecomesThePickup() {
		launch();
		tap(app.findViewById(R.id.btnEdit));
		// Number field and street label together give the footer address, 1 Whitehall at launch.
		assertEquals("1 Whitehall", label(R.id.txtHouseNoOrBusinessName) + " " + label(R.id.lblAddress1));
		ListView list = (ListView) panelView(R.id.lstBusinesses);
		idleUntil(() -> list.getCount() == 5);
		// The row is found by business name, not by position.
		for (int i = 0; i < 5; i++)
			if (((Address) list.getItemAtPosition(i)).getHouseNumberOrBusinessName().equals("Whitehall Pharmacy"))
				tapRow(list, i);
		assertEquals("Whitehall Pharmacy\nWhitehall, London SW1A 2DY", bookingText(R.id.txtPickupAddress));
	}

	@Test
	public void aPickupWithoutHouseNumberOpensTheRefinePanelUntilOneIsTyped() {
		launch();
		moveMap(51.5045, -0.134);
		idleUntil(() -> text(R.id.txtAddressLine1).equals("The Mall"));
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		// The refine panel opens instead of the dialog, and its business list is empty once the
		// progress bar hides.
		assertNull(dialog("dialog"));
		assertTrue(panel() instanceof RefineAddressFragment);
		idleUntil(() -> panelView(R.id.progress).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) panelView(R.id.lstBusinesses)).getCount());

		// Focus is requested as a user's tap would give it before the number is typed.
		panelView(R.id.txtHouseNoOrBusinessName).requestFocus();
		((TextView) panelView(R.id.txtHouseNoOrBusinessName)).setText("5");
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		assertEquals("5 The Mall\nLondon SW1A 2WH", bookingText(R.id.txtPickupAddress));

		// After cancelling, an address that already has a number makes the pickup menu open the
		// dialog directly.
		dialog("dialog").getDialog().cancel();
		idleFor(600);
		moveMap(51.5108, -0.1178);
		idleUntil(() -> text(R.id.txtAddressLine1).equals("150 Strand"));
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		assertEquals("150 Strand\nLondon WC2N 5HR", bookingText(R.id.txtPickupAddress));
	}

	@Test
	public void aClearedNumberIsAskedForAndATypedOneReplacesTheOldOne() {
		launch();
		tap(app.findViewById(R.id.btnEdit));
		TextView number = (TextView) panelView(R.id.txtHouseNoOrBusinessName);
		// Clearing the number makes the pickup menu open the refine panel instead of the dialog.
		number.setText("");
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		assertNull(dialog("dialog"));
		assertTrue(panel() instanceof RefineAddressFragment);

		number.setText("2");
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		assertEquals("2 Whitehall\nLondon SW1A 2DY", bookingText(R.id.txtPickupAddress));
		// The booking's address text has a comma where the dialog shows a line break.
		assertEquals("2 Whitehall, London SW1A 2DY", ((BookingFragment) dialog("dialog")).getBooking().getPickup().getAddressText());
	}

	@Test
	public void aNumberWithBracketsCanBeReplaced() {
		launch();
		tap(app.findViewById(R.id.btnEdit));
		((TextView) panelView(R.id.txtHouseNoOrBusinessName)).setText("1 (rear)");
		tap(app.findViewById(R.id.btnCollapse));
		tap(app.findViewById(R.id.btnEdit));
		((TextView) panelView(R.id.txtHouseNoOrBusinessName)).setText("42");
		shadowOf(app).clickMenuItem(R.id.mnuPickup);
		idleFor(600);
		assertEquals("42 Whitehall\nLondon SW1A 2DY", bookingText(R.id.txtPickupAddress));
	}
}
