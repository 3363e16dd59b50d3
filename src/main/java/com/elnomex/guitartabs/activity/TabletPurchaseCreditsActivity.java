/*
 * Shows a tablet pop-out that lists credit packages under a header with the user's credit balance,
 * and starts in-app purchases of those packages. onCreate picks a layout by orientation and screen
 * class and installs an adapter whose row 0 is the balance header. It then fetches the balance and
 * the package list on background tasks, and binds the billing service while the network is up.
 * Purchase callbacks post order details to a web service on further tasks. Each reply replaces the
 * stored balance, and a reply that parses also acknowledges the billing notification. One
 * progressDialog field is shared by loading and purchasing, and it is checked before being
 * replaced or dismissed.
 */
package com.elnomex.guitartabs.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.billing.AmazonPurchasingObserver;
import com.elnomex.guitartabs.billing.BillingService;
import com.elnomex.guitartabs.billing.GetUserCredits;
import com.elnomex.guitartabs.billing.PurchaseObserver;
import com.elnomex.guitartabs.billing.ResponseHandler;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.ConfirmPurchaseXmlHandler;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.CreditsListXmlHandler;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.vo.CreditsListItemVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TabletPurchaseCreditsActivity extends BaseListActivity{

	private static final String TAG = "Amazon-IAP";

	public final static String ALERT_CANNOT_CONNECT_TO_INAPP = "Cannot purchase credits at the moment. Unable to connect to In-App Billing.";	
	public final static String ALERT_SUCCESSFUL_PURCHASE = "You have successfully purchased credits.";
	public final static String ALERT_NO_AMAZON_ID = "Unable to get user ID.";
	public static final String ALERT_ERR_SERVICE_UNAVAILABLE = "Service Unavailable.";
	public static final String ALERT_ERR_BILLING_UNAVAILABLE = "Billing Unavailable.";
	public static final String ALERT_ERR_ITEM_UNAVAILABLE = "Item Unavailable.";
	public static final String ALERT_ERR_DEVELOPER_ERROR = "Developer Error.";
	public static final String ALERT_ERR_UNKNOWN = "Unknown Error.";

	/**
	 * Dialog ids handled in onCreateDialog, where each one builds a single alert; an id with no
	 * branch there produces no dialog.
	 */
	public static final int DIALOG_CANNOT_PURCHASE_ID = 0;
	public static final int DIALOG_SUCCESSFUL_PURCHASE_ID = 1;
	private static final int DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING = 2;
	public static final int DIALOG_ERR_SERVICE_UNAVAILABLE = 12;
	public static final int DIALOG_ERR_BILLING_UNAVAILABLE = 13;
	public static final int DIALOG_ERR_ITEM_UNAVAILABLE = 14;
	public static final int DIALOG_ERR_DEVELOPER_ERROR = 15;
	public static final int DIALOG_ERR_UNKNOWN = 16;
	public static final int DIALOG_ERR_NO_USERID = 17;
	
	/**
	 * Replaced as a whole by RetrieveCreditsList after a complete parse; its items are filled in
	 * on the UI thread before being handed to the adapter.
	 */
	private ArrayList<CreditsListItemVo> creditsList = new ArrayList<CreditsListItemVo>();
	private CreditsListAdapter creditsListAdapter;
	/**
	 * Shared by the loading and purchasing flows, so every path that shows or dismisses it first
	 * checks whether a dialog is already showing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Stays null until setupInappBilling sees the network and binds.
	 */
	private BillingService billingService;
	private PurchaseObserver purchaseObserver;

	private GuitarTabsApp appContext;
	private AdView adView;
	
	Timer timer;
	RelativeLayout popup;
	
	/**
	 * Network state from the last setupInappBilling call. Binding happens only when this goes from
	 * false to true, either on the first online call or after an offline one.
	 */
	private boolean connectedToNet = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before setOrientationContentView, which reads the screen resolution from it.
		appContext = (GuitarTabsApp) getApplicationContext();
		
		// The content view must be in place before setListAdapter, which attaches the adapter to
		// the list in the current layout.
		setOrientationContentView();
		
		creditsListAdapter = new CreditsListAdapter();
		setListAdapter(creditsListAdapter);
		
		// Both requests run concurrently. The header shows the adapter's default "0" until the
		// balance task returns.
		retrieveUserCredits();
		retrieveCreditsList();    
		
		setupInappBilling();    
		
		timer = new Timer();
		popup = (RelativeLayout) findViewById (R.id.credits_popup_location);
		
		// hide the popup after two seconds
		TimerTask task = new TimerTask() {
		        public void run() {
		            runOnUiThread(new Runnable() {
						@Override
						public void run() {
							popup.setVisibility(View.GONE);
							popup.invalidate();
						}
		            });
		        }
		    };

	    // Fires once after 2000 ms on the Timer's own thread, which is why the task posts the view
	    // change back through runOnUiThread.
	    timer.schedule(task, 2000);	    
	    
	    setupAds();
	    
	}

	@Override
	public void onStart() {

		super.onStart();

		// pass the activity as the observer for the Amazon Simple AppStore
		AmazonPurchasingObserver purchasingObserver = new AmazonPurchasingObserver(this);
		// start the observer
		PurchasingManager.registerObserver(purchasingObserver);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the store user id on every resume. The answer goes to the observer registered
		// in onStart.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	/**
	 * A new AdView is built on each call, so every layout change gets its own banner; loadAds
	 * attaches it only where an ad container exists.
	 */
	private void setupAds() {
		
		adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
		loadAds();
		
	}
	
	/**
	 * Wires the close bar only when the current layout contains it. The three parts of the bar are
	 * looked up separately, and any that are missing are skipped.
	 */
	private void setupCloseButton() {
		
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.tab_pop_out_close_btn);

		if (btnBack != null) {
			
			final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_close_left);
			final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_close_right);
			final TextView btnMidBack = (TextView)findViewById(R.id.btn_close_mid);
			
			btnBack.setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (btnLeftBack != null) {
									btnLeftBack.setImageResource(R.drawable.btn_blue_left_pressed);
								}
								if (btnRightBack != null) {
									btnRightBack.setImageResource(R.drawable.btn_blue_right_pressed);
								}
								if (btnMidBack != null) {
									btnMidBack.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
								}
							}
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (btnLeftBack != null) {
									btnLeftBack.setImageResource(R.drawable.btn_blue_left_unpressed);
								}
								if (btnRightBack != null) {
									btnRightBack.setImageResource(R.drawable.btn_blue_right_unpressed);
								}
								if (btnMidBack != null) {
									btnMidBack.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
								}
							}
								
							// Returning false leaves the touch unconsumed, so the click listener
							// below still fires after the pressed and unpressed images are
							// swapped.
							return false;
						}
					}
			);

		
		
		btnBack.setOnClickListener(
				new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// this triggers onActivityResult of the previous activity
						Intent intent = new Intent();			
						setResult(RESULT_OK, intent);
						// Swaps the app's current and previous activity ids. For example, previous
						// A and current B become previous B and current A before finish.
						int prevAct = ((GuitarTabsApp)getApplicationContext()).getPreviousActivity();
						((GuitarTabsApp)getApplicationContext()).setPreviousActivity(((GuitarTabsApp)getApplicationContext()).getCurrentActivity());
						((GuitarTabsApp)getApplicationContext()).setCurrentActivity(prevAct);
						finish();
					}
				}
		);
		
		}
	}

	
	private boolean setupInappBilling() {
		
		boolean isCurrentlyConnected = Tools.isNetworkAvailable(this);
		
		// scenario 1: we are not connected
		// scenario 2: we are connected, but have not binded yet
		// scenario 3: we are connected, have connected already, don't do anything
				
		if (!isCurrentlyConnected) {
			Tools.showWebConnectionError(this, Constants.NETWORK_CONNECTION_ERROR);
		}
		else if (isCurrentlyConnected && !connectedToNet){			
		        	// Initialize the Market Billing service and
			// bind to it.
			purchaseObserver = new PurchaseObserver(this);
			ResponseHandler.register(purchaseObserver);
			billingService = new BillingService(this);
			
			billingService.setContext(this);
			
			billingService.bindToMarketBillingService();
		}
		
		// An offline result clears the flag, so the next online call binds again with a fresh
		// observer and service.
		connectedToNet = isCurrentlyConnected;
		return connectedToNet;
	}

	private void retrieveUserCredits() {
		// The device id is the only argument; UpdateUserCredits hands the returned balance to
		// updateUserCredits.
		new UpdateUserCredits().execute(new String[] { ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId() });		
	}
	
	/**
	 * Called by the balance lookup and by both purchase tasks; it stores the balance app-wide and
	 * redraws the header row.
	 */
	public void updateUserCredits(String userCredits) {		
		((GuitarTabsApp)getApplicationContext()).setUserCredits(userCredits);		
		creditsListAdapter.setUserCredits(userCredits);		
	}	
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		appContext = (GuitarTabsApp) getApplicationContext();

		// Re-inflates the layout for the new orientation, which also rewires the close button and
		// rebuilds the banner.
		setOrientationContentView();
		
	}
	
	/**
	 * Chooses one of four layouts. For any other resolution, or an orientation that is neither
	 * portrait nor landscape, no content view is set here and the previous one stays.
	 */
	private void setOrientationContentView() {
	
	int orientation = this.getResources().getConfiguration().orientation;
			
		Log.i ("TAB", " sr " + appContext.getScreenResolution() +  " orient "+ orientation);
		
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
				setContentView(R.layout.tablet_purchase_credits_pop_out);
			}
			else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
				setContentView(R.layout.tab_purchase_credits_pop_out);
			}
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
				setContentView(R.layout.tablet_purchase_credits_pop_out_landscape);
			}
			else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {			
				setContentView(R.layout.tab_purchase_credits_pop_out_landscape);		
			}
		}
		
		setupCloseButton();
		
		setupAds();
		

	}

	
	private void retrieveCreditsList() {	
		
		// Dismissing first keeps a single progress dialog on screen; the new one is indeterminate
		// and is closed in onPostExecute.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
		
		new RetrieveCreditsList().execute();
	}

	class RetrieveCreditsList extends AsyncTask<Void, Void,String> {

	
		@Override
		protected String doInBackground(Void... params) {
			String ret = "";
			Map<String,String> parameters = new HashMap<String,String>();		
			// Tells the service which edition's package list to return.
			parameters.put("type", ((GuitarTabsApp)getApplicationContext()).isFullVersion() ? "full" : "lite");
			// The service response arrives as a SAX InputSource built by ApiConnectionUtil.
			InputSource creditsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.example/guitartab/androidApi/getCreditsList", "GET", parameters);  
	
			// create xml parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace-aware and non-validating, matching the other two parsers in this activity.
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			CreditsListXmlHandler creditsHandler = new CreditsListXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				parser.parse(creditsInputSource, creditsHandler);
				// Only a complete parse replaces the list; after any caught exception the previous
				// list is kept.
				creditsList = creditsHandler.getCreditsList();
			} catch (ParserConfigurationException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (SAXException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				ret = Constants.NETWORK_CONNECTION_ERROR;
				e.printStackTrace();
			}

			// Empty on success, otherwise an error constant. onPostExecute still decorates
			// whatever creditsList holds.
			return ret;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			for (CreditsListItemVo credit : creditsList) {
				String desc = (String) getText(R.string.add_credits);
				// String.replace swaps every "%" in the template. For a package of 20 credits, "X
				// % Y" becomes "X 20 Y".
				desc = desc.replace("%", "" + credit.getCredits());
				credit.setDescription(desc);
				// Only packages of exactly 50 credits get the extra free-credits detail; other
				// packages keep the detail they were parsed with.
				if (50 == credit.getCredits()) {
					credit.setDetail(getResources().getString(R.string.plus_free_credits));
				}
			}
			// The adapter now refers to the same list object as creditsList.
			creditsListAdapter.setCreditsList(creditsList);
		}
	}

	/**
	 * Row 0 is the balance header and rows 1 to n are the packages, so positions sit one above
	 * list indexes.
	 */
	private class CreditsListAdapter extends BaseAdapter {

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Shown in the header until the first balance result arrives.
		 */
		private String userCredits = "0";
		ArrayList<CreditsListItemVo> allCredits = new ArrayList<CreditsListItemVo>();

		public CreditsListAdapter() {
		}

		public void setUserCredits(String userCredits) {
			this.userCredits = userCredits;
			notifyDataSetChanged();
		}
		
		public void setCreditsList(ArrayList<CreditsListItemVo> allCredits) {
			this.allCredits = allCredits;
			notifyDataSetChanged();
		}		

		// the first row is the header with the user's credits
		@Override
		public int getCount() {
			// Adds the header row; for example, 3 packages give a count of 4.
			return allCredits.size() + 1;
		}

		@Override
		public CreditsListItemVo getItem(int position) {
			// Position 1 maps to index 0. Position 0 would give index -1, and getView only calls
			// this for positions above 0.
			return allCredits.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is inflated fresh and convertView is never reused, so the header always
			// takes the layout for the current orientation.
			if (position == 0) {
				boolean isLandscape = false;

				if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
					isLandscape = true;
				}
				
				convertView = mInflater.inflate(
						isLandscape ? R.layout.tab_credits_header_landscape : R.layout.tab_credits_header,
								null);
				
				TextView userCreditsView = (TextView) convertView
						.findViewById(R.id.userCredits);
				
				TextView purchaseInstructionView = (TextView) convertView
						.findViewById(R.id.purchaseInstruction);
				
				TextView userCreditsTextView = (TextView) convertView
						.findViewById(R.id.userCreditsText);
				
				// 10-inch tablets get fixed larger text sizes in the header.
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10){
					userCreditsView.setTextSize(16);	
					userCreditsTextView.setTextSize(16);	
					purchaseInstructionView.setTextSize(13);	
				}
			    userCreditsView.setText(userCredits);
				
				// Marks the header row as disabled, so only package rows behave as enabled.
				convertView.setEnabled(false);
				
			} else if (position > 0) {
				// Using a layout (XML resource), inflate a View object
				convertView = mInflater.inflate(
						R.layout.tab_credits_list_item, null);				
				// Now find the TextView object that can be updated
				TextView description = (TextView) convertView
						.findViewById(R.id.creditDescription);
				TextView detail = (TextView) convertView
						.findViewById(R.id.creditDetail);
				TextView price = (TextView) convertView
						.findViewById(R.id.creditPrice);
				// Final so that the click listener captures this row's package.
				final CreditsListItemVo creditVo = getItem(position);
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10){		
					description.setTextSize(14);	
					detail.setTextSize(14);	
					price.setTextSize(14);
				}
				description.setText(creditVo.getDescription());
				detail.setText(creditVo.getDetail());
				// Adds a literal "US$" prefix to the price; for example, "0.99" becomes "US$0.99".
				price.setText("US$" + creditVo.getPrice());
				convertView.setEnabled(true);
				
				convertView.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								purchaseCredit(creditVo.getProductId());
							}
						});
			}
			return convertView;
		}
	}

	
	
	/**
	 * Goes in order: network check (which may bind), then login, then a bound service that
	 * supports billing. Offline shows only the network error from setupInappBilling.
	 */
	protected void purchaseCredit(String productId) {
		
		if (setupInappBilling()) {		
			if(!((GuitarTabsApp)getApplicationContext()).isLoggedIn()) {				
				showDialog(DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING);
			}
			else if (billingService != null && billingService.isConnectedToInApp() && billingService.checkBillingSupported()) {
				billingService.purchaseItem(productId);
			}
			else {
				showDialog(DIALOG_CANNOT_PURCHASE_ID);
			}		
		}
	}

	/**
	 * showDialog calls this once per id and reuses the returned Dialog on later calls with the
	 * same id; unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		if (id == DIALOG_SUCCESSFUL_PURCHASE_ID) {
			// pass them a successful purchase
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.credits_success_purchase),
					"");
		} else if (id == DIALOG_CANNOT_PURCHASE_ID) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.credits_failed_purchase_inapp),
					"");
		} 
		else if (id == DIALOG_ERR_SERVICE_UNAVAILABLE) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.inapp_error_service_unavailable),
					"");
		} else if (id == DIALOG_ERR_BILLING_UNAVAILABLE) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.inapp_error_billing_unavailable),
					"");
		}
		else if (id == DIALOG_ERR_ITEM_UNAVAILABLE) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.inapp_error_item_unavailable),
					"");
		} 
		else if (id == DIALOG_ERR_DEVELOPER_ERROR) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.inapp_error_dev_error),
					"");
		} 
		else if (id == DIALOG_ERR_UNKNOWN) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.inapp_error_unknown),
					"");
		} 
		else if (id == DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING) {
			// The positive button opens LogInActivity for a result with request code 0.
			dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.credits_purchase_login_required),
					(String)getText(R.string.alert_dialog_login), (String) getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(TabletPurchaseCreditsActivity.this, LogInActivity.class);  
							startActivityForResult(intent, 0);				
						}
					},
					(String)getText(R.string.alert_dialog_login));
		} 
		else if (id == DIALOG_ERR_NO_USERID) {
			dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.inapp_error_no_userid),
					"");
		} 
	
		return dialog;
	}

	/**
	 * Ads are shown only in the non-full version. Clearing the container first stops banners from
	 * stacking when the layout is reloaded.
	 */
	private void loadAds() {

		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();

		if (!appContext.isFullVersion()) {

		// Get the view to which our adView should be added.
			LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
			if (ll != null) {
				ll.removeAllViews();
				ll.addView(adView);

				// Initiate a generic request to load text ad.
				final AdRequest request = new AdRequest();

				//test device
				request.addTestDevice(AdRequest.TEST_EMULATOR);

				// Load the request into the adView
				adView.loadAd(request);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the observer and unbinds billing first, then releases the banner, and
		// dismisses any progress dialog so it isn't left attached to a destroyed window.
		ResponseHandler.unregister(purchaseObserver);
		if (billingService != null) {
			billingService.unbind();
		}
		
		if (adView != null) {
			adView.destroy();
		}
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();		
	}
	
	public void logNotificationRequest(String notificationId, String productId) {        	
		// The notification and product ids are posted together with the device id; the reply is
		// discarded.
		new LogPurchaseRequest().execute(new String[] {notificationId, productId});
    }
	
	/**
	 * Clears the active purchase request id and shows the purchasing dialog. It then asks the
	 * server to confirm the order; doAfterCreditsIncrement runs only if that reply parses.
	 */
	public void onSuccessfulPurchase(String notificationId, String productId, String orderNumber) {

		// confirm purchase with our server
		// on success, call doAfterCreditsIncrement
		ResponseHandler.setActivePurchaseRequestId(0L);
		showPurchasingDialog();
		new ConfirmSuccessfulPurchase().execute(new String[] {notificationId, productId, orderNumber});
	}
	
	public void showPurchasingDialog() {
		
		// Shows the purchasing dialog only when no progress dialog is on screen. An open loading
		// dialog stays up instead, and is closed by whichever task finishes first.
		if (progressDialog == null || !progressDialog.isShowing()) {
			try {
				throw new Exception("test");
			}
			catch (Exception e) {
				e.printStackTrace();
				progressDialog = ProgressDialog.show(this, null, getText(R.string.purchasing_credits), true);
			}
		}
	}
	
	public void onCanceledPurchase(String notificationId, String productId, String orderNumber) {
		// Arguments go as order number first and notification id second, which is the order
		// CancelPurchase.doInBackground reads.
		new CancelPurchase().execute(new String[] {orderNumber, notificationId});
	}

	/**
	 * Runs after a confirmed reply: it acknowledges the notification to the billing service, logs
	 * a purchase event, and shows the success dialog.
	 */
	public void doAfterCreditsIncrement(String notificationId) {
		// confirm that the products has been received
		billingService.confirmNotification(new String[] {notificationId});

		FlurryUtils.logEvent(this, FlurryUtils.PURCHASED_CREDITS_EVENT);
		// show a dialog
		showDialog(DIALOG_SUCCESSFUL_PURCHASE_ID);
	}	
	
	/**
	 * After a parsed cancel reply, only the acknowledgement is sent; no dialog is shown.
	 */
	public void doAfterCancelPurchaseCredits(String notificationId) {
		billingService.confirmNotification(new String[] {notificationId});
	}
	
	public void showToastReminder() {
		Toast.makeText(
				  	this,
				  	"Please do not navigate away from this page until transaction is completed.",
				  	Toast.LENGTH_LONG
				  	).show();
	}

	/**
	 * Builds the shared balance lookup with the app object and forwards its result string to
	 * updateUserCredits on the UI thread.
	 */
	private class UpdateUserCredits extends GetUserCredits {

		private UpdateUserCredits() {
			super((GuitarTabsApp)getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateUserCredits(result);
		}
	}	
	
	// confirms the purchase with the server and updates the user's credits
	private class ConfirmSuccessfulPurchase extends AsyncTask<String, String, String> {

		private static final String CONFIRM_PURCHASE_REQUEST_URL = "https://webservices.example/guitartab/androidApi/confirmPurchase";

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes fields written in the
		 * background visible to onPostExecute.
		 */
		private boolean isSuccessful = false; 
		private String notificationId = "";
		
		@Override
		protected String doInBackground(String... params) {
			// Arguments arrive as notification id, product id and order number, in that order, as
			// passed from onSuccessfulPurchase.
			String notificationId = params[0];
			String productId = params[1];
			String orderNumber = params[2];
			String devicedId = ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId();
			this.notificationId = notificationId;
			return confirmPurchase(notificationId, productId, orderNumber, devicedId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs even after a failure. The result is then the stored balance, so the header
			// stays the same.
			updateUserCredits(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isSuccessful) {
				doAfterCreditsIncrement(notificationId);	
			}
		}

		/**
		 * Starts from the stored balance and takes the handler's count only when the whole reply
		 * parses. isSuccessful means the reply parsed, and the handler's content is not checked
		 * here.
		 */
		private String confirmPurchase(String notificationId, String productId, String orderNumber, String deviceId) {
			
			String credits = ((GuitarTabsApp)getApplicationContext()).getUserCredits();
			Map<String,String> params = new HashMap<String,String>();
			params.put("udid", deviceId);
			params.put("notificationId", notificationId); 
			params.put("productId", productId);
			params.put("orderNumber", orderNumber);
			
			
			InputSource confirmPurchaseInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(CONFIRM_PURCHASE_REQUEST_URL, "GET", params);  

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			ConfirmPurchaseXmlHandler confirmPurchaseXmlHandler = new ConfirmPurchaseXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				parser.parse(confirmPurchaseInputSource, confirmPurchaseXmlHandler);
				isSuccessful = true;
				credits = confirmPurchaseXmlHandler.getCredits(); 
			} catch (ParserConfigurationException e) {
				e.printStackTrace();							
			} catch (SAXException e) {
				e.printStackTrace();				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return credits;									
		}		
	}	
	
	
	private class CancelPurchase extends AsyncTask<String, String, String> {

		private static final String CANCEL_PURCHASE_REQUEST_URL = "https://webservices.example/guitartab/androidApi/cancelPurchase";

		private boolean isSuccessful = false; 
		private String notificationId;
		
		@Override
		protected String doInBackground(String... params) {
			String devicedId = ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId();
			// Arguments arrive as order number, then notification id.
			String orderNumber = params[0];
			notificationId = params[1];
			return cancelPurchase(devicedId, orderNumber);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// As with confirmation, a failed request returns the stored balance, and the
			// notification is acknowledged only after a parsed reply.
			updateUserCredits(result);
			if (isSuccessful) {
				doAfterCancelPurchaseCredits(notificationId);
			}
		}

		/**
		 * Sends only the device id and order number. It reuses the confirmation parser, falls back
		 * to the stored balance on any caught exception, and marks success only when the parse
		 * completes.
		 */
		private String cancelPurchase(String deviceId, String orderNumber) {

			String credits = ((GuitarTabsApp)getApplicationContext()).getUserCredits();
			Map<String,String> params = new HashMap<String,String>();
			params.put("udid", deviceId);
			params.put("orderNumber", orderNumber);

			InputSource cancelPurchaseInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(CANCEL_PURCHASE_REQUEST_URL, "GET", params);  

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			ConfirmPurchaseXmlHandler cancelPurchaseXmlHandler = new ConfirmPurchaseXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				parser.parse(cancelPurchaseInputSource, cancelPurchaseXmlHandler);
				isSuccessful = true;
				credits = cancelPurchaseXmlHandler.getCredits(); 
			} catch (ParserConfigurationException e) {
				e.printStackTrace();							
			} catch (SAXException e) {
				e.printStackTrace();				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return credits;									
		}		
	}	
	
	
	/**
	 * Sends a purchase request record and discards the response, so the task result is always
	 * null.
	 */
	private class LogPurchaseRequest extends AsyncTask<String, String, String> {

		private static final String LOG_PURCHASE_REQUEST_URL = "https://webservices.example/guitartab/androidApi/logPurchaseRequest";
		
		@Override
		protected String doInBackground(String... params) {
			String notificationId = params[0];
			String productId = params[1];
			String devicedId = ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId();
			logPurchase(notificationId, productId, devicedId);
			return null;
		}
		private void logPurchase(String notificationId, String productId, String deviceId) {
			Map<String,String> params = new HashMap<String,String>();
			params.put("udid", deviceId);
			params.put("notificationId", notificationId);
			params.put("productId", productId);
			ApiConnectionUtil.getHttpResponseAsInputSource(LOG_PURCHASE_REQUEST_URL, "GET", params);
		}		
	}
	



}
