/*
 * Runs an in-app web browser that captures links to Guitar Pro files (.gp3, .gp4, .gp5) and saves
 * them as tabs. onCreate builds the views and wires the URL bar. It then starts an AsyncTask that
 * does no background work; its onPostExecute loads ads, installs the WebViewClient and navigation
 * buttons, and opens the start page. When a page load starts on a GP file URL, the browser steps
 * back and a worker thread downloads the file into the app's files folder under a random numeric
 * name. The thread then reads the file header, renames the file after the song title when that
 * path stays inside the folder, and inserts a tab row in SQLite. Closing swaps the application
 * object's previous and current activity markers before finishing.
 */
package com.elnomex.guitartabs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.GpParser;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.vo.GpHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadTabActivity extends BaseActivity
{

  private WebView        webview;

  private EditText       urlText;

  private ImageButton    clearBtn;

  private ImageButton    searchBtn;

  private ImageButton    backBtn;

  private ImageButton    forwardBtn;

  private ImageButton    reloadBtn;

  private ImageButton    stopBtn;

  private GuitarTabsApp  appContext;

  /**
   * Start page, set in the constructor. It is shown in the URL bar by setUpUI and loaded once the
   * deferred setup has run.
   */
  private String         siteUrl;

  /**
   * Replaced with a new adapter on every createTabsInSQLite call, which opens and closes it around
   * a single insert.
   */
  private static SQLiteDbAdapter dbHelper;

  private ProgressDialog progressDialog               = null;

  /**
   * Created in onCreate and attached only for non-full versions by loadAds. onDestroy calls
   * destroy on it unconditionally, so it must be created before any path that can destroy the
   * activity.
   */
  private AdView         adView;

  private RelativeLayout navBar;

  public DownloadTabActivity()
  {
    siteUrl = "http://www.google.com";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set before setUpUI, because every findViewById lookup there resolves
    // against it.
    setContentView(R.layout.download_tab_screen);

    // Must be assigned before setUpUI, which reads the screen resolution from this field.
    appContext = (GuitarTabsApp) this.getApplicationContext();

    this.setUpUI();

    // Only shows a warning; the rest of the setup continues with or without a connection.
    if (!Tools.isNetworkAvailable(this))
    {
      Tools.createSimpleAlertDialog(this,
          (String) this.getText(R.string.alert_dialog_internet_unavailable), "").show();
    }

    Log.i("SOJ", "Directory: " + this.getFilesDir().getParent());

    // Created here so that loadAds, run later from AppInitialization, has an instance to attach.
    adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);

    // doInBackground returns at once, so onPostExecute runs the remaining browser setup on the UI
    // thread shortly after onCreate returns.
    new AppInitialization().execute();

    // Make popup dissapear after 2 secs.
    final Timer timer = new Timer();
    // The task runs on the Timer's own thread, so the view change is posted through runOnUiThread.
    // Cancelling the timer after this single run lets its thread end.
    TimerTask task1 = new TimerTask()
    {
      public void run()
      {
        final RelativeLayout popup = (RelativeLayout) findViewById(R.id.download_popup_location);

        runOnUiThread(new Runnable()
        {
          public void run()
          {
            popup.setVisibility(View.GONE);
            popup.invalidate();
            return;
          }
        });
        timer.cancel();
      }

    };
    // One-shot run after 2000 ms.
    timer.schedule(task1, 2000);

  }

  private void setUpUI()
  {
    navBar = (RelativeLayout) findViewById(R.id.download_navbar);
    // The tablet skin applies only when the nav bar exists in the inflated layout. The same test
    // at the end of setUpUI picks the close button style.
    if (((GuitarTabsApp) this.getApplicationContext()).isRunningTabletVersion() && navBar != null)
    {
      navBar.setBackgroundResource(R.drawable.tab_top_nav_bg);
    }

    urlText = (EditText) findViewById(R.id.download_browser_middle_edit_text);

    searchBtn = (ImageButton) findViewById(R.id.download_browser_right_icon);

    clearBtn = (ImageButton) findViewById(R.id.download_browser_left_button);

    webview = (WebView) findViewById(R.id.download_webview);

    // Every resolution except the 10-inch tablet value starts zoomed out.
    if (appContext.getScreenResolution() != Constants.WINDOW_TAB_10)
    {
      webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }

    webview.getSettings().setJavaScriptEnabled(true);
    webview.requestFocus(View.FOCUS_DOWN);

    backBtn = (ImageButton) findViewById(R.id.download_tab_back_btn);

    forwardBtn = (ImageButton) findViewById(R.id.download_tab_forward_btn);

    reloadBtn = (ImageButton) findViewById(R.id.download_tab_reload_btn);

    stopBtn = (ImageButton) findViewById(R.id.download_tab_stop_btn);

    urlText.setText(siteUrl);

    urlText.addTextChangedListener(new TextWatcher()
    {

      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void afterTextChanged(Editable s)
      {

        // Non-empty text turns the clear button into an active control with a click listener,
        // which is set again on each edit. Empty text restores the plain image and disables
        // clicks.
        if (!urlText.getText().toString().equals("") && urlText.getText() != null)
        {
          clearBtn.setImageResource(R.drawable.search_bar_black_mid_right_clear);
          clearBtn.setClickable(true);
          clearBtn.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              clearUrlText();
              return;
            }
          });
        }
        else
        {
          clearBtn.setImageResource(R.drawable.search_bar_black_mid_right_normal);
          clearBtn.setClickable(false);
        }
        return;
      }

    });

    searchBtn.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View v)
      {
        String text = urlText.getText().toString();
        if (text.startsWith("http://") || text.startsWith("https://"))
        {
          webview.loadUrl(text);
        }
        else if (text.startsWith("www."))
        {
          webview.loadUrl("http://" + text);
        }
        else
        {
          text = Uri.encode(text);
          webview.loadUrl("http://www.google.com/search?q=" + text);
        }
      }
    });

    if (((GuitarTabsApp) this.getApplicationContext()).isRunningTabletVersion() && navBar != null)
    {
      setUpTabletCloseBtn();
    }
    else
    {
      setUpNormalCloseBtn();
    }
  }

  /**
   * Phone variant of the close button, using the black skin.
   */
  private void setUpNormalCloseBtn()
  {
    final LinearLayout closeButton = (LinearLayout) findViewById(R.id.download_tab_close_btn);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Returns an empty intent with RESULT_OK to whichever activity started this one.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        // Swaps the two markers on the application object. For example, previous 3 and current 5
        // become previous 5 and current 3.
        int prevAct = ((GuitarTabsApp) DownloadTabActivity.this.getApplicationContext()).getPreviousActivity();
        ((GuitarTabsApp) DownloadTabActivity.this.getApplicationContext()).setPreviousActivity(((GuitarTabsApp) DownloadTabActivity.this
            .getApplicationContext()).getCurrentActivity());
        ((GuitarTabsApp) DownloadTabActivity.this.getApplicationContext()).setCurrentActivity(prevAct);
        finish();
      }
    });

    final ImageButton closeButtonLeft = (ImageButton) findViewById(R.id.btn_close_left);
    final ImageButton closeButtonRight = (ImageButton) findViewById(R.id.btn_close_right);
    final TextView closeButtonMid = (TextView) findViewById(R.id.btn_close_mid);

    // Swaps the pressed and unpressed images of the three button pieces; each is null-checked in
    // case the layout lacks it. Returning false leaves the event unconsumed, so the click listener
    // above still fires.
    closeButton.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          if (closeButtonLeft != null)
          {
            closeButtonLeft.setImageResource(R.drawable.btn_black_left_pressed);
          }
          if (closeButtonRight != null)
          {
            closeButtonRight.setImageResource(R.drawable.btn_black_right_pressed);
          }
          if (closeButtonMid != null)
          {
            closeButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_pressed);
          }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
          if (closeButtonLeft != null)
          {
            closeButtonLeft.setImageResource(R.drawable.btn_black_left_unpressed);
          }
          if (closeButtonRight != null)
          {
            closeButtonRight.setImageResource(R.drawable.btn_black_right_unpressed);
          }
          if (closeButtonMid != null)
          {
            closeButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_unpressed);
          }
        }
        return false;
      }
    });
  }

  /**
   * Tablet variant. It closes the same way as the phone variant but uses the blue skin, which is
   * applied to the pieces before any touch.
   */
  private void setUpTabletCloseBtn()
  {
    final LinearLayout closeButton = (LinearLayout) findViewById(R.id.download_tab_close_btn);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        int prevAct = ((GuitarTabsApp) DownloadTabActivity.this.getApplicationContext()).getPreviousActivity();
        ((GuitarTabsApp) DownloadTabActivity.this.getApplicationContext()).setPreviousActivity(((GuitarTabsApp) DownloadTabActivity.this
            .getApplicationContext()).getCurrentActivity());
        ((GuitarTabsApp) DownloadTabActivity.this.getApplicationContext()).setCurrentActivity(prevAct);
        finish();
      }
    });

    final ImageButton closeButtonLeft = (ImageButton) findViewById(R.id.btn_close_left);
    final ImageButton closeButtonRight = (ImageButton) findViewById(R.id.btn_close_right);
    final TextView closeButtonMid = (TextView) findViewById(R.id.btn_close_mid);

    if (closeButtonLeft != null)
    {

      closeButtonLeft.setImageResource(R.drawable.btn_blue_left_unpressed);

    }
    if (closeButtonRight != null)
    {

      closeButtonRight.setImageResource(R.drawable.btn_blue_right_unpressed);

    }
    if (closeButtonMid != null)
    {

      closeButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);

    }

    closeButton.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          if (closeButtonLeft != null)
          {
            closeButtonLeft.setImageResource(R.drawable.btn_blue_left_pressed);
          }
          if (closeButtonRight != null)
          {
            closeButtonRight.setImageResource(R.drawable.btn_blue_right_pressed);
          }
          if (closeButtonMid != null)
          {
            closeButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
          }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
          if (closeButtonLeft != null)
          {
            closeButtonLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
          }
          if (closeButtonRight != null)
          {
            closeButtonRight.setImageResource(R.drawable.btn_blue_right_unpressed);
          }
          if (closeButtonMid != null)
          {
            closeButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
          }
        }
        return false;
      }
    });
  }

  /**
   * setText("") also triggers the TextWatcher, which applies the same empty state; the two lines
   * after it set that state directly as well.
   */
  public void clearUrlText()
  {

    urlText.setText("");
    clearBtn.setImageResource(R.drawable.search_bar_black_mid_right_normal);
    clearBtn.setClickable(false);

  }

  // Store tab in SQLite db.
  public void createTabsInSQLite(TabBrowserListItemVo tab)
  {
    // Opens a fresh adapter for each insert and closes it afterwards. The download worker calls
    // this from its own thread, not from the UI thread.
    dbHelper = new SQLiteDbAdapter(this);
    dbHelper.open();

    // Concatenates title, artist and the difficulty value twice with no case change. For example,
    // "Song", "Band" and "4" give "SongBand44".
    String lowercaseName = tab.getSongTitle() + tab.getSongArtist() + tab.getSongDifficulty() + tab.getSongDifficulty();

    dbHelper.createTab(tab.getSongTitle(), tab.getSongArtist(), tab.getSongDifficulty(), tab.getSongGenre(),
        lowercaseName, tab.getSongFilename(), tab.getSongFileformat(), tab.getSongSource(), tab.getSongDeleted(),
        tab.getSongInterpreter(), tab.getSongCoverArt(), tab.getSongNumTracks(), tab.getSongInstruments(),
        tab.getSongStoreId());

    dbHelper.close();
    Log.i("DOWNLOAD", "Created tab in SQL " + tab.getSongFilename());
  }

  /**
   * Used only to defer setup until onCreate has returned; the String result is always empty and
   * goes unused.
   */
  private class AppInitialization extends AsyncTask<Void, Void, String>
  {
    protected String doInBackground(Void... params)
    {
      return "";
    }

    @Override
    protected void onPostExecute(String result)
    {
      loadAds();

      webview.setWebViewClient(new WebViewClient()
      {
        @Override
        public void onPageFinished(WebView view, String url)
        {
          Log.i("GuitarTabs", "Done: " + url);
          // The URL bar follows finished pages but is left unchanged for GP file URLs.
          if (!url.endsWith(".gp3") && !url.endsWith(".gp4") && !url.endsWith(".gp5") && urlText != null)
          {
            urlText.setText(url);
          }
        }

        // Loads each link in this same WebView and returns true, so navigation never leaves the
        // activity. GP file URLs then reach onPageStarted through this load.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
          Log.i("GuitarTabs", "Loading: " + url);
          // GP files are also loaded here; onPageStarted picks them up and downloads them.
          view.loadUrl(url);
          return true;
        }

        // Runs on the UI thread at the start of each load. This is where GP file URLs are
        // detected, checked by their ending only.
        public void onPageStarted(WebView view, final String url, Bitmap favicon)
        {
          Log.i("GuitarTabs", "Started: " + url);

          if (url.endsWith(".gp3") || url.endsWith(".gp4") || url.endsWith(".gp5"))
          {
            Log.i("SOJ", "GP file detected");
            // Steps the browser back off the file URL. The download keeps the captured url in the
            // final parameter.
            webview.goBack();

            String randomName = "";

            // Resolves to the parent of the files directory plus "/files", the same path that the
            // parse and rename steps below build as a string.
            final File root = new File(DownloadTabActivity.this.getFilesDir().getParent() + "/files");

            Random r = new Random();

            // At most one branch matches, since a URL has a single ending. The number is in the
            // range 0 to 9999; a .gp4 URL with a draw of 4821 gives "4821.gp4".
            if (url.endsWith(".gp3"))
            {
              randomName = Integer.toString(r.nextInt(10000)) + ".gp3";
            }
            if (url.endsWith(".gp4"))
            {
              randomName = Integer.toString(r.nextInt(10000)) + ".gp4";
            }
            if (url.endsWith(".gp5"))
            {
              randomName = Integer.toString(r.nextInt(10000)) + ".gp5";
            }

            final File file = new File(root, randomName);
            final String fileName = randomName;

            // If a file with the drawn name already exists, nothing is downloaded and nothing is
            // reported.
            if (!file.exists())
            {
              // Network and file work run on a separate thread because this callback is on the UI
              // thread.
              new Thread(new Runnable()
              {
              public void run()
              {
              try
              {

                URL connectUrl = new URL(url);
                URLConnection ucon = connectUrl.openConnection();

                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // 5000 is only the starting capacity. The buffer grows as bytes are appended one
                // at a time, so the whole file sits in memory before it is written.
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = 0;
                try
                {
                  while ((current = bis.read()) != -1)
                  {
                    baf.append((byte) current);
                  }
                }
                finally
                {
                  bis.close();
                }

                // The file is created only after the full read has succeeded, so a failed download
                // leaves no partial file behind.
                FileOutputStream fos = new FileOutputStream(file);
                try
                {
                  fos.write(baf.toByteArray());
                  fos.flush();
                }
                finally
                {
                  fos.close();
                }
                Log.i("SOJ", "GP File Download Complete");

                // The toast must be shown on the UI thread, so it is posted there from this
                // worker.
                DownloadTabActivity.this.runOnUiThread(new Runnable()
                {
                  public void run()
                  {
                    Toast.makeText(DownloadTabActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
                  }
                });

                try
                {
                  // Parses the header of the file just written, using its random name.
                  GpHeaderVo gpMetaData = GpParser.getGpMetadata(DownloadTabActivity.this.getFilesDir().getParent()
                      + "/" + "files" + "/" + fileName);
                  if (gpMetaData != null)
                  {

                    // The extension follows the URL, so a title "Intro" from a .gp5 link gives
                    // "Intro.gp5".
                    String newName = gpMetaData.getTitle();

                    if (url.endsWith(".gp3"))
                    {
                      newName += ".gp3";
                    }
                    if (url.endsWith(".gp4"))
                    {
                      newName += ".gp4";
                    }
                    if (url.endsWith(".gp5"))
                    {
                      newName += ".gp5";
                    }

                    Log.i("DOWNLOAD", "Downloaded metadata NOT NULL");

                    // A title whose canonical path lands outside the files folder, for example one
                    // containing "../", falls back to the random name.
                    if (!isInsideFolder(root, new File(root, newName)))
                    {
                      newName = fileName;
                    }
                    
                    //rename file
                    try
                    {
                      // Renaming happens only when the name changed. Any exception is logged and
                      // the flow continues.
                      if (!newName.equals(fileName))
                      {
                        Tools.renameFile(DownloadTabActivity.this.getFilesDir().getParent() + "/" + "files" + "/"
                            + fileName, DownloadTabActivity.this.getFilesDir().getParent() + "/" + "files" + "/" + newName);
                      }
                    }
                    catch (Exception e)
                    {
                      Log.i("DOWNLOAD", "Error on srename file: " + e.getMessage());
                    }
                    // If no file exists under the new name, for example after a failed rename, the
                    // record keeps the random name that is still on disk.
                    if (!new File(root, newName).exists())
                    {
                      newName = fileName;
                    }
                    
                    try
                    {
                      TabBrowserListItemVo item = new TabBrowserListItemVo();
                      item.setSongTitle(gpMetaData.getTitle());
                      // The artist is the first non-blank value among song author, interpreter,
                      // piece author and piece author 2. If all four are blank, the artist stays
                      // null.
                      String artist = null;
                      if (gpMetaData.getSongAuthor() != null && gpMetaData.getSongAuthor().trim().length() > 0)
                      {
                        artist = gpMetaData.getSongAuthor();
                      }
                      if (gpMetaData.getInterpreter() != null && artist == null
                          && gpMetaData.getInterpreter().trim().length() > 0)
                      {
                        artist = gpMetaData.getInterpreter();
                      }
                      if (gpMetaData.getPieceAuthor() != null && artist == null
                          && gpMetaData.getPieceAuthor().trim().length() > 0)
                      {
                        artist = gpMetaData.getPieceAuthor();
                      }
                      if (gpMetaData.getPieceAuthor2() != null && artist == null
                          && gpMetaData.getPieceAuthor2().trim().length() > 0)
                      {
                        artist = gpMetaData.getPieceAuthor2();
                      }

                      item.setSongArtist(artist);
                      // Fixed values stored for every web download: difficulty "4", genre "0",
                      // format string, source "3", deleted "0" and store id 0.
                      item.setSongDifficulty("4");
                      item.setSongGenre("0");
                      item.setSongFilename(newName);
                      item.setSongFileformat("FICHIER GUITAR PRO v5.10");
                      item.setSongSource("3");
                      item.setSongDeleted("0");
                      item.setSongInterpreter(gpMetaData.getInterpreter());
                      // Called before the insert, so whatever it sets on the item is stored in the
                      // row.
                      DownloadSongUtil.setTrackDetails(DownloadTabActivity.this, item);
                      item.setSongStoreId(0L);
                      createTabsInSQLite(item);

                      FlurryUtils.logEvent(DownloadTabActivity.this, FlurryUtils.DOWNLOADED_WEB_SONG);
                    }
                    catch (Exception e)
                    {
                      // A failed insert is only logged; the downloaded file stays in the folder.
                      Log.i("DOWNLOAD", "Error on save to SQLite: " + e.getMessage());
                    }
                  }
                  else
                  {
                    Log.i("DOWNLOAD", "Downloaded metadata IS NULL");
                  }
                }
                catch (Exception e)
                {
                  Log.i("DOWNLOAD", "Error on read file: " + e.getMessage());
                }
              }
              catch (Exception e)
              {
                // Network or write failures are only printed. The user still sees no toast,
                // because the toast is posted only after a successful write.
                e.printStackTrace();
              }
              }
              }).start();
            }
          }
        }
      });

      // Back and forward do nothing when the WebView history has no entry in that direction.
      backBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          if (webview.canGoBack())
          {
            webview.goBack();
          }
          return;
        }
      });

      forwardBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          if (webview.canGoForward())
          {
            webview.goForward();
          }
          return;
        }
      });

      reloadBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          webview.reload();
          return;
        }
      });

      stopBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          webview.stopLoading();
          return;
        }
      });
      // The start page loads only after the client is installed, so even the first load goes
      // through the callbacks above.
      webview.loadUrl(siteUrl);
    }
  }

  /**
   * Canonical paths resolve "..", so a name like "../x.gp5" cannot pass. Requiring the separator
   * after the base rejects a sibling such as "/data/files2" for the base "/data/files", and also
   * rejects the base itself. An IOException counts as outside.
   */
  private static boolean isInsideFolder(File base, File target)
  {
    try
    {
      String basePath = base.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      return targetPath.startsWith(basePath + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private void loadAds()
  {
    // Add Ads.
    GuitarTabsApp appContext = (GuitarTabsApp) this.getApplicationContext();
    // Ads show only in non-full versions and only when the container exists. Clearing the
    // container first keeps a single ad view in it.
    if (!appContext.isFullVersion())
    {
      LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
      if (ll != null)
      {
        ll.removeAllViews();
        ll.addView(adView);
        AdRequest request = new AdRequest();
        // Registers the emulator as a test device for the ad request.
        request.addTestDevice(AdRequest.TEST_EMULATOR);
        adView.loadAd(request);
      }
    }
  }

  @Override
  public void onDestroy()
  {
    // Destroys the ad view before the activity's own teardown runs.
    adView.destroy();
    super.onDestroy();
    return;
  }

}
