package com.elnomex.guitartabs.billing;

/**
 * The ResponseHandler relays responses from the Market to the registered PurchaseObserver.
 */
public class ResponseHandler {

  /**
   * One observer shared by the whole process. Every relay below does nothing while it is null.
   */
  private static PurchaseObserver purchaseObserver ;

  /**
   * Registers the observer that receives purchase callbacks, replacing any previous one.
   *
   * @param observer the observer to register
   */
  public static synchronized void register(PurchaseObserver observer) {
	  purchaseObserver = observer ;
  }

  /** Clears the registered observer so that no further callbacks are delivered. */
  public static synchronized void unregister(PurchaseObserver observer) {
    // The argument is not compared, so any call clears whichever observer is registered.
    purchaseObserver = null ;
  }
  
  public static void onRequestPurchaseError(int responseCode){
	  if (purchaseObserver != null){
		  purchaseObserver.onRequestPurchaseError(responseCode);
	  }
  }
  
  public static void logNotificationRequest(String notificationId, String productId){
	  if (purchaseObserver != null){
		  purchaseObserver.logNotificationRequest(notificationId, productId);
	  }
  }
  
  public static void onSuccessfulPurchase(String notificationId, String productId, String orderNumber) {
	if (purchaseObserver != null){
		purchaseObserver.onSuccessfulPurchase(notificationId, productId, orderNumber);
	}
  }    
  
  public static void startPurchaseDialog(){
	  if (purchaseObserver != null){
		  purchaseObserver.startPurchaseDialog();
	  }
  }    
  
  public static void setActivePurchaseRequestId(Long requestId){
	  if (purchaseObserver != null){
		  purchaseObserver.setActivePurchaseRequestId(requestId);
	  }
  }
  
  public static Long getActivePurchaseRequestId(){
	  // Returns 0 when no observer is registered, which is the same value set after a purchase
	  // error. A registered observer may still return null.
	  return (purchaseObserver != null) ? purchaseObserver.getActivePurchaseRequestId() : Long.valueOf(0L) ;
  }
  
  public static void showToastReminder(){
	  if (purchaseObserver != null){
		  purchaseObserver.showToastReminder();
	  }
  }
  public static void onCanceledPurchase(String notificationId, String productId, String orderNumber){
	  if (purchaseObserver != null){
		  purchaseObserver.onCanceledPurchase(notificationId, productId, orderNumber);
	  }
  }
}
