/*
 * Forwards purchase events from ResponseHandler's static methods to one of two purchase screens,
 * phone or tablet. The constructor that is called stores one activity and fixes isTabletMode, and
 * every method branches on that flag to reach the stored activity. The observer also holds the
 * active purchase request ID, which BillingService sets through ResponseHandler after a purchase
 * request.
 */
package com.elnomex.guitartabs.billing;

import com.elnomex.guitartabs.activity.PurchaseCreditsActivity;
import com.elnomex.guitartabs.activity.TabletPurchaseCreditsActivity;

public class PurchaseObserver {
  private PurchaseCreditsActivity creditsActivity = null ;
  private TabletPurchaseCreditsActivity tabletCreditsActivity = null ;
  /**
   * Fixed at construction; only the activity field that matches the mode is non-null, and the
   * other stays null.
   */
  private boolean isTabletMode = false;
  /**
   * Null until set; BillingService stores 0 after an error code and the Market REQUEST_ID after a
   * code of 0.
   */
  private Long activePurchaseRequestId ;
  public PurchaseObserver(PurchaseCreditsActivity creditsActivity){
	  super() ;
	  this.creditsActivity = creditsActivity ;
	  isTabletMode = false ;
  }
  
  public PurchaseObserver(TabletPurchaseCreditsActivity creditsActivity){
	  super() ;
	  this.tabletCreditsActivity = creditsActivity ;
	  isTabletMode = true ;
  }
  
  // Market response codes 2 to 6 are shown as dialogs 12 to 16
  public void onRequestPurchaseError(int responseCode){
	  // Example: code 4 shows dialog 14 on whichever screen is active; codes outside 2 to 6, such
	  // as 1 or 7, show nothing.
	  if (!isTabletMode){
		  if (responseCode == 2) {
			  creditsActivity.showDialog(12);
		  } else if (responseCode == 3) {
			  creditsActivity.showDialog(13);
		  } else if (responseCode == 4) {
			  creditsActivity.showDialog(14);
		  } else if (responseCode == 5) {
			  creditsActivity.showDialog(15);
		  } else if (responseCode == 6) {
			  creditsActivity.showDialog(16);
		  } 
	  } else {
		  if (responseCode == 2) {
			  tabletCreditsActivity.showDialog(12);
		  } else if (responseCode == 3) {
			  tabletCreditsActivity.showDialog(13);
		  } else if (responseCode == 4) {
			  tabletCreditsActivity.showDialog(14);
		  } else if (responseCode == 5) {
			  tabletCreditsActivity.showDialog(15);
		  } else if (responseCode == 6) {
			  tabletCreditsActivity.showDialog(16);
		  } 
	  }
  }
  
  public void logNotificationRequest(String notificationId, String productId){
	  // Like every forwarding method here, this depends on the activity for the current mode,
	  // which was set by the constructor that was called.
	  if (!isTabletMode){
		  creditsActivity.logNotificationRequest(notificationId, productId);
	  } else {
		  tabletCreditsActivity.logNotificationRequest(notificationId, productId);
	  }
  }
  
  public void onSuccessfulPurchase(String notificationId, String productId, String orderNumber) {
	if (!isTabletMode){
		creditsActivity.onSuccessfulPurchase(notificationId, productId, orderNumber);
	} else {
		tabletCreditsActivity.onSuccessfulPurchase(notificationId, productId, orderNumber);
	}
  }   
  
  public void startPurchaseDialog(){
	if (!isTabletMode){
		creditsActivity.showPurchasingDialog();
	} else {
		tabletCreditsActivity.showPurchasingDialog(); 
	}
  }    
	  
  public Long getActivePurchaseRequestId(){
	  return activePurchaseRequestId ;
  }
  
  public void setActivePurchaseRequestId(Long requestId){
	  this.activePurchaseRequestId = requestId ;
  }
  
  public void showToastReminder(){
	 if (!isTabletMode){
		 creditsActivity.showToastReminder(); 
	 } else{
		 tabletCreditsActivity.showToastReminder();
	 }
  }
  
  public void onCanceledPurchase(String notificationId, String productId, String orderNumber){
	  if (!isTabletMode){
			creditsActivity.onCanceledPurchase(notificationId, productId, orderNumber);
		} else {
			tabletCreditsActivity.onCanceledPurchase(notificationId, productId, orderNumber);
		}
  }
}
