/*
 * Stand-in server replacing the vendor's web service (webservices.tabstore.example and its other
 * hosts), which can't be had. This class is the server's state: the catalogue and other tables
 * read from the data folder, and the accounts, device credits, owned songs and purchases that the
 * requests change.
 */
package com.elnomex.guitartabs.storeserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Everything the stand-in store knows. The tables (catalogue.tsv, credits.tsv, questions.tsv,
 * videos.tsv, devices.tsv) are read once at start; files named by them (tabs, images, previews)
 * are read on each request, so a tab replaced in the data folder counts as an update of that song.
 * All requests are answered on the server's one dispatch thread, so nothing here is locked.
 */
public class StoreState {

	/** A song of the catalogue: its catalogue row and the downloads counted since. */
	static class Song {
		final Map<String, String> row;
		int downloads;

		Song(Map<String, String> row) {
			this.row = row;
			this.downloads = Integer.parseInt(row.get("downloads"));
		}

		long id() {
			return Long.parseLong(row.get("id"));
		}

		String get(String column) {
			return row.get(column);
		}
	}

	/** A registered user. Songs are bought for the account, so every device bound to it owns them. */
	static class Account {
		final String accountId;
		String email;
		/** SHA-1 of the password as the app sends it (lower-case hex). */
		String password;
		String questionId;
		String answer;
		final TreeSet<Long> owned = new TreeSet<Long>();

		Account(String accountId, String email, String password) {
			this.accountId = accountId;
			this.email = email;
			this.password = password;
		}
	}

	/** A device (the app's unique device id): its credits, the account it is bound to, its downloads. */
	static class Device {
		int credits;
		Account account;
		/** Song id to the digest of the tab file this device last downloaded. */
		final Map<Long, String> downloaded = new TreeMap<Long, String>();
	}

	/** A confirmed credit purchase (Google order number or Amazon request id). */
	static class Order {
		final String udid;
		final int credits;
		boolean canceled;

		Order(String udid, int credits) {
			this.udid = udid;
			this.credits = credits;
		}
	}

	final File dataDir;
	final LinkedHashMap<Long, Song> songs = new LinkedHashMap<Long, Song>();
	final List<Map<String, String>> packs;
	final List<Map<String, String>> questions;
	final List<Map<String, String>> videos;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Device> devices = new HashMap<String, Device>();
	final Map<String, Order> orders = new HashMap<String, Order>();
	/** Amazon purchase tokens already turned into credits. */
	final TreeSet<String> amazonTokens = new TreeSet<String>();
	/** Purchase requests the app logged (udid, notificationId, productId). */
	final List<Map<String, String>> purchaseLog = new ArrayList<Map<String, String>>();
	/** Crash reports posted by the app (device, bundle, report). */
	final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
	private int nextAccountId = 1001;

	StoreState(File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (Map<String, String> row : table("catalogue.tsv")) {
			Song song = new Song(row);
			songs.put(song.id(), song);
		}
		packs = table("credits.tsv");
		questions = table("questions.tsv");
		videos = table("videos.tsv");
		for (Map<String, String> row : table("devices.tsv")) {
			device(row.get("udid")).credits = Integer.parseInt(row.get("credits"));
		}
	}

	/**
	 * Reads a tab-separated table of the data folder: '#' lines are comments, the first other line
	 * names the columns.
	 */
	List<Map<String, String>> table(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] columns = null;
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().length() == 0) continue;
			String[] cells = line.split("\t", -1);
			if (columns == null) {
				columns = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < columns.length; i++) {
				row.put(columns[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** The bytes of a file under the data folder, or null when there is none. */
	byte[] file(String path) throws IOException {
		File f = new File(dataDir, path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** The device with this id; an unknown id is a new device with no credits. */
	Device device(String udid) {
		Device device = devices.get(udid);
		if (device == null) {
			device = new Device();
			devices.put(udid, device);
		}
		return device;
	}

	/** The songs the device's account owns; none when the device is bound to no account. */
	TreeSet<Long> owned(String udid) {
		Account account = device(udid).account;
		return account == null ? new TreeSet<Long>() : account.owned;
	}

	Account account(String email) {
		return email == null ? null : accounts.get(email.trim().toLowerCase());
	}

	Account accountById(String accountId) {
		for (Account account : accounts.values()) {
			if (account.accountId.equals(accountId)) return account;
		}
		return null;
	}

	Account register(String email, String password) {
		Account account = new Account(Integer.toString(nextAccountId++), email.trim(), password);
		accounts.put(email.trim().toLowerCase(), account);
		return account;
	}

	/** Changes the address an account is found by. */
	void changeEmail(Account account, String email) {
		accounts.remove(account.email.toLowerCase());
		account.email = email.trim();
		accounts.put(account.email.toLowerCase(), account);
	}

	/** The credit pack sold under this product id, or null. */
	Map<String, String> pack(String productId) {
		for (Map<String, String> pack : packs) {
			if (pack.get("productId").equals(productId)) return pack;
		}
		return null;
	}

	/** SHA-1 of the bytes as lower-case hex: the app's password format, and the tab file digest. */
	static String sha1(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
