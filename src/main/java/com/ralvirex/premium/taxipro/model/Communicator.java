/*
 * Posts requests to the server and delivers the replies on the main thread. makeRequest builds the
 * URL, the JSON body and an empty response on the caller's thread and records that response as
 * pending. It then runs the HTTP exchange on a new thread and parses the reply there. The callback
 * is posted to the main looper and runs only if the response is still pending, which is how
 * cancelRequest drops replies. A failed exchange of any kind reaches the callback as null.
 */
package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Sends each request on its own thread as a JSON POST to the server URL plus the request's method,
 * and hands the parsed reply, or null when the server cannot be reached or does not answer 200, to
 * the callback on the main thread.
 */
public class Communicator {

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * makeRequest.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	/**
	 * Replies still to be delivered. cancelRequest removes them, so they are dropped.
	 */
	private final Set<BaseResponse> pending = Collections.synchronizedSet(new HashSet<BaseResponse>());

	public void makeRequest(final BaseRequest request, final Action<BaseResponse> callback) {
		final String url = ModelLibrary.getConfig().SERVER_URL + request.getRequestMethod();
		final String json = request.toJSON();
		// This object is both the parse target and the pending-set entry; cancelRequest matches it
		// by its runtime class.
		final BaseResponse response = request.createResponse();
		pending.add(response);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String reply = post(url, json);
				if (reply != null)
					response.fromJSON(reply);
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						// remove returns false once cancelRequest has taken the entry out, so a
						// cancelled reply never reaches its callback.
						if (pending.remove(response))
							callback.run(reply != null ? response : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Pending requests whose reply is of the named response class deliver nothing.
	 */
	public void cancelRequest(String responseClassName) {
		// Iterating a synchronized set is not locked by the wrapper itself, so the loop holds the
		// set's own lock against concurrent add and remove.
		synchronized (pending) {
			Iterator<BaseResponse> iterator = pending.iterator();
			while (iterator.hasNext())
				if (iterator.next().getClass().getName().equals(responseClassName))
					iterator.remove();
		}
	}

	private static String post(String url, String json) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// The body is encoded as UTF-8 below, matching this header.
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
				// Any status other than 200 gives null without reading the error body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read = in.read(buffer); read != -1; read = in.read(buffer))
					body.write(buffer, 0, read);
				in.close();
				return body.toString("UTF-8");
			} finally {
				// Runs after both the returns and an exception, so the connection is always
				// released.
				connection.disconnect();
			}
		} catch (IOException e) {
			// IOException also covers a malformed URL, so a bad SERVER_URL gives null replies
			// rather than a crash.
			return null;
		}
	}
}
