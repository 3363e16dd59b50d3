/*
 * Shows the details of one store song and lets the user put it in or take it out of the app-wide
 * shopping cart. onCreate builds a detail object from the launching intent's extras, starts a
 * background task that fetches more details over HTTP as XML, and shows the intent values at once
 * in a one-row list. When the task finishes, the list adapter is rebuilt from the parsed object.
 * The cart button's label and the addedToCart flag follow the cart list held by the application
 * object, and each click flips both.
 */
package com.elnomex.guitartabs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.SongDetailXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongStoreDetailVo;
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

public class SongStoreDetailsActivity extends BaseListActivity {

	/**
	 * Application object shared across screens; it holds the shopping cart list, its credit total
	 * and the device ID sent with the detail request.
	 */
	private GuitarTabsApp guitarTabsApp;
	/**
	 * Starts as the object built from the intent extras, then is replaced by the parser's result
	 * in the background task, so code running after the task sees the server data.
	 */
	private SongStoreDetailVo songItem;
	/**
	 * True when a cart entry has this song's ID; set by updateIfAddedToCart and flipped after each
	 * button click so the label can be redrawn without rescanning the cart.
	 */
	private boolean addedToCart = false;
	private ProgressDialog progressDialog = null;
	private RetrieveSongDetailsTask retrieveSongDetailsTask = null;

	/**
	 * Chooses between two layout families: the three-part image-and-text button set, or the
	 * single-Button screens.
	 */
	private boolean songStoreDetailsVersion2 = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set first, because updateButton and setUpGeneralUi look up views
		// inside it.
		setOrientationContentView();

		Intent intent = getIntent();
		guitarTabsApp = (GuitarTabsApp) getApplicationContext();
		songItem = new SongStoreDetailVo();
		// A missing SONG_ID extra gives 0, and missing int extras give 0 credits and 0 downloads.
		songItem.setSongId(intent.getLongExtra("SONG_ID", 0));
		songItem.setTitle(intent.getStringExtra("TITLE"));
		songItem.setArtist(intent.getStringExtra("ARTIST"));
		songItem.setAlbum(intent.getStringExtra("ALBUM"));
		songItem.setGenre(intent.getStringExtra("GENRE"));
		songItem.setDifficulty(intent.getStringExtra("DIFFICULTY"));
		songItem.setCredits(intent.getIntExtra("CREDITS", 0));
		songItem.setDownloads(intent.getIntExtra("DOWNLOADS", 0));
		// Only starts the task; the steps below run right away on the intent-built object before
		// any server data has arrived.
		retrieveSongDetails();
		// A song the user owns costs nothing, so its price is zeroed before it is shown or added
		// to the cart.
		if (songItem.isOwned()) {
			songItem.setCredits(0);
		}
		updateIfAddedToCart();
		updateButton();
		setUpGeneralUi();
		setListAdapter(new SongStoreDetailListAdapter(songItem));
	}

	private void retrieveSongDetails() {
		// Closes any dialog still showing so a second call does not stack two dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Indeterminate dialog that onPostExecute or onDestroy closes.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.upload_pleasewait), true);
		retrieveSongDetailsTask = new RetrieveSongDetailsTask();
		retrieveSongDetailsTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancelling with interruption stops the network work when the screen goes away, and
		// closing the dialog keeps the destroyed activity from leaving its window on screen.
		if (retrieveSongDetailsTask != null) {
			retrieveSongDetailsTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Runs the HTTP fetch and XML parse off the UI thread, then rebuilds the list on the UI thread
	 * with the filled-in object.
	 */
	private class RetrieveSongDetailsTask extends AsyncTask<Void, Void, String> {
		private String response = "";

		@Override
		protected String doInBackground(Void... params) {
			// Returns an empty string on success or an error constant; onPostExecute redraws the
			// list in either case.
			response = retrieveOtherSongDetails();
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Ownership is only known once the server details are parsed, so the zero-price rule
			// is applied again here.
			if (SongStoreDetailsActivity.this.songItem.isOwned()) {
				SongStoreDetailsActivity.this.songItem.setCredits(0);
			}
			setListAdapter(new SongStoreDetailListAdapter(SongStoreDetailsActivity.this.songItem));
		}
	}

	/**
	 * Fetches this song's details for this device with a GET call, parses the XML into the current
	 * object through a SAX handler, and reports a failure as a string code instead of throwing.
	 */
	private String retrieveOtherSongDetails() {
		String ret = "";
		String userIDVal = guitarTabsApp.getUniqueDeviceId();
		String songDetailUrlStr = "https://webservices.tabstore.example/guitartab/api/getSongDetails";

		Map<String,String> params = new HashMap<String,String>();
		params.put("userID", userIDVal);
		params.put("songID", songItem.getSongId() + "");

		// The user and song IDs travel as request parameters, with the song ID turned into its
		// decimal text.
		InputSource songDetailInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(songDetailUrlStr, "GET", params);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is on and DTD validation is off, so the handler gets
		// namespace-resolved names and no schema check runs.
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SongDetailXmlHandler songDetailXmlHandler = new SongDetailXmlHandler(songItem);
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(songDetailInputSource, songDetailXmlHandler);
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
		// The handler's object replaces the field even after a failure, so a partial parse still
		// reaches the screen.
		songItem = songDetailXmlHandler.getSongDetail();

		return ret;
	}
	
	/**
	 * Sets the cart button's text to match addedToCart and attaches the click handler that toggles
	 * it; it runs again after every toggle.
	 */
	private void updateButton() {
		if (songStoreDetailsVersion2) {
			LinearLayout btnRemoveAdd = (LinearLayout) this.findViewById(R.id.remove_add_button_container);
			final ImageButton btnRemoveAddLeft;
			final ImageButton btnRemoveAddRight;
			final TextView btnRemoveAddMid;
			// Only layouts that contain the container get the three-part button; otherwise nothing
			// is wired.
			if (btnRemoveAdd != null) {
				btnRemoveAddLeft = (ImageButton) this.findViewById(R.id.remove_add_button_left);
				btnRemoveAddRight = (ImageButton) this.findViewById(R.id.remove_add_button_right);
				btnRemoveAddMid = (TextView) this.findViewById(R.id.remove_add_button_mid);
				btnRemoveAddMid.setText(addedToCart ? getResources().getString(R.string.song_store_detail_remove_from_cart) : getResources().getString(R.string.song_store_detail_add_to_cart));
				btnRemoveAdd.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (btnRemoveAddLeft != null) {
									btnRemoveAddLeft.setImageResource(R.drawable.btn_blue_left_pressed);
								}
								if (btnRemoveAddRight != null) {
									btnRemoveAddRight.setImageResource(R.drawable.btn_blue_right_pressed);
								}
								if (btnRemoveAddMid != null) {
									btnRemoveAddMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
								}
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (btnRemoveAddLeft != null) {
									btnRemoveAddLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
								}
								if (btnRemoveAddRight != null) {
									btnRemoveAddRight.setImageResource(R.drawable.btn_blue_right_unpressed);
								}
								if (btnRemoveAddMid != null) {
									btnRemoveAddMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
								}
							}
							// Returning false leaves the event unconsumed, so the click listener
							// still fires after the pressed images are swapped.
							return false;
						}
					});
				btnRemoveAdd.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							clickedRemoveAddButton();
						}
					});
			}
		} else {
			Button addRemButton = (Button) this.findViewById(R.id.remove_add_button);
			addRemButton.setText(addedToCart ? getResources().getString(R.string.song_store_detail_remove_from_cart) : getResources().getString(R.string.song_store_detail_add_to_cart));
			Resources resources = getResources();
			// The background also switches between the add and remove drawables, so the look
			// matches the label.
			addRemButton.setBackgroundDrawable(resources.getDrawable(addedToCart ? R.drawable.cart_remove_button : R.drawable.cart_add_button));
			addRemButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickedRemoveAddButton();
					}
				});
		}
	}
	
	/**
	 * Changes the cart first, then flips the flag and redraws, so the label always describes the
	 * next action.
	 */
	private void clickedRemoveAddButton() {
		if (addedToCart) {
			removeFromCart();
		} else {
			addToCart();
		}
		addedToCart = !addedToCart;
		updateButton();
	}
	
	protected void addToCart() {
		if (songItem.isOwned()) {
			// Set the price to 0 for songs we already own
			songItem.setCredits(0);
		}
		// The cart method gets the same object that is on screen, with its price already zeroed
		// when the song is owned.
		guitarTabsApp.addToShoppingCart(songItem);
	}

	/**
	 * Removes the first cart entry with this song's ID and lowers the credit total by this song's
	 * current price; if no entry matches, nothing changes.
	 */
	protected void removeFromCart() {
		ArrayList<SongStoreListItemVo> shoppingCartSongs = guitarTabsApp.getShoppingCartSongs();
		int i = 0;
		for (SongStoreListItemVo song : shoppingCartSongs) {
			if (song.getSongId() == songItem.getSongId()) {
				// Removing by index while in a for-each loop is only allowed because of the break
				// below; another step of the loop would make the iterator throw
				// ConcurrentModificationException.
				shoppingCartSongs.remove(i);
				int total = guitarTabsApp.getTotalShoppingCartCredits();
				// Example: a total of 12 with a 5-credit song gives 7; an owned song priced at 0
				// leaves the total unchanged.
				total -= songItem.getCredits();
				guitarTabsApp.setTotalShoppingCartCredits(total);
				break;
			}
			i++;
		}
	}

	/**
	 * Matches on song ID only, so an empty cart or one with no match leaves the flag false.
	 */
	private void updateIfAddedToCart() {
		ArrayList<SongStoreListItemVo> shoppingCartSongs = guitarTabsApp.getShoppingCartSongs();
		boolean added = false;
		for (SongStoreListItemVo item : shoppingCartSongs) {
			if (item.getSongId() == songItem.getSongId()) {
				added = true;
				break;
			}
		}
		addedToCart = added;
	}

	/**
	 * Picks a portrait or landscape layout for the current orientation; any other orientation
	 * value sets no content view.
	 */
	private void setOrientationContentView() {
		final int orientation = getResources().getConfiguration().orientation;
		if (songStoreDetailsVersion2) {
			if (Configuration.ORIENTATION_PORTRAIT == orientation){
				setContentView(R.layout.song_store_song_details_screen_2);
				TextView tv = (TextView) this.findViewById(R.id.song_details_title);
				String title = getString(R.string.song_details_label);
				// Caps the portrait title at 18 characters: a 20-character label becomes its first
				// 15 characters plus "...", which is 18 in all.
				if (title.length() > 18) {
					title = title.substring(0,15) + "...";
				}
				tv.setText(title);
			} else if (Configuration.ORIENTATION_LANDSCAPE == orientation){
				setContentView(R.layout.song_store_song_details_landscape_screen_2);
			}
		} else {
			if (Configuration.ORIENTATION_PORTRAIT == orientation){
				setContentView(R.layout.song_store_song_details_screen);
				TextView tv = (TextView) this.findViewById(R.id.song_details_title);
				String title = getString(R.string.song_details_label);
				if (title.length() > 18) {
					title = title.substring(0,15) + "...";
				}
				tv.setText(title);
			} else if (Configuration.ORIENTATION_LANDSCAPE == orientation){
				setContentView(R.layout.song_store_song_details__landscape_screen);
			}
		}
	}

	/**
	 * Wires the back control when the layout has one; its pressed images come from the touch
	 * listener and the click closes the screen.
	 */
	private void setUpGeneralUi() {
		LinearLayout btnBack = (LinearLayout) this.findViewById(R.id.btn_back);
		final ImageButton btnLeftBack;
		final ImageButton btnRightBack;
		final TextView btnMidBack;
		if (btnBack != null) {
			btnLeftBack = (ImageButton) this.findViewById(R.id.btn_back_left);
			btnRightBack = (ImageButton) this.findViewById(R.id.btn_back_right);
			btnMidBack = (TextView) this.findViewById(R.id.btn_back_mid);

			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(R.string.button_back_song_store));
			}
			btnBack.setOnTouchListener(new OnTouchListener() {
					@Override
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
			btnBack.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// Returns RESULT_OK with an empty intent to the caller before finishing.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		}
	}

	/**
	 * Adapter with exactly one row that shows every field of the given detail object; the position
	 * argument is ignored.
	 */
	private class SongStoreDetailListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private SongStoreDetailVo songItem;

		public SongStoreDetailListAdapter(SongStoreDetailVo item) {
			this.songItem = item;
			// The inflater comes from the enclosing activity's system service.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public SongStoreDetailVo getItem(int position) {
			return songItem;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SongStoreDetailVo songVo = getItem(position);

			if (convertView == null) {
				// Reuses the recycled row when there is one, so every field below is set again on
				// each call.
				convertView = inflater.inflate(R.layout.song_detail_list_item, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.songTitle);
			TextView artist = (TextView) convertView.findViewById(R.id.songArtist);
			TextView album = (TextView) convertView.findViewById(R.id.songAlbum);
			TextView genre = (TextView) convertView.findViewById(R.id.songGenre);
			TextView tracks = (TextView) convertView.findViewById(R.id.songTracks);
			TextView tempo = (TextView) convertView.findViewById(R.id.songTempo);
			TextView musicBy = (TextView) convertView.findViewById(R.id.songMusicBy);
			TextView lyricsBy = (TextView) convertView.findViewById(R.id.songLyricsBy);
			TextView publishedBy = (TextView) convertView.findViewById(R.id.songPublishedBy);
			TextView cost = (TextView) convertView.findViewById(R.id.songCost);
			ImageView difficulty = (ImageView) convertView.findViewById(R.id.songDifficulty);

			title.setText(songVo.getTitle());
			album.setText(songVo.getAlbum());
			tracks.setText(songVo.getTracks());
			tempo.setText(songVo.getTempo());
			musicBy.setText(songVo.getMusicBy());
			lyricsBy.setText(songVo.getLyricsBy());
			publishedBy.setText(songVo.getPublisher());
			// translate genre and artist fields
			ArrayList<String> genres = new ArrayList<String>();
			TabBrowserService tabBrowserService = TabBrowserService.getInstance();
			// The genre list is loaded on every getView call and is used to swap stored values for
			// entries at the same position in that list.
			genres = tabBrowserService.getGenreList(SongStoreDetailsActivity.this);
			
			String tmp = songVo.getArtist();
			artist.setText(tmp);
			if (tmp != null) {
				tmp = tmp.trim();
				if (tmp.length()>0) {
					// The artist text goes through the same genre position lookup; the swap
					// happens only when the position is above 0 and inside the list, for example
					// position 3 with 5 entries shows entry 3.
					int index = DownloadSongUtil.findEnglishGenrePosition(SongStoreDetailsActivity.this, tmp);
					if (index > 0 && genres != null && genres.size()>0) {
						if (genres.size() > index && index > 0) {
							String tmpA = genres.get(index);
							if (tmpA != null) {
								artist.setText(tmpA);
							}
						}
					}
				}
			}

			tmp = songVo.getGenre();
			genre.setText(tmp);
			if (tmp != null) {
				tmp = tmp.trim();
				if (tmp.length()>0) {
					int index = DownloadSongUtil.findEnglishGenrePosition(SongStoreDetailsActivity.this, tmp);
					if (index > 0 && genres != null && genres.size()>0) {
						if (genres.size() > index && index > 0) {
							String tmpG = genres.get(index);
							if (tmpG != null) {
								genre.setText(tmpG);
							}
						}
					}
				}
			}
			
			int credits = songVo.getCredits();
			// Example: 5 credits shows "5 Cr"; 0 or less shows the free label.
			cost.setText(credits > 0 ? credits + " Cr" : getResources().getString(R.string.free_label));

			String tabDifficulty = songVo.getDifficulty();
			// The literal is on the left so a null difficulty just fails to match; an unmatched
			// value leaves whatever image the reused row already had.
			if("beginner".equalsIgnoreCase(tabDifficulty)) {
				difficulty.setImageResource(R.drawable.tab_info_beginner);
			} else if("avid".equalsIgnoreCase(tabDifficulty) ||
					  "intermediate".equalsIgnoreCase(tabDifficulty)) {
				difficulty.setImageResource(R.drawable.tab_info_avid);
			} else if("expert".equalsIgnoreCase(tabDifficulty)) {
				difficulty.setImageResource(R.drawable.tab_info_expert);
			}
			difficulty.setAdjustViewBounds(true);

			// Hide values that weren't returned by the server
			album.setVisibility(isEmpty(songVo.getAlbum()) ? View.GONE : View.VISIBLE);
			// The album hides only its own text view, while the fields below hide their whole row
			// layouts.
			RelativeLayout genreView = (RelativeLayout) convertView.findViewById(R.id.genre);
			genreView.setVisibility(isEmpty(songVo.getGenre()) ? View.GONE : View.VISIBLE);
			RelativeLayout tracksView = (RelativeLayout) convertView.findViewById(R.id.tracks);
			tracksView.setVisibility(isEmpty(songVo.getTracks()) ? View.GONE : View.VISIBLE);
			RelativeLayout tempoView = (RelativeLayout) convertView.findViewById(R.id.tempo);
			tempoView.setVisibility(isEmpty(songVo.getTempo()) ? View.GONE : View.VISIBLE);
			RelativeLayout musicByView = (RelativeLayout) convertView.findViewById(R.id.musicBy);
			musicByView.setVisibility(isEmpty(songVo.getMusicBy()) ? View.GONE : View.VISIBLE);
			RelativeLayout lyricsByView = (RelativeLayout) convertView.findViewById(R.id.lyricsBy);
			lyricsByView.setVisibility(isEmpty(songVo.getLyricsBy()) ? View.GONE : View.VISIBLE);
			RelativeLayout publishedByView = (RelativeLayout) convertView.findViewById(R.id.publishedBy);
			publishedByView.setVisibility(isEmpty(songVo.getPublisher()) ? View.GONE : View.VISIBLE);

			// The single row is disabled, so it does not react to selection like a normal list
			// item.
			convertView.setEnabled(false);

			return convertView;
		}

		/**
		 * Null or zero-length counts as empty; a string of spaces still counts as present and
		 * keeps its row visible.
		 */
		private boolean isEmpty(String title) {
			return title == null || title.length() < 1;
		}
	}
}
