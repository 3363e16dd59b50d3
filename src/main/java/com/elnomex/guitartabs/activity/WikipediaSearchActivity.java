/*
 * Shows search results for the current song in an embedded WebView, with a back or close control
 * and browser-style navigation buttons. onCreate reads the song title and artist from the
 * launching intent into fields, then sets up the back control and builds the WebView. The WebView
 * step must come after the intent read, because its query parameters come from those fields.
 * Tablets get a close control and phones a back control labelled "Song Info"; both return
 * RESULT_OK with an empty intent and finish. A page-load listener toggles a progress bar, and the
 * navigation buttons act on the WebView field that the load step assigns.
 */
package com.elnomex.guitartabs.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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

public class WikipediaSearchActivity extends BaseActivity {
	private GuitarTabsApp guitarTabsApp;
	private WebView wikipediaSearchWebView;
	/**
	 * Filled from the "title" extra in onCreate; it stays null when there is no intent or no such
	 * extra, and is put into the query parameters as is.
	 */
	private String songTitle;
	private String songArtist;
	/**
	 * Assigned in setMoreVideosWebView before the WebView client that shows and hides it is
	 * attached, so the page callbacks always find it set.
	 */
	private ProgressBar webViewProgress;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be GuitarTabsApp; any other application class
        // throws ClassCastException here.
        guitarTabsApp = (GuitarTabsApp) getApplicationContext();
        // The layout must be in place before any findViewById call in the setup steps that follow.
        setOrientationContentView();
        Intent intent = getIntent();
        if (intent != null) {
        	songTitle = intent.getStringExtra("title");
        	songArtist = intent.getStringExtra("artist");
        }
        setupBackButton();
        // Runs after the extras are read, because the query it builds uses songTitle and
        // songArtist.
        setMoreVideosWebView();
    }
	
	private void setOrientationContentView() {
		// Portrait and landscape both get the same layout, so any other orientation value leaves
		// the content view unset.
		final int orientation = getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			setContentView(R.layout.wikipedia_search_screen);
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			setContentView(R.layout.wikipedia_search_screen);
		}
	}
	
	private void setupBackButton() {
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_back);
		LinearLayout btnSongDetailsClose = (LinearLayout)findViewById(R.id.tab_back_song_details_close_btn);
		// The device type picks which of the two controls is shown and wired; the other one is
		// hidden.
		if (guitarTabsApp.isRunningTabletVersion()) {
			btnBack.setVisibility(View.GONE);
			btnSongDetailsClose.setVisibility(View.VISIBLE);
			if (btnSongDetailsClose != null) {
				final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_close_left);
				final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_close_right);
				final TextView btnMidBack = (TextView)findViewById(R.id.btn_close_mid);
				if (btnMidBack != null) {		
					// Swaps the three pieces to their pressed drawables on ACTION_DOWN and back to
					// unpressed on ACTION_UP, which gives the composite control one shared pressed
					// look.
					btnSongDetailsClose.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (btnLeftBack != null) {
									btnLeftBack.setImageResource(R.drawable.tab_btn_grey_left_pressed);
								}
								if (btnRightBack != null) {
									btnRightBack.setImageResource(R.drawable.tab_btn_grey_right_pressed);
								}
								if (btnMidBack != null) {
									btnMidBack.setBackgroundResource(R.drawable.tab_btn_grey_mid_pressed);
								}
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (btnLeftBack != null) {
									btnLeftBack.setImageResource(R.drawable.tab_btn_grey_left_unpressed);
								}
								if (btnRightBack != null) {
									btnRightBack.setImageResource(R.drawable.tab_btn_grey_right_unpressed);
								}
								if (btnMidBack != null) {
									btnMidBack.setBackgroundResource(R.drawable.tab_btn_grey_mid_unpressed);
								}
							}
							// Returning false leaves the touch unconsumed, so the click listener
							// below still receives the tap.
							return false;
						}
					});
				}
				
				// The caller gets RESULT_OK with an intent that carries no extras, so it learns
				// only that the screen was closed.
				btnSongDetailsClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		} else {
			btnBack.setVisibility(View.VISIBLE);
			btnSongDetailsClose.setVisibility(View.GONE);
			if (btnBack != null) {
				final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
				final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);
				final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);
				if (btnMidBack != null) {
					// Only the phone variant relabels its middle piece; the tablet close label
					// comes from the layout.
					btnMidBack.setText("Song Info");
				}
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
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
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
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}
	}
	
	public void setMoreVideosWebView() {
		webViewProgress = (ProgressBar)findViewById(R.id.webview_progress);
		wikipediaSearchWebView = (WebView)findViewById(R.id.wikipedia_search_webview);
		wikipediaSearchWebView.setBackgroundColor(0x00000000);
		wikipediaSearchWebView.getSettings().setJavaScriptEnabled(true);
		wikipediaSearchWebView.getSettings().setPluginsEnabled(true);
		// onPageStarted shows the progress bar and onPageFinished hides it, so it is visible while
		// any page, including a followed link or a reload, is loading.
		wikipediaSearchWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            webViewProgress.setVisibility(View.GONE);
	        }
	 
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            webViewProgress.setVisibility(View.VISIBLE);
	            super.onPageStarted(view, url, favicon);
	        }
	        
	        // Loading the URL in this same view and returning true keeps tapped links inside the
	        // screen instead of handing them to an external browser, which also builds the history
	        // the back and forward buttons walk.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        	view.loadUrl(url);  
	            return true;  
	        }
	    });
		
		// title and artist can be null here when the intent lacked them.
		Map<String,String> urlParams = new HashMap<String,String>();
		urlParams.put("title", songTitle);
		urlParams.put("artist", songArtist);
		urlParams.put("appType", "GTA");
		urlParams.put("scale", "");
		urlParams.put("appMode", "");
		
		String wikipediaSearchUrl = "https://webservices.tabservice.example/guitartab/search/getWikipediaMatches?";
		// If encoding fails, the trace is printed and the base URL, which ends in "?", is loaded
		// with no parameters.
		try {
			wikipediaSearchUrl += ApiConnectionUtil.getUrlEncodedParameters(urlParams);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		wikipediaSearchWebView.loadUrl(ApiConnectionUtil.serverUrl(wikipediaSearchUrl));
		// Called only after wikipediaSearchWebView is assigned, because the button listeners read
		// that field when clicked.
		setUpNavigationButtons();
	}
	
	private void setUpNavigationButtons() {
		final ImageButton backBtn = (ImageButton)findViewById(R.id.download_tab_back_btn);
		final ImageButton forwardBtn = (ImageButton)findViewById(R.id.download_tab_forward_btn);
		final ImageButton reloadBtn = (ImageButton)findViewById(R.id.download_tab_reload_btn);
		
		// Back does nothing on the first loaded page, where canGoBack is false.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wikipediaSearchWebView.canGoBack()) {
					wikipediaSearchWebView.goBack();
				}
			}
		});
		
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wikipediaSearchWebView.canGoForward()) {
					wikipediaSearchWebView.goForward();
				}
			}
		});
		
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloading fires onPageStarted again, so the progress bar reappears until the
				// page finishes.
				wikipediaSearchWebView.reload();
			}
		});
	}
}
