package com.ralvirex.premium;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import bookingserver.BookingServer;

/**
 * The start command: the booking server stand-in and TaxiPro on a device in central London, as its users start it.
 * Run with: mvn -B test -Dtest=StartTaxiPro -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartTaxiPro {

	@Test
	public void start() throws Exception {
		BookingServer server = BookingServer.start(8765);
		try {
			ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE));
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(51.5074);
			here.setLongitude(-0.1278);
			here.setTime(System.currentTimeMillis());
			location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

			TaxiPro app = Robolectric.buildActivity(TaxiPro.class).setup().get();
			TextView line1 = (TextView) app.findViewById(R.id.txtAddressLine1);
			String looking = app.getString(R.string.looking_for_address);
			idle(() -> line1.getText().length() > 0 && !line1.getText().toString().equals(looking), 10000);
			idle(() -> false, 1000); // a little longer, for the taxis' reply

			System.out.println("Action bar: " + describe(app.getSupportActionBar().getCustomView()));
			System.out.println("Footer: " + line1.getText() + " / "
					+ ((TextView) app.findViewById(R.id.txtAddressLine2)).getText());
			Menu menu = new PopupMenu(app, line1).getMenu();
			app.onCreateNavigationMenu(menu);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < menu.size(); i++)
				items.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
			System.out.println("Drawer: " + items);

			View screen = app.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/taxipro-main.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: target/taxipro-main.png");
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper, letting the network threads answer, until done or about millis have passed. */
	private static void idle(BooleanSupplier done, int millis) throws InterruptedException {
		for (int waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The texts of a view's text views and the names of its images (the ETA digits). */
	private static String describe(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			return "[" + (id > 0 ? view.getResources().getResourceEntryName(id) : "image") + "] ";
		}
		String text = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += describe(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
