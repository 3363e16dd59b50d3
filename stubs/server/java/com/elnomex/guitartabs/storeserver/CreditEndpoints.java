/*
 * Stand-in server replacing the vendor's web service (webservices.tabsvendor.example and its other
 * hosts), which can't be had. This handler answers the credit services: a device's credits, the
 * credit packs on sale, and the confirmation and cancellation of Google Market and Amazon purchases.
 */
package com.elnomex.guitartabs.storeserver;

import com.elnomex.guitartabs.storeserver.StoreState.Device;
import com.elnomex.guitartabs.storeserver.StoreState.Order;

import java.util.Map;

/**
 * androidApi/getUserCredits, getCreditsList, logPurchaseRequest, confirmPurchase, cancelPurchase,
 * confirmAmazonPurchase; read by the app's ConfirmPurchaseXmlHandler, CreditsListXmlHandler and
 * AmazonConfirmPurchaseXmlHandler. The device is the udid. Credits come only from the devices
 * table and from the purchases confirmed here: each order (and Amazon token) adds its pack's
 * credits once, and a canceled order takes them back.
 */
class CreditEndpoints extends Endpoints {

	CreditEndpoints(StoreState state) {
		super(state);
	}

	@Override
	Object answer(String endpoint, Map<String, String> params, String self) {
		String udid = param(params, "udid");
		Device device = state.device(udid);
		String productId = param(params, "productId");
		String orderNumber = param(params, "orderNumber");
		Map<String, String> pack = state.pack(productId);
		switch (endpoint) {
		case "getUserCredits":
			return balance(true, null, udid);
		case "getCreditsList":
			StringBuilder sb = new StringBuilder("<CREDITS>");
			for (Map<String, String> each : state.packs) {
				if (each.get("type").equals(param(params, "type"))) {
					sb.append("<CREDIT" + attrs("credit", each.get("credit"), "price", each.get("price"), "productId", each.get("productId")) + "/>");
				}
			}
			return sb.append("</CREDITS>").toString();
		case "logPurchaseRequest":
			state.purchaseLog.add(Map.of("udid", udid, "notificationId", param(params, "notificationId"), "productId", productId));
			return response(true, null, "Purchase request logged") + "</RESPONSE>";
		case "confirmPurchase":
			if (pack == null || orderNumber.length() == 0) return balance(false, "No credit pack " + productId + " or no order number", udid);
			// the market may report one order again: it is answered, not paid twice
			if (state.orders.containsKey(orderNumber)) return balance(true, "Order " + orderNumber + " was confirmed before", udid);
			return credit(orderNumber, udid, pack);
		case "cancelPurchase":
			Order order = state.orders.get(orderNumber);
			if (order == null || !order.udid.equals(udid) || order.canceled) return balance(false, "No confirmed order " + orderNumber, udid);
			order.canceled = true;
			device.credits = Math.max(0, device.credits - order.credits);
			return balance(true, order.credits + " credits taken back", udid);
		case "confirmAmazonPurchase":
			String token = param(params, "token");
			if (token.length() == 0 || pack == null) return balance(false, "No purchase token or no credit pack " + productId, udid);
			if (state.amazonTokens.contains(token) || state.orders.containsKey("amazon:" + orderNumber)) {
				return balance(false, "This purchase was confirmed before", udid);
			}
			state.amazonTokens.add(token);
			return credit("amazon:" + orderNumber, udid, pack);
		default:
			return null;
		}
	}

	/** Records a paid order and adds its pack's credits to the device. */
	private String credit(String orderKey, String udid, Map<String, String> pack) {
		int credits = Integer.parseInt(pack.get("credit"));
		state.orders.put(orderKey, new Order(udid, credits));
		state.device(udid).credits += credits;
		return balance(true, credits + " credits were added", udid);
	}

	/** The status and the device's credits (DEVICE credit, which the app shows). */
	private String balance(boolean success, String message, String udid) {
		return response(success, null, message) + "<DEVICE" + attrs("udid", udid, "credit", state.device(udid).credits) + "/></RESPONSE>";
	}
}
