package com.elnomex.guitartabs.billing;

import android.util.Log;

import com.elnomex.guitartabs.util.Base64;
import com.elnomex.guitartabs.util.Base64DecoderException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Security checks for in-app billing. Each purchase information request carries a nonce made
 * here, and the signed purchase data sent back by the Market is only trusted when its RSA
 * signature verifies with the app's public key and its nonce is one of ours.
 * <p>
 * The public key comes from the publisher's Market account and is not part of this source, so
 * BASE64_PUBLIC_KEY is empty. Without a key nothing verifies: verifyPurchase reports no purchase
 * and no cancellation, whatever data it is given.
 * </p>
 */
public class Security {
	private static final String TAG = "IN_APP_BILLING";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Base64 X.509 encoding of the app's RSA public key (from the publisher's Market account).
	 * Empty here: the key is not available.
	 */
	private static final String BASE64_PUBLIC_KEY = "";

	/** Market purchase states of an order. */
	private static final int PURCHASE_STATE_PURCHASED = 0;
	private static final int PURCHASE_STATE_CANCELED = 1;
	private static final int PURCHASE_STATE_REFUNDED = 2;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Nonces sent with requests whose answers have not come back yet.
	 */
	private static HashSet<Long> knownNonces = new HashSet<Long>();

	/**
	 * One order taken from verified purchase data.
	 */
	public static class VerifiedPurchase {
		/** Id to confirm with CONFIRM_NOTIFICATIONS; null when the order came without one. */
		public String notificationId;
		public String productId;
		public String orderId;

		public VerifiedPurchase(String notificationId, String productId, String orderId) {
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
		}
	}

	/**
	 * Makes a random nonce for a purchase information request and remembers it, so that the
	 * answer can be matched to the request.
	 */
	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	private static synchronized boolean removeNonce(long nonce) {
		return knownNonces.remove(nonce);
	}

	/**
	 * Checks the signed purchase data and sorts its orders by state: "purchased" for purchased
	 * orders, "canceled" for canceled and refunded ones (both take the credits back).
	 *
	 * @param signedData - the JSON text sent by the Market ("inapp_signed_data")
	 * @param signature - its base64 signature ("inapp_signature")
	 * @return the verified orders by state; never null, and empty when the data are missing,
	 *         unsigned, forged, not for one of our requests, or cannot be checked for lack of a key
	 */
	public static Map<String, ArrayList<VerifiedPurchase>> verifyPurchase(String signedData, String signature) {
		Map<String, ArrayList<VerifiedPurchase>> verifiedOrders = new HashMap<String, ArrayList<VerifiedPurchase>>();
		if (signedData == null) {
			Log.e(TAG, "Purchase data is null");
			return verifiedOrders;
		}
		if (BASE64_PUBLIC_KEY.length() == 0) {
			Log.w(TAG, "No public key: purchase data cannot be verified");
			return verifiedOrders;
		}
		if (signature == null || signature.length() == 0) {
			Log.w(TAG, "Purchase data is not signed");
			return verifiedOrders;
		}
		PublicKey key = generatePublicKey(BASE64_PUBLIC_KEY);
		if (key == null || !verify(key, signedData, signature)) {
			Log.w(TAG, "Purchase data signature does not verify");
			return verifiedOrders;
		}

		try {
			JSONObject jObject = new JSONObject(signedData);
			// The nonce must be one sent with our own request, and it is used up here, so the same
			// answer cannot be replayed.
			long nonce = jObject.optLong("nonce");
			if (!removeNonce(nonce)) {
				Log.w(TAG, "Nonce not found: " + nonce);
				return verifiedOrders;
			}
			JSONArray jOrders = jObject.optJSONArray("orders");
			ArrayList<VerifiedPurchase> purchased = new ArrayList<VerifiedPurchase>();
			ArrayList<VerifiedPurchase> canceled = new ArrayList<VerifiedPurchase>();
			int numOrders = (jOrders != null) ? jOrders.length() : 0;
			for (int i = 0; i < numOrders; i++) {
				JSONObject jOrder = jOrders.getJSONObject(i);
				int purchaseState = jOrder.getInt("purchaseState");
				String productId = jOrder.getString("productId");
				String orderId = jOrder.optString("orderId", "");
				String notificationId = jOrder.has("notificationId") ? jOrder.getString("notificationId") : null;
				VerifiedPurchase vp = new VerifiedPurchase(notificationId, productId, orderId);
				if (purchaseState == PURCHASE_STATE_PURCHASED) {
					purchased.add(vp);
				} else if (purchaseState == PURCHASE_STATE_CANCELED || purchaseState == PURCHASE_STATE_REFUNDED) {
					canceled.add(vp);
				}
			}
			verifiedOrders.put("purchased", purchased);
			verifiedOrders.put("canceled", canceled);
		} catch (JSONException e) {
			Log.e(TAG, "Purchase data is not valid JSON: " + e.getMessage());
			verifiedOrders.clear();
		}
		return verifiedOrders;
	}

	/**
	 * @return the RSA public key from its base64 X.509 encoding, or null if it cannot be read
	 */
	private static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Base64DecoderException e) {
			Log.e(TAG, "Public key is not valid base64");
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Public key cannot be read: " + e.getMessage());
		}
		return null;
	}

	/**
	 * @return true if the signature is the key holder's signature of the data
	 */
	private static boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Base64DecoderException e) {
			Log.e(TAG, "Signature is not valid base64");
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Signature check failed: " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UTF-8 not supported");
		}
		return false;
	}
}
