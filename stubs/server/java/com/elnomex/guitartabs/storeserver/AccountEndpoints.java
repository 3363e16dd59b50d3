/*
 * Stand-in server replacing the vendor's web service (webservices.tabsvendor.example and its other
 * hosts), which can't be had. This handler answers the account services: register, log in and out
 * (bind and unbind a device), account details, forgotten, changed and updated passwords, and the
 * security questions.
 */
package com.elnomex.guitartabs.storeserver;

import com.elnomex.guitartabs.storeserver.StoreState.Account;
import com.elnomex.guitartabs.storeserver.StoreState.Device;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

/**
 * userAccount/getDetails, bindDevice, unbindDevice, registerUser, forgotPasswordForUser,
 * changePassword, updateAccount, and api/getSecurityQuestionsList. Read by the app's
 * UserAccountXmlHandler (GetAccountDetailsXmlHandler) and SecurityQuestionsXmlHandler. The device
 * is the bindingKey; passwords are kept as the SHA-1 text the app sends. Codes: 1xx register,
 * 2xx log in, 3xx device binding, 4xx password, 5xx account update; x00 is success.
 */
class AccountEndpoints extends Endpoints {

	private final SecureRandom random = new SecureRandom();

	AccountEndpoints(StoreState state) {
		super(state);
	}

	@Override
	Object answer(String endpoint, Map<String, String> params, String self) {
		if ("getSecurityQuestionsList".equals(endpoint)) {
			StringBuilder sb = new StringBuilder("<QUESTIONS" + attrs("total", state.questions.size()) + ">");
			for (Map<String, String> question : state.questions) {
				sb.append("<QUESTION" + attrs("id", question.get("id"), "text", question.get("text")) + "/>");
			}
			return sb.append("</QUESTIONS>").toString();
		}
		Device device = state.device(param(params, "bindingKey"));
		String email = param(params, "email");
		Account account = state.account(email);
		switch (endpoint) {
		case "getDetails":
			return device.account == null ? reply(false, 301, "This device is not logged in", null) : reply(true, 300, null, device.account);
		case "registerUser":
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(false, 101, "Enter a valid email address", null);
			if (param(params, "password").length() == 0) return reply(false, 102, "Enter a password", null);
			if (account != null) return reply(false, 103, "This email address is already registered", null);
			device.account = state.register(email, param(params, "password"));
			return reply(true, 100, "Account created, this device is logged in", device.account);
		case "bindDevice":
			if (account == null) return reply(false, 201, "No account has this email address", null);
			if (!account.password.equals(param(params, "password"))) return reply(false, 202, "Wrong password", null);
			device.account = account;
			return reply(true, 200, "This device is logged in", account);
		case "unbindDevice":
			if (device.account == null) return reply(false, 301, "This device is not logged in", null);
			if (device.account != account) return reply(false, 302, "This device is logged in to another account", null);
			device.account = null;
			return reply(true, 300, "This device is logged out", null);
		case "forgotPasswordForUser":
			// a new password is set once the security question is answered
			if (account == null) account = state.account(param(params, "username"));
			if (account == null) return reply(false, 401, "No account has this email address", null);
			if (account.questionId == null) return reply(false, 403, "This account has no security question", null);
			if (!account.questionId.equals(param(params, "questionId")) || !account.answer.equalsIgnoreCase(param(params, "answer"))) {
				return reply(false, 402, "The answer does not match", null);
			}
			StringBuilder password = new StringBuilder();
			while (password.length() < 8) password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
			account.password = StoreState.sha1(password.toString().getBytes(StandardCharsets.UTF_8));
			return reply(true, 400, "Your new password is " + password, null);
		case "changePassword":
			account = state.account(param(params, "username"));
			if (account == null) return reply(false, 401, "No account has this email address", null);
			if (!account.password.equals(param(params, "currentPassword"))) return reply(false, 402, "Wrong password", null);
			account.password = param(params, "newPassword");
			return reply(true, 400, "Password changed", null);
		case "updateAccount":
			account = state.accountById(param(params, "accountId"));
			if (account == null) account = state.account(param(params, "username"));
			if (account == null || device.account != account) return reply(false, 501, "Log in to this account to change it", null);
			if (state.account(email) != null && state.account(email) != account) {
				return reply(false, 502, "This email address is used by another account", null);
			}
			String questionId = param(params, "questionId");
			if (questionId.length() > 0 && !state.questions.stream().anyMatch(q -> q.get("id").equals(questionId))) {
				return reply(false, 503, "No such security question", null);
			}
			if (email.length() > 0) state.changeEmail(account, email);
			if (param(params, "newPassword").length() > 0) account.password = param(params, "newPassword");
			if (questionId.length() > 0 && param(params, "answer").length() > 0) {
				account.questionId = questionId;
				account.answer = param(params, "answer");
			}
			return reply(true, 500, "Account updated", account);
		default:
			return null;
		}
	}

	/** The status, and the account when there is one to name (USERACCOUNT email, accountId). */
	private static String reply(boolean success, int code, String message, Account account) {
		return response(success, code, message)
				+ (account == null ? "" : "<USERACCOUNT" + attrs("email", account.email, "accountId", account.accountId) + "/>") + "</RESPONSE>";
	}
}
