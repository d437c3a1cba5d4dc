package com.ralvirex.premium;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import android.widget.TextView;

/** J16-J18 helpers: another client of the stand-in, dialog texts. */
public abstract class AppUserTestBase extends TaxiProTestBase {

	/** A request from another device of the user, for data a job starts from. */
	protected JSONObject post(String method, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	protected String dialogText(String tag, int id) {
		return ((TextView) dialogView(tag, id)).getText().toString();
	}

	protected void type(String tag, int id, String value) {
		((TextView) dialogView(tag, id)).setText(value);
	}
}
