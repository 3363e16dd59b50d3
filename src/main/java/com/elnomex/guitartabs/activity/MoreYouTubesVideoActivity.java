/*
 * Shows a web page of YouTube videos for one song inside an embedded WebView, with a back control
 * that closes the screen. onCreate reads the song title and artist from the launching intent into
 * fields, then wires the back control and builds the page. The page URL is built from those
 * fields, so they must be set before setMoreVideosWebView runs. The tablet flag from the
 * application object picks which of two back controls is shown. Links with the YouTube app scheme
 * leave the WebView as a view intent, and the back, forward and reload buttons drive the WebView's
 * own history.
 */
package com.elnomex.guitartabs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MoreYouTubesVideoActivity extends BaseActivity {

	/**
	 * Application object cast from getApplicationContext; only its tablet flag is read here.
	 */
	private GuitarTabsApp guitarTabsApp;
	private WebView moreVideosWebView;
	/**
	 * Made visible when a page starts loading and hidden when it finishes, from the WebView client
	 * callbacks.
	 */
	private ProgressBar webViewProgress;
	
	//Artist and title of the song passed in with the intent
	private String songArtist;
	/**
	 * Both stay null if the activity is started without an intent or without these extras, and are
	 * then passed as they are into the query parameters.
	 */
	private String songTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call in the setup methods below.
		setOrientationContentView();
		guitarTabsApp = (GuitarTabsApp)this.getApplicationContext();
		
		Intent intent = getIntent();
		if(intent != null)
		{
			songTitle = intent.getStringExtra("title");
			songArtist = intent.getStringExtra("artist");
		}
		
		// Order matters: the extras are read first because setMoreVideosWebView puts them into the
		// query string.
		setupBackButton();
		setMoreVideosWebView();
	}

	private void setOrientationContentView()
	{
		// Portrait and landscape both use the same layout resource.
		int orientation = getResources().getConfiguration().orientation;
		
		if (Configuration.ORIENTATION_PORTRAIT == orientation)
		{
			setContentView(R.layout.more_youtube_videos_screen);
		}
		else if (Configuration.ORIENTATION_LANDSCAPE == orientation)
		{
			setContentView(R.layout.more_youtube_videos_screen);
		}		
	}

	private void setupBackButton()
	{
		final LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_back);
		final LinearLayout btnSongDetailsClose = (LinearLayout)findViewById(R.id.tab_back_song_details_close_btn);

		// Tablets show the close control and hide the back control, phones do the reverse, and
		// each branch wires only the control it shows.
		if (guitarTabsApp.isRunningTabletVersion())
		{
			btnBack.setVisibility(View.GONE);
			btnSongDetailsClose.setVisibility(View.VISIBLE);

			if (btnSongDetailsClose != null)
			{
				final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_close_left);
				final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_close_right);
				final TextView btnMidBack = (TextView)findViewById(R.id.btn_close_mid);

				if (btnMidBack != null)
				{
					// Swaps the three button pieces to their pressed images on touch down and back
					// to unpressed on touch up, so the grouped control looks like one button.
					btnSongDetailsClose.setOnTouchListener(new OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								if (btnLeftBack != null)
									btnLeftBack.setImageResource(R.drawable.tab_btn_grey_left_pressed);

								if (btnRightBack != null)
									btnRightBack.setImageResource(R.drawable.tab_btn_grey_right_pressed);

								if (btnMidBack != null)
									btnMidBack.setBackgroundResource(R.drawable.tab_btn_grey_mid_pressed);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP)
							{
								if (btnLeftBack != null)
									btnLeftBack.setImageResource(R.drawable.tab_btn_grey_left_unpressed);

								if (btnRightBack != null)
									btnRightBack.setImageResource(R.drawable.tab_btn_grey_right_unpressed);

								if (btnMidBack != null)
									btnMidBack.setBackgroundResource(R.drawable.tab_btn_grey_mid_unpressed);
							}

							// Returning false leaves the event unconsumed, so the click listener
							// below still receives the tap.
							return false;
						}
					});
				}

				btnSongDetailsClose.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Sets RESULT_OK with an empty intent so the caller sees a normal close
						// that carries no data.
						Intent in = new Intent();
						MoreYouTubesVideoActivity.this.setResult(RESULT_OK, in);
						MoreYouTubesVideoActivity.this.finish();
					}
				});
			}
		}
		else
		{
			btnBack.setVisibility(View.VISIBLE);
			btnSongDetailsClose.setVisibility(View.GONE);

			if (btnBack != null)
			{
				final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
				final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);
				final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);

				if (btnMidBack != null)
				{
					// Labels the phone back control with the screen it returns to.
					btnMidBack.setText("Song Info");
				}

				btnBack.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
							if (btnLeftBack != null)
								btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);

							if (btnRightBack != null)
								btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);

							if (btnMidBack != null)
								btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP)
						{
							if (btnLeftBack != null)
								btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);

							if (btnRightBack != null)
								btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);

							if (btnMidBack != null)
								btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
						}

						return false;
					}
				});

				btnBack.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent in = new Intent();
						MoreYouTubesVideoActivity.this.setResult(RESULT_OK, in);
						MoreYouTubesVideoActivity.this.finish();
					}
				});
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setMoreVideosWebView()
	{
		webViewProgress = (ProgressBar)findViewById(R.id.webview_progress);
		moreVideosWebView = (WebView)findViewById(R.id.more_youtube_videos_webview);
		// Color 0 is fully transparent in ARGB, so the layout background shows behind the page.
		moreVideosWebView.setBackgroundColor(0);
		moreVideosWebView.getSettings().setJavaScriptEnabled(true);
		moreVideosWebView.getSettings().setPluginsEnabled(true);
		moreVideosWebView.setWebViewClient(new WebViewClient()
		{
        	@Override
        	public void onPageFinished(WebView view, String url) 
        	{
                super.onPageFinished(view, url);
                webViewProgress.setVisibility(View.GONE);
            }

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon)
        	{
            	webViewProgress.setVisibility(View.VISIBLE);
            	super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
                boolean result;

                // YouTube app links are handed off to an external activity
                if (url.startsWith("vnd.youtube")) 
                {
                	Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity (i);
                	result = true;
                }
                else 
                {
                    // Every other URL, including links inside the results page, is loaded in this
                    // WebView so the navigation buttons can step through it.
                    view.loadUrl(url);
                    result = false;
                }

                return result;
            }
        });

        String url = "https://webservices.tabsite.example/guitartab/search/getYouTubeVideos?";

        // Add query string parameters.
        Map<String, String> urlParams = new HashMap<String, String>();

        // These keys and values are handed to ApiConnectionUtil for encoding and appended after
        // the question mark already on the base URL.
        urlParams.put("title", songTitle);
        urlParams.put("artist", songArtist);
        urlParams.put("appType", "GTA");
        urlParams.put("scale", "");
        urlParams.put("appMode", "");

        try
        {
        	url = url + ApiConnectionUtil.getUrlEncodedParameters(urlParams);
        }
        catch (UnsupportedEncodingException e)
        {
        	// If encoding fails, the stack trace is printed and the base URL is loaded with its
        	// trailing question mark and no parameters.
        	e.printStackTrace();
        }
        
        // The finished URL is passed through ApiConnectionUtil.serverUrl before loading. The
        // progress bar is then driven by the client callbacks set above.
        moreVideosWebView.loadUrl(ApiConnectionUtil.serverUrl(url));
        
        // The buttons are wired after the WebView field is assigned, since their listeners read it
        // when tapped.
        setUpNavigationButtons();        
	}

	private void setUpNavigationButtons()
	{
		ImageButton backBtn = (ImageButton)findViewById(R.id.download_tab_back_btn);
		ImageButton forwardBtn = (ImageButton)findViewById(R.id.download_tab_forward_btn);
		ImageButton reloadBtn = (ImageButton)findViewById(R.id.download_tab_reload_btn);
		
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back and forward do nothing at the ends of the WebView history rather than
				// leaving the activity.
				if (moreVideosWebView.canGoBack())
					moreVideosWebView.goBack();
			}
		});
		
		forwardBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (moreVideosWebView.canGoForward())
					moreVideosWebView.goForward();
			}
		});
		
		reloadBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reload repeats the current page, which stays the search results page until the
				// user follows a link.
				moreVideosWebView.reload();
			}
		});
	}
}
