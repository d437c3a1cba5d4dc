/*
 * Exercises the main map screen: the address under the camera centre, the ETA digit images and
 * taxi markers, coverage circles, the update prompt, centre-on-me and a two-finger zoom. Each test
 * moves the map with moveMap and then idles until the UI shows the server's reply, since lookups
 * finish later. image() turns an ImageView's drawable back into its resource entry name, so digits
 * and the centre cross are compared by name. twoFingers and touch build raw multi-pointer
 * MotionEvents and send them to the map layout.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

/** Address under the map centre, taxis nearby, coverage circles, centre on me. */
public class MapCentreTest extends TaxiProTestBase {

	@Test
	public void movingTheMapLooksUpTheAddressUnderItsCentre() {
		launch();
		moveMap(51.509, -0.123);
		// The second line and the Edit button are checked only after the first line shows the new
		// address.
		idleUntil(() -> text(R.id.txtAddressLine1).equals("50 Strand"));
		assertEquals("London WC2N 5HR", text(R.id.txtAddressLine2));
		assertTrue(app.findViewById(R.id.btnEdit).isEnabled());
		assertEquals("cross_pickup", image(app.findViewById(R.id.imgMapCenter)));

		// This point gives the invalid-address text, which disables Edit and switches the centre
		// cross to its disabled image.
		moveMap(51.5073, -0.1657);
		idleUntil(() -> text(R.id.txtAddressLine1).equals(app.getString(R.string.error_invalid_address)));
		assertFalse(app.findViewById(R.id.btnEdit).isEnabled());
		assertEquals("cross_pickup_disabled", image(app.findViewById(R.id.imgMapCenter)));

		// With the address service off, a toast reports it and the line keeps the invalid-address
		// text instead of showing 50 Strand.
		server.setAddressServiceAvailable(false);
		moveMap(51.509, -0.123);
		idleUntil(() -> app.getString(R.string.google_location_service_unavailable).equals(latestToast()));
		assertEquals(app.getString(R.string.error_invalid_address), text(R.id.txtAddressLine1));
	}

	@Test
	public void noReplyForTheAddressShowsTheInvalidAddressText() {
		launch();
		// With no reply at all, the footer falls back to the same invalid-address text.
		serverReachable(false);
		moveMap(51.509, -0.123);
		idleUntil(() -> text(R.id.txtAddressLine1).equals(app.getString(R.string.error_invalid_address)));
	}

	@Test
	public void taxisNearTheCentreShowWithTheSmallestEta() {
		launch();
		moveMap(51.5057, -0.1375);
		// The two digit images show the smallest ETA, and the map holds five markers here; far
		// away both digits show the unknown image and no markers remain.
		idleUntil(() -> digits().equals(Arrays.asList("digit_00", "digit_01")));
		assertEquals(5, map.getMarkers().size());

		moveMap(51.75, -0.34);
		idleUntil(() -> digits().equals(Arrays.asList("digit_unknown", "digit_unknown")));
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void anUpdateMessageWithAUrlPromptsOnce() {
		server.setMinimumAppVersion("2.0");
		launch();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		moveMap(51.509, -0.123);
		idleUntil(() -> text(R.id.txtAddressLine1).equals("50 Strand"));
		// Idling a second after the map moves checks that no second prompt is raised: exactly one
		// dialog has ever been shown.
		idleFor(1000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Accepting opens the URL from the update message and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(50);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("https://example.com/app", intent.getDataString());
		assertTrue(app.isFinishing());
	}

	@Test
	public void coverageCirclesArriveOnceAndShowOnlyZoomedOut() {
		launch();
		assertEquals(0, map.getCircles().size());
		// No circles exist at launch; they arrive after some idling, and the second 10-second wait
		// at the end shows they are not added again.
		idleFor(10000);
		idleUntil(() -> map.getCircles().size() == 2);
		assertEquals(Arrays.asList(false, false), visibility());
		// The circles show at zoom 9.1 and hide at 9.2, so the switch lies between those levels.
		zoom(9.1f);
		assertEquals(Arrays.asList(true, true), visibility());
		zoom(9.2f);
		assertEquals(Arrays.asList(false, false), visibility());
		idleFor(10000);
		assertEquals(2, map.getCircles().size());
	}

	@Test
	public void centreOnMeMovesTheMapToTheDeviceOrAsksForLocationServices() {
		launch();
		moveMap(51.509, -0.123);
		idleUntil(() -> text(R.id.txtAddressLine1).equals("50 Strand"));
		// The device location is set only after the map rests at 50 Strand, so 40 Pall Mall can
		// only come from centre-on-me.
		setDeviceLocation(51.5069, -0.133);
		app.findViewById(R.id.btnCenterOnMe).performClick();
		idleUntil(() -> text(R.id.txtAddressLine1).equals("40 Pall Mall"));
		LatLng centre = map.getCameraPosition().target;
		// Comparing as text checks the camera target equals the device location exactly.
		assertEquals("51.5069,-0.133", centre.latitude + "," + centre.longitude);

		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network providers off, the button raises a prompt instead of moving,
		// and its positive button opens the location source settings.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		app.findViewById(R.id.btnCenterOnMe).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.warning_no_gps, app.getString(R.string.app_name)),
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(50);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aTwoFingerTapZoomsOutAlsoAfterAPinch() {
		launch();
		// The first gesture is a pinch, fingers 200 px apart moving to 400, that sets some zoom;
		// the second keeps them 200 px apart, a two-finger tap, which must lower the zoom by
		// exactly one.
		twoFingers(500);
		float zoom = map.getCameraPosition().zoom;
		twoFingers(300);
		assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.01);
	}

	/** Fingers down at heights 100 and 300 on the map, the second moved to the height given, both lifted. */
	private void twoFingers(float to) {
		touch(MotionEvent.ACTION_DOWN, 100);
		// Pointer index 1 is packed into the high bits with ACTION_POINTER_INDEX_SHIFT, so the
		// event says the second finger went down or up.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 100, to);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, to);
		touch(MotionEvent.ACTION_UP, 100);
	}

	private void touch(int action, float... ys) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ys.length];
		for (int i = 0; i < ys.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 200;
			at[i].y = ys[i];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, every finger sits at x 200 at its given height,
		// and pointer ids run from 0.
		app.findViewById(R.id.mapLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, action, ys.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void zoom(float level) {
		// Keeps the current target and changes only the zoom.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, level));
	}

	private List<Boolean> visibility() {
		return map.getCircles().stream().map(Circle::isVisible).collect(Collectors.toList());
	}

	private List<String> digits() {
		View bar = app.getSupportActionBar().getCustomView();
		return Arrays.asList(image(bar.findViewById(R.id.imgMinutes01)), image(bar.findViewById(R.id.imgMinutes02)));
	}

	private String image(View view) {
		// Reads the resource id the drawable was created from, so this works only for images set
		// from a resource.
		return app.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
	}
}
