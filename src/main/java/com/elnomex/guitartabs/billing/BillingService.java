/*
 * Talks to the Market in-app billing service through a bound remote interface and sends billing
 * requests on behalf of an Activity. A caller builds it with an Activity, attaches a context with
 * setContext, and binds with bindToMarketBillingService. Once onServiceConnected has stored the
 * remote interface in a static field, the request methods build a Bundle with makeRequestBundle
 * and call sendBillingRequest. Purchase outcomes go out through ResponseHandler's static
 * callbacks. Intents delivered to onStart are routed by handleCommand, either to
 * getPurchaseInformation or through Security.verifyPurchase to the success and cancel callbacks.
 */
package com.elnomex.guitartabs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class BillingService extends Service implements ServiceConnection {		
	public static final String TAG = "IN_APP_BILLING";
	private Activity activity ;
	/**
	 * Static, so every instance shares one remote interface; it is null until onServiceConnected
	 * runs and again after a disconnect, and each request method checks it first.
	 */
	private static IMarketBillingService iMarketService ;
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, flagsMask, flagsValues,
	 * extraFlags), used to look that method up by reflection.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] { IntentSender.class, Intent.class, int.class, int.class, int.class };
	/**
	 * Stays null when the reflective lookup fails, which makes startBuyPageActivity fall back to
	 * PendingIntent.send.
	 */
	private Method intentSender ;
	/**
	 * Reused for each reflective call and filled in the order of START_INTENT_SENDER_SIG.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];
	/**
	 * Records only what bindService returned; onServiceDisconnected and unbind leave it unchanged.
	 */
	private boolean isConnectedToInApp = false ;
	/**
	 * Notification IDs in this list are left out of getPurchaseInformation requests.
	 */
	private ArrayList<String> confirmedNotificationIds = new ArrayList<String>() ; 
	
	
	/**
	 * No-argument constructor, so the platform can create the service; activity and intentSender
	 * stay null on this path.
	 */
	public BillingService(){
		
	}
	
	/**
	 * Needs a non-null activity, because initIntentSender immediately reads its class.
	 */
	public BillingService(Activity activity){
		this.activity = activity;
		initIntentSender();
	}
	
	public void initIntentSender(){
		try {
			// getMethod finds public methods, including inherited ones, so an Activity subclass
			// still resolves to startIntentSender.
			intentSender =
			      activity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
			} catch (SecurityException e) {
			      intentSender = null;
			} catch (NoSuchMethodException e) {
			      intentSender = null;
			}
	}
	
	/**
	 * An instance made with new has no base context, so this must run before bindService,
	 * unbindService or getPackageName are used; ContextWrapper allows the base to be attached only
	 * once.
	 */
	public void setContext(Context context){
		attachBaseContext(context);
	}
	
	public boolean bindToMarketBillingService(){
		 Log.i(TAG, "bindToMarketBillingService") ;
		try{
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// Service intents must be explicit since Android 5.0; the Market app's package is named.
			intent.setPackage("com.android.vending");
			boolean successful = false ;
        	// A true result means only that the bind was accepted; the interface arrives later in
        	// onServiceConnected, and until then the request methods do nothing or return false.
        	successful = bindService(intent, this, BIND_AUTO_CREATE);
        	isConnectedToInApp = successful ;
        	if (successful){
        		Log.i(TAG, "Service bind successful. ") ;
        		return true ;
        	} else {
        		Log.e(TAG, "Could not bind to the MarketBillingService.") ;
        	}
		} catch (SecurityException e){
			e.printStackTrace();
			Log.e(TAG, "Security exception: " + e) ;
		}
		return false ;
	}
	
	@Override
	public IBinder onBind(Intent intent) {		
		// Returning null means no client can bind to this service.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		handleCommand(intent, startId);
	}
	
	/*
	 * This is the callback for binding to the MarketBillingService.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {		
		Log.i(TAG, "MarketBillingService connected.");
		iMarketService = IMarketBillingService.Stub.asInterface(service);
		Log.i(TAG, "MarketBillingService Serivce:" + iMarketService);
		
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "MarketBillingService disconnected");						
		// Clearing the shared interface turns every request method into a no-op until the service
		// connects again.
		iMarketService = null;
	}	
	
	public void unbind(){
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound, and
			// that case is ignored here.
			unbindService(this);
        } catch (IllegalArgumentException ex) {
        }
	}
	
	public boolean isConnectedToInApp(){
		return isConnectedToInApp ;
	}
	
	/**
	 * Confirm that In-App Billing is supported/enabled for the current user.
	 */
	public boolean checkBillingSupported() {
		boolean connected = false ;
		if (iMarketService == null) {
			return false;
		}
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = null ;
		try {
			response = iMarketService.sendBillingRequest(request);
			// Billing is reported as supported only when RESPONSE_CODE equals the Integer 0.
			connected = response.get("RESPONSE_CODE").equals(new Integer(0));
		} catch (RemoteException e) {
			Log.e(TAG, "Error on sending Bill Request") ;
			e.printStackTrace();
		}
		Log.i(TAG, "CHECK_BILLING_SUPPORTED RESPONSE_CODE: " + response.get("RESPONSE_CODE")) ;
		return connected ;
	}
	
	/**
	 * Request a purchase for the sku that is passed.
	 * 
	 * @param productId
	 *            the sku to purchase
	 */
	public void purchaseItem(String productId) {
		// Without a connected interface the call returns silently and no observer callback fires.
		if (iMarketService != null) {
			Log.i(TAG, "Purchasing Product Id: " + productId);
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", productId);
			Bundle response = null;
			try {
				response = iMarketService.sendBillingRequest(request);
			} catch (RemoteException e) {
				Log.e(TAG, "Error on sending Purchase Request") ;
				e.printStackTrace();
			}
			Log.i(TAG, "REQUEST_PURCHASE RESPONSE_CODE: " + response.get("RESPONSE_CODE")) ;
			Log.i(TAG, "REQUEST_PURCHASE PURCHASE_INTENT: " + response.get("PURCHASE_INTENT")) ;
			Log.i(TAG, "REQUEST_PURCHASE REQUEST_ID: " + response.get("REQUEST_ID")) ;
			int responseCode = (Integer)response.get("RESPONSE_CODE");
			// codes above 1 are reported as errors, 0 starts the buy page
			if (responseCode > 1){
				// Example: code 3 clears the active request ID to 0 and PurchaseObserver shows
				// dialog 13; code 1 matches neither branch, so no callback fires.
				ResponseHandler.setActivePurchaseRequestId(0L) ;
				ResponseHandler.onRequestPurchaseError(responseCode);
			} else if (responseCode == 0){
				// The REQUEST_ID is stored in the registered PurchaseObserver; if no observer is
				// registered, ResponseHandler drops it.
				ResponseHandler.setActivePurchaseRequestId((Long)response.get("REQUEST_ID")) ;
				PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
				// An empty fill-in intent is passed, so nothing is added to the purchase intent.
				Intent intent = new Intent();
				startBuyPageActivity(pendingIntent, intent);
			} 
		}
	}
	
	/**
	 * Request the purchase information for the notification ids that are not yet confirmed.
	 * @param notificationIds the notification ids to request information for
	 */
	public void getPurchaseInformation(String[] notificationIds) {
	  if ( iMarketService != null ) {
	    ArrayList<String> trimNotifIds = new ArrayList<String>() ;
	    // Example: IDs {"a","b"} with "a" already in confirmedNotificationIds send only {"b"}; if
	    // every ID is filtered out, no request is sent.
	    for (String nId : notificationIds){
	    	if (!confirmedNotificationIds.contains(nId)){
	    		trimNotifIds.add(nId) ;
	    	}
	    }
	    if (trimNotifIds.size() > 0){
	    	String[] trimNotifIdsArr = trimNotifIds.toArray(new String[0]) ;
	    	Log.i(TAG, "Requesting Products Info: " + trimNotifIdsArr) ;
	    	Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
	    	// Each request carries a fresh nonce from Security.generateNonce together with the
	    	// remaining IDs.
	    	request.putLong("NONCE", Security.generateNonce() );
	    	request.putStringArray("NOTIFY_IDS", trimNotifIdsArr );
	    	Bundle response = null ;
	    	try {
	    		response = iMarketService.sendBillingRequest(request) ;
	    	} catch (RemoteException e) {
	    		Log.e(TAG, "Error on sending Purchase Information Request") ;
	    		e.printStackTrace();
	    	}
	    	Log.i(TAG, "GET_PURCHASE_INFORMATION RESPONSE_CODE: " + response.get("RESPONSE_CODE")) ;
	    	Log.i(TAG, "GET_PURCHASE_INFORMATION REQUEST_ID: " + response.get("REQUEST_ID")) ;
	    }
	  }
	}
	
	/**
	 * Sends every given ID without filtering and does not add them to confirmedNotificationIds.
	 */
	public void confirmNotification(String[] notificationIds) {
		  if ( iMarketService != null ) {
		    
		  	for (String nId : notificationIds){
    		Log.i(TAG, "Requesting Products Info: " + nId) ;
    	}
    	Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
    	request.putStringArray("NOTIFY_IDS", notificationIds );
    	Bundle response = null ;
    	try {
    		response = iMarketService.sendBillingRequest(request) ;
    	} catch (RemoteException e) {
    		Log.e(TAG, "Error on sending Confirm Notification Request") ;
    		e.printStackTrace();
    	}
    	Log.i(TAG, "CONFIRM_NOTIFICATION RESPONSE_CODE: " + response.get("RESPONSE_CODE")) ;
    	Log.i(TAG, "CONFIRM_NOTIFICATION REQUEST_ID: " + response.get("REQUEST_ID")) ;
	  }
	}
	
	
	/**
	 * When startIntentSender was found, it is invoked on the activity with all three flag
	 * arguments 0; otherwise the PendingIntent is sent with the activity as its context.
	 */
	protected void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		if (intentSender != null) {
			try {
				 mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				 mStartIntentSenderArgs[1] = intent;
				 mStartIntentSenderArgs[2] = Integer.valueOf(0);
				 mStartIntentSenderArgs[3] = Integer.valueOf(0);
				 mStartIntentSenderArgs[4] = Integer.valueOf(0);
				 intentSender.invoke(activity, mStartIntentSenderArgs);
			   }
			   catch (Exception e)
			   {
			     Log.e(TAG, "error starting activity", e);
			   }
		} else {
			try
		    {
		       pendingIntent.send(activity, 0, intent);
		    }
		    catch (PendingIntent.CanceledException e)
		    {
		      Log.e(TAG, "error starting activity", e);
		    }
		}
	}
	
	
	/**
	 * Every request carries the method name, API_VERSION 1 and the package name; getPackageName
	 * needs the base context from setContext.
	 */
	public Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", getPackageName());
		return request;
	}
	
	public void handleCommand(Intent intent, int startId){
		// A null intent, or an action other than the two checked below, is ignored.
		if (intent != null) {
			String action = intent.getAction();
			if ("GET_PURCHASE_INFORMATION".equals(action)) {
				String notifyId = intent.getStringExtra("notification_id");
				Log.i(TAG, "@BillingService handleCommand Notification ID: " + notifyId) ;
				// The single ID is wrapped in an array, so it also goes through the confirmed-ID
				// filter.
				getPurchaseInformation(new String[]{notifyId});
			} else if ("PURCHASE_STATE_CHANGE".equals(action)) {
				String signedData = intent.getStringExtra("inapp_signed_data");
				String signature = intent.getStringExtra("inapp_signature");
				purchaseStateChanged(startId, signedData, signature);
			}
		}
	}
	
	private void purchaseStateChanged(int startId, String signedData,String signature){
		// verifyPurchase returns lists keyed by "purchased" and "canceled"; entries without a
		// notification ID are skipped in both loops.
		Map<String, ArrayList<Security.VerifiedPurchase>> verifiedOrders = Security.verifyPurchase(signedData, signature);
		ArrayList<Security.VerifiedPurchase> purchases = verifiedOrders.get("purchased");
		if (purchases == null) {
			Log.i(TAG, "Null Purchases");
		} else {
			for (Security.VerifiedPurchase vp : purchases) {
				if (vp.notificationId != null) {
					Log.i(TAG, "Confirm Successful Purchase For: " + vp.notificationId + " Product Id: " + vp.productId + " Order Id: " + vp.orderId);
					ResponseHandler.onSuccessfulPurchase(vp.notificationId, vp.productId, vp.orderId);
				} 		
			}
			// Cancelled entries are read only inside this branch, that is, when the "purchased"
			// key was present.
			ArrayList<Security.VerifiedPurchase> canceledPurchases = verifiedOrders.get("canceled");
		    if (canceledPurchases == null) {
		        Log.i(TAG, "No Cancelled Purchases");
		    } else {
		    
		     for (Security.VerifiedPurchase vp : canceledPurchases) {
		    	if (vp.notificationId != null) {
		    		Log.i(TAG, "Confirm Cancelled Purchase For: " + vp.notificationId + " Product Id: " + vp.productId + " Order Id: " + vp.orderId);
		    		ResponseHandler.onCanceledPurchase(vp.notificationId, vp.productId, vp.orderId);
		         } 		
		    }
		 }
		}
	}
	

}
