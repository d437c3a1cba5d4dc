/*
 * Drives the About part of the navigation drawer and the call button in booking details, and
 * checks the intent that each tap starts. The started helper unwraps chooser intents, so each
 * About item compares as "action scheme:part". The callFromDetails helper goes through My
 * bookings, the first row's view button, the more panel and the call button. The call test first
 * books a ride on the test server under its own session, so the app finds one booking to open once
 * it is signed in. Advancing that booking on the server changes which number the call button
 * dials.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvirex.premium.fragment.MyBookingsFragment;
import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;

/** The about menu's intents and the call button of booking details. */
public class AboutAndCallTest extends TaxiProTestBase {

	/**
	 * Returns the action, a space and the scheme-specific part. When the started intent is a
	 * chooser, the wrapped intent from EXTRA_INTENT is compared instead, so the email item reports
	 * its inner ACTION_SENDTO.
	 */
	private String started(int itemId) {
		tapDrawer(itemId);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return intent.getAction() + " " + intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart();
	}

	@Test
	public void aboutItemsOpenTheirIntentsAndBackReturns() {
		launch();
		tapDrawer(R.id.mnuAbout);
		assertEquals(Arrays.asList("Website", "Email us", "Twitter", "Facebook", "Phone"), drawerItems());
		assertEquals(Intent.ACTION_VIEW + " https://www.example.com/", started(R.id.mnuWebsite));
		assertEquals(Intent.ACTION_SENDTO + " mailto:bookings@example.com", started(R.id.mnuEmail));
		assertEquals(Intent.ACTION_VIEW + " https://twitter.example.com/taxis", started(R.id.mnuTwitter));
		assertEquals(Intent.ACTION_VIEW + " https://facebook.example.com/taxis", started(R.id.mnuFacebook));
		assertEquals(Intent.ACTION_CALL + " tel:+44 20 7946 0000", started(R.id.mnuPhone));
		// The back item is shown only while the About items are open. Tapping it and idling brings
		// back the top-level items, which here are the signed-out pair.
		assertEquals(View.VISIBLE, app.findViewById(R.id.mnuBack).getVisibility());
		app.findViewById(R.id.mnuBack).performClick();
		idleFor(200);
		assertEquals(View.GONE, app.findViewById(R.id.mnuBack).getVisibility());
		assertEquals(Arrays.asList("Log in", "About"), drawerItems());
		Config config = ModelLibrary.getConfig();
		// These values are blanked after the menu was first built, and About is then reopened. The
		// shorter list shows that the items are rebuilt from Config on each open and that an item
		// whose value is empty is left out.
		config.TWITTER = config.FACEBOOK = config.PHONE = "";
		tapDrawer(R.id.mnuAbout);
		assertEquals(Arrays.asList("Website", "Email us"), drawerItems());
	}

	private View viewButton() {
		// Returns null until the list has laid out a first row, so callFromDetails can use it as
		// its wait condition.
		View row = ((ListView) dialogView("dialog", R.id.lstBookings)).getChildAt(0);
		return row == null ? null : row.findViewById(R.id.btnView);
	}

	private String callFromDetails() {
		tapDrawer(R.id.mnuMyBookings);
		// The wait needs both the right dialog and a laid-out row, because the bookings list fills
		// asynchronously.
		idleUntil(() -> dialog("dialog") instanceof MyBookingsFragment && viewButton() != null);
		viewButton().performClick();
		app.findViewById(R.id.btnMore).performClick();
		idleFor(1000);
		app.findViewById(R.id.btnCall).performClick();
		return shadowOf(app).getNextStartedActivity().getData().toString();
	}

	@Test
	public void callButtonCallsTheDriverElseTheVendor() throws Exception {
		String token = post("Login", new JSONObject().put("sessionToken", "").put("username", EMAIL)
				.put("password", Extensions.getMD5String(PASSWORD))).getJSONArray("Content").getJSONObject(0).getString("SessionToken");
		JSONObject offer = post("SearchBestOffer", new JSONObject().put("sessionToken", token).put("numberOfPax", 1)
				.put("pickUpAddress", "50 Strand, London WC2N 5HR").put("pickUpAddressText", "50 Strand, London WC2N 5HR")
				.put("pickUpHouseOrBusiness", "50").put("pickUpStreetName", "Strand").put("pickUpLatitude", 51.509)
				.put("pickUpLongitude", -0.123).put("pickUpDate", "2030-01-01T10:00:00Z").put("wheelChair", "NO")
				.put("vehicleType", "Saloon").put("paymentType", "Cash").put("destinationAddress", "40 Pall Mall, London SW1Y 5AU")
				.put("destinationLatitude", 51.5069).put("destinationLongitude", -0.133));
		post("ConfirmOffer", new JSONObject().put("sessionToken", token).put("cv2", "").put("preAuthPrice", "")
				.put("offerId", offer.getJSONArray("Content").getJSONObject(0).getInt("OfferId")));
		launch();
		login();
		// Before the server advances the booking, one number is dialled. After one advance, the
		// next visit to the details dials another.
		assertEquals("tel:02079460000", callFromDetails());
		server.advanceBooking(post("BookingList", new JSONObject().put("sessionToken", token).put("page", 1).put("pageSize", 1))
				.getJSONArray("Content").getJSONObject(0).getInt("BookingId"));
		assertEquals("tel:07700900203", callFromDetails());
	}
}
