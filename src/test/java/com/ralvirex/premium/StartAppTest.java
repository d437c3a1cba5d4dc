/*
 * Launches the app through the shared base and checks its start state. With no stored login, the
 * footer shows the nearest address and the drawer has two rows. An auto-login record holding the
 * MD5 digest of the password, stored before launch, makes the drawer show Log out. A fresh login
 * replaces a stale stored record.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;

/** The main screen at start, logged out, and signed in by a stored auto-login. */
public class StartAppTest extends TaxiProTestBase {

	@Test
	public void startsOnTheMainScreenLoggedOut() {
		launch();
		assertEquals("1 Whitehall", text(R.id.txtAddressLine1));
		assertEquals(Arrays.asList("Log in", "About"), drawerItems());
	}

	@Test
	public void storedAutoLoginSignsInAtStart() {
		AutoLogin stored = new AutoLogin();
		stored.setUserName(EMAIL);
		stored.setPassword(Extensions.getMD5String(PASSWORD));
		DAL.autologinInsert(stored);
		launch();
		idleUntil(() -> drawerItems().contains("Log out"));
		assertTrue(drawerItems().toString(), drawerItems().size() > 2);
	}

	@Test
	public void signingInAgainReplacesAStaleAutoLogin() {
		AutoLogin stale = new AutoLogin();
		stale.setUserName(EMAIL);
		// The stored password is not the digest of PASSWORD, so the final assertion shows that the
		// login call with true overwrote the stored record.
		stale.setPassword("stale");
		DAL.autologinInsert(stale);
		launch();
		TaxiProApp.handleLogin(EMAIL, PASSWORD, true, null);
		idleUntil(() -> drawerItems().contains("Log out"));
		assertEquals(Extensions.getMD5String(PASSWORD), DAL.autologinGet().getPassword());
	}
}
