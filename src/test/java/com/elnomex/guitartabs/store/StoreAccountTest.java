/*
 * Drives the store's account requests through two scenarios: registering, logging in and out, and
 * recovering and changing a password. The helpers wrap the getDetails and bindDevice requests so
 * that each step can be followed by a check of the device's login state. The device's udid is the
 * binding key in every request, so bind and unbind change what getDetails later reports for that
 * same device. Server status codes are compared as strings.
 */
package com.elnomex.guitartabs.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnomex.guitartabs.util.GetAccountDetailsXmlHandler;
import com.elnomex.guitartabs.util.SecurityQuestionsXmlHandler;
import com.elnomex.guitartabs.util.SimpleSHA1;
import com.elnomex.guitartabs.util.UserAccountXmlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts: register, log in and out (bind, unbind), details, passwords, security questions. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest extends StoreTestBase {

	/**
	 * Asks whether this device's binding key is tied to an account. In the scenario below,
	 * isLoggedIn turns true after a register or a successful bindDevice, and false after
	 * unbindDevice.
	 */
	private GetAccountDetailsXmlHandler details() throws Exception {
		return call("https://webservices.tabstore.example/guitartab/userAccount/getDetails", new GetAccountDetailsXmlHandler(), "bindingKey", udid);
	}

	/**
	 * The password is hashed with SimpleSHA1 before it is sent, so callers pass plain passwords.
	 * changePassword, further down, hashes both of its passwords in place instead.
	 */
	private UserAccountXmlHandler bind(String email, String password) throws Exception {
		return call(ACCOUNT + "bindDevice", new UserAccountXmlHandler(), "email", email, "password", SimpleSHA1.SHA1(password), "bindingKey", udid);
	}

	@Test
	public void registeredAccountBindsAndUnbindsTheDevice() throws Exception {
		// Nothing is bound yet, so the first lookup must report the device as logged out.
		assertFalse(details().isLoggedIn());
		UserAccountXmlHandler registered = register("ann@example.com", "secret");
		assertTrue(registered.isSuccess());
		assertEquals("100", registered.getStatusCode());
		// The status code picks a string resource by name: code 100 looks up
		// song_store_status_100. getIdentifier returns 0 when no such resource exists, and
		// getString(0) would then throw.
		int message = app.getResources().getIdentifier("song_store_status_" + registered.getStatusCode(), "string", app.getPackageName());
		assertEquals("Your account was created and this device is logged in.", app.getString(message));
		GetAccountDetailsXmlHandler details = details();
		assertTrue(details.isLoggedIn());
		assertEquals("ann@example.com", details.getUsername());
		assertEquals(registered.getAccountId(), details.getAccountId());
		// Registering an address a second time is expected to fail with 103, and a malformed
		// address with 101. Neither call changes the binding made above.
		assertEquals("103", register("ann@example.com", "other").getStatusCode());
		assertEquals("101", register("not an address", "x").getStatusCode());

		UserAccountXmlHandler logout = call(ACCOUNT + "unbindDevice", new UserAccountXmlHandler(), "email", "ann@example.com", "bindingKey", udid);
		assertTrue(logout.isSuccess());
		assertFalse(details().isLoggedIn());
		// A second unbind of the same address finds nothing bound and is expected to get 301.
		assertEquals("301", call(ACCOUNT + "unbindDevice", new UserAccountXmlHandler(), "email", "ann@example.com", "bindingKey", udid).getStatusCode());

		// A wrong password (202) and an address never registered (201) both leave the device
		// logged out. Only the right pair binds it again, and to the account id it was registered
		// with.
		assertEquals("202", bind("ann@example.com", "wrong").getStatusCode());
		assertEquals("201", bind("bob@example.com", "secret").getStatusCode());
		assertFalse(details().isLoggedIn());
		UserAccountXmlHandler login = bind("ann@example.com", "secret");
		assertTrue(login.isSuccess());
		assertEquals(registered.getAccountId(), login.getAccountId());
		assertTrue(details().isLoggedIn());
	}

	@Test
	public void passwordsFollowTheSecurityQuestionAndChanges() throws Exception {
		// The list holds five questions. The third one is used for the rest of the test.
		SecurityQuestionsXmlHandler questions = call("https://webservices.tabsvendor.example/guitartab/api/getSecurityQuestionsList", new SecurityQuestionsXmlHandler());
		assertEquals(5, questions.getTotalnumberOfQuestions());
		assertEquals(5, questions.getSecurityQuestions().size());
		String questionId = questions.getSecurityQuestions().get(2).getId();
		String accountId = register("ann@example.com", "secret").getAccountId();
		String forgot = ACCOUNT + "forgotPasswordForUser";
		// The account has no question or answer stored yet, so a recovery attempt is expected to
		// fail with 403.
		assertEquals("403", call(forgot, new UserAccountXmlHandler(), "email", "ann@example.com", "questionId", questionId, "answer", "Ibanez", "bindingKey", udid).getStatusCode());

		UserAccountXmlHandler update = call(ACCOUNT + "updateAccount", new UserAccountXmlHandler(), "email", "ann@example.com", "username", "ann@example.com",
				"newPassword", "", "questionId", questionId, "answer", "Ibanez", "bindingKey", udid, "accountId", accountId);
		assertTrue(update.isSuccess());
		// With a question and answer stored, a different answer gets 402. The stored answer typed
		// in lower case succeeds, so the comparison must ignore case.
		assertEquals("402", call(forgot, new UserAccountXmlHandler(), "email", "ann@example.com", "questionId", questionId, "answer", "Fender", "bindingKey", udid).getStatusCode());
		UserAccountXmlHandler reset = call(forgot, new UserAccountXmlHandler(), "email", "ann@example.com", "questionId", questionId, "answer", "ibanez", "bindingKey", udid);
		assertTrue(reset.isSuccess());
		// The greedy ".* " drops everything up to the last space and keeps the final word: a
		// message ending "is k3x9" gives "k3x9". After the reset, the old password is refused with
		// 202.
		String newPassword = reset.getResponseMessage().replaceAll(".* ", "");
		assertEquals("202", bind("ann@example.com", "secret").getStatusCode());
		assertTrue(bind("ann@example.com", newPassword).isSuccess());

		String change = ACCOUNT + "changePassword";
		// changePassword checks the current password. The one the reset replaced gets 402, the
		// reset one succeeds, and only then does the new password bind.
		assertEquals("402", call(change, new UserAccountXmlHandler(), "username", "ann@example.com", "currentPassword", SimpleSHA1.SHA1("secret"),
				"newPassword", SimpleSHA1.SHA1("third"), "bindingKey", udid).getStatusCode());
		assertTrue(call(change, new UserAccountXmlHandler(), "username", "ann@example.com", "currentPassword", SimpleSHA1.SHA1(newPassword),
				"newPassword", SimpleSHA1.SHA1("third"), "bindingKey", udid).isSuccess());
		assertTrue(bind("ann@example.com", "third").isSuccess());
	}
}
