/*
 * Checks the business accounts dialog: the accounts it lists, adding an account through the "ADD
 * ACCOUNT" dialog, and deleting one after a swipe. openAccounts signs in and returns the dialog's
 * list. rows reads the rows that are laid out as a string joined by semicolons. save fills in the
 * add form, submits it and can wait for a toast. The delete test then asks the test server
 * directly whether the removal was kept.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.AccountsFragment;
import com.ralvirex.premium.taxipro.model.ModelLibrary;

/** Business accounts listed, added after validation, and swiped away. */
public class AccountsTest extends TaxiProTestBase {

	private ListView openAccounts() {
		launch();
		login();
		tapDrawer(R.id.mnuAccounts);
		idleUntil(() -> dialog("dialog") instanceof AccountsFragment);
		return (ListView) dialogView("dialog", R.id.lstAccounts);
	}

	private String rows(ListView list) {
		StringBuilder names = new StringBuilder();
		// Counts only children that are laid out, so the string matches what is on screen. Each
		// row is cast to a TextView.
		for (int i = 0; i < list.getChildCount(); i++)
			names.append(((TextView) list.getChildAt(i)).getText()).append(';');
		return names.toString();
	}

	private void save(String identifier, String password, String toast) {
		type("ADD ACCOUNT", R.id.txtAccountId, identifier);
		type("ADD ACCOUNT", R.id.txtPassword, password);
		dialogView("ADD ACCOUNT", R.id.btnSave).performClick();
		// A null toast means success is expected. The caller then waits for the add dialog to
		// close and for the list to gain the new row.
		if (toast != null)
			idleUntil(() -> toast.equals(latestToast()));
	}

	@Test
	public void addsAnAccountOnceTheServerValidatesIt() {
		ListView list = openAccounts();
		assertEquals("Globex Consulting;", rows(list));
		dialogView("dialog", R.id.btnAddAccount).performClick();
		idleFor(200);
		save("ACME01", "", app.getString(R.string.all_fields_are_mandatory));
		save("ACME01", "wrong", "The account identifier or password is wrong.");
		save("ACME01", "acme2024", null);
		idleUntil(() -> dialog("ADD ACCOUNT") == null && rows(list).equals("Globex Consulting;Acme Trading Ltd;"));
	}

	@Test
	public void swipedAccountIsDeletedOnConfirm() throws Exception {
		ListView list = openAccounts();
		float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A synthetic swipe at the vertical centre of the first row, with events 100 ms apart. It
		// goes down at x 10, moves to 60 and then to 80% of the width, and lifts at 90%. The swipe
		// reveals the row's delete button.
		float[] xs = { 10, 60, list.getWidth() * 0.8f, list.getWidth() * 0.9f };
		for (int i = 0; i < xs.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], y, 0));
		idleFor(200);
		list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		idleUntil(() -> list.getCount() == 0 && dialogView("dialog", R.id.lblNoAccounts).getVisibility() == View.VISIBLE);
		// Queries the server with the app's own session token, which shows that the deletion
		// reached the server and not only the list.
		JSONObject saved = post("GetNonPurseBookingAccounts",
				new JSONObject().put("sessionToken", ModelLibrary.getSession().LOGIN.getSessionToken()));
		assertEquals(0, saved.getJSONArray("Content").length());
	}
}
