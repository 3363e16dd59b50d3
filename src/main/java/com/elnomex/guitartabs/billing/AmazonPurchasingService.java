/*
 * Starts purchase requests through the Amazon purchasing SDK and confirms completed purchases with
 * the app's server. confirmPurchase strips whitespace from the purchase token and sends it as GET
 * parameters, together with the device, user, product and order identifiers. It then parses the
 * XML reply with a SAX handler into credits, status and message. Parse or I/O failures are
 * printed, and the caller gets the response object without those values set.
 */
package com.elnomex.guitartabs.billing;

import android.content.Context;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.elnomex.guitartabs.util.AmazonConfirmPurchaseXmlHandler;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.vo.AmazonVerificationResponseVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AmazonPurchasingService {
	private static final String TAG = "Amazon-IAP";
	
	private static Context context;
	private static AmazonPurchasingService instance;
	/**
	 * Creates the shared instance on the first call only, but replaces the static context on every
	 * call, even when the instance already exists.
	 */
	public static AmazonPurchasingService getInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new AmazonPurchasingService();
			Log.i(TAG, "AmazonPurchasingService - created new Instance");
		}
		return instance;
	}
	
	private static final String CONFIRM_PURCHASE_REQUEST_URL = "https://webservices.tabservice.example/guitartab/androidApi/confirmAmazonPurchase";
	
	public AmazonPurchasingService() {

	}
	
	/**
	 * Always returns an empty string; the SDK request ID is only logged, and the purchase outcome
	 * arrives later through the SDK's observer callbacks.
	 */
	public String initiatePurchaseRequest(String consumableItemId) {
		String ret = "";
		Log.i(TAG, "AmazonPurchasingService.initiatePurchaseRequest - consumableItemId: " + consumableItemId);
		String requestId = PurchasingManager.initiatePurchaseRequest(consumableItemId);
		Log.i(TAG, "AmazonPurchasingService.initiatePurchaseRequest - requestId: " + requestId);
		return ret;
	}
	
	public AmazonVerificationResponseVo confirmPurchase(Context context, String purchaseToken, String deviceId, 
			String amazonId, String productId, String orderNumber) {
		GuitarTabsApp guitarTabsApp = (GuitarTabsApp)context.getApplicationContext();
		guitarTabsApp.getUserCredits();
		AmazonVerificationResponseVo response = new AmazonVerificationResponseVo();
		//Remove white space from token
		String trimmedPurchaseToken = purchaseToken.replaceAll("\\s+","");
		//Call web service to confirm purchase token was successful
		Map<String,String> purchaseParams = new HashMap<String,String>();
		purchaseParams.put("token", trimmedPurchaseToken);
		purchaseParams.put("udid", deviceId);
		purchaseParams.put("userId", amazonId);
		purchaseParams.put("productId", productId);
		purchaseParams.put("orderNumber", orderNumber);
		
 		InputSource confirmPurchaseInputSource = null;
 		confirmPurchaseInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(CONFIRM_PURCHASE_REQUEST_URL, "GET", purchaseParams);
 		SAXParserFactory factory = SAXParserFactory.newInstance();
 		factory.setNamespaceAware(true);
 		factory.setValidating(false);
 		//Keep external entities out of the parsed response where the parser allows it
 		try {
 			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
 			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 		} catch (Exception e) {
 			//Parser does not support these features, its defaults stay
 		}
 		// The handler gathers credits, status and message while the parse runs, and they are read
 		// from it only after parse returns.
 		final AmazonConfirmPurchaseXmlHandler confirmPurchaseXmlHandler = new AmazonConfirmPurchaseXmlHandler();
 		try {
 			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
 			parser.parse(confirmPurchaseInputSource, confirmPurchaseXmlHandler);
 			response.setCredits(confirmPurchaseXmlHandler.getCredits());
 			response.setStatus(confirmPurchaseXmlHandler.getStatus());
 			response.setMessage(confirmPurchaseXmlHandler.getMessage());
 		} catch (ParserConfigurationException e) {
 			e.printStackTrace();
 		} catch (SAXException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (IllegalArgumentException e) {
 			e.printStackTrace();
 		}
 		return response;
	}
}
