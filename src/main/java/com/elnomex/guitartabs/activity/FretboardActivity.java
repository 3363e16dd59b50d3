/*
 * Shows four fretboard styles in a list and lets the user pick one with a tap; the pick is stored
 * in the application object and in shared preferences, and the screen then closes with RESULT_OK.
 * onCreate and onConfigurationChanged both set the layout for the current orientation and start
 * AppInitialization. Its background step fills the style list, and its main-thread step wires the
 * back button, builds the adapter and attaches a gesture detector to the list. Selection runs
 * through that detector, not item clicks: onDown highlights the touched row, onScroll clears the
 * highlight and onSingleTapUp stores the row's style. The fretboardStyle field links the tap
 * handler with the adapter, which uses it to pick each row's icon.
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

public class FretboardActivity extends BaseListActivity {

	/**
	 * Created in renderFretboardList; the list's touch listener passes every event to it.
	 */
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	/**
	 * Pixel thresholds that onFling recomputes from screen density on each fling.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;

	private ProgressDialog progressDialog = null;
	private ArrayList<Integer> styles;

	/**
	 * Row view under the latest onDown. It is shared by onDown, onScroll and onSingleTapUp so that
	 * a scroll can remove the highlight that a press added.
	 */
	private View selectedItem;

	/**
	 * Current style code, 0 to 3. The default of 1 is replaced in onCreate by the value held in
	 * the application object. getView reads it to decide which row gets the highlighted icon.
	 */
	private int fretboardStyle = 1;
	/**
	 * Set to true on a configuration change and reset to false once fretboardSetupUI has run.
	 */
	private boolean rotated = false;
	private FretboardListAdapter adapter;
	private String logAppName = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be in place before onPostExecute looks up the back button and list by
		// id.
		setOrientationContentView();

		FlurryUtils.logEvent(this,
				FlurryUtils.OPEN_FRETBOARD_STYLE_EVENT);

		try {
			logAppName = getResources().getString(R.string.app_name);
			GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();

			fretboardStyle = appContext.getFretboardStyle();

			// Writes the loaded style straight back to the application object and to preferences,
			// so the stored value is set even if the user leaves without choosing.
			updateSharedPreferences();
			// onPostExecute is posted to the main thread and runs only after onCreate returns, so
			// progressDialog is already assigned when it is dismissed there.
			new AppInitialization().execute();
			progressDialog = ProgressDialog.show(FretboardActivity.this, null,
					getText(R.string.loading_dialog), true);
		} catch (Exception e) {
			// Any setup exception is only logged; the layout stays up, but the list may never be
			// filled.
			Log.e(getResources().getString(R.string.app_name) + ": Error ",
					e.getMessage());
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // setContentView replaces the whole view tree, so the back button and list must be wired
        // again. That is why a new AppInitialization runs below.
        setOrientationContentView();

		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		// Keeps the in-memory style in the application object across the rebuild; preferences are
		// not written here.
		appContext.setFretboardStyle(fretboardStyle);
		rotated = true;
		logAppName = getResources().getString(R.string.app_name);
		new AppInitialization().execute();
	}

	private void setOrientationContentView() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.fretboard_screen);
            TextView tv = (TextView) findViewById(R.id.fretboard_title);
            String title = getString(R.string.fretboard_screen_title);
            // Long titles are cut to 15 characters plus "...", so a 20-character title becomes 18
            // characters. Titles of 18 characters or fewer are shown unchanged.
            if (title.length() > 18) {
                title = title.substring(0,15)+"...";
            }
            tv.setText(title);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.fretboard_screen_land);

		}
	}

	// setup the model for the fretboard style list
	private void fretboardSetupModel() {
		// Style codes matched by the switch in getView; the list order is the row order.
		styles = new ArrayList<Integer>();
		styles.add(0);
		styles.add(1);
		styles.add(2);
		styles.add(3);

	}

	private void fretboardSetupUI() {

		// If the layout has no btn_back, no back handling is attached and only the rotated flag is
		// reset.
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(
						R.string.button_back_settings));
			}

			// Only swaps the pressed and unpressed images. It returns false so that the click
			// listener still receives the tap.
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (btnLeftBack != null) {
							btnLeftBack
									.setImageResource(R.drawable.btn_back_left_pressed);
						}
						if (btnRightBack != null) {
							btnRightBack
									.setImageResource(R.drawable.btn_back_right_pressed);
						}
						if (btnMidBack != null) {
							btnMidBack
									.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (btnLeftBack != null) {
							btnLeftBack
									.setImageResource(R.drawable.btn_back_left_unpressed);
						}
						if (btnRightBack != null) {
							btnRightBack
									.setImageResource(R.drawable.btn_back_right_unpressed);
						}
						if (btnMidBack != null) {
							btnMidBack
									.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
						}
					}
					return false;
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Back returns the same RESULT_OK and empty intent as a completed style
					// choice.
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		rotated = false;

	}

	private void showDialog(Context ctx, String title, String msg, String str) {

		// The alert cannot be cancelled, and its one button has an empty listener, so pressing it
		// simply dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setTitle(title);
		alertDialog.setIcon(R.drawable.icon_gta);

		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);

		alertDialog.setButton(str, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Show alert
		alertDialog.show();
	}

	private void renderFretboardList() {

		try {
			// A fresh adapter is built on every run, so after rotation the list is rebuilt from
			// styles.
			adapter = new FretboardListAdapter();
			for (Integer style : styles) {
				adapter.addItem(style);
			}
			setListAdapter(adapter);

			// Selection is handled by this touch listener on the whole ListView, because the
			// adapter reports every row as disabled for the list's own item clicks.
			gestureDetector = new GestureDetector(new MyGestureDetector()); // Gesture
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			}; // gesture
			getListView().setOnTouchListener(gestureListener); // gesture

		} catch (Exception e) {
			Log.e(logAppName, "renderFingerGuideList: " + e.getMessage());
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Any scroll clears the highlight that onDown set, so a drag does not leave a row
			// marked as selected.
			ListView lv = getListView();
			if (lv != null) {
				View item = selectedItem;
				if (item != null) {
					item.setBackgroundResource(R.drawable.tab_view_cell);
				}
            }
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			ListView lv = getListView();
			if (lv != null && lv.getChildCount() > 0) {
				if (e != null) {
					// pointToPosition gives an adapter position, but getChildAt takes an index
					// among visible children, so the first visible position is subtracted. For
					// example, with first visible 5, a touch on position 7 gives child 2. An
					// invalid or out-of-range index makes getChildAt return null, and no highlight
					// is applied.
					int pos = lv.pointToPosition((int) e.getX(), (int) e.getY());
					int fv = lv.getFirstVisiblePosition();
					// check offset from zero position
					if (fv != 0) {
						pos -= fv;
                    }
					View item = lv.getChildAt(pos);
					selectedItem = item;
					if (selectedItem != null) {
						selectedItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
                    }
				}
            }
			// Returning false lets the ListView also handle the events, so normal scrolling still
			// works.
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			ListView lv = getListView();
			if (lv != null && lv.getChildCount() > 0) {
				if (e != null) {
					int pos = lv.pointToPosition((int) e.getX(), (int) e.getY());
					int fv = lv.getFirstVisiblePosition();
					// check offset from zero position
					if (fv != 0) {
						pos -= fv;
					}
					// Uses the same position-to-child conversion as onDown.
					View item = lv.getChildAt(pos);
					if (item != null) {
						// The tag is the ViewHolder set in getView; its stored style code, not the
						// row position, becomes the new style.
						ViewHolder tag = (ViewHolder) item.getTag();
						// Removes the highlight before the screen closes.
						item.setBackgroundResource(R.drawable.tab_view_cell);
						selectedItem = item;
						if (tag != null) {
							// store the chosen style and close the screen
							fretboardStyle = tag.fretboardStyle;
							FlurryUtils.logEvent(FretboardActivity.this,
									FlurryUtils.CHANGE_FRETBOARD_EVENT);
							// Saves the choice before finish, so the caller can read it once
							// RESULT_OK arrives.
							updateSharedPreferences();
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Scales density-independent sizes to pixels. On a 240 dpi screen the minimum distance
			// is 120*240/160+0.5 = 180.5, giving 180 px; the off-path and velocity thresholds
			// become 375 and 300.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			REL_SWIPE_MIN_DISTANCE = (int) (120.0f
					* dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int) (250.0f
					* dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f
					* dm.densityDpi / 160.0f + 0.5);

			ListView lv = getListView();
			if (lv != null && lv.getChildCount() > 0) {
				if (e1 != null) {
					if (e2 != null) {
						int pos = lv.pointToPosition((int) e1.getX(),
								(int) e1.getY());
						int fv = lv.getFirstVisiblePosition();
						if (pos != 0) {
							pos -= fv;
						}
					}
				}
			}

			// The fling is reported as unhandled, so the list scrolls as usual.
			return false;
		}
    }

	// style selection adapter
	private class FretboardListAdapter extends BaseAdapter {

		/**
		 * Style codes in display order, appended by addItem.
		 */
		private ArrayList<Integer> mData = new ArrayList<Integer>();
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public FretboardListAdapter() {
		}

		public void addItem(final int item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public int getCount() {
			return mData.size();
		}

		public Integer getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every row reports as disabled, so the ListView's own click and selection handling does
		 * not apply; taps go through the gesture detector instead.
		 */
		@Override
		public boolean isEnabled(int position) {

			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so each call inflates a new row with a new holder.
			ViewHolder holder = new ViewHolder();
			View rowView = mInflater.inflate(R.layout.fretboard_list_item, null);
			holder.id = position;
			holder.fretboardStyle = mData.get(position);
			holder.fretboardImage = (ImageView) rowView
					.findViewById(R.id.fretboard_image);
			holder.fretboardText = (TextView) rowView
					.findViewById(R.id.fretboard_text);
			// Set icons

			switch (mData.get(position)) {
			case 0:
				// The current style gets the "_2" icon variant; the other styles get the plain
				// icon.
				if (fretboardStyle == 0) {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_0_icon_2));
				} else {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_0_icon));
				}
				holder.fretboardText.setText(getResources().getString(
						R.string.fretboard_style_1));
				break;
			case 1:
				if (fretboardStyle == 1) {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_1_icon_2));
				} else {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_1_icon));
				}
				holder.fretboardText.setText(getResources().getString(
						R.string.fretboard_style_2));
				break;
			case 2:
				if (fretboardStyle == 2) {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_2_icon_2));
				} else {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_2_icon));
				}
				holder.fretboardText.setText(getResources().getString(
						R.string.fretboard_style_3));
				break;
			case 3:
				if (fretboardStyle == 3) {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_3_icon_2));
				} else {
					holder.fretboardImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.fretboard_3_icon));
				}
				holder.fretboardText.setText(getResources().getString(
						R.string.fretboard_style_4));
				break;
			}

			rowView.setEnabled(true);
			// The holder attached here is what onSingleTapUp reads from the tapped row.
			rowView.setTag(holder);

			return rowView;
		}
	}

	/**
	 * Attached as each row's tag; fretboardStyle is the value a tap stores.
	 */
	public static class ViewHolder {
		public int id;
		public ImageView fretboardImage;
		public TextView fretboardText;
		public int fretboardStyle;

    }

	/**
	 * doInBackground returns either an empty string or Constants.HTTP_ERROR. onPostExecute turns
	 * an error result into an alert, and any other result into building the screen.
	 */
	private class AppInitialization extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			String result = "";

			try {
				fretboardSetupModel();
			} catch (Exception e) {
				result = Constants.HTTP_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			Context ctx = FretboardActivity.this;
			String strOkay = FretboardActivity.this.getResources().getString(
					R.string.alert_dialog_okay);

			// Each error branch dismisses the progress dialog and shows the matching alert instead
			// of building the list.
			if (result.equalsIgnoreCase(Constants.HTTP_ERROR)) {
				progressDialog.dismiss();
				showDialog(ctx, getResources().getString(R.string.app_name),
						getResources().getString(
								R.string.alert_dialog_internal_error), strOkay);
			} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {
				progressDialog.dismiss();
				showDialog(
						ctx,
						getResources().getString(R.string.app_name),
						getResources().getString(
								R.string.alert_dialog_connection_timeout),
						strOkay);
			} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {
				progressDialog.dismiss();
				showDialog(
						ctx,
						getResources().getString(R.string.app_name),
						getResources().getString(
								R.string.alert_dialog_socket_timeout), strOkay);
			} else {

				try {
					// The back button must be wired after the layout is set. The list needs the
					// styles filled by doInBackground.
					fretboardSetupUI();
					renderFretboardList();

					progressDialog.dismiss();
				} catch (Exception e) {
					// The dialog is dismissed on both the success and failure paths, so the
					// loading spinner never stays up.
					progressDialog.dismiss();
					showDialog(ctx, getResources().getString(R.string.app_name),
							getResources().getString(
									R.string.alert_dialog_internal_error),
							strOkay);
				}
			}
		}
    }

	/**
	 * Called from onCreate and after a tap. It stores fretboardStyle in the application object and
	 * in the private file "GTAPrefFile" under the key "fretboardStyle"; commit writes
	 * synchronously on the calling thread.
	 */
	public void updateSharedPreferences() {

		SharedPreferences settings = getSharedPreferences(
				"GTAPrefFile", MODE_PRIVATE);
		// restore guitar style
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		// The app context gets the current field, and the field is then persisted under the
		// same key.
		appContext.setFretboardStyle(fretboardStyle);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fretboardStyle", fretboardStyle);
		// Commit the edits!
		editor.commit();
		Log.i(logAppName, "updated to: " + fretboardStyle);
	}

}
