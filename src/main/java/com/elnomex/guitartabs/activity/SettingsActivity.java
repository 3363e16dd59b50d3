/*
 * Shows and edits the player's settings: score or tablature view, handedness, countdown, beat
 * highlight, finger guide colour, fretboard style, metronome volume and playback tempo. On a fresh
 * start it loads the "GTAPrefFile" preference file into the shared GuitarTabsApp object and into
 * its own fields. It then starts AppInitialization, whose onPostExecute builds the UI through
 * settingsSetupUI. Each control updates its field, then the application object, then the
 * preference file through getSharedPreferences(). On rotation the current in-memory values are
 * pushed to the application object and the UI is rebuilt from them instead of from the file.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

public class SettingsActivity extends BaseActivity {
    /**
     * Shared application object that holds the live settings; every change goes here first, and
     * the preference file is written from it.
     */
    private GuitarTabsApp appContext;
    /**
     * Assigned in onCreate right after the task starts; AppInitialization.onPostExecute dismisses
     * it on every path.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Score and tablature are kept opposite by toggleMusicalScoreTablature; the defaults here
     * match the defaults used when reading the preference file.
     */
    private boolean isMusicalScoreOn = false;
    private boolean isTablatureOn = true;
    private boolean isLeftHanded = false;
    private boolean isCountdown = true;
    private boolean isRenderBeatHighlight = true;

    private ImageButton musicalScoreButton;
    private ImageButton tablatureButton;
    private ImageButton handedButton;
    private ImageButton countdownButton;
    private ImageButton beatButton;

    private ImageButton fingerGuideButton;
    private ImageButton fretboardButton;
    /**
     * Only the first letter, lower-cased, picks the button image in settingsSetupUI, so "Red" and
     * "red" give the same result.
     */
    private String fingerGuideColor = "red";
    /**
     * Styles 0 to 3 have a chooser image; any other value leaves the layout's own image on the
     * button.
     */
    private int fretboardStyle = 3;

    private AudioManager audioManager;
    private SeekBar seekMetronome;
    /**
     * Metronome volume as loaded from preferences; the seek bar uses it on a normal build of the
     * UI.
     */
    private int metronomePercent = 7;

    /**
     * Last value set through setMetronomePercent, whether from the slider or from UI setup; this
     * is what gets stored on slider release and on rotation.
     */
    private int newMetronomePercent = 0;
    /**
     * Always equal to newMetronomePercent; it is only written into the volume log line.
     */
    private int newMetronomePercent2 = 0;


    private SeekBar seekTempo;
    private TextView tempoText;
    /**
     * Base tempo taken from the launching intent's "gptempo" extra; the tempo label shows it
     * scaled by the slider percent.
     */
    private int tempo = 0;
    private int tempoPercent = 100;
    /**
     * Last slider value passed to setTempoPercent, which also copies it into the application
     * object at once.
     */
    private int newTempoPercent = 0;

    /**
     * Set by onConfigurationChanged so the next settingsSetupUI reads the new* slider values, and
     * cleared again at the end of that method.
     */
    private boolean rotated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (GuitarTabsApp) getApplicationContext();
        setOrientationContentView();

        try {
            // rotated is set only by onConfigurationChanged; when true, values come from the
            // application object instead of being reloaded from the file.
            if (rotated) {
                isLeftHanded = appContext.isLeftHanded();
                isCountdown = appContext.isCountdownOn();
                isRenderBeatHighlight = appContext.isRenderBeatHighlight();
                fretboardStyle = appContext.getFretboardStyle();
                fingerGuideColor = appContext.getFingerGuide();
                metronomePercent = appContext.getMetronomePercent();
                tempoPercent = appContext.getTempoPercent();

            } else {
                // Normal path: read every setting from the preference file, with defaults for
                // missing keys, into both the application object and the fields.
                updateSharedPreferences();
            }

            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            Intent intent = this.getIntent();
            if (intent != null) {
                // A missing extra gives a base tempo of 100, so the label shows the slider percent
                // itself.
                int aTempo = intent.getIntExtra("gptempo", 100);
                tempo = aTempo;
            }

            printSharedPreferences();
            // The task's onPostExecute runs on the main thread only after onCreate returns, so
            // progressDialog is already assigned when it is dismissed there.
            new AppInitialization().execute();
            progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
        } catch (Exception e) {
            // Any setup failure is only logged; the screen may then be left without its controls
            // wired.
            Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {

        // setOrientationContentView replaces the whole view tree, so every listener and button
        // image must be set again by a new AppInitialization run.
        super.onConfigurationChanged(config);
        setOrientationContentView();

        // Push the in-memory state into the application object so a rebuild keeps any changes that
        // have not reached the preference file.
        appContext.setLeftHanded(isLeftHanded);
        appContext.setCountdownOn(isCountdown);
        appContext.setRenderBeatHighlight(isRenderBeatHighlight);
        appContext.setFretboardStyle(fretboardStyle);
        appContext.setFingerGuide(fingerGuideColor);
        // The slider values are taken from the new* fields because those hold what the user last
        // dragged to, not what was loaded.
        appContext.setMetronomePercent(newMetronomePercent);
        appContext.setTempoPercent(newTempoPercent);

        rotated = true;

        new AppInitialization().execute();
    }


    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with an empty intent; the caller gets no data, only the signal that
        // settings may have changed.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK; any other result, such as a cancelled child
        // screen, leaves the current UI alone.
        if (resultCode == -1) {
            updateSettingsDetails();
        }
    }


    private void updateSettingsDetails() {
        // Re-read the preference file first so that changes saved while the finger guide or
        // fretboard screen was open appear when the controls are rebuilt.
        updateSharedPreferences();
        settingsSetupUI();
    }


    private void setOrientationContentView() {
        // Only portrait and landscape pick a layout; any other orientation value keeps whatever
        // content view is already set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.settings_screen);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.settings_screen_landscape);
        }
    }


    private void settingsSetupUI() {
        // The back bar exists only in some layouts, so it and each of its three parts are
        // null-checked before use.
        final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        if (btnBack != null) {
            final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
            final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
            final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
            if (btnMidBack != null) {
                btnMidBack.setText(getResources().getString(R.string.button_back_default));
            }

            btnBack.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press the three parts switch to their pressed images, and on release they
                    // switch back, so they look like one button.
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

                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires after the images change.
                    return false;
                }
            });

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        musicalScoreButton = (ImageButton) findViewById(R.id.settings_button_musical_score);
        tablatureButton = (ImageButton) findViewById(R.id.settings_button_tablature);
        // Both buttons call the same toggle, so tapping either one flips score and tablature
        // together.
        musicalScoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity.this.toggleMusicalScoreTablature();
            }
        });
        tablatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity.this.toggleMusicalScoreTablature();
            }
        });
        refreshToggleMusicalScoreTablature();

        handedButton = (ImageButton) findViewById(R.id.settings_button_handed);
        // In these toggles flip_left shows the on state and flip_right the off state; the image is
        // set here and again on every click.
        if (isLeftHanded) {
            handedButton.setImageResource(R.drawable.flip_left);
        } else {
            handedButton.setImageResource(R.drawable.flip_right);
        }
        handedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isLeftHanded) {
                    isLeftHanded = false;
                    handedButton.setImageResource(R.drawable.flip_right);
                } else {
                    isLeftHanded = true;
                    handedButton.setImageResource(R.drawable.flip_left);
                }

                // Update the application object before calling getSharedPreferences(), because
                // that method saves from the application object, not from the fields.
                appContext.setLeftHanded(isLeftHanded);
                getSharedPreferences();
            }
        });


        countdownButton = (ImageButton) findViewById(R.id.settings_button_countdown);
        if (isCountdown) {
            countdownButton.setImageResource(R.drawable.flip_left);
        } else {
            countdownButton.setImageResource(R.drawable.flip_right);
        }
        countdownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isCountdown) {
                    isCountdown = false;
                    countdownButton.setImageResource(R.drawable.flip_right);
                } else {
                    isCountdown = true;
                    countdownButton.setImageResource(R.drawable.flip_left);
                }
                appContext.setCountdownOn(isCountdown);
                getSharedPreferences();
            }
        });


        beatButton = (ImageButton) findViewById(R.id.settings_button_beat);
        if (isRenderBeatHighlight) {
            beatButton.setImageResource(R.drawable.flip_left);
        } else {
            beatButton.setImageResource(R.drawable.flip_right);
        }
        beatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isRenderBeatHighlight) {
                    isRenderBeatHighlight = false;
                    beatButton.setImageResource(R.drawable.flip_right);
                } else {
                    isRenderBeatHighlight = true;
                    beatButton.setImageResource(R.drawable.flip_left);
                }
                appContext.setRenderBeatHighlight(isRenderBeatHighlight);
                getSharedPreferences();
            }
        });


        fingerGuideButton = (ImageButton) findViewById(R.id.settings_button_guide);
        if (fingerGuideColor != null) {
            // The first letter selects the image, for example the default "red" gives 'r' and the
            // red state image; 'p' maps to the indigo image, and an unmatched letter keeps the
            // layout's image.
            switch (fingerGuideColor.toLowerCase().charAt(0)) {
                case 'w':
                    fingerGuideButton.setImageResource(R.drawable.white_btn_state);
                    break;
                case 'p':
                    fingerGuideButton.setImageResource(R.drawable.indigo_btn_state);
                    break;
                case 'b':
                    fingerGuideButton.setImageResource(R.drawable.blue_btn_state);
                    break;
                case 'g':
                    fingerGuideButton.setImageResource(R.drawable.green_btn_state);
                    break;
                case 'y':
                    fingerGuideButton.setImageResource(R.drawable.yellow_btn_state);
                    break;
                case 'o':
                    fingerGuideButton.setImageResource(R.drawable.orange_btn_state);
                    break;
                case 'r':
                    fingerGuideButton.setImageResource(R.drawable.red_btn_state);
                    break;
            }
        }
        fingerGuideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // In the lite version the button only explains that the feature is locked; in the
                // full version it opens the chooser with request code 1, and onActivityResult
                // reloads settings when it returns OK.
                if (!appContext.isFullVersion()) {
                    showLiteDialog(fingerGuideButton.getId());
                } else {
                    Intent intent = new Intent(SettingsActivity.this, FingerGuideActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });


        fretboardButton = (ImageButton) findViewById(R.id.settings_button_fret);
        if (fretboardButton != null) {
            // Same mapping as the finger guide: the stored style number picks one of four chooser
            // images.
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
            }
        }
        fretboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appContext.isFullVersion()) {
                    showLiteDialog(fretboardButton.getId());
                } else {
                    Intent intent = new Intent(SettingsActivity.this, FretboardActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        seekMetronome = (SeekBar) findViewById(R.id.settings_metronome_seek);
        // After a rotation the slider takes the value last dragged to; otherwise it takes the
        // value loaded from preferences. Either way setMetronomePercent also applies that value to
        // the sound engine.
        if (rotated) {
            seekMetronome.setProgress(newMetronomePercent);
            setMetronomePercent(newMetronomePercent);
        } else {
            seekMetronome.setProgress(metronomePercent);
            setMetronomePercent(metronomePercent);
        }
        seekMetronome.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        // The volume changes live while dragging, but the application object and
                        // the preference file are updated only when the finger lifts.
                        appContext.setMetronomePercent(newMetronomePercent);
                        getSharedPreferences();
                    }


                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }


                    @Override
                    public void onProgressChanged(
                            final SeekBar seekBar,
                            final int progress,
                            final boolean fromUser
                    ) {
                        // Called for every progress step, including the setProgress call made
                        // during setup above.
                        setMetronomePercent(progress);
                    }
                });


        seekTempo = (SeekBar) findViewById(R.id.settings_tempo_seek);
        tempoText = (TextView) findViewById(R.id.settings_text_tempo);

        // Same choice as for the metronome; setTempoPercent also refreshes the tempo label from
        // the chosen percent.
        if (rotated) {
            seekTempo.setProgress(newTempoPercent);
            setTempoPercent(newTempoPercent);
        } else {
            seekTempo.setProgress(tempoPercent);
            setTempoPercent(tempoPercent);
        }
        seekTempo.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        // setTempoPercent has already copied each step into the application
                        // object, so releasing only saves it to the file.
                        getSharedPreferences();
                    }


                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }


                    @Override
                    public void onProgressChanged(
                            final SeekBar seekBar,
                            final int progress,
                            final boolean fromUser
                    ) {
                        setTempoPercent(progress);
                    }
                });

        // Cleared so later rebuilds, such as after onActivityResult, use the values loaded from
        // preferences.
        rotated = false;
    }

    /**
     * Only redraws the two toggle images from the fields; it changes no state and saves nothing.
     */
    private void refreshToggleMusicalScoreTablature() {
        if (isMusicalScoreOn) {
            musicalScoreButton.setImageResource(R.drawable.flip_left);
        } else {
            musicalScoreButton.setImageResource(R.drawable.flip_right);
        }
        if (isTablatureOn) {
            tablatureButton.setImageResource(R.drawable.flip_left);
        } else {
            tablatureButton.setImageResource(R.drawable.flip_right);
        }

        Log.i("SETTINGS", "Musical " + isMusicalScoreOn + " Tablature " + isTablatureOn);
    }


    protected void toggleMusicalScoreTablature() {
        // The pair always ends up opposite: if score was off it turns on and tablature turns off,
        // and the reverse on the next tap.
        if (isMusicalScoreOn) {
            isMusicalScoreOn = false;
            isTablatureOn = !isMusicalScoreOn;
        } else {
            isMusicalScoreOn = true;
            isTablatureOn = !isMusicalScoreOn;
        }
        refreshToggleMusicalScoreTablature();

        // Both flags go to the application object before saving, since the save reads them from
        // there.
        appContext.setMusicalScoreOn(isMusicalScoreOn);
        appContext.setTablatureOn(isTablatureOn);
        getSharedPreferences();
    }


    /**
     * Stores the slider value and pushes it to the SoundEngine singleton as the metronome volume;
     * exceptions from the engine are logged, so the slider keeps working without sound.
     */
    private void setMetronomePercent(int progress) {
        newMetronomePercent = progress;
        newMetronomePercent2 = progress;

        Log.i("SoundEngine", System.currentTimeMillis() + " SET METRONOME PERCENT: " + progress);

        try {
            float aPrev = SoundEngine.getInstance().getMetronomeVolume();
            Log.i("SoundEngine", System.currentTimeMillis() + " SET SOUND ENGINE VOLUME CH 127 PCT FROM " + aPrev + " TO " + newMetronomePercent2);
            SoundEngine.getInstance().setMetronomeVolume(newMetronomePercent);

        } catch (Exception e) {
            Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON SETTING METRONOME VOLUME | " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * The label shows tempo scaled by percent using integer arithmetic, for example a base of 120
     * at 50 gives 60, and 97 at 33 gives 3201 / 100 = 32.
     */
    private void setTempoPercent(int progress) {
        newTempoPercent = progress;
        appContext.setTempoPercent(newTempoPercent);
        int showTempo = (tempo * progress / 100);
        // tempoText comes from the layout and is not null-checked here, so it must be looked up
        // before this runs.
        tempoText.setText(getResources().getString(R.string.settings_text_tempo) + " " + showTempo);
    }


    /**
     * Runs on the AppInitialization background thread; it is empty, so doInBackground always takes
     * the success path unless this throws.
     */
    private void settingsSetupModel() {
    }


    /**
     * A modal alert with one button; setCancelable(false) means back does not close it, and the
     * empty button listener lets the default click behaviour close it.
     */
    private void showDialog(final Context ctx, final String title, final String msg, final String buttonTitle) {

        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setTitle(title);
        dialog.setIcon(R.drawable.icon_gta);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setButton(buttonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }


    /**
     * Reads the "GTAPrefFile" file into the application object first and then copies each value
     * back into the fields. The defaults (false, true, false, true, true, 3, "red", 7, 100) match
     * the field initializers, so a first launch shows the same state either way.
     */
    public void updateSharedPreferences() {
        SharedPreferences settings = getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
        appContext.setMusicalScoreOn(settings.getBoolean("musicalScoreOn", false));
        isMusicalScoreOn = appContext.isMusicalScoreOn();
        appContext.setTablatureOn(settings.getBoolean("tablatureOn", true));
        isTablatureOn = appContext.isTablatureOn();
        appContext.setLeftHanded(settings.getBoolean("isLeftHanded", false));
        isLeftHanded = appContext.isLeftHanded();
        appContext.setCountdownOn(settings.getBoolean("isCountdownOn", true));
        isCountdown = appContext.isCountdownOn();
        appContext.setRenderBeatHighlight(settings.getBoolean("isRenderBeatHighlight", true));
        isRenderBeatHighlight = appContext.isRenderBeatHighlight();
        appContext.setFretboardStyle(settings.getInt("fretboardStyle", 3));
        fretboardStyle = appContext.getFretboardStyle();
        appContext.setFingerGuide(settings.getString("fingerGuide", "red"));
        fingerGuideColor = appContext.getFingerGuide();
        appContext.setMetronomePercent(settings.getInt("metronomePercent", 7));
        metronomePercent = appContext.getMetronomePercent();
        appContext.setTempoPercent(settings.getInt("tempoPercent", 100));
        tempoPercent = appContext.getTempoPercent();

        printSharedPreferences();
    }


    /**
     * Despite its name this writes settings: all nine values are copied from the application
     * object into "GTAPrefFile" and saved synchronously with commit(). The two-argument call
     * inside is the framework's Context method, not this one.
     */
    public void getSharedPreferences() {
        SharedPreferences settings = getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("musicalScoreOn", appContext.isMusicalScoreOn());
        editor.putBoolean("tablatureOn", appContext.isTablatureOn());
        editor.putBoolean("isLeftHanded", appContext.isLeftHanded());
        editor.putBoolean("isCountdownOn", appContext.isCountdownOn());
        editor.putBoolean("isRenderBeatHighlight", appContext.isRenderBeatHighlight());
        editor.putInt("fretboardStyle", appContext.getFretboardStyle());
        editor.putString("fingerGuide", appContext.getFingerGuide());
        editor.putInt("metronomePercent", appContext.getMetronomePercent());
        editor.putInt("tempoPercent", appContext.getTempoPercent());
        editor.commit();
    }


    /**
     * Only logs. The default for each key is the application object's current value, so a key
     * missing from the file shows the in-memory setting instead of a fixed default.
     */
    public void printSharedPreferences() {
        SharedPreferences settings = getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
        boolean musicOn = settings.getBoolean("musicalScoreOn", appContext.isMusicalScoreOn());
        boolean tabletOn = settings.getBoolean("tablatureOn", appContext.isTablatureOn());
        boolean leftHanded = settings.getBoolean("isLeftHanded", appContext.isLeftHanded());
        boolean countdown = settings.getBoolean("isCountdownOn", appContext.isCountdownOn());
        boolean beat = settings.getBoolean("isRenderBeatHighlight", appContext.isRenderBeatHighlight());
        int fret = settings.getInt("fretboardStyle", appContext.getFretboardStyle());
        String pin = settings.getString("fingerGuide", appContext.getFingerGuide());
        int metro = settings.getInt("metronomePercent", appContext.getMetronomePercent());
        int tempo = settings.getInt("tempoPercent", appContext.getTempoPercent());

        Log.i("SETTINGS", "M " + musicOn + " T " + tabletOn + " L " + leftHanded + " C " + countdown + " B " + beat + " F " + fret + " P " + pin + " M " + metro + " T " + tempo);
    }


    private void showLiteDialog(final int id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(getResources().getString(R.string.alert_dialog_okay), null);
        // The caller passes one of the two button ids; the matching lock message is chosen, and
        // any other id gives a dialog with a title but no message.
        if (id == fingerGuideButton.getId()) {
            alertDialog.setMessage(getResources().getString(R.string.settings_finger_guide_dialog_lite));

        } else if (id == fretboardButton.getId()) {
            alertDialog.setMessage(getResources().getString(R.string.settings_fretboard_style_dialog_lite));
        }

        alertDialog.setTitle(getResources().getString(R.string.lite_version_label));
        alertDialog.show();
    }


    /**
     * Runs the empty model step off the main thread, then builds the UI and closes the loading
     * dialog on the main thread.
     */
    private class AppInitialization extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(final Void... unused) {
            String ret = "";
            try {
                settingsSetupModel();

            } catch (Exception e) {
                // Any exception from the model step is reported to onPostExecute as
                // Constants.HTTP_ERROR, which shows the internal error alert.
                ret = Constants.HTTP_ERROR;
            }
            return ret;
        }


        @Override
        protected void onPostExecute(final String result) {
            final String okay = getResources().getString(R.string.alert_dialog_okay);
            Context ctx = SettingsActivity.this;

            // result is never null here, since doInBackground returns either the initial string or
            // Constants.HTTP_ERROR; each error branch closes the loading dialog before showing its
            // alert.
            if (result.equalsIgnoreCase(Constants.HTTP_ERROR)) {
                progressDialog.dismiss();
                showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_internal_error), okay);

            } else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {
                progressDialog.dismiss();
                showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_connection_timeout), okay);

            } else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {
                progressDialog.dismiss();
                showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_socket_timeout), okay);
            } else {

                try {
                    // The UI is built before the loading dialog is closed, so the user never sees
                    // unwired controls; if building fails, the dialog is still closed and an error
                    // alert is shown.
                    settingsSetupUI();
                    progressDialog.dismiss();

                } catch (Exception e) {
                    progressDialog.dismiss();
                    showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_internal_error), okay);
                }
            }
        }
    }
}
