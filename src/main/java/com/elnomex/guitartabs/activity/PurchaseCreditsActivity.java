/*
 * Shows the credit packages that can be bought in a list whose first row is a header with the
 * user's current credit balance, and runs the purchase flow for them. On creation it fetches the
 * balance and the package list in background tasks, binds the billing service when the network is
 * up, and loads a banner ad for non-full versions. Tapping a package calls purchaseCredit, which
 * checks the network, login and billing support before it asks for the purchase. The public result
 * methods onSuccessfulPurchase and onCanceledPurchase start tasks that report to the web service,
 * store the balance it returns and acknowledge the notification through billingService. The single
 * progressDialog field is shared by list loading and purchase confirmation, so each path checks
 * whether a dialog is showing before it shows or dismisses one.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

 public class PurchaseCreditsActivity extends BaseListActivity {
	private AdView adView;
	/**
	 * Package list shown in the adapter; replaced in the background thread by the parsed list and
	 * then handed to the adapter on the UI thread. It stays empty if the fetch fails, so only the
	 * header row is shown.
	 */
	private ArrayList<CreditsListItemVo> creditsList = new ArrayList<CreditsListItemVo>();
	private CreditsListAdapter creditsListAdapter;
	/**
	 * One loading dialog shared by every task in this activity; null until first shown.
	 */
	private ProgressDialog progressDialog = null;
	/** In app billing */
	private BillingService billingService;
	/** In app billing */
	private PurchaseObserver purchaseObserver;
	
	/* Dialog Types */
	private final static int DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING = 2;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so each value must stay
	 * distinct from the others, including the private login id 2.
	 */
	public final static int DIALOG_SUCCESSFUL_PURCHASE_ID = 1;
	public final static int DIALOG_CANNOT_PURCHASE_ID = 0;
	public final static int DIALOG_ERR_BILLING_UNAVAILABLE = 13;
	public final static int DIALOG_ERR_ITEM_UNAVAILABLE = 14;
	public final static int DIALOG_ERR_DEVELOPER_ERROR = 15;
	public final static int DIALOG_ERR_UNKNOWN = 16;
	public final static int DIALOG_ERR_SERVICE_UNAVAILABLE = 12;
	public final static int DIALOG_ERR_NO_USERID = 17;
	
	
	// Variables for checking network connection to turn on/off in-app billing some portions of activity
	private boolean connectedToNet = false;
	
	// constants
	public final static String ALERT_SUCCESSFUL_PURCHASE = "You have successfully purchased credits.";
	public final static String ALERT_CANNOT_CONNECT_TO_INAPP = "Cannot purchase credits at the moment. Unable to connect to In-App Billing.";
	public final static String ALERT_ERR_SERVICE_UNAVAILABLE = "Service Unavailable.";
	public final static String ALERT_ERR_BILLING_UNAVAILABLE = "Billing Unavailable.";
	public final static String ALERT_ERR_ITEM_UNAVAILABLE = "Item Unavailable.";
	public final static String ALERT_ERR_DEVELOPER_ERROR = "Developer Error.";
	public final static String ALERT_ERR_UNKNOWN = "Unknown Error.";
	public final static String ALERT_NO_AMAZON_ID = "Unable to get user ID.";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Content view is chosen by orientation before any findViewById below, because the views
		// looked up belong to that layout.
		setOrientationContentView();
		
		final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(R.string.button_back_default));
			}
			
			// The touch listener only swaps the pressed and unpressed images of the three
			// back-button parts; returning false lets the event go on, so the click listener below
			// still fires and finishes the activity.
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (btnLeftBack != null) {
							btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
						}
						if (btnRightBack != null) {
							btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
						}
						if (btnMidBack != null) {
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (btnLeftBack != null) {
							btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
						}
						if (btnRightBack != null) {
							btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
						}
						if (btnMidBack != null) {
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
						}
					}
					return false;
				}
			});
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Set up the header list, then retrieve the credits list and set list items
		creditsListAdapter = new CreditsListAdapter();
		setListAdapter(creditsListAdapter);
		
		// Balance and package list load in parallel background tasks; billing is bound afterwards,
		// and only if the network is available.
		retrieveUserCredits();
		retrieveCreditsList();
		setupInappBilling();
		
		adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
		loadAds();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
        // A new Amazon observer is registered on every start, so each return to the foreground
        // registers a fresh one for this activity.
        final AmazonPurchasingObserver purchasingObserver = new AmazonPurchasingObserver(this);
        PurchasingManager.registerObserver(purchasingObserver);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // as soon as the window focus is regained, we retrieve the user id from Amazon
        PurchasingManager.initiateGetUserIdRequest();
	}

	/**
	 * Sets up in-app billing once the network becomes available.
	 *
	 * @return whether the network is currently available
	 */
	private boolean setupInappBilling() {
		// connectedToNet keeps the result of the previous call. Billing objects are created only
		// on a change from offline to online: the first online call creates them, later online
		// calls reuse them, and going offline then online again creates a new observer and
		// service. Each offline call shows the network error.
		boolean isCurrentlyConnected = Tools.isNetworkAvailable(this);
		if (! isCurrentlyConnected) {
			Tools.showWebConnectionError(this, Constants.NETWORK_CONNECTION_ERROR);
		}
		else if (isCurrentlyConnected && ! connectedToNet) {
			// Initialize In App Billing Objects
			purchaseObserver = new PurchaseObserver(this);
			ResponseHandler.register(purchaseObserver);
			billingService = new BillingService(this);
			// Set the context to the billingService
			billingService.setContext(this);
			billingService.bindToMarketBillingService();
		}
		connectedToNet = isCurrentlyConnected;
		
		return connectedToNet;
	}
	
    /**
     * Starts an UpdateUserCredits task keyed by the device id; its result reaches
     * updateUserCredits on the UI thread.
     */
    private void retrieveUserCredits() {
        new UpdateUserCredits().execute(((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId());
    }

    /**
     * Stores the balance in the application object first, so later confirm and cancel tasks use it
     * as their fallback value, then refreshes the header row.
     */
    public void updateUserCredits(String userCredits) {
        ((GuitarTabsApp)getApplicationContext()).setUserCredits(userCredits);
        creditsListAdapter.setUserCredits(userCredits);
    }
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Re-inflates the layout for the new orientation; the adapter itself is not re-created.
		setOrientationContentView();
	}
	
	private void setOrientationContentView() {
		int orientation = getResources().getConfiguration().orientation;
		// Only portrait and landscape are handled; any other orientation value leaves the current
		// content view in place.
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			setContentView(R.layout.purchase_credits_screen);
		}
		else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			setContentView(R.layout.purchase_credits_screen_landscape);
		}
	}
	
	/* Retrieves the list of credits from the webservice and stores it in creditsList item */
	private void retrieveCreditsList() {
		// Set up progress bar
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
		// Retrieve credits list
		new RetrieveCreditsList().execute();
	}
	
	/* AsyncTask to retrieve list of credits from the webservice */
	class RetrieveCreditsList extends AsyncTask<Void, Void, String> {
		/**
		 * Runs off the UI thread: it builds a "type" parameter of "full" or "lite" from the app
		 * version, fetches the XML list and parses it with a non-validating, namespace-aware SAX
		 * parser. The returned string is empty on success or an error constant on failure.
		 */
		protected String doInBackground(Void... v) {
			String ret = "";
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("type", ((GuitarTabsApp)getApplicationContext()).isFullVersion() ? "full" : "lite");
			InputSource creditsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabsvendor.example/guitartab/androidApi/getCreditsList", "GET", parameters);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			CreditsListXmlHandler creditsHandler = new CreditsListXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				parser.parse(creditsInputSource, creditsHandler);
				// On success the field is replaced here, from the background thread; onPostExecute
				// later reads it on the UI thread.
				creditsList = creditsHandler.getCreditsList();
			}
			catch (ParserConfigurationException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			}
			catch (SAXException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			}
			catch (IOException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				// SAXParser.parse throws IllegalArgumentException when given a null InputSource,
				// so this case is reported as a network error rather than an HTTP error.
				ret = Constants.NETWORK_CONNECTION_ERROR;
				e.printStackTrace();
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Descriptions are built on the UI thread because they need resources. Each % in the
			// add_credits text becomes the credit count, so with 50 credits every % turns into 50.
			// Only the 50-credit package gets the free-credits detail line.
			for (CreditsListItemVo credit : creditsList) {
				String desc = (String)getText(R.string.add_credits);
				desc = desc.replace("%", "" + credit.getCredits());
				credit.setDescription(desc);
				if (50 == credit.getCredits()) {
					credit.setDetail(getResources().getString(R.string.plus_free_credits));
				}
			}
			creditsListAdapter.setCreditsList(creditsList);
		}
	}

	/**
	 * Adapter with one header row at position 0 and the packages after it. With 3 packages
	 * getCount is 4, and position 1 maps to list index 0.
	 */
	private class CreditsListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		/**
		 * Shown in the header until the first balance arrives.
		 */
		private String userCredits = "0";
		
		ArrayList<CreditsListItemVo> allCredits = new ArrayList<CreditsListItemVo>();
		
		public CreditsListAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setUserCredits(String userCredits) {
			this.userCredits = userCredits;
			notifyDataSetChanged();
		}
		
		public void setCreditsList(ArrayList<CreditsListItemVo> allCredits) {
			this.allCredits = allCredits;
			notifyDataSetChanged();
		}

		public int getCount() {
			return allCredits.size() + 1;
		}

		/** first item in adapter is header, so adjust position accordingly... */
		public CreditsListItemVo getItem(int position) {
			return allCredits.get(position - 1);
		}

		/** first item in adapter is header, so adjust position accordingly... */
		public long getItemId(int position) {
			// The header at position 0 gets id -1; package ids match list indexes.
			return position - 1;
		}

		/**
		 * A new view is inflated for every call and convertView is ignored. Position 0 gets the
		 * header for the current orientation. Other positions get a package row whose click starts
		 * a purchase of that row's product id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation ? true : false;
				convertView = mInflater.inflate(isLandscape ? R.layout.credits_header_landscape : R.layout.credits_header, null);
				// set user current credits
				TextView userCreditsView = (TextView)convertView.findViewById(R.id.userCredits);
				userCreditsView.setText(userCredits);
				// The header is disabled so it does not act as a purchasable row.
				convertView.setEnabled(false);
			}
			else if (position > 0) {
				convertView = mInflater.inflate(R.layout.credits_list_item, null);
				
				TextView description = (TextView) convertView.findViewById(R.id.creditDescription);
				TextView detail = (TextView) convertView.findViewById(R.id.creditDetail);
				TextView price = (TextView) convertView.findViewById(R.id.creditPrice);
				
				final CreditsListItemVo creditVo = getItem(position);
				description.setText(creditVo.getDescription());
				detail.setText(creditVo.getDetail());
				// The price from the package object is shown with a dollar sign in front.
				price.setText("$" + creditVo.getPrice());
				convertView.setEnabled(true);
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseCredit(creditVo.getProductId());
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * @param productId
	 */
	protected void purchaseCredit(final String productId) {
		// Calling setupInappBilling here also binds billing if the network came up since onCreate.
		// When offline it has already shown the network error, so nothing more happens. A user who
		// is not logged in gets the login prompt before billing is checked.
		boolean canConnect = setupInappBilling();
		if (canConnect) {
			boolean loggedIn = ((GuitarTabsApp)getApplicationContext()).isLoggedIn();
			if (! loggedIn) {
				showDialog(PurchaseCreditsActivity.DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING);
			}
			// Determine whether application is currently connected to In-App Billing Service
			else if (billingService.isConnectedToInApp() && billingService.checkBillingSupported()) {
				billingService.purchaseItem(productId);
			}
			else {
				showDialog(PurchaseCreditsActivity.DIALOG_CANNOT_PURCHASE_ID);
			}
		}
	}
	
	/**
	 * Creates the dialog for the given dialog id.
	 */
	protected Dialog onCreateDialog(int id) {
		// Ids not matched below return null. The login dialog returns directly; its positive
		// button opens LogInActivity for a result with request code 0.
		Dialog dialog = null;
		
		if (id == DIALOG_SUCCESSFUL_PURCHASE_ID) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.credits_success_purchase), "");
		}
		else if (id == DIALOG_CANNOT_PURCHASE_ID) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.credits_failed_purchase_inapp), "");
		}
		else if (id == DIALOG_ERR_SERVICE_UNAVAILABLE) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.inapp_error_service_unavailable), "");
		}
		else if (id == DIALOG_ERR_BILLING_UNAVAILABLE) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.inapp_error_billing_unavailable), "");
		}
		else if (id == DIALOG_ERR_ITEM_UNAVAILABLE) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.inapp_error_item_unavailable), "");
		}
		else if (id == DIALOG_ERR_DEVELOPER_ERROR) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.inapp_error_dev_error), "");
		}
		else if (id == DIALOG_ERR_UNKNOWN) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.inapp_error_unknown), "");
		}
		else if (id == DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING) {
			return Tools.createYesOrNoDialog(this, (String)getText(R.string.credits_purchase_login_required),
					(String)getText(R.string.alert_dialog_login), 
					(String)getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(PurchaseCreditsActivity.this, LogInActivity.class);
								startActivityForResult(intent, 0);
						}
					}, (String)getText(R.string.alert_dialog_login));
		}
		else if (id == DIALOG_ERR_NO_USERID) {
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.inapp_error_no_userid), "");
		}
		return dialog;
	}
	
    /**
     * Ads are only loaded for the non-full version and only when the layout has an ad container.
     * The container is emptied first so it holds just this AdView, and the request marks the
     * emulator as a test device.
     */
    private void loadAds() {
        // Load, then display the ad
        GuitarTabsApp appContext = (GuitarTabsApp)getApplicationContext();
        if (! appContext.isFullVersion()) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
            if (ll != null) {
				ll.removeAllViews();
                ll.addView(adView);
				AdRequest request = new AdRequest();
                request.addTestDevice(AdRequest.TEST_EMULATOR);
                adView.loadAd(request);
            }
        }
    }
	
	@Override
	public void onDestroy() {
		//Unregister the Observer and unbind from Marker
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
		// Dismissing the dialog before leaving keeps it from outliving the activity window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Logs the purchase request in the database
	 * 
	 * @param notificationId
	 * @param productId
	 */
	public void logNotificationRequest(final String notificationId, final String productId) {
		// Argument order matters: the task reads notificationId from index 0 and productId from
		// index 1.
		new LogPurchaseRequest().execute(new String[]{notificationId, productId});
	}
	
	/**
	 * Sends the device id, notification id and product id to the logging endpoint. The response is
	 * not read, and the task result is always null.
	 */
	private class LogPurchaseRequest extends AsyncTask<String, String, String> {
		private final static String LOG_PURCHASE_REQUEST_URL = "https://webservices.tabsvendor.example/guitartab/androidApi/logPurchaseRequest";
		
		@Override
		protected String doInBackground(String... params) {
			String notificationId = params[0];
			String productId = params[1];
			String devicedId = ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId();
			logPurchase(notificationId, productId, devicedId);
			return null;
		}
		
		private void logPurchase(String notificationId, String productId, String deviceId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("udid", deviceId);
			params.put("notificationId", notificationId);
			params.put("productId", productId);
			ApiConnectionUtil.getHttpResponseAsInputSource(LOG_PURCHASE_REQUEST_URL, "GET", params);
		}
	}
	
	/**
	 * @param notificationId
	 * @param productId
	 * @param orderNumber
	 */
	public void onSuccessfulPurchase(final String notificationId, final String productId, final String orderNumber) {
        // Reset the active purchase request id
        ResponseHandler.setActivePurchaseRequestId(0L);
        // The purchasing dialog is shown before the confirm task starts; the task's onPostExecute
        // dismisses it.
        showPurchasingDialog();
        // Invoke an asynchronous task to confirm successful purchase
        new ConfirmSuccessfulPurchase().execute(new String[]{notificationId, productId, orderNumber});
    }

    public void showPurchasingDialog() {
        // A new dialog is shown only when none is visible, so a loading dialog that is already up
        // is reused instead of stacked.
        if (progressDialog == null || ! progressDialog.isShowing()) {
            try {
                throw new Exception("test");
            }
            catch (Exception e) {
                e.printStackTrace();
                progressDialog = ProgressDialog.show(this, null, getText(R.string.purchasing_credits), true);
            }
        }
    }
	
	/**
	 * Confirms a purchase with the web service and returns the new balance. The balance defaults
	 * to the one stored in the application, so a failed call returns the old balance and the
	 * header does not change.
	 */
	private class ConfirmSuccessfulPurchase extends AsyncTask<String, String, String> {
		private final static String CONFIRM_PURCHASE_REQUEST_URL = "https://webservices.tabsvendor.example/guitartab/androidApi/confirmPurchase";
		/**
		 * Set only when parsing finished without an exception; onPostExecute acknowledges the
		 * notification only in that case.
		 */
		private boolean isSuccessful = false;
		private String notificationId = "";
		
		@Override
		protected String doInBackground(String... params) {
			String notificationId = params[0];
			String productId = params[1];
			String orderNumber = params[2];
			String devicedId = ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId();
			// Kept in a field because onPostExecute needs it after the background work ends.
			this.notificationId = notificationId;
			return confirmPurchase(notificationId, productId, orderNumber, devicedId);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The balance is stored even on failure, where it equals the value already held.
			updateUserCredits(result);
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (isSuccessful) {
				doAfterCreditsIncrement(notificationId);
			}
		}
		
		private String confirmPurchase(String notificationId, String productId, String orderNumber, String deviceId) {
			String credits = ((GuitarTabsApp)getApplicationContext()).getUserCredits();
			Map<String, String> params = new HashMap<String, String>();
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
				// Success means that the parser did not throw; the content of the response is not
				// checked here.
				isSuccessful = true;
				credits = confirmPurchaseXmlHandler.getCredits();
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			catch (SAXException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return credits;
		}
	}
	
	public void onCanceledPurchase(final String notificationId, final String productId, final String orderNumber) {
		// Invoke an asynchronous task to cancel the purchase
		new CancelPurchase().execute(new String[]{orderNumber, notificationId});
	}
	
	/**
	 * Cancels an order with the web service using the device id and order number only. As with
	 * confirmation, the balance falls back to the stored one on failure, and the notification is
	 * acknowledged only after a parse without exceptions.
	 */
	private class CancelPurchase extends AsyncTask<String, String, String> {
		private final static String CANCEL_PURCHASE_REQUEST_URL = "https://webservices.tabsvendor.example/guitartab/androidApi/cancelPurchase";
		private String notificationId;
		private boolean isSuccessful = false;
		
		@Override
		protected String doInBackground(String... params) {
			String devicedId = ((GuitarTabsApp)getApplicationContext()).getUniqueDeviceId();
			String orderNumber = params[0];
			notificationId = params[1];
			return cancelPurchase(devicedId, orderNumber);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			updateUserCredits(result);
			
			if (isSuccessful) {
				doAfterCancelPurchaseCredits(notificationId);
			}
		}
		
		/**
		 * The cancel response is parsed with the same handler type as confirmation, so it is
		 * expected to carry the updated credit count.
		 */
		private String cancelPurchase(String deviceId, String orderNumber) {
			String credits = ((GuitarTabsApp)getApplicationContext()).getUserCredits();
			Map<String, String> params = new HashMap<String, String>();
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
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			catch (SAXException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return credits;
		}
	}
	
	/**
	 * Acknowledges the notification through billingService first, then logs the analytics event,
	 * then shows the success dialog. This relies on billingService having been created, which
	 * setupInappBilling does once the network is available.
	 */
	public void doAfterCreditsIncrement(final String notificationId) {
		billingService.confirmNotification(new String[]{notificationId});
		// Log purchase with Flurry
		FlurryUtils.logEvent(this, FlurryUtils.PURCHASED_CREDITS_EVENT);
		// Notify user that the credits purchase was a success
		showDialog(PurchaseCreditsActivity.DIALOG_SUCCESSFUL_PURCHASE_ID);
	}
	
	/**
	 * A cancel only acknowledges the notification; no dialog or analytics event follows.
	 */
	public void doAfterCancelPurchaseCredits(final String notificationId) {
		billingService.confirmNotification(new String[]{notificationId});
	}
	
	public void showToastReminder() {
		Toast.makeText(this, "Please do not navigate away from this page until transaction is completed.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Binds the base credit-fetching task to the application object and sends its result to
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
}
