/*
 * Receives asynchronous callbacks from the Amazon in-app purchasing SDK and turns them into user
 * login state and credit purchases. When the SDK becomes available it asks for the user ID. The ID
 * response is handled on a background task that records login state on the application object;
 * then, on the UI thread, it starts a purchase-updates request from an offset stored in per-user
 * shared preferences. A purchase response shows a progress dialog and hands off to a background
 * task that confirms consumable purchases with the server through AmazonPurchasingService, then
 * dismisses the dialog and shows the outcome. The progressDialog and updateCredits fields carry
 * state from the callbacks to the UI-thread result handling.
 */
package com.elnomex.guitartabs.billing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.elnomex.guitartabs.activity.PurchaseCreditsActivity;
import com.elnomex.guitartabs.activity.TabletPurchaseCreditsActivity;
import com.elnomex.guitartabs.vo.AmazonPurchaseResponseVo;
import com.elnomex.guitartabs.vo.AmazonVerificationResponseVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

public class AmazonPurchasingObserver extends BasePurchasingObserver {

	private static final String TAG = "Amazon-IAP";
	/**
	 * Used for dialogs and for the application object; on a successful purchase the OK handler
	 * casts it to TabletPurchaseCreditsActivity or PurchaseCreditsActivity, so it must be one of
	 * those.
	 */
	private final Context context;
	
	ProgressDialog progressDialog = null;
	/**
	 * Set to true only for a "success" status; nothing in this class sets it back to false.
	 */
	boolean updateCredits = false;
	
	public AmazonPurchasingObserver(Context context) {
        super(context);
        this.context = context;
    }
	
	@Override
    public void onSdkAvailable(final boolean isSandboxMode) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
		// Its answer arrives in onGetUserIdResponse below.
		PurchasingManager.initiateGetUserIdRequest();
    }
	
	@Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.d(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.i(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		// The response is processed off the UI thread, and the follow-up request is made in
		// onPostExecute.
		GetUserIdAsyncTask task = new GetUserIdAsyncTask();
		task.execute(getUserIdResponse);
	}
	
	@Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) { 
		// Item data and purchase update responses are only logged; neither changes any state.
		Log.v(TAG, "onItemDataResponse recieved");
		Log.d(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.i(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
    }
	
	@Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.d(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		// The dialog is shown before the task starts, so PurchaseAsyncTask.onPostExecute can
		// dismiss it once confirmation ends.
		progressDialog = ProgressDialog.show(context, "", "Verifying purchase..");
		PurchaseAsyncTask task = new PurchaseAsyncTask();
		task.execute(purchaseResponse);
   	}
	
	@Override
    public void onPurchaseUpdatesResponse (final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.d(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.i(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
   	}
	
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, AmazonVerificationResponseVo> {
		
		@Override
		protected AmazonVerificationResponseVo doInBackground(PurchaseResponse... params) {
			PurchaseResponse purchaseResponse = params[0];
			// Only a SUCCESSFUL status with a consumable receipt marks the details successful
			// below; other statuses and non-consumable receipts keep errorMessage empty.
			AmazonPurchaseResponseVo purchaseDetails = new AmazonPurchaseResponseVo();
			String errorMessage = "";
			switch (purchaseResponse.getPurchaseRequestStatus()) {
				case SUCCESSFUL:
					Receipt receipt = purchaseResponse.getReceipt();
					if (receipt.getItemType() == Item.ItemType.CONSUMABLE) {
						purchaseDetails = new AmazonPurchaseResponseVo();
						purchaseDetails.setPurchaseToken(receipt.getPurchaseToken());
						purchaseDetails.setAmazonId(purchaseResponse.getUserId());
						purchaseDetails.setProductId(receipt.getSku());
						// The SDK request ID doubles as the order number sent to the server.
						purchaseDetails.setOrderNumber(purchaseResponse.getRequestId());
						purchaseDetails.setSuccessful(true);
						Log.i(TAG, "PurchaseAsyncTask - sku/productId: " + receipt.getSku());
					}
					break;
				case FAILED:
					Log.e(TAG, "Failed purchase for request");
					purchaseDetails = new AmazonPurchaseResponseVo();
					purchaseDetails.setSuccessful(false);
					errorMessage = "Failed purchase for request";
					break;
				case INVALID_SKU:
					Log.e(TAG, "Invalid Sku for request");
					purchaseDetails = new AmazonPurchaseResponseVo();
					purchaseDetails.setSuccessful(false);
					errorMessage = "Invalid Sku for request";
					break;
				default:
					break;
			}
			
			AmazonVerificationResponseVo response = new AmazonVerificationResponseVo();
			if (purchaseDetails.isSuccessful()) {
				// confirmPurchase does a network call and XML parse, which is why it runs inside
				// doInBackground.
				AmazonPurchasingService purchasingService = new AmazonPurchasingService();
				String deviceId = ((GuitarTabsApp)context.getApplicationContext()).getUniqueDeviceId();
				response = purchasingService.confirmPurchase(context, purchaseDetails.getPurchaseToken(), 
						deviceId, purchaseDetails.getAmazonId(), purchaseDetails.getProductId(), 
						purchaseDetails.getOrderNumber());
			} else {
				// Failures are built locally with status "failed", so no server call is made for
				// them.
				response.setStatus("failed");
				response.setMessage(errorMessage);
			}
	      
			return response;
		}
		
		@Override
		protected void onPostExecute(final AmazonVerificationResponseVo response) {
			super.onPostExecute(response);
			
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			String dialogMessage = "";
			// "success" shows the server message and flags credits; "failed" shows the server
			// message, or "Server Error" when it is empty; a null status gives "Internal Error
			// Occured"; any other status leaves the message empty.
			if (response.getStatus() != null) {
				if (response.getStatus().equalsIgnoreCase("success") ) {
					Log.i(TAG, "SUCCESS!");
					Log.i(TAG, "PurchaseAsyncTask - Status: " + response.getStatus() + " | Credits: " + 
						response.getCredits() + " | Message: " + response.getMessage());
					dialogMessage = response.getMessage();
					
					updateCredits = true;
				} else if (response.getStatus().equalsIgnoreCase("failed")) {
					if (response.getMessage() != null && !response.getMessage().equalsIgnoreCase("")) {
						dialogMessage = response.getMessage();
					} else {
						dialogMessage = "Server Error";
					}
				} else if (response.getStatus() == null || response.getStatus().equalsIgnoreCase("")) {
					dialogMessage = "Server Error";
				}
			} else {
				dialogMessage = "Internal Error Occured";
			}
			
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle("");
			alertDialog.setMessage(dialogMessage);
			// On OK, if credits were flagged, the device type picks which activity class the
			// context is cast to, the new credit count is pushed to it, and that activity
			// finishes.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					boolean isTablet = ((GuitarTabsApp)context.getApplicationContext()).isRunningTabletVersion();
					
					if (updateCredits) {
						if (isTablet) {
							TabletPurchaseCreditsActivity currentActivity = (TabletPurchaseCreditsActivity) context;
							currentActivity.updateUserCredits(response.getCredits());
						    currentActivity.finish();
						} else {
							PurchaseCreditsActivity currentActivity = (PurchaseCreditsActivity) context;
							currentActivity.updateUserCredits(response.getCredits());
						    currentActivity.finish();
						}
					}
				}
			});
			alertDialog.show();
		}
	}
	
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(final GetUserIdResponse... params) {
			final GetUserIdResponse getUserIdResponse = params[0];
			boolean hasLoggedInSuccessfully = false;
			// On success the customer ID and logged-in flag are stored on the application object,
			// and onPostExecute reads that stored user back.
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				final String customerId = getUserIdResponse.getUserId();
				((GuitarTabsApp)context.getApplicationContext()).setAmazonUserLoggedIn(true);
				((GuitarTabsApp)context.getApplicationContext()).setCurrentAmazonUser(customerId);
				hasLoggedInSuccessfully = true;
			} else {
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
				((GuitarTabsApp)context.getApplicationContext()).setAmazonUserLoggedIn(false);
			}
			
			return hasLoggedInSuccessfully;
		}
		
		@Override
		protected void onPostExecute(final Boolean hasLoggedInSuccessfully) {
			super.onPostExecute(hasLoggedInSuccessfully);
			
			if (hasLoggedInSuccessfully) {
				// The preferences file is named by the value that setCurrentAmazonUser() returns.
				SharedPreferences sharedPrefs = ((GuitarTabsApp)context.getApplicationContext())
						.getSharedPreferences(((GuitarTabsApp)context.getApplicationContext())
						.setCurrentAmazonUser(), Context.MODE_PRIVATE);
				// With no stored "OFFSET", the updates request starts from Offset.BEGINNING.
				final String offset = sharedPrefs.getString("OFFSET", Offset.BEGINNING.toString());
	        	PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
			}
		}
	}
}
