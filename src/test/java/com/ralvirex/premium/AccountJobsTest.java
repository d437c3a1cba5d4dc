/*
 * Covers the account tasks reached from the drawer: signing in, resetting a password, registering
 * with a phone code, showing the profile, and logging out together with the push registration.
 * Most tests open a dialog fragment tagged "dialog" and drive it with type, click and
 * assertToastAfter. These helpers act on views inside that dialog and idle for a short time, so
 * toasts and fragment swaps have settled before an assertion. Results are checked in the UI, in
 * the autologin and push records that DAL stores, in the ModelLibrary session, and in the
 * registrations held by the test server. serverReachable toggles show how the dialogs behave when
 * no reply arrives.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.LoginFragment;
import com.ralvirex.premium.fragment.MyProfileFragment;
import com.ralvirex.premium.fragment.RegisterFragment;
import com.ralvirex.premium.fragment.RegisterInfoFragment;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.ModelLibrary;

/** Sign in and register, log out, my profile, push registration, from the drawer. */
public class AccountJobsTest extends TaxiProTestBase {

	@Test
	public void signInChecksTheInputThenTheServer() {
		openLogin();
		type(R.id.txtEmail, "user@");
		// The app checks the input before contacting the server. A malformed address gives the
		// invalid-email toast. A valid address with no password then gives the password error.
		assertToastAfter(R.id.btnLogin, app.getString(R.string.error_invalid_email));
		type(R.id.txtEmail, EMAIL);
		assertToastAfter(R.id.btnLogin, app.getString(R.string.error_invalid_password));
		type(R.id.txtPassword, "wrong");
		click(R.id.btnLogin);
		// The server rejects the wrong password and its message is shown as a toast, while the
		// login dialog stays open.
		idleUntil(() -> "The e-mail address or password is wrong.".equals(latestToast()));
		assertTrue(dialog("dialog").isVisible());
		// With the server unreachable, the progress dialog has to close by itself and leave the
		// login dialog up for another try.
		serverReachable(false);
		type(R.id.txtPassword, PASSWORD);
		click(R.id.btnLogin);
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialog("dialog").isVisible());
		serverReachable(true);

		((CheckBox) dialogView("dialog", R.id.chkAutoLogin)).setChecked(true);
		click(R.id.btnLogin);
		idleUntil(() -> dialog("dialog") == null);
		ListAdapter drawer = ((ListView) app.findViewById(R.id.lstNavigation)).getAdapter();
		// The condensed title of the logout item carries the email of the signed-in user.
		MenuItem logout = (MenuItem) drawer.getItem(drawerItems().indexOf("Log out"));
		assertEquals(EMAIL, logout.getTitleCondensed().toString());
		assertEquals(EMAIL, DAL.autologinGet().getUserName());
	}

	@Test
	public void forgottenPasswordNeedsAValidEmail() {
		openLogin();
		type(R.id.txtEmail, "user.example.com");
		assertToastAfter(R.id.btnForgottenPassword, app.getString(R.string.error_invalid_email));
		type(R.id.txtEmail, EMAIL);
		click(R.id.btnForgottenPassword);
		idleUntil(() -> app.getString(R.string.forgot_password_email_sent).equals(latestToast()));
	}

	@Test
	public void registerValidatesThePhoneThenCreatesTheAccount() {
		openLogin();
		click(R.id.btnRegister);
		idleUntil(() -> dialog("dialog") instanceof RegisterFragment);
		DialogFragment register = dialog("dialog");
		// Each legal link opens a child dialog whose text must match its string resource.
		// assertDocument closes that dialog again, so the form can be used afterwards.
		assertDocument(register, R.id.lnkTerms, R.string.terms_text);
		assertDocument(register, R.id.lnkPrivacy, R.string.privacy_policy_text);

		// A number that is too short is refused locally. A full number makes the server send a
		// code, which shows the code-entry row. The test reads that code back from the server.
		type(R.id.txtTelephone, "0770");
		assertToastAfter(R.id.btnSend, app.getString(R.string.error_invalid_phone_number));
		type(R.id.txtTelephone, "07700 900456");
		click(R.id.btnSend);
		idleUntil(() -> dialogView("dialog", R.id.llEnterCode).getVisibility() == View.VISIBLE);
		type(R.id.txtCode, server.phoneCode("07700 900456"));
		click(R.id.btnConfirm);
		idleFor(100);
		// Confirming the code replaces the dialog with the details form and carries the verified
		// number over into it.
		assertTrue(dialog("dialog") instanceof RegisterInfoFragment);
		assertEquals("07700 900456", ((TextView) dialogView("dialog", R.id.txtTelephone)).getText().toString());

		type(R.id.txtFirstName, "Sam");
		type(R.id.txtLastName, "Jones");
		type(R.id.txtEmail, "sam@example.com");
		type(R.id.txtPassword, "pass1");
		click(R.id.btnRegister);
		idleUntil(() -> dialog("dialog") == null);
		assertEquals("sam@example.com", ModelLibrary.getSession().PROFILE.getUsername());
		assertEquals("Sam Jones", ModelLibrary.getSession().PROFILE.getFullName());
	}

	@Test
	public void myProfileShowsTheSignedInUser() {
		launch();
		login();
		tapDrawer(R.id.mnuMyProfile);
		idleUntil(() -> dialog("dialog") instanceof MyProfileFragment);
		assertEquals("Alex Taylor", ((TextView) dialogView("dialog", R.id.lblFullName)).getText().toString());
		assertEquals(EMAIL, ((TextView) dialogView("dialog", R.id.lblUsername)).getText().toString());
		assertEquals("07700900123", ((TextView) dialogView("dialog", R.id.lblPhone)).getText().toString());
	}

	@Test
	public void pushIsRegisteredAtLoginAndWithdrawnAtLogout() {
		launch();
		// Calls the login handler directly with the remember flag set, so no dialog is involved.
		// Push registration happens asynchronously, so the test waits until the server has
		// recorded it.
		TaxiProApp.handleLogin(EMAIL, PASSWORD, true, null);
		idleUntil(() -> !server.pushRegistrations(EMAIL).isEmpty());
		// The server must hold exactly one registration, and it must be the id that the app stored
		// locally.
		assertEquals(Collections.singletonList(DAL.pushNotificationGet().getRegistrationId()), server.pushRegistrations(EMAIL));

		tapDrawer(R.id.mnuLogout);
		idleUntil(() -> drawerItems().contains("Log in"));
		// Logout has to close its progress dialog, withdraw the server registration, clear the
		// session login and remove the stored autologin.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.pushRegistrations(EMAIL).isEmpty());
		assertNull(ModelLibrary.getSession().LOGIN);
		assertNull(DAL.autologinGet());
		assertEquals(app.getString(R.string.logout_message), latestToast());
	}

	@Test
	public void logoutWithoutAPushRegistrationSignsOut() {
		launch();
		// With no active network no push registration is made, so logout must also complete when
		// there is nothing to withdraw.
		shadowOf((ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login();
		assertNull(DAL.pushNotificationGet());
		tapDrawer(R.id.mnuLogout);
		idleUntil(() -> drawerItems().contains("Log in"));
	}

	@Test
	public void logoutWithoutAReplyClosesItsProgress() {
		launch();
		login();
		// When the logout request gets no reply, the progress dialog closes and the user stays
		// signed in.
		serverReachable(false);
		tapDrawer(R.id.mnuLogout);
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(drawerItems().contains("Log out"));
	}

	private void openLogin() {
		launch();
		tapDrawer(R.id.mnuLogin);
		idleUntil(() -> dialog("dialog") instanceof LoginFragment);
	}

	/**
	 * Sets the text without idling, so validation runs only on the following click.
	 */
	private void type(int id, String text) {
		((TextView) dialogView("dialog", id)).setText(text);
	}

	private void click(int id) {
		dialogView("dialog", id).performClick();
		// The 100 ms idle lets click handlers post toasts and swap fragments before the caller
		// asserts anything.
		idleFor(100);
	}

	private void assertToastAfter(int button, String toast) {
		click(button);
		assertEquals(toast, latestToast());
	}

	private void assertDocument(DialogFragment host, int link, int text) {
		host.getDialog().findViewById(link).performClick();
		idleFor(100);
		// The document dialog is found in the host's child fragment manager, not the activity's.
		DialogFragment doc = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("Dialog2");
		assertEquals(app.getString(text), ((TextView) doc.getDialog().findViewById(R.id.lblDocument)).getText().toString());
		doc.getDialog().findViewById(R.id.btnClose).performClick();
		idleFor(100);
	}
}
