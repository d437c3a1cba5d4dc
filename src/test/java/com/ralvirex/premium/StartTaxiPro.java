package com.ralvirex.premium;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The start command: the booking server stand-in and TaxiPro on a device in central London, as its users start it.
 * Run with: mvn -B test -Dtest=StartTaxiPro -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTaxiPro extends TaxiProTestBase {

	@Test
	public void start() throws Exception {
		launch();
		idleFor(1000); // a little longer, for the taxis' reply

		System.out.println("Action bar: " + describe(app.getSupportActionBar().getCustomView()));
		System.out.println("Footer: " + text(R.id.txtAddressLine1) + " / " + text(R.id.txtAddressLine2));
		System.out.println("Drawer: " + String.join(", ", drawerItems()));

		View screen = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/taxipro-main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/taxipro-main.png");
	}

	/** The texts of a view's text views and the names of its images (the ETA digits). */
	private static String describe(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Only a positive resource id is looked up by its entry name; any other id prints as
			// [image].
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			return "[" + (id > 0 ? view.getResources().getResourceEntryName(id) : "image") + "] ";
		}
		// Any other view gives an empty string, unless it is a group: then its children's
		// descriptions are joined depth first, in child order.
		String text = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += describe(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
