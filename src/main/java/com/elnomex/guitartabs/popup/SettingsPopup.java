/*
 * Builds and runs a settings popup over a tablature screen, with three pages inside one scroll
 * view: the main settings list, a fretboard style chooser, and a color chooser that serves both
 * the finger guide and the beat pointer. Every control reads its current value from the shared
 * GuitarTabsApp object and writes changes back to it. The activity is then told to save the
 * change, and for some settings to recompute. Switching the score or tablature view runs extra
 * steps: a synchronous flag update and pre-calculation, then a background recalculation, then a
 * tablature reload on the UI thread. Pages are chosen by number through showPage, and the popup
 * always opens on the main page.
 */
package com.elnomex.guitartabs.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

public class SettingsPopup extends TablaturePopupWindow {

	private TabletTablatureViewActivity tabletTablatureViewActivity;
	/**
	 * Application object that holds all the settings this popup reads and writes; every control's
	 * initial state and every change goes through it.
	 */
	private GuitarTabsApp context;
	private LayoutInflater mInflater;
	private AudioManager audioManager;
	ProgressDialog progressDialog;

	/**
	 * Root content view of the popup; all later lookups by id start from here, so it must be set
	 * before any init method runs.
	 */
	private View popupView;
	private ScrollView scroller;
	/**
	 * The three page containers; showPage makes at most one of them visible at a time.
	 */
	private LinearLayout settingsPage;
	private LinearLayout fretboardPage;
	/**
	 * Shared by pages 2 and 3; its title and row listeners are rebound by updateFingerGuidePage
	 * each time one of those pages opens.
	 */
	private LinearLayout beatPointerPage;
	
	private SeekBar seekMetronome;
	private SeekBar seekTempo;
	private ImageButton musicalScoreOnBtn;
	private ImageButton tablatureOnBtn;
	private ImageButton countDownOnBtn;
	private ImageButton beatHighlightOnBtn;
	private ImageButton leftHandedOnBtn;
	private TextView tempoText;

	/**
	 * Buttons on the main page that open pages 2, 1 and 3; their images mirror the currently
	 * chosen color or style.
	 */
	private ImageButton fingerGuideButton;
	private ImageButton fretboardButton;
	private ImageButton beatPointerButton;
	/**
	 * Image buttons inside the four fretboard rows; refreshFretboardList swaps their drawables to
	 * mark the selected style.
	 */
	private ImageButton fretboardImg1;
	private ImageButton fretboardImg2;
	private ImageButton fretboardImg3;
	private ImageButton fretboardImg4;
	/**
	 * Image buttons inside the seven color rows; the same rows are used for both finger guide and
	 * beat pointer choices.
	 */
	private ImageButton fGImgRed;
	private ImageButton fGImgOrange;
	private ImageButton fGImgYellow;
	private ImageButton fGImgGreen;
	private ImageButton fGImgBlue;
	private ImageButton fGImgIndigo;
	private ImageButton fGImgWhite;
	/**
	 * Inflated row views for the fretboard list; each row and its image share one click listener.
	 */
	private View fretboard1;
	private View fretboard2;
	private View fretboard3;
	private View fretboard4;
	/**
	 * Inflated row views for the color list, in the order they are added: red, orange, yellow,
	 * green, blue, indigo, white.
	 */
	private View fGRed;
	private View fGOrange;
	private View fGYellow;
	private View fGGreen;
	private View fGBlue;
	private View fGIndigo;
	private View fGWhite;

	/**
	 * The application context is cast to GuitarTabsApp and stored before initContent runs, because
	 * every init step reads settings from it. The superclass constructor runs first, so
	 * initContent can fetch the popup's content view.
	 */
	public SettingsPopup(TabletTablatureViewActivity tabletTablatureViewActivity) {
		super(tabletTablatureViewActivity);
		this.tabletTablatureViewActivity = tabletTablatureViewActivity;
		this.context = (GuitarTabsApp) tabletTablatureViewActivity.getApplicationContext();
		mInflater = (LayoutInflater) tabletTablatureViewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		initContent();
	}

	/**
	 * Resets to the main settings page on every show, so a sub-page left open last time is not
	 * what the user sees next.
	 */
	public void show(View anchor) {
		super.show(anchor);
		showPage(0);
	}

	/**
	 * Looks up the pages and wires both back buttons, then fills each page. The back buttons share
	 * the id btn_back, so each is found within its own page; a lookup on popupView would return
	 * the same view for both.
	 */
	private void initContent() {
		
		popupView = getPopupContentView();
		
		scroller = (ScrollView) popupView.findViewById(R.id.scroller);
		
		settingsPage = (LinearLayout) popupView.findViewById(R.id.settings);
		fretboardPage = (LinearLayout) popupView.findViewById(R.id.fretboardStyle);

		LinearLayout fbBack = (LinearLayout) fretboardPage.findViewById(R.id.btn_back);
		fbBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(0);
			}
		});

		beatPointerPage = (LinearLayout) popupView.findViewById(R.id.beatPointerStyle);

		LinearLayout bpBack = (LinearLayout) beatPointerPage.findViewById(R.id.btn_back);
		bpBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(0);
			}
		});

		// initSettings must run before the color rows are used, since color listeners call the
		// refresh methods that rely on the main page's buttons.
		initSettings();
		initFretboardStyle();
		initBeatPointerStyle();
	}

	/**
	 * Page numbers: 0 is main settings, 1 is fretboard style, 2 is finger guide color, 3 is beat
	 * pointer color. Pages 2 and 3 show the same container, and its title and listeners are
	 * rebound before it becomes visible. Any other number hides all three pages. An analytics
	 * event is logged for pages 1 to 3 but not for page 0.
	 */
	protected void showPage(int page) {
		// Scrolls back to the top so a newly shown page does not open partway down, at the offset
		// left by the previous page.
		scroller.scrollTo(0, 0);
		settingsPage.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		fretboardPage.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		// The rebinding must happen on every visit because the listeners capture the page number;
		// without it, rows would keep acting for whichever page was opened before.
		if (page == 2||page==3) {
			updateFingerGuidePage(page);
		}
		beatPointerPage.setVisibility(page == 2 || page == 3 ? View.VISIBLE : View.GONE);
		if (page == 1) {
			FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_FRETBOARD_STYLE_EVENT);
		} else if (page == 2) {
			FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_CHORD_PIN_STYLE_EVENT);
		} else if (page == 3) {
			FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_BEAT_POINTER_STYLE_EVENT);
		}
	}

	/**
	 * Wires each control on the main page from its saved value. The three chooser buttons come
	 * last, and their refresh methods need only the already-loaded context.
	 */
	private void initSettings() {
		initMusicalScoreButton(popupView);
		initTablatureButton(popupView);
		initCountdownButton(popupView);
		initBeatHighlightnButton(popupView);
		initLeftHandedButton(popupView);
		initMetronomeProgressBar(popupView);
		initTempoProgressBar(popupView);
		initFingerGuideButton(popupView);
		initFretboardButton(popupView);
		initBeatPointerButton(popupView);
	}

	/**
	 * The seek bar is optional here and is skipped when the layout lacks it. Progress is seeded
	 * from the sound engine's volume, truncated to int, before the listener is attached, so the
	 * initial setProgress does not fire the listener. The value is persisted only when the drag
	 * ends, while every intermediate step updates the engine at once.
	 */
	private void initMetronomeProgressBar(View popupView) {
		seekMetronome = (SeekBar) popupView.findViewById(R.id.settings_metronome_seek);
		if (seekMetronome != null) {
			seekMetronome.setProgress((int) SoundEngine.getInstance().getMetronomeVolume());
			// Writes the engine's own value back through setMetronomePercent so that the app
			// object holds the same number as the engine when the popup opens.
			setMetronomePercent((int) SoundEngine.getInstance().getMetronomeVolume());
			seekMetronome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					tabletTablatureViewActivity.saveMetronomePercent();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setMetronomePercent(progress);
				}
			});
		}
	}

	/**
	 * Applies a metronome volume to the sound engine first and then records it on the app object.
	 * Any exception is logged and swallowed, so a failing engine call does not escape the seek bar
	 * callback. In that case the app object keeps its old value, because its setter comes after
	 * the engine call.
	 */
	private void setMetronomePercent(int progress) {
		try {
			float aPrev = SoundEngine.getInstance().getMetronomeVolume();
			Log.i("SoundEngine", System.currentTimeMillis() + " SET SOUND ENGINE VOLUME CH 9 PCT FROM " + aPrev + " TO " + progress);
			SoundEngine.getInstance().setMetronomeVolume(progress);
			context.setMetronomePercent(progress);
		} catch (Exception e) {
			Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON SETTING METRONOME VOLUME | " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the metronome, this has no null check, so the layout must contain both the tempo seek
	 * bar and its label. tempoText must be found before setTempoPercent runs, because that method
	 * writes to it.
	 */
	private void initTempoProgressBar(View popupView) {
		seekTempo = (SeekBar) popupView.findViewById(R.id.settings_tempo_seek);
		tempoText = (TextView) popupView.findViewById(R.id.settings_text_tempo);
		// setProgress runs before the listener is attached, so the label is filled by the explicit
		// setTempoPercent call below rather than by a callback.
		seekTempo.setProgress(context.getTempoPercent());
		setTempoPercent(context.getTempoPercent());
		seekTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tabletTablatureViewActivity.saveTempoPercent();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setTempoPercent(progress);
			}
		});
	}

	/**
	 * Stores the percentage, then shows the resulting tempo as the song's base tempo scaled by it,
	 * using integer arithmetic. For example, a base of 120 at 75 gives 9000/100 = 90, and at 33
	 * gives 3960/100 = 39 because the remainder is dropped.
	 */
	private void setTempoPercent(int progress) {
		context.setTempoPercent(progress);
		int showTempo = tabletTablatureViewActivity.getTempo() * progress / 100;
		tempoText.setText(context.getResources().getString(R.string.settings_text_tempo) + " " + showTempo);
	}

	/**
	 * Runs the activity's recalculation on a background thread, then reloads the tablature on the
	 * UI thread in onPostExecute. The reload therefore always follows the completed recalculation.
	 */
	private class LoadTabulatureOrMusicalScore extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			tabletTablatureViewActivity.reloadCalculations();
			return "response";
		}

		protected void onPostExecute(String result) {
			tabletTablatureViewActivity.reloadTablature(true);
		}
	}

	/**
	 * A tap first updates the score/tablature flags synchronously, which saves them and runs
	 * pre-calculations. Only after that does it start the background reload. A new task instance
	 * is created per tap, because an AsyncTask can execute only once.
	 */
	private void initMusicalScoreButton(View popupView) {
		musicalScoreOnBtn = (ImageButton) popupView.findViewById(R.id.settings_button_musical_score);
		toggleFlipButton(context.isMusicalScoreOn(), musicalScoreOnBtn);
		musicalScoreOnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTablatureFlags(true);

				LoadTabulatureOrMusicalScore loadTabulatureOrMusicalScore = new LoadTabulatureOrMusicalScore();
				loadTabulatureOrMusicalScore.execute();
			}
		});
	}

	/**
	 * Same sequence as the score button, but for the tablature flag; updateTablatureFlags(false)
	 * keeps at least one of the two views enabled.
	 */
	private void initTablatureButton(View popupView) {
		tablatureOnBtn = (ImageButton) popupView.findViewById(R.id.settings_button_tablature);
		toggleFlipButton(context.isTablatureOn(), tablatureOnBtn);
		tablatureOnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTablatureFlags(false);

				LoadTabulatureOrMusicalScore loadTabulatureOrMusicalScore = new LoadTabulatureOrMusicalScore();
				loadTabulatureOrMusicalScore.execute();
			}
		});
	}

	/**
	 * The toggled value is computed once and passed to the save call, so the persisted flag
	 * matches what was written to the app object.
	 */
	private void initCountdownButton(View popupView) {
		countDownOnBtn = (ImageButton) popupView.findViewById(R.id.settings_button_countdown);
		toggleFlipButton(context.isCountdownOn(), countDownOnBtn);
		countDownOnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean z = !context.isCountdownOn();
				context.setCountdownOn(z);
				toggleFlipButton(context.isCountdownOn(), countDownOnBtn);
				tabletTablatureViewActivity.saveCountdownFlag(z);
			}
		});
	}

	/**
	 * Flips the beat highlight flag, redraws the switch from the stored value, and asks the
	 * activity to persist it; the save call takes no argument and so reads the flag after the
	 * flip.
	 */
	private void initBeatHighlightnButton(View popupView) {
		beatHighlightOnBtn = (ImageButton) popupView.findViewById(R.id.settings_button_beat);
		toggleFlipButton(context.isRenderBeatHighlight(), beatHighlightOnBtn);
		beatHighlightOnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.setRenderBeatHighlight(!context.isRenderBeatHighlight());
				toggleFlipButton(context.isRenderBeatHighlight(), beatHighlightOnBtn);
				tabletTablatureViewActivity.saveBeatHighlightFlag();
			}
		});
	}

	/**
	 * Same flip, redraw and save sequence for left-handed fretboard mode.
	 */
	private void initLeftHandedButton(View popupView) {
		leftHandedOnBtn = (ImageButton) popupView.findViewById(R.id.settings_button_handed);
		toggleFlipButton(context.isLeftHanded(), leftHandedOnBtn);
		leftHandedOnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.setLeftHanded(!context.isLeftHanded());
				toggleFlipButton(context.isLeftHanded(), leftHandedOnBtn);
				tabletTablatureViewActivity.saveIsLeftHandedFretboard();
			}
		});
	}

	/**
	 * Toggles either the score or the tablature flag while keeping at least one of them on.
	 * atLeastOneOn is true when a plain toggle is allowed: the target is currently off, or the
	 * other view is on. When it is false, the target is on and the other is off, so the target is
	 * turned off and the other forced on. For example, with score on and tablature off, tapping
	 * score gives score off and tablature on.
	 */
	protected void updateTablatureFlags(boolean forMusical) {
		boolean atLeastOneOn = false;
		if (forMusical) {
			if (!(context.isMusicalScoreOn()) || (context.isTablatureOn())) {
				atLeastOneOn = true;
			}
		} else {
			if (!(context.isTablatureOn()) || (context.isMusicalScoreOn())) {
				atLeastOneOn = true;
			}
		}
		if (!atLeastOneOn && forMusical) {
			context.setMusicalScoreOn(!context.isMusicalScoreOn());
			context.setTablatureOn(true);
		} else if (!atLeastOneOn) {
			context.setTablatureOn(!context.isTablatureOn());
			context.setMusicalScoreOn(true);

		} else if (forMusical) {
			context.setMusicalScoreOn(!context.isMusicalScoreOn());
		} else {
			context.setTablatureOn(!context.isTablatureOn());
		}
		// Both switches are redrawn because the forced case changes the flag that was not tapped.
		toggleFlipButton(context.isMusicalScoreOn(), musicalScoreOnBtn);
		toggleFlipButton(context.isTablatureOn(), tablatureOnBtn);

		// The flags are saved and pre-calculations run here, on the UI thread, before the caller
		// starts the background reload.
		tabletTablatureViewActivity.saveTablatureFlags();
		tabletTablatureViewActivity.preCalculations();
	}

	/**
	 * On state shows the flip_left image and off shows flip_right; the same helper draws every
	 * two-state switch on the main page.
	 */
	private void toggleFlipButton(boolean isOn, ImageButton flipButton) {
		if (isOn) {
			flipButton.setImageResource(R.drawable.flip_left);
		} else {
			flipButton.setImageResource(R.drawable.flip_right);
		}
	}

	/**
	 * Opens the fretboard style page only in the full version; otherwise the tap does nothing.
	 */
	private void initFretboardButton(View popupView) {
		fretboardButton = (ImageButton) popupView.findViewById(R.id.settings_button_fret);
		refreshFretboardButton();
		fretboardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (context.isFullVersion()) {
					showPage(1);
				}
			}
		});
	}

	/**
	 * Styles 0 to 3 map to their chooser drawables. Any other value leaves the current image
	 * unchanged. The null check lets this run safely from the fretboard row listeners.
	 */
	private void refreshFretboardButton() {
		if (fretboardButton != null) {
			int fretboardStyle = context.getFretboardStyle();
			switch (fretboardStyle) {
				case 0:
					fretboardButton.setImageResource(R.drawable.fretboard_0_chooser_state);
					break;
				case 1:
					fretboardButton.setImageResource(R.drawable.fretboard_1_chooser_state);
					break;
				case 2:
					fretboardButton.setImageResource(R.drawable.fretboard_2_chooser_state);
					break;
				case 3:
					fretboardButton.setImageResource(R.drawable.fretboard_3_chooser_state);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Opens the color page in finger guide mode (page 2) only in the full version.
	 */
	private void initFingerGuideButton(View popupView) {
		fingerGuideButton = (ImageButton) popupView.findViewById(R.id.settings_button_guide);
		refreshFingerGuideButton();
		fingerGuideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (context.isFullVersion()) {
					showPage(2);
				}
			}
		});
	}

	/**
	 * Picks the button image from the first letter of the stored color name, case-insensitively,
	 * so "Blue" and "blue" both match 'b'. The name must be non-empty, since charAt(0) is read. A
	 * null name, or a letter with no case, leaves the image as it was. "purple", which the indigo
	 * row stores, matches 'p' and shows the indigo image.
	 */
	private void refreshFingerGuideButton() {
		String fingerGuideColor = context.getFingerGuide();
		if (fingerGuideColor != null) {
			switch (fingerGuideColor.toLowerCase().charAt(0)) {
				case 'r':
					fingerGuideButton.setImageResource(R.drawable.red_btn_state);
					break;
				case 'o':
					fingerGuideButton.setImageResource(R.drawable.orange_btn_state);
					break;
				case 'y':
					fingerGuideButton.setImageResource(R.drawable.yellow_btn_state);
					break;
				case 'g':
					fingerGuideButton.setImageResource(R.drawable.green_btn_state);
					break;
				case 'b':
					fingerGuideButton.setImageResource(R.drawable.blue_btn_state);
					break;
				case 'p':
					fingerGuideButton.setImageResource(R.drawable.indigo_btn_state);
					break;
				case 'w':
					fingerGuideButton.setImageResource(R.drawable.white_btn_state);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Opens the color page in beat pointer mode (page 3) only in the full version.
	 */
	private void initBeatPointerButton(View popupView) {
		beatPointerButton = (ImageButton) popupView.findViewById(R.id.settings_button_beat_pointer);
		refreshBeatPointerButton();
		beatPointerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (context.isFullVersion()) {
					showPage(3);
				}
			}
		});
	}

	/**
	 * Same first-letter mapping as the finger guide button, applied to the stored beat pointer
	 * color; null or unmatched names keep the current image.
	 */
	private void refreshBeatPointerButton() {
		String beatPointerColor = context.getBeatPointerColor();
		if (beatPointerColor != null) {
			switch (beatPointerColor.toLowerCase().charAt(0)) {
				case 'r':
					beatPointerButton.setImageResource(R.drawable.red_btn_state);
					break;
				case 'o':
					beatPointerButton.setImageResource(R.drawable.orange_btn_state);
					break;
				case 'y':
					beatPointerButton.setImageResource(R.drawable.yellow_btn_state);
					break;
				case 'g':
					beatPointerButton.setImageResource(R.drawable.green_btn_state);
					break;
				case 'b':
					beatPointerButton.setImageResource(R.drawable.blue_btn_state);
					break;
				case 'p':
					beatPointerButton.setImageResource(R.drawable.indigo_btn_state);
					break;
				case 'w':
					beatPointerButton.setImageResource(R.drawable.white_btn_state);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Inflates seven color rows from one item layout, giving each its swatch and a label taken
	 * from finger_guide_list at indices 0 to 6. The array must therefore have at least seven
	 * entries. No click listeners are attached here; updateFingerGuidePage binds them each time
	 * page 2 or 3 opens.
	 */
	private void initBeatPointerStyle() {
		Resources resources = context.getResources();
		String[] ss = new String[] { "", "", "", "", "", "", "" };
		String[] colorArr = resources.getStringArray(R.array.finger_guide_list);
		LinearLayout beatPointerList = (LinearLayout) popupView.findViewById(R.id.beatPointerList);
		fGRed = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgRed = (ImageButton) fGRed.findViewById(R.id.finger_guide_image);

		fGImgRed.setImageDrawable(resources.getDrawable(R.drawable.red_s));
		TextView bpTxt1 = (TextView) fGRed.findViewById(R.id.finger_guide_text);
		bpTxt1.setText(colorArr[0]);

		fGOrange = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgOrange = (ImageButton) fGOrange.findViewById(R.id.finger_guide_image);
		fGImgOrange.setImageDrawable(resources.getDrawable(R.drawable.orange_s));
		TextView bpTxt2 = (TextView) fGOrange.findViewById(R.id.finger_guide_text);
		bpTxt2.setText(colorArr[1]);

		fGYellow = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgYellow = (ImageButton) fGYellow.findViewById(R.id.finger_guide_image);
		fGImgYellow.setImageDrawable(resources.getDrawable(R.drawable.yellow_s));
		TextView bpTxt3 = (TextView) fGYellow.findViewById(R.id.finger_guide_text);
		bpTxt3.setText(colorArr[2]);

		fGGreen = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgGreen = (ImageButton) fGGreen.findViewById(R.id.finger_guide_image);
		fGImgGreen.setImageDrawable(resources.getDrawable(R.drawable.green_s));
		TextView bpTxt4 = (TextView) fGGreen.findViewById(R.id.finger_guide_text);
		bpTxt4.setText(colorArr[3]);

		fGBlue = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgBlue = (ImageButton) fGBlue.findViewById(R.id.finger_guide_image);
		fGImgBlue.setImageDrawable(resources.getDrawable(R.drawable.blue_s));
		TextView bpTxt5 = (TextView) fGBlue.findViewById(R.id.finger_guide_text);
		bpTxt5.setText(colorArr[4]);

		fGIndigo = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgIndigo = (ImageButton) fGIndigo.findViewById(R.id.finger_guide_image);
		fGImgIndigo.setImageDrawable(resources.getDrawable(R.drawable.indigo_s));
		TextView bpTxt6 = (TextView) fGIndigo.findViewById(R.id.finger_guide_text);
		bpTxt6.setText(colorArr[5]);

		fGWhite = mInflater.inflate(R.layout.finger_guide_list_item, null);
		fGImgWhite = (ImageButton) fGWhite.findViewById(R.id.finger_guide_image);
		fGImgWhite.setImageDrawable(resources.getDrawable(R.drawable.white_s));
		TextView bpTxt7 = (TextView) fGWhite.findViewById(R.id.finger_guide_text);
		bpTxt7.setText(colorArr[6]);

		// Rows are appended in a fixed order that matches the label indices used above.
		beatPointerList.addView(fGRed);
		beatPointerList.addView(fGOrange);
		beatPointerList.addView(fGYellow);
		beatPointerList.addView(fGGreen);
		beatPointerList.addView(fGBlue);
		beatPointerList.addView(fGIndigo);
		beatPointerList.addView(fGWhite);

	}

	/**
	 * Sets the page title, then replaces the click listener on every color row and its image. Each
	 * new listener is bound to the given page. A tap stores the color name under the finger guide
	 * (page 2) or the beat pointer (page 3), redraws that chooser button, persists it through the
	 * activity, and returns to the main page. The listeners read page, so it must remain
	 * effectively final.
	 */
	private void updateFingerGuidePage(int page) {
		TextView tv = (TextView) popupView.findViewById(R.id.finger_guide_title);
		tv.setText(page == 2 ? R.string.finger_guide_screen_title : R.string.tab_choose_beat_pointer);

		View.OnClickListener fGRedOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("red");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("red");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		// The row and its image button get the same listener, so a tap on either selects the
		// color.
		fGImgRed.setOnClickListener(fGRedOnClick);
		fGRed.setOnClickListener(fGRedOnClick);
		View.OnClickListener fGOrangeOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("orange");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("orange");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		fGImgOrange.setOnClickListener(fGOrangeOnClick);
		fGOrange.setOnClickListener(fGOrangeOnClick);

		View.OnClickListener fGYellowOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("yellow");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("yellow");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		fGImgYellow.setOnClickListener(fGYellowOnClick);
		fGYellow.setOnClickListener(fGYellowOnClick);

		View.OnClickListener fGGreenOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("green");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("green");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		fGImgGreen.setOnClickListener(fGGreenOnClick);
		fGGreen.setOnClickListener(fGGreenOnClick);

		View.OnClickListener fGBlueOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("blue");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("blue");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		fGImgBlue.setOnClickListener(fGBlueOnClick);
		fGBlue.setOnClickListener(fGBlueOnClick);

		// The indigo row stores the name "purple"; the refresh methods map its 'p' to the indigo
		// button image.
		View.OnClickListener fGPurpleOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("purple");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("purple");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		fGImgIndigo.setOnClickListener(fGPurpleOnClick);
		fGIndigo.setOnClickListener(fGPurpleOnClick);

		View.OnClickListener fGWhiteOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (page == 2) {
					context.setFingerGuide("white");
					refreshFingerGuideButton();
					tabletTablatureViewActivity.saveFingerGuideColor();
					showPage(0);
				} else if (page == 3) {
					context.setBeatPointerColor("white");
					refreshBeatPointerButton();
					tabletTablatureViewActivity.saveBeatPointerColor();
					showPage(0);
				}
			}
		};
		fGImgWhite.setOnClickListener(fGWhiteOnClick);
		fGWhite.setOnClickListener(fGWhiteOnClick);
	}

	/**
	 * Builds four fretboard rows, where row n selects style n-1. A listener acts only when the
	 * tapped style differs from the current one, so tapping the selected style leaves the page
	 * open. On a change, it stores the style, redraws the list highlight and the main page button,
	 * saves, and returns to the main page.
	 */
	private void initFretboardStyle() {
		LinearLayout fretboardList = (LinearLayout) popupView.findViewById(R.id.fretboardList);
		Resources resources = context.getResources();
		fretboard1 = mInflater.inflate(R.layout.fretboard_list_item, null);
		fretboardImg1 = (ImageButton) fretboard1.findViewById(R.id.fretboard_image);
		TextView fbTxt1 = (TextView) fretboard1.findViewById(R.id.fretboard_text);
		fbTxt1.setText(resources.getString(R.string.fretboard_style_1));
		View.OnClickListener fretboard1OnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (context.getFretboardStyle() != 0) {
					context.setFretboardStyle(0);
					refreshFretboardList();
					refreshFretboardButton();
					tabletTablatureViewActivity.saveFretboardStyle();
					showPage(0);
				}
			}
		};
		fretboardImg1.setOnClickListener(fretboard1OnClick);
		fretboard1.setOnClickListener(fretboard1OnClick);
		fretboard2 = mInflater.inflate(R.layout.fretboard_list_item, null);
		fretboardImg2 = (ImageButton) fretboard2.findViewById(R.id.fretboard_image);
		TextView fbTxt2 = (TextView) fretboard2.findViewById(R.id.fretboard_text);
		fbTxt2.setText(resources.getString(R.string.fretboard_style_2));
		View.OnClickListener fretboard2OnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (context.getFretboardStyle() != 1) {
					context.setFretboardStyle(1);
					refreshFretboardList();
					refreshFretboardButton();
					tabletTablatureViewActivity.saveFretboardStyle();
					showPage(0);
				}
			}
		};
		fretboardImg2.setOnClickListener(fretboard2OnClick);
		fretboard2.setOnClickListener(fretboard2OnClick);
		fretboard3 = mInflater.inflate(R.layout.fretboard_list_item, null);
		fretboardImg3 = (ImageButton) fretboard3.findViewById(R.id.fretboard_image);
		TextView fbTxt3 = (TextView) fretboard3.findViewById(R.id.fretboard_text);
		fbTxt3.setText(resources.getString(R.string.fretboard_style_3));
		View.OnClickListener fretboard3OnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (context.getFretboardStyle() != 2) {
					context.setFretboardStyle(2);
					refreshFretboardList();
					refreshFretboardButton();
					tabletTablatureViewActivity.saveFretboardStyle();
					showPage(0);
				}
			}
		};
		fretboardImg3.setOnClickListener(fretboard3OnClick);
		fretboard3.setOnClickListener(fretboard3OnClick);
		fretboard4 = mInflater.inflate(R.layout.fretboard_list_item, null);
		fretboardImg4 = (ImageButton) fretboard4.findViewById(R.id.fretboard_image);
		TextView fbTxt4 = (TextView) fretboard4.findViewById(R.id.fretboard_text);
		fbTxt4.setText(resources.getString(R.string.fretboard_style_4));
		View.OnClickListener fretboard4OnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (context.getFretboardStyle() != 3) {
					context.setFretboardStyle(3);
					refreshFretboardList();
					refreshFretboardButton();
					tabletTablatureViewActivity.saveFretboardStyle();
					showPage(0);
				}
			}
		};
		fretboardImg4.setOnClickListener(fretboard4OnClick);
		fretboard4.setOnClickListener(fretboard4OnClick);

		// The highlight is set once before the rows are added, so the list opens with the current
		// style already marked.
		refreshFretboardList();
		fretboardList.addView(fretboard1);
		fretboardList.addView(fretboard2);
		fretboardList.addView(fretboard3);
		fretboardList.addView(fretboard4);
	}

	/**
	 * The selected style's image uses the _icon_2 variant and the other three use the plain icon.
	 * If the stored style is outside 0 to 3, all four show the plain icon.
	 */
	private void refreshFretboardList() {
		int fretboardStyle = context.getFretboardStyle();
		Resources resources = context.getResources();
		if (fretboardStyle == 0) {
			fretboardImg1.setImageDrawable(resources.getDrawable(R.drawable.fretboard_0_icon_2));
		} else {
			fretboardImg1.setImageDrawable(resources.getDrawable(R.drawable.fretboard_0_icon));
		}
		if (fretboardStyle == 1) {
			fretboardImg2.setImageDrawable(resources.getDrawable(R.drawable.fretboard_1_icon_2));
		} else {
			fretboardImg2.setImageDrawable(resources.getDrawable(R.drawable.fretboard_1_icon));
		}
		if (fretboardStyle == 2) {
			fretboardImg3.setImageDrawable(resources.getDrawable(R.drawable.fretboard_2_icon_2));
		} else {
			fretboardImg3.setImageDrawable(resources.getDrawable(R.drawable.fretboard_2_icon));
		}
		if (fretboardStyle == 3) {
			fretboardImg4.setImageDrawable(resources.getDrawable(R.drawable.fretboard_3_icon_2));
		} else {
			fretboardImg4.setImageDrawable(resources.getDrawable(R.drawable.fretboard_3_icon));
		}
	}

	/**
	 * Supplies the layout resource for the popup's content; it must contain every id looked up in
	 * initContent and the init methods it calls.
	 */
	@Override
	public int getLayoutContentView() {
		return R.layout.tab_popup_settings;
	}

}
