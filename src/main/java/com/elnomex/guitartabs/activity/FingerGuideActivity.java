/*
 * Shows a list of finger guide colors and saves the one the user taps, both in the GuitarTabsApp
 * object and in SharedPreferences, then finishes with RESULT_OK. onCreate and
 * onConfigurationChanged pick a layout for the current orientation and start an AppInitialization
 * task. That task copies the color names from an array resource off the main thread. On the main
 * thread it then wires the back button, fills the list and dismisses the progress dialog. Rows
 * report themselves as disabled, so taps reach the code only through a GestureDetector attached to
 * the list view, and the detector's callbacks share the selectedItem field.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;

public class FingerGuideActivity extends BaseListActivity {

	/**
	 * Created only in onCreate and dismissed in every branch of onPostExecute, including the run
	 * started after a rotation.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Filled by fingerGuideSetupModel on the background thread and read afterwards by
	 * renderFingerGuideList on the main thread.
	 */
	private ArrayList<String> colors;
	private FingerGuideListAdapter adapter;

	// These vars control the swipe gestures on list views
	private int REL_SWIPE_MIN_DISTANCE;
	/**
	 * Density-scaled pixel values recomputed on every fling from fixed dp amounts.
	 */
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	/**
	 * The row view last highlighted by onDown or chosen by onSingleTapUp; onScroll uses it to
	 * restore the normal background.
	 */
	private View selectedItem;

	/**
	 * Replaced in onCreate by the value held in GuitarTabsApp, and later by the name of the tapped
	 * row.
	 */
	private String fingerGuideColor = "red";

	/**
	 * Set to true on rotation and cleared again at the end of fingerGuideSetupUI.
	 */
	private boolean rotated = false;
	private String logAppName = "";

	/*****************************************************************/
	/** Lifecycle events - start 									**/
	/*****************************************************************/
	// on create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up UI layout
		setOrientationContentView();

		// Records that the screen was opened, before any setup work runs.
		FlurryUtils.logEvent(this, FlurryUtils.OPEN_CHORD_PIN_STYLE_EVENT);
		try {			
			logAppName = this.getResources().getString(R.string.app_name);

			// set singleton app context
			GuitarTabsApp appContext = (GuitarTabsApp) this.getApplicationContext();
			
			// Takes the stored color before updateSharedPreferences runs, so the write below saves
			// the same value back instead of the field's default.
			fingerGuideColor = appContext.getFingerGuide();
			
			// fingering color
			updateSharedPreferences();
			
			// Wait until model is loaded
			new AppInitialization().execute();

			// The dialog is shown after the task is started, but it is already showing by the time
			// onPostExecute can run, because that callback is posted to this same main thread.
			progressDialog = ProgressDialog.show(this, null, this.getText(R.string.loading_dialog), true);

		} catch (Exception e) {
			// Any failure during setup is only logged, so the screen stays open with whatever
			// layout was already set.
			Log.e(this.getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
		}
	}

	// on rotation
	@Override
	public void onConfigurationChanged(Configuration conf) {
		// Because this method handles rotation, the activity is not recreated, so the layout is
		// reset and the list is rebuilt by hand below.
		super.onConfigurationChanged(conf);

		// reset screen
		setOrientationContentView();

		// get current context
		GuitarTabsApp appContext = (GuitarTabsApp) this.getApplicationContext();
		rotated = true;
		logAppName = this.getResources().getString(R.string.app_name);

		// Wait until model is loaded
		new AppInitialization().execute();
	};

	// on set content view
	private void setOrientationContentView() {

		// set individual screens (or use same screen but change layout) by
		// orientation
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait uses its own layout with a title view; landscape only swaps the layout. In
			// any other orientation the current content view is kept.
			setContentView(R.layout.finger_guide_screen);
			// set title on screen, shortened with an ellipsis if too long
			TextView tv = (TextView) findViewById(R.id.finger_guide_title);
			String inStr = this.getString(R.string.finger_guide_screen_title);
			// Titles longer than 18 characters are cut to 15 plus "...", so a 20-character title
			// becomes exactly 18 characters.
			if (inStr.length() > 18) {
				inStr = inStr.substring(0, 15) + "...";

			}
			tv.setText(inStr);
			tv = null;

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.finger_guide_screen_land);
		}
	}

	// Start model initialization
	private class AppInitialization extends AsyncTask<Void, Void, String> {

		/**
		 * Runs off the main thread, so it only loads data and touches no views.
		 */
		protected String doInBackground(Void... v) {
			String status = "";
			try {
				// Initialize model
				fingerGuideSetupModel();
			} catch (Exception e) {
				// Any exception becomes the HTTP_ERROR status, which onPostExecute turns into the
				// internal error dialog.
				status = Constants.HTTP_ERROR;
			}
			return status;
		}

		protected void onPostExecute(String status) {
			// If model setup failed...
			Context ctx = (Context) FingerGuideActivity.this;
			// Runs on the main thread. Each error status dismisses the progress dialog and shows a
			// matching message; when no error constant matches, the UI is built instead.
			String buttonMsg = FingerGuideActivity.this.getResources().getString(R.string.alert_dialog_okay);
			if (status.equalsIgnoreCase(Constants.HTTP_ERROR)) {
				// update view
				progressDialog.dismiss();
				showDialog(ctx, FingerGuideActivity.this.getResources().getString(R.string.app_name), FingerGuideActivity.this.getResources()
						.getString(R.string.alert_dialog_internal_error), buttonMsg);
			} else if (status.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {
				// update view
				progressDialog.dismiss();
				showDialog(ctx, FingerGuideActivity.this.getResources().getString(R.string.app_name), FingerGuideActivity.this.getResources()
						.getString(R.string.alert_dialog_connection_timeout), buttonMsg);
			} else if (status.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {
				// update view
				progressDialog.dismiss();
				showDialog(ctx, FingerGuideActivity.this.getResources().getString(R.string.app_name), FingerGuideActivity.this.getResources()
						.getString(R.string.alert_dialog_socket_timeout), buttonMsg);
			} else
			// Continue if no error...
			try {
				// Reset UI after phone rotation
				fingerGuideSetupUI();

				// Load finger guide list
				renderFingerGuideList();

				// Hide progress dialog
				progressDialog.dismiss();
			} catch (Exception e) {
				// update view
				progressDialog.dismiss();
				// A failure while building the UI is reported with the same internal error message
				// as a failed load.
				showDialog(ctx, FingerGuideActivity.this.getResources().getString(R.string.app_name), FingerGuideActivity.this.getResources()
						.getString(R.string.alert_dialog_internal_error), buttonMsg);
			}
		}
	}

	/*****************************************************************/
	/** Lifecycle events - end 										**/
	/*****************************************************************/

	// fingerGuide set up model
	private void fingerGuideSetupModel() {
		
		// Creates a new list each time, so a second run after rotation does not add the names
		// twice.
		colors = new ArrayList<String>();
		String[] tempColors = {"","","","","","",""};
		tempColors = this.getResources().getStringArray(R.array.finger_guide_list);
		for(int i=0; i<tempColors.length ; i++){
			colors.add(tempColors[i]);
		}
	}

	/**
	 * FingerGuide set up UI - Called from Async Task only
	 */
	private final void fingerGuideSetupUI() {

		// setup BACK Button
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);

		// The back button handlers are attached only when the current layout contains btn_back.
		if (btnBack != null) {

			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);

			if (btnMidBack != null) {
				btnMidBack.setText(this.getResources().getString(R.string.button_back_settings));
			}
			
			
			// Toggle BACK Button Images/Text
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				// Swaps the three button parts between their pressed and unpressed images on down
				// and up. Every part is null-checked because a layout may lack any of them.
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

						// toggle image
						if (btnLeftBack != null) {
							btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
						}
						if (btnRightBack != null) {
							btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
						}
						if (btnMidBack != null) {
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						// toggle image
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
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Finishes with RESULT_OK and an empty intent, the same result a color tap
					// produces.
					Intent intent = new Intent();
					FingerGuideActivity.this.setResult(RESULT_OK, intent);
					FingerGuideActivity.this.finish();
				}
			});
		}
		
		rotated = false;

	}

	// render finger guide list and attach gesture detection
	private void renderFingerGuideList() {
		try {
			// Each addItem call notifies the list of the change, so the rows appear as soon as the
			// adapter is set.
			adapter = new FingerGuideListAdapter();
			for (String color : colors) {
				adapter.addItem(color);
			}
			setListAdapter(adapter);

			// Gesture detection
			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureDetector = new GestureDetector(new MyGestureDetector());
			// Every touch on the list view is routed to the gesture detector, which handles
			// highlighting and selection because the rows themselves are disabled.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			getListView().setOnTouchListener(gestureListener);
		} catch (Exception e) {
			Log.e(logAppName, "renderFingerGuideList: " + e.getMessage());
		}
	}

	/*****************************************************************/
	/** methods to handle Swiping and touch gestures for list 	 	**/
	/** setup begin 											 	**/
	/*****************************************************************/
	// Swipe/flick gesture detection
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		// event on a non-flick scroll
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Once a touch turns into a scroll, the highlight set in onDown is removed so no row
			// stays marked while the list moves.
			ListView lv = FingerGuideActivity.this.getListView();
			if(null!=lv && null!=selectedItem){
				selectedItem.setBackgroundResource(R.drawable.tab_view_cell);
			}
			return false;
		}

		// event when touch down occurs
		public boolean onDown(MotionEvent e) {
			ListView lv = FingerGuideActivity.this.getListView();
			if (lv != null) {
				if (lv.getChildCount() > 0) {
					if (e != null) {
						// pointToPosition gives an adapter position, but getChildAt expects an
						// index among the visible children. For example, with row 3 first on
						// screen, a touch on row 5 maps to child 2.
						int position = lv.pointToPosition((int) e.getX(), (int) e.getY());

						int firstVisibleItem = lv.getFirstVisiblePosition();

						if (firstVisibleItem != 0) {
							position = position - firstVisibleItem;
						}
						// A touch outside any row gives an index with no child, so getChildAt
						// returns null and nothing is highlighted.
						selectedItem = lv.getChildAt(position);
						if (selectedItem != null) {
							selectedItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
						}

					}
				}
			} 

			return false;
		}

		// event when single tap occurs
		public boolean onSingleTapUp(MotionEvent e) {
			// Get the view selected and drill down to determine id
			ListView lv = FingerGuideActivity.this.getListView();
			if (lv != null) {
				if (lv.getChildCount() > 0) {
					if (e != null) {
						int position = lv.pointToPosition((int) e.getX(), (int) e.getY());
						int firstVisibleItem = lv.getFirstVisiblePosition();
						if (firstVisibleItem != 0) {
							position = position - firstVisibleItem;
						}
						View v = lv.getChildAt(position);

						if (v != null) {
							// The ViewHolder tag set in getView holds the color name for the
							// tapped row.
							ViewHolder viewHolder = (ViewHolder) v.getTag();
							v.setBackgroundResource(R.drawable.tab_view_cell);
							selectedItem = v;
							if (viewHolder != null) {
								fingerGuideColor = viewHolder.fingerGuideName;
								if (fingerGuideColor != null) {
									// The tapped color is saved to the app object and to
									// preferences before the activity finishes, so the setting is
									// stored once this screen closes.
									updateSharedPreferences();
									FlurryUtils.logEvent(FingerGuideActivity.this, FlurryUtils.CHANGE_CHORD_PIN_EVENT);
									Intent intent = new Intent();
									FingerGuideActivity.this.setResult(RESULT_OK, intent);
									FingerGuideActivity.this.finish();
								}
							}
						}
					}
				}
			}

			return false;
		}

		// event when fling occurs
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// resolution factors
			DisplayMetrics dm = FingerGuideActivity.this.getResources().getDisplayMetrics();
			// Converts dp to pixels with rounding; for example, at densityDpi 240 the minimum
			// distance is 120 × 240 / 160 + 0.5 = 180.5, which truncates to 180.
			REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);

			// Get the view selected and drill down to determine id
			ListView lv = FingerGuideActivity.this.getListView();
			if (lv != null) {
				if (lv.getChildCount() > 0) {
					if (e1 != null && e2 != null) {
						// Maps the fling's starting point to a visible-child index the same way
						// onDown does.
						int position = lv.pointToPosition((int) e1.getX(), (int) e1.getY());
						// This is a list, move to the correct child
						// get the first visible item
						int firstVisibleItem = lv.getFirstVisiblePosition();
						if (position != 0) {
							position = position - firstVisibleItem;
						}
					}
				}
			} 
			
			// Returns false, so a fling is never consumed here.
			return false;
		}
	}

	/*****************************************************************/
	/** methods to handle Swiping and touch gestures for list 	 	**/
	/** setup end 												 	**/
	/*****************************************************************/

	// Dialog show
	private void showDialog(Context ctx, String appName, String body, String buttonMsg) {
		// Show dialog
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setTitle(appName);
		alertDialog.setIcon(R.drawable.icon_gta);
		alertDialog.setMessage(body);
		// The dialog cannot be closed with the back key, only with its button, whose listener adds
		// nothing to the dialog's default dismiss.
		alertDialog.setCancelable(false);
		alertDialog.setButton(buttonMsg, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * View holder for the views we need access to
	 */
	public static class ViewHolder {
		/**
		 * Adapter position of the row; getView sets it to the position it is building.
		 */
		public int id;
		/**
		 * Color name read by onSingleTapUp and saved as the finger guide setting.
		 */
		public String fingerGuideName;
		public ImageView fingerGuide;
		public TextView fingerGuideColor;
	}

	/**
	 * Custom adapter
	 */
	private class FingerGuideListAdapter extends BaseAdapter {

		private ArrayList<String> mData = new ArrayList<String>();
		private LayoutInflater mInflater;

		public FingerGuideListAdapter() {
			// Looks up the inflater once; getView uses it for every row.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final String item) {
			mData.add(item);
			// Tells the attached list to redraw for each added item.
			notifyDataSetChanged();
		}

		public int getCount() {
			return mData.size();
		}

		public String getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public boolean isEnabled(int position) {
		    // Every row reports itself disabled, so the ListView does not handle item clicks;
		    // selection comes only through the gesture detector.
		    return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// a new item view is inflated each time
			convertView = mInflater.inflate(R.layout.finger_guide_list_item, null);
			holder.id = position;
			holder.fingerGuideName = mData.get(position);
			holder.fingerGuide = (ImageView) convertView.findViewById(R.id.finger_guide_image);
			holder.fingerGuideColor = (TextView) convertView.findViewById(R.id.finger_guide_text);
			holder.fingerGuideColor.setText(mData.get(position));
			
			// Color image
			switch (position) {
			case 0:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.red_s));
				break;
			case 1:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.orange_s));
				break;
			case 2:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.yellow_s));
				break;
			case 3:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.green_s));
				break;
			case 4:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.blue_s));
				break;
			case 5:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.indigo_s));
				break;
			case 6:
				holder.fingerGuide.setImageDrawable(getResources().getDrawable(R.drawable.white_s));
				break;
			default:
				break;
			}

			convertView.setEnabled(true);
			
			// The holder is stored on the row so the gesture code can find the row's color name
			// later.
			convertView.setTag(holder);

			return convertView;
		}
	}
	
	/**
	 * Reset shared preferences for application
	 */
	public void updateSharedPreferences() {
		// The file name and the "fingerGuide" key must match wherever else this setting is read.
		SharedPreferences appSettings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);

		// The app object and the preferences file both get the same value, so code that reads
		// either one sees the new color.
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		// put current color into context
		appContext.setFingerGuide(fingerGuideColor);
		
		// put current color into shared preferences
		SharedPreferences.Editor editor = appSettings.edit();
		// Saves the color under the "fingerGuide" key; commit writes it at once, before the
		// activity finishes.
		editor.putString("fingerGuide", fingerGuideColor);

		// Commit the edits!
		editor.commit();

	}
	
}
