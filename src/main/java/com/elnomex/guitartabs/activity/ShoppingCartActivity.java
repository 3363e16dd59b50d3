/*
 * Shows the user's song shopping cart, lets them remove items, and checks out by sending the
 * cart's song ids to a download web service, then moves the downloaded songs out of the cart and
 * the store browse lists into the owned list. Cart contents, credit totals, login state and song
 * lists live in the shared GuitarTabsApp object, which most methods here read or change. On
 * creation it may start two background tasks, one for the credit balance and one for the login
 * state, under one shared progress dialog; either task dismisses it once both states are known or
 * a connection error occurs. Checkout runs from confirmCheckOutItems through a confirmation
 * dialog, startCheckOutItems and the CheckOutItems task, whose completion removes the downloaded
 * songs and refreshes the screen. Each refresh rebuilds the list adapter and rebinds the toolbar
 * buttons, so the delete-mode flag read by the rows takes effect.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.billing.GetUserCredits;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.GetAccountDetailsXmlHandler;
import com.elnomex.guitartabs.util.SongDownloadXmlHandler;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongDownloadDetailVo;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ShoppingCartActivity extends BaseListActivity
{
  /**
   * Ids passed to showDialog and matched in onCreateDialog; each must stay distinct.
   */
  private static final int DIALOG_INSUFFICIENT_CREDITS = 0;
  private static final int DIALOG_CONFIRM_CHECKOUT_ITEMS = 1;
  private static final int DIALOG_DOWNLOAD_FINISHED = 2;
  private static final int DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING = 3;
  private static final int DIALOG_NO_NETWORK_CONNECTION = 4;
  private static final int DIALOG_TRANSFER_PURCHASE_INFO = 5;
  private GuitarTabsApp appContext;
  /**
   * When true, every row shows its rotate-to-delete toggle; flipped by the edit button, then
   * applied by rebuilding the adapter.
   */
  private boolean deleteMode = false;
  /**
   * One progress dialog shared by the credit, login-state and checkout tasks; each of them checks
   * isShowing before dismissing it.
   */
  private ProgressDialog progressDialog = null;
  /**
   * Songs returned by the last download call; reset to null before each checkout and read after it
   * to update the lists.
   */
  private ArrayList<SongDownloadDetailVo> downloadedSongs;
  /**
   * Cart items keyed by song id, built from the cart in onCreate, so downloaded ids can be matched
   * back to their store items.
   */
  private Map<Long, SongStoreListItemVo> shoppingCartSongStoreMap;
  private AdView adView;
  /**
   * Set only in onCreate when a state still has to be fetched; it makes the fetch methods show the
   * progress dialog.
   */
  private boolean isCheckingState = false;
  /**
   * Text such as "Total cost: 4 ₢ (US$1.99)", rebuilt with the cart total and shown in the
   * checkout confirmation.
   */
  private String totalDollarCost = "";

  private ShoppingCartListAdapter listAdapter;

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set first, because every later step looks views up by id.
    setOrientationContentView();
    appContext = (GuitarTabsApp) getApplicationContext();
    // Credits and login state are fetched only if the shared app state says they are not yet
    // known; both may run, and they share one dialog.
    if (!appContext.isSongStoreHasSetCredits())
    {
      isCheckingState = true;
      getUserCreditsState();
    }
    if (!appContext.isSongStoreHasSetLogInState())
    {
      isCheckingState = true;
      getUserLogInState();
    }
    // Shows the cached balance at once; UpdateUserCredits overwrites it when its result arrives.
    updateUserCredits(appContext.getUserCredits());
    setUpGeneralUi();
    // Cleared so the flag read by CheckOutItems only reflects a checkout made on this screen.
    appContext.setCheckedOutSongs(false);
    
    mapShoppingCartSongs();
    listAdapter = new ShoppingCartListAdapter(appContext.getShoppingCartSongs());
    updateShoppingCartCredits(appContext.getTotalShoppingCartCredits());
    setListAdapter(listAdapter);
    // Must follow setUpGeneralUi, which creates the adView that loadAds attaches.
    loadAds();
  }

  private void getUserCreditsState()
  {
    // The second fetch in onCreate finds the dialog already showing and reuses it, so only one
    // dialog appears.
    if (isCheckingState && (progressDialog == null || !progressDialog.isShowing()))
    {
      progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.upload_pleasewait), true);
    }
    // The device id is the only argument; the result arrives in UpdateUserCredits.onPostExecute on
    // the UI thread.
    new UpdateUserCredits().execute(new String[]
    { appContext.getUniqueDeviceId() });

  }

  private void getUserLogInState()
  {
    if (isCheckingState && (progressDialog == null || !progressDialog.isShowing()))
    {
      progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.upload_pleasewait), true);
    }
    // The device id is passed as the account binding key; GetAccountDetails updates login state
    // and username in the app object.
    new GetAccountDetails().execute(new String[]
    { appContext.getUniqueDeviceId() });

  }

  private void mapShoppingCartSongs()
  {
    // Reuses the map on later calls and clears it so removed cart items leave no stale entries.
    if (shoppingCartSongStoreMap == null)
    {
      shoppingCartSongStoreMap = new HashMap<Long, SongStoreListItemVo>();
    }
    else
    {
      shoppingCartSongStoreMap.clear();
    }
    for (SongStoreListItemVo item : appContext.getShoppingCartSongs())
    {
      // Keys are boxed as Long so lookups with the Long ids of downloaded songs match.
      shoppingCartSongStoreMap.put(new Long(item.getSongId()), item);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Runs each time the screen returns, e.g. after the login or song detail screens, so totals,
    // the list and the login bar are current.
    refreshShoppingCart();
  }

  @Override
  protected void onDestroy()
  {
    // Frees the ad banner; adView is created in setUpGeneralUi during onCreate, so it exists here.
    adView.destroy();
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }

  /**
   * A new adapter is set rather than notifying the old one, so every row is rebuilt and picks up
   * the current deleteMode and cart list.
   */
  private void refreshShoppingCart()
  {
    updateShoppingCartCredits(appContext.getTotalShoppingCartCredits());
    listAdapter = null;
    listAdapter = new ShoppingCartListAdapter(appContext.getShoppingCartSongs()); // TODO see if this is necessary
    setListAdapter(listAdapter);
    // refresh UI
    setUpGeneralUi();
  }

  private String getDollarCostStr(int credit)
  {
    // Each credit is worth half a dollar, less one cent on the total: 4 credits gives 4 × 0.5 −
    // 0.01 = 1.99, returned as "(US$1.99)"; zero or negative credits give an empty string.
    double totalCost = ((double) credit * 0.5) - 0.01;
    return credit > 0 ? "(US" + "$" + totalCost + ")" : "";
  }

  private void updateShoppingCartCredits(int totalShoppingCartCredits)
  {
    TextView totalCartCredits = (TextView) findViewById(R.id.btn_check_out_mid);
    String amount = totalShoppingCartCredits + "";
    // A non-empty cart whose total is zero means all its songs cost nothing, so the amount reads
    // as the free label.
    if (appContext.getShoppingCartSongs() != null && appContext.getShoppingCartSongs().size() > 0 && totalShoppingCartCredits == 0)
    {
      amount = getResources().getString(R.string.free_label);
    }
    // With a positive total the button reads like "Check out: 5 ₢"; otherwise only the plain label
    // is shown.
    String checkoutLabel = totalShoppingCartCredits > 0 ? getText(R.string.button_check_out) + ": " + amount + " \u20a2" : "" + getText(R.string.button_check_out);
    totalCartCredits.setText(checkoutLabel);
    totalDollarCost = getDollarCostStr(totalShoppingCartCredits);
    // Assembles the full line used in the confirmation dialog, e.g. 4 credits gives "Total cost: 4
    // ₢ (US$1.99)".
    totalDollarCost = "Total cost: " + totalShoppingCartCredits + " \u20a2 " + getDollarCostStr(totalShoppingCartCredits);
  }

  private void retrieveUserCredits()
  {
    // No progress dialog here; the balance refreshes quietly in the background after a checkout.
    new UpdateUserCredits().execute(new String[]
    { appContext.getUniqueDeviceId() });
  }

  /**
   * Order: fetch the new balance from the server, move the downloaded songs out of the cart and
   * store lists, then redraw with the reduced cart.
   */
  private void emptyShoppingCart()
  {
    retrieveUserCredits();
    updateSongtoreItems();
    refreshShoppingCart();
  }

  /**
   * For each downloaded song: mark it owned, take it out of the cart, subtract its credits from
   * the stored total, add it to the owned list and drop it from the four browse lists. Every
   * downloaded id is expected to be a key in shoppingCartSongStoreMap.
   */
  private void updateSongtoreItems()
  {
    int totalCartCredits = appContext.getTotalShoppingCartCredits();
    for (SongDownloadDetailVo downloadedSong : downloadedSongs)
    {
      Long songId = downloadedSong.getSongId();
      shoppingCartSongStoreMap.get(songId).setOwned(true);
      removeFromList(appContext.getShoppingCartSongs(), downloadedSong.getSongId());
      // subtract from shopping cart credits
      totalCartCredits -= shoppingCartSongStoreMap.get(songId).getCredits();
      // The total is written back after each song, so the app state stays in step with the items
      // removed so far.
      appContext.setTotalShoppingCartCredits(totalCartCredits);
      // add song vo to owned song vo
      appContext.getOwnedSongsList().add(shoppingCartSongStoreMap.get(songId));
      // Remove from lists
      removeFromList(appContext.getByPopularSongsList(), downloadedSong.getSongId());
      removeFromList(appContext.getByArtistSongsList(), downloadedSong.getSongId());
      removeFromList(appContext.getByGenreSongsList(), downloadedSong.getSongId());
      removeFromList(appContext.getByDifficultySongsList(), downloadedSong.getSongId());
    }
  }

  /**
   * Removes at most the first item with the given id; a missing id leaves the list untouched.
   */
  private void removeFromList(ArrayList<SongStoreListItemVo> list, long songId)
  {
    int index = -1;
    for (int i = 0; i < list.size(); i++)
    {
      if (list.get(i).getSongId() == songId)
      {
        index = i;
        break;
      }
    }
    if (index != -1)
    {
      // Removal happens after the loop, so the list is never changed while it is being scanned.
      list.remove(index);
    }
  }

  /**
   * Binds listeners and enabled states for the back, credits, login, edit and checkout controls;
   * it runs on create and on every refresh, so each run replaces the previous listeners.
   */
  private void setUpGeneralUi()
  {
    // Back Button
    LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
    if (btnBack != null)
    {
      final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
      final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
      final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
      if (btnMidBack != null)
      {
        btnMidBack.setText(getResources().getString(R.string.button_back_song_store));
      }
      // Only swaps pressed and unpressed images; returning false lets the click listener below
      // still receive the tap.
      btnBack.setOnTouchListener(new OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          if (event.getAction() == MotionEvent.ACTION_DOWN)
          {
            if (btnLeftBack != null)
            {
              btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
            }
            if (btnRightBack != null)
            {
              btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
            }
            if (btnMidBack != null)
            {
              btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
            }
          }
          else if (event.getAction() == MotionEvent.ACTION_UP)
          {
            if (btnLeftBack != null)
            {
              btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
            }
            if (btnRightBack != null)
            {
              btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
            }
            if (btnMidBack != null)
            {
              btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
            }
          }
          return false;
        }
      });
      btnBack.setOnClickListener(new OnClickListener()
      {
        public void onClick(View v)
        {
          Intent intent = new Intent();
          // Returns RESULT_OK with an empty intent to whichever screen opened the cart.
          setResult(RESULT_OK, intent);
          finish();
        }
      });
    }
    // Credits Bar
    LinearLayout btnCredits = (LinearLayout) findViewById(R.id.btn_credits_container);
    if (btnCredits != null)
    {
      btnCredits.setOnClickListener(new OnClickListener()
      {
        public void onClick(View v)
        {
          Intent intent = new Intent(ShoppingCartActivity.this, PurchaseCreditsActivity.class);
          startActivity(intent);
        }
      });
    }

    ImageButton transferInfoButton = (ImageButton) findViewById(R.id.transferInfobutton);
    transferInfoButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        showDialog(DIALOG_TRANSFER_PURCHASE_INFO);
      }
    });

    ImageButton transferPurchaseButton = (ImageButton) findViewById(R.id.transferPurchasesButton);
    transferPurchaseButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(ShoppingCartActivity.this, LogInActivity.class);
        // Started for a result with request code 0; onResume refreshes the login bar when the user
        // comes back.
        startActivityForResult(intent, 0);
      }
    });

    TextView transferPurchasesText = (TextView) findViewById(R.id.transferPurchasesText);
    transferPurchasesText.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(ShoppingCartActivity.this, LogInActivity.class);
        startActivityForResult(intent, 0);
      }
    });

    RelativeLayout loggedInBar = (RelativeLayout) findViewById(R.id.user_logged_in_bar);
    loggedInBar.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(ShoppingCartActivity.this, LogInActivity.class);
        startActivityForResult(intent, 0);
      }
    });

    // Shows either the transfer-purchases bar or the logged-in bar to match the current login
    // state.
    confirmIfAccountIsLoggedIn();

    // Checking if shoppingcart is empty. If yes, disable the button
    final boolean isShoppingCartEmpty;
    // A null cart counts as empty, the same as a list of size zero.
    if (appContext.getShoppingCartSongs() == null || appContext.getShoppingCartSongs().size() == 0)
    {
      isShoppingCartEmpty = true;
    }
    else
    {
      isShoppingCartEmpty = false;
    }

    // Edit Button
    final LinearLayout toggleDeleteModeBtn = (LinearLayout) findViewById(R.id.toggleDeleteMode);
    final ImageButton toggleDeleteBtnLeft = (ImageButton) findViewById(R.id.btn_edit_left);
    final ImageButton toggleDeleteBtnRight = (ImageButton) findViewById(R.id.btn_edit_right);
    final TextView toggleDeleteBtnMid = (TextView) findViewById(R.id.btn_edit_mid);
    toggleDeleteModeBtn.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Returns false without changing images, so the click still goes through to the listener
        // below.
        return false;
      }
    });
    // With an empty cart the edit and checkout buttons are disabled, so their click listeners are
    // never reached.
    toggleDeleteModeBtn.setEnabled(!isShoppingCartEmpty);
    toggleDeleteModeBtn.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        // Flips the mode, restyles the button as "Done" (blue) or Edit (black), then refreshes so
        // rows show or hide their delete toggles.
        deleteMode = !deleteMode;
        if (deleteMode)
        {
          if (toggleDeleteBtnMid != null)
          {
            toggleDeleteBtnMid.setText("Done");
          }
          if (toggleDeleteBtnLeft != null)
          {
            toggleDeleteBtnLeft.setImageResource(R.drawable.btn_blue_left_state);
          }
          if (toggleDeleteBtnRight != null)
          {
            toggleDeleteBtnRight.setImageResource(R.drawable.btn_blue_right_state);
          }
          if (toggleDeleteBtnMid != null)
          {
            toggleDeleteBtnMid.setBackgroundResource(R.drawable.btn_blue_mid_state);
          }
        }
        else
        {
          if (toggleDeleteBtnMid != null)
          {
            toggleDeleteBtnMid.setText(getResources().getString(R.string.button_edit));
          }
          if (toggleDeleteBtnLeft != null)
          {
            toggleDeleteBtnLeft.setImageResource(R.drawable.btn_black_left_state);
          }
          if (toggleDeleteBtnRight != null)
          {
            toggleDeleteBtnRight.setImageResource(R.drawable.btn_black_right_state);
          }
          if (toggleDeleteBtnMid != null)
          {
            toggleDeleteBtnMid.setBackgroundResource(R.drawable.btn_black_mid_state);
          }
        }
        refreshShoppingCart();
      }
    });

    // Check Out Button
    final LinearLayout checkOutButton = (LinearLayout) findViewById(R.id.checkOutButton);
    final ImageButton checkOutButtonLeft = (ImageButton) findViewById(R.id.btn_check_out_left);
    final ImageButton checkOutButtonRight = (ImageButton) findViewById(R.id.btn_check_out_right);
    final TextView checkOutButtonMid = (TextView) findViewById(R.id.btn_check_out_mid);
    checkOutButton.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          if (checkOutButtonLeft != null)
          {
            checkOutButtonLeft.setImageResource(R.drawable.btn_black_left_pressed);
          }
          if (checkOutButtonRight != null)
          {
            checkOutButtonRight.setImageResource(R.drawable.btn_black_right_pressed);
          }
          if (checkOutButtonMid != null)
          {
            checkOutButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_pressed);
          }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
          if (checkOutButtonLeft != null)
          {
            checkOutButtonLeft.setImageResource(R.drawable.btn_black_left_unpressed);
          }
          if (checkOutButtonRight != null)
          {
            checkOutButtonRight.setImageResource(R.drawable.btn_black_right_unpressed);
          }
          if (checkOutButtonMid != null)
          {
            checkOutButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_unpressed);
          }
        }
        return false;
      }
    });
    // Disabled for an empty cart, so checkout is only offered when there is something to buy.
    checkOutButton.setEnabled(!isShoppingCartEmpty);
    checkOutButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        confirmCheckOutItems();
      }
    });

    if (isShoppingCartEmpty)
    {
      TextView tv = (TextView) findViewById(R.id.noItemsInCart);
      if (tv != null)
      {
        tv.setVisibility(View.VISIBLE);
        // Hides the edit button's pieces along with showing the empty-cart text.
        toggleDeleteBtnLeft.setVisibility(View.INVISIBLE);
        toggleDeleteBtnMid.setVisibility(View.INVISIBLE);
        toggleDeleteBtnRight.setVisibility(View.INVISIBLE);
      }
    }
    // Created only once per activity, so refreshes reuse the same banner that loadAds attached.
    if (adView == null)
    {
      adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
    }

  }

  /**
   * Exactly one of the two bars is visible, and the ad container is placed below whichever one is
   * shown.
   */
  private void toggleCreditsLoggedInBar()
  {

    boolean showTransferBar = appContext.isLoggedIn() ? false : true;
    boolean showLoggedInBar = appContext.isLoggedIn() ? true : false;
    RelativeLayout transferView = (RelativeLayout) findViewById(R.id.transfer_purchases_bar);
    if (transferView != null)
    {
      transferView.setVisibility(showTransferBar ? View.VISIBLE : View.GONE);
    }

    RelativeLayout userLoggedInView = (RelativeLayout) findViewById(R.id.user_logged_in_bar);
    if (userLoggedInView != null)
    {
      userLoggedInView.setVisibility(showLoggedInBar ? View.VISIBLE : View.GONE);

      TextView accountUsername = (TextView) findViewById(R.id.loginBarUsername);
      if (accountUsername != null)
      {
        accountUsername.setText(appContext.getAccountUsername());
      }
    }

    LinearLayout adContainerView = (LinearLayout) findViewById(R.id.ad_container);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The rule must name the visible bar; a RelativeLayout rule pointing at a view that is GONE
    // would not place the ad where intended.
    params.addRule(RelativeLayout.BELOW, showTransferBar ? R.id.transfer_purchases_bar : R.id.user_logged_in_bar);
    adContainerView.setLayoutParams(params);
  }

  /**
   * Builds each dialog for its id; any unknown id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    if (id == DIALOG_CONFIRM_CHECKOUT_ITEMS)
    {
      // The message includes totalDollarCost as it stands when this dialog is built; the positive
      // button starts the checkout.
      dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.shopping_cart_buy_items_text) + "\n"+totalDollarCost, (String) getText(R.string.shopping_cart_buy_items), (String) getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener()
      {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          startCheckOutItems();
        }
      }, "");
    }
    else if (id == DIALOG_INSUFFICIENT_CREDITS)
    {
      dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.shopping_cart_insufficient_credits), (String) getText(R.string.buy_credits), (String) getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener()
      {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Sends the user to buy credits; the balance is refreshed later by onResume and the
          // credit tasks.
          Intent intent = new Intent(ShoppingCartActivity.this, PurchaseCreditsActivity.class);
          startActivity(intent);
        }
      }, "");
    }
    else if (id == DIALOG_DOWNLOAD_FINISHED)
    {
      dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.download_complete), "");
    }
    else if (id == DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING)
    {
      dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.credits_purchase_login_required), (String) getText(R.string.login_label), (String) getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener()
      {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Intent intent = new Intent(ShoppingCartActivity.this, LogInActivity.class);
          startActivityForResult(intent, 0);
        }
      }, (String) getText(R.string.login_label));
    }
    else if (id == DIALOG_NO_NETWORK_CONNECTION)
    {
      dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.alert_dialog_internet_unavailable), "");
    }
    else if (id == DIALOG_TRANSFER_PURCHASE_INFO)
    {
      dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.transfer_purchases_text), (String) getText(R.string.login_label), (String) getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener()
      {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Intent intent = new Intent(ShoppingCartActivity.this, LogInActivity.class);
          startActivityForResult(intent, 0);
        }
      }, (String) getText(R.string.transfer_purchases));
    }
    return dialog;
  }

  /**
   * Clears any previous result and progress dialog first, so onPostExecute works only with this
   * run's downloads and dismisses the right dialog.
   */
  protected void startCheckOutItems()
  {
    downloadedSongs = null;
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
    progressDialog = ProgressDialog.show(this, null, getText(R.string.downloading), true);
    // Logs a checkout event with the analytics helper before the network task starts.
    FlurryUtils.logEvent(this, FlurryUtils.CHECK_OUT_SONGS_EVENT);
    new CheckOutItems().execute();
  }

  /**
   * The checks run in order: network, then login, then balance; the first failing one shows its
   * dialog, and only when all pass is the confirmation shown.
   */
  protected void confirmCheckOutItems()
  {
    if (!Tools.isNetworkAvailable(this))
    {
      showDialog(DIALOG_NO_NETWORK_CONNECTION);
    }
    else if (!appContext.isLoggedIn())
    {
      showDialog(DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING);
    }
    else if (!hasSufficientCredits())
    {
      showDialog(DIALOG_INSUFFICIENT_CREDITS);
    }
    else
    {
      showDialog(DIALOG_CONFIRM_CHECKOUT_ITEMS);
    }
  }

  private boolean hasSufficientCredits()
  {
    // The stored balance is a string and is parsed here; a value that is not an integer makes
    // Integer.valueOf throw NumberFormatException. Example: balance "10" and cart total 8 gives
    // true, total 12 gives false.
    int userCredits = Integer.valueOf(appContext.getUserCredits());
    int shoppingCredits = Integer.valueOf(appContext.getTotalShoppingCartCredits());
    return (shoppingCredits <= userCredits);
  }

  /**
   * Returns status code
   * 
   * @param songIdList comma separated song ids
   * @return error code, or an empty string on success
   */
  public String downloadSongs(String songIdList)
  {
    // Called from CheckOutItems.doInBackground, so the request, parsing and saving all run off the
    // UI thread.
    String ret = "";
    // Construct data
    String userIDVal = appContext.getUniqueDeviceId();
    Map<String, String> params = new HashMap<String, String>();
    params.put("userID", userIDVal);
    params.put("songID", songIdList);
    // Sends the device id as the user and the comma-separated ids, e.g. "12,34,", as songID.
    InputSource downloadInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://api.tabstore.example/guitartab/api/downloadSongs", "GET", params);
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setValidating(false);
    SongDownloadXmlHandler downloadXmlHandler = new SongDownloadXmlHandler();

    try
    {
      SAXParser parser = factory.newSAXParser();
      // The handler collects the parsed download entries; they are saved only if parsing finishes
      // without an exception.
      parser.parse(downloadInputSource, downloadXmlHandler);
      downloadedSongs = downloadXmlHandler.getSongDownloads();
      saveDownloadedSongs();
    }
    catch (ParserConfigurationException e)
    {
      ret = Constants.HTTP_ERROR;
      e.printStackTrace();
    }
    catch (SAXException e)
    {
      ret = Constants.HTTP_ERROR;
      e.printStackTrace();
    }
    catch (IOException e)
    {
      ret = Constants.HTTP_ERROR;
      e.printStackTrace();
    }
    catch (IllegalArgumentException e)
    {
      // SAXParser.parse throws IllegalArgumentException for a null input source, and this case is
      // reported as a network connection error instead of an HTTP error.
      ret = Constants.NETWORK_CONNECTION_ERROR;
      e.printStackTrace();
    }
    return ret;
  }

  public void saveDownloadedSongs()
  {
    // Nothing is saved, and the checked-out flag stays false, when the response listed no songs.
    if (downloadedSongs != null && downloadedSongs.size() > 0)
    {
      DownloadSongUtil.saveDownloadedSongsToApp(downloadedSongs, this, false);
      // This flag is what CheckOutItems.onPostExecute tests to decide whether to update the cart
      // and show the finished dialog.
      appContext.setCheckedOutSongs(true);
    }
  }

  public void updateUserCredits(String result)
  {
    // Stores the balance string in the shared app state, which hasSufficientCredits later parses,
    // and shows it on the credits bar.
    appContext.setUserCredits(result);
    TextView creditsLine = (TextView) findViewById(R.id.btn_credits_mid);
    creditsLine.setText(getString(R.string.credits) + ": " + result);
  }

  /**
   * Runs the checkout download in the background and, back on the UI thread, dismisses the
   * progress dialog and updates the cart only if songs were actually saved.
   */
  private class CheckOutItems extends AsyncTask<Void, Void, String>
  {

    @Override
    protected String doInBackground(Void... params)
    {
      String ret = null;
      StringBuilder sb = new StringBuilder("");
      // Builds a list with a trailing comma, e.g. ids 12 and 34 give "12,34,"; an empty cart
      // yields an empty builder and no request.
      for (SongStoreListItemVo song : appContext.getShoppingCartSongs())
      {
        sb.append(song.getSongId() + ",");
      }
      // Check if sb is not empty, then make web service call
      if (sb.length() > 0)
      {
        ret = downloadSongs(sb.toString());
      }
      return ret;
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      if (progressDialog != null && progressDialog.isShowing())
      {
        progressDialog.dismiss();
        progressDialog = null;
      }
      // The returned error code is not examined; the outcome is decided only by whether
      // saveDownloadedSongs stored anything.
      if (appContext.isCheckedOutSongs())
      {
        // If songs were checked out, empty the shopping cart.
        emptyShoppingCart();
        showDialog(DIALOG_DOWNLOAD_FINISHED);
      }
    }
  }

  /**
   * Reuses the shared credit-fetching task and adds the UI updates for this screen.
   */
  private class UpdateUserCredits extends GetUserCredits
  {
    private UpdateUserCredits()
    {
      super((GuitarTabsApp) getApplicationContext());
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      // Dismisses the shared dialog only when the superclass reports a connection error or both
      // credits and login state are set, so an earlier finish by the other task does not hide it
      // too soon.
      if ((isHasConnectionError() || appContext.isSongStoreHasSetCredits() && appContext.isSongStoreHasSetLogInState()) && progressDialog != null && progressDialog.isShowing())
      {
        progressDialog.dismiss();
      }
      // Shows whatever result the superclass produced as the new balance.
      updateUserCredits(result);
    }
  }

  private class GetAccountDetails extends AsyncTask<String, String, String>
  {
    private static final String GET_LOGIN_STATE_URL = "https://api.tabstore.example/guitartab/userAccount/getDetails";
    /**
     * Starts true and is cleared only after a complete parse, so any failure path keeps it set and
     * leaves login state unchanged.
     */
    private boolean hasConnectionError = true;

    @Override
    protected String doInBackground(String... params)
    {
      String bindingKey = params[0];
      return checkAccount(bindingKey);
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      // Same dismissal rule as UpdateUserCredits: on error, or once both states are known.
      if (hasConnectionError || (appContext.isSongStoreHasSetCredits() && appContext.isSongStoreHasSetLogInState()))
      {
        if (progressDialog != null && progressDialog.isShowing())
        {
          progressDialog.dismiss();
        }
      }
    }

    /**
     * Runs on the worker thread; fetches and parses account details, and returns "" on success or
     * an error code.
     */
    private String checkAccount(String bindingKey)
    {
      String ret = "";
      // Construct data
      Map<String, String> params = new HashMap<String, String>();
      params.put("bindingKey", bindingKey);
      InputSource checkAccountInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(GET_LOGIN_STATE_URL, "GET", params);
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      GetAccountDetailsXmlHandler checkAccountXmlHandler = new GetAccountDetailsXmlHandler();

      try
      {
        SAXParser parser = factory.newSAXParser();
        parser.parse(checkAccountInputSource, checkAccountXmlHandler);
        hasConnectionError = false;
        // Recorded only on a successful parse, so a failed call leaves the login state to be
        // fetched again next time.
        appContext.setSongStoreHasSetLogInState(true);
      }
      catch (ParserConfigurationException e)
      {
        ret = Constants.HTTP_ERROR;
        e.printStackTrace();
      }
      catch (SAXException e)
      {
        ret = Constants.HTTP_ERROR;
        e.printStackTrace();
      }
      catch (IOException e)
      {
        ret = Constants.HTTP_ERROR;
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        ret = Constants.NETWORK_CONNECTION_ERROR;
        e.printStackTrace();
      }
      // check if log in state has changed
      if (!hasConnectionError)
      {
        // Copies the parsed login flag and username into the app state, which
        // toggleCreditsLoggedInBar reads on the next refresh.
        appContext.setLoggedIn(checkAccountXmlHandler.isLoggedIn());
        appContext.setAccountUsername(checkAccountXmlHandler.getUsername());
      }
      return ret;
    }
  }

  /**
   * Adapts the shared cart list to rows; it holds the list it was given, and the whole adapter is
   * replaced on each refresh.
   */
  private class ShoppingCartListAdapter extends BaseAdapter
  {
    private ArrayList<SongStoreListItemVo> shoppingCartItems;
    private LayoutInflater inflater;

    public ShoppingCartListAdapter(ArrayList<SongStoreListItemVo> shoppingCartItems)
    {
      this.shoppingCartItems = shoppingCartItems;
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
      return shoppingCartItems.size();
    }

    @Override
    public SongStoreListItemVo getItem(int position)
    {
      return shoppingCartItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      // Row ids are just positions, since rows are not tracked by song id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      final SongStoreListItemVo songVo = getItem(position);
      // Recycled row views are reused, so every field and listener below is set again for the
      // current song.
      if (convertView == null)
      {
        convertView = inflater.inflate(R.layout.shopping_cart_list_item, null);
      }
      TextView title = (TextView) convertView.findViewById(R.id.songTitle);
      TextView artist = (TextView) convertView.findViewById(R.id.songArtist);
      TextView credit = (TextView) convertView.findViewById(R.id.creditPrice);
      TextView dollarCost = (TextView) convertView.findViewById(R.id.dollarPrice);
      title.setText(songVo.getTitle());
      artist.setText(songVo.getArtist());
      int credits = songVo.getCredits();
      // Shows the credit price with the credit symbol, or the free label for zero; the dollar
      // price follows the same rule, e.g. 4 credits gives "(US$1.99)".
      credit.setText(credits > 0 ? credits + " \u20a2" : getResources().getString(R.string.free_label));

      String sDollarCost = getDollarCostStr(credits);

      dollarCost.setText(credits > 0 ? sDollarCost : "");
      convertView.setEnabled(true);
      // Set listener to song details page
      convertView.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(ShoppingCartActivity.this, SongStoreDetailsVersion2Activity.class);
          // Passes every field the detail screen needs as extras, so it can show the song without
          // looking it up again.
          intent.putExtra("SONG_ID", songVo.getSongId());
          intent.putExtra("TITLE", songVo.getTitle());
          intent.putExtra("ARTIST", songVo.getArtist());
          intent.putExtra("ALBUM", songVo.getAlbum());
          intent.putExtra("GENRE", songVo.getGenre());
          intent.putExtra("DIFFICULTY", songVo.getDifficulty());
          intent.putExtra("IS_OWNED", songVo.isOwned());
          intent.putExtra("CREDITS", songVo.getCredits());
          intent.putExtra("DOWNLOADS", songVo.getDownloads());
          intent.putExtra("COVER_ID", songVo.getCoverId());
          intent.putExtra("OWNED", songVo.isOwned());
          startActivity(intent);
        }
      });

      // Toggle Delete Button
      ImageButton toggleDeleteButton = (ImageButton) convertView.findViewById(R.id.toggleDeleteButton);
      // The per-row toggle appears only in delete mode; the screen-wide mode is applied by
      // refreshShoppingCart building a new adapter.
      toggleDeleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);

      if (toggleDeleteButton != null && deleteMode)
      {
        toggleDeleteButton.setOnClickListener(new ToggleDeleteClickListener(songVo, convertView));
      }

      return convertView;
    }
  }

  /**
   * Handles one row's rotating toggle: each tap flips the item's showsDelete flag, reveals or
   * hides that row's delete button and plays the matching rotation.
   */
  private class ToggleDeleteClickListener implements OnClickListener
  {
    private SongStoreListItemVo songVo;
    private View convertView;

    ToggleDeleteClickListener(SongStoreListItemVo songVo, View convertView)
    {
      this.songVo = songVo;
      this.convertView = convertView;
    }

    public void onClick(View toggleDeleteButton)
    {
      boolean showsDelete = songVo.isShowsDelete();
      // The animation is picked from the state before the tap: rotate when revealing, rotate2 when
      // hiding.
      Animation animation = AnimationUtils.loadAnimation(ShoppingCartActivity.this, showsDelete ? R.anim.rotate2 : R.anim.rotate);
      animation.reset();
      toggleDeleteButton.startAnimation(animation);
      LinearLayout deleteButton = (LinearLayout) convertView.findViewById(R.id.deleteButton);
      deleteButton.setVisibility(showsDelete ? View.GONE : View.VISIBLE);

      if (!showsDelete)
      {
        // The delete listener is attached only when revealing, since the button is hidden
        // otherwise.
        deleteButton.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            deleteSongItem(songVo);
          }
        });
      }
      // The flag lives on the song item, not the view, so the next tap sees the state this tap
      // produced.
      songVo.setShowsDelete(!showsDelete);
    }
  }

  /**
   * Removes the first cart entry with the same song id, subtracts its credits from the stored
   * total and redraws; an id not in the cart changes nothing except the redraw.
   */
  private void deleteSongItem(SongStoreListItemVo songVo)
  {
    ArrayList<SongStoreListItemVo> shoppingCartSongs = appContext.getShoppingCartSongs();
    int i = 0;
    for (SongStoreListItemVo song : shoppingCartSongs)
    {
      if (song.getSongId() == songVo.getSongId())
      {
        // Removing while iterating with for-each is only allowed because the loop breaks right
        // after; going on would throw ConcurrentModificationException.
        shoppingCartSongs.remove(i);
        int total = appContext.getTotalShoppingCartCredits();
        total -= songVo.getCredits();
        appContext.setTotalShoppingCartCredits(total);
        break;
      }
      i++;
    }
    refreshShoppingCart();
  }

  private void loadAds()
  {
    GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
    // Ads and the lite label are shown only when the app is not the full version.
    if (!appContext.isFullVersion())
    {
      LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
      if (ll != null)
      {
        // Clears the container before adding, so adView is never added twice.
        ll.removeAllViews();
        ll.addView(adView);
        AdRequest request = new AdRequest();
        // Marks the emulator as a test device so requests made there get test ads.
        request.addTestDevice(AdRequest.TEST_EMULATOR);
        adView.loadAd(request);
      }
      TextView lite = (TextView) findViewById(R.id.lite_version_label);
      lite.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Public entry point that only refreshes the login and transfer bars.
   */
  public void confirmIfAccountIsLoggedIn()
  {
    toggleCreditsLoggedInBar();
  }

  /**
   * Chooses the portrait or landscape layout; for any other orientation value no content view is
   * set.
   */
  private void setOrientationContentView()
  {
    final int orientation = this.getResources().getConfiguration().orientation;
    if (Configuration.ORIENTATION_PORTRAIT == orientation)
    {
      setContentView(R.layout.shopping_cart_screen_2);
    }
    else if (Configuration.ORIENTATION_LANDSCAPE == orientation)
    {
      setContentView(R.layout.shopping_cart_landscape_screen_2);
    }
  }
}
