/*
 * Edit form popup for one stored tab's title, artist, genre and difficulty, backed by the local
 * SQLite database through SQLiteDbAdapter. An AsyncTask loads the tab's row on a background
 * thread, then fills and wires the widgets on the main thread, so the model step finishes before
 * the UI step reads its fields. Each widget listener compares its value with the loaded original
 * and sets one of four change flags. updateRightButton turns the save button blue when any flag is
 * set and grey otherwise. A save click with a change pending writes the row, closes the popup and
 * asks the activity to refresh.
 */
package com.elnomex.guitartabs.popup;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.business.SongInfoService;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.util.ArrayList;
import java.util.Arrays;

public class TabInfoPopup extends TablaturePopupWindow {

    // UI-Widgets
    private EditText titleEditText;
    private EditText artistEditText;
    private Spinner genreSpinner;
    private TextView interpreterTextView;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;

    private LinearLayout rightButton;
    private ImageButton rightButtonLeft;
    private ImageButton rightButtonRight;
    private TextView rightButtonMid;

    // Change-Variables
    private boolean changedTitle = false;
    /**
     * Each flag is true while its field differs from the loaded original; getStateChange ORs all
     * four to decide whether saving is offered.
     */
    private boolean changedArtist = false;
    private boolean changedGenre = false;
    private boolean changedDifficulty = false;

    // Data variables
    private String title;
    private String artist;
    private String genre;
    private String filename;
    private String fileformat;
    private String difficulty;
    private String interpreter;

    // Data for SQL
    private String sqlTitle;
    private String sqlArtist;
    private String sqlGenre;
    private String sqlDifficulty;
    /**
     * Id column of the row read by getTabInfo and the key used by updateSongInfo; it stays 0 if no
     * row was found.
     */
    private int tabSqlID;

    // helping variables
    private String originalTitle;
    /**
     * The original values keep what was loaded from the database, so a listener can clear its
     * change flag when the user returns to that value.
     */
    private String originalArtist;
    private String originalGenre;
    private String originalDifficulty;

    private GuitarTabsApp context;
    private SQLiteDbAdapter dbHelper;
    private TabletTablatureViewActivity tabletTablatureViewActivity;
    private Cursor cursor;
    private View popupView;

    private SongInfoService service;
    private ArrayList<String> genreList;

    /**
     * Id passed to searchTabsByID; the row's own id read back from column 0 goes into tabSqlID.
     */
    private int tabID;

    /**
     * The title and interpreter given here only serve until the background load replaces them with
     * the stored values.
     */
    public TabInfoPopup(final TabletTablatureViewActivity context,
                        String title, int tabID, String interpreter) {

        super(context);
        tabletTablatureViewActivity = context;
        // The cast throws ClassCastException if the application object is not a GuitarTabsApp.
        this.context = (GuitarTabsApp) tabletTablatureViewActivity.getApplicationContext();

        this.popupView = getPopupContentView();

        genreList = new ArrayList<String>();
        // Replaces the list built on the line above; genreList is used only to map a numeric
        // stored artist to a name.
        genreList = TabBrowserService.getInstance().getGenreList(context);
        dbHelper = new SQLiteDbAdapter(context);
        service = SongInfoService.getInstance();
        this.title = title;
        this.tabID = tabID;
        this.interpreter = interpreter;

        // Starts the load-then-build sequence; any exception thrown by execute is discarded.
        try {
            new AppInitialization().execute();
        } catch (Exception e) {
        }
    }

    public void show(View parent) {
        try {
            // Reloads the row and rebuilds the form on every show, so the fields show the stored
            // values again. Together with the constructor's task, the first show runs the load
            // twice.
            new AppInitialization().execute();
        } catch (Exception e) {
        }
        // execute returns at once, so the popup can appear before the background load has filled
        // its fields.
        super.show(parent);
    }

    private boolean getStateChange() {
        return changedArtist || changedGenre || changedTitle || changedDifficulty;
    }

    /**
     * Any name other than the three matched below sets changedGenre, including "changedGenre"
     * itself.
     */
    private void setStateChange(String s, Boolean state) {
        if (s.equals("changedTitle")) {
            changedTitle = state;
        } else if (s.equals("changedArtist")) {
            changedArtist = state;
        } else if (s.equals("changedDifficulty")) {
            changedDifficulty = state;
        } else {
            changedGenre = state;
        }
    }

    private void checkDifficultyChange() {

        // originalDifficulty comes from the loaded row; if it is null this throws a
        // NullPointerException.
        if (!originalDifficulty.equals(difficulty)) {
            setStateChange("changedDifficulty", true);
        } else {
            setStateChange("changedDifficulty", false);
        }
        updateRightButton();
    }

    /**
     * Runs on the AsyncTask's background thread; the fields set here are read by songInfoSetupUI
     * after doInBackground returns.
     */
    private void songInfoSetupModel() {

        TabBrowserListItemVo tabInfo = getTabInfo(tabID);

        // The stored title replaces the one passed to the constructor.
        originalTitle = title = tabInfo.getSongTitle();

        String strArtist = tabInfo.getSongArtist();
        artist = strArtist;
        // originalArtist keeps the stored text from before the lookup below, so the artist watcher
        // compares edits with that stored form and not with the displayed name.
        originalArtist = strArtist;
        if (strArtist != null) {
            strArtist = strArtist.trim();
            if (strArtist.length() > 0) {
                if (genreList != null) {
                    if (genreList.size() > 0) {
                        // A numeric stored artist is read as an index into genreList. For example,
                        // " 2 " trims to "2"; if isNumeric accepts it and genreList has at least 3
                        // entries, artist becomes genreList.get(2). Out-of-range indices and null
                        // entries leave the stored text.
                        if (TabBrowserService.isNumeric(strArtist)) {
                            int artPos = Integer.parseInt(strArtist);
                            if (genreList.size() > artPos && artPos >= 0) {
                                String tmpA = genreList.get(artPos);
                                if (tmpA != null) {
                                    artist = tmpA;
                                }
                            }
                        }
                    }
                }
            }
        }
        originalGenre = genre = tabInfo.getSongGenre();
        originalDifficulty = difficulty = tabInfo.getSongDifficulty();

        filename = tabInfo.getSongFilename();
        fileformat = tabInfo.getSongFileformat();

        sqlTitle = title;
        sqlArtist = artist;
        sqlGenre = genre;
        sqlDifficulty = difficulty;

        // The interpreter given to the constructor is replaced by the stored value.
        interpreter = tabInfo.getSongInterpreter();
    }

    /**
     * Runs on the main thread from onPostExecute. An exception stops set-up at that point, so the
     * widgets after it are left unfilled and without listeners, and the exception is only printed.
     */
    private void songInfoSetupUI() {

        final Resources resources = context.getResources();

        try {

            /* Setup of the bottom-buttons */

            rightButton = (LinearLayout) popupView.findViewById(R.id.btn_save);
            if (rightButton != null) {

                rightButtonLeft = (ImageButton) popupView.findViewById(R.id.btn_save_left);
                rightButtonRight = (ImageButton) popupView.findViewById(R.id.btn_save_right);
                rightButtonMid = (TextView) popupView.findViewById(R.id.btn_save_mid);
                if (rightButtonMid != null) {
                    rightButtonMid.setText(resources.getString(R.string.button_save));
                }

                // Saves only while a change flag is set. The row is written before the popup is
                // dismissed and before the activity is asked to refresh its tab info.
                rightButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (shouldSaveChanges()) {
                            Log.i(resources.getString(R.string.app_name), resources.getString(R.string.saving_dialog));
                            updateSongInfo();
                            dismiss();
                            tabletTablatureViewActivity.refreshTabInfo();
                        }
                    }
                });
            }

            titleEditText = (EditText) popupView.findViewById(R.id.song_info_title_edit_text);
            // The text is set before this run's watcher is added, so filling the field does not
            // fire it. Watchers added by an earlier run stay attached and do fire.
            titleEditText.setText(title);

            titleEditText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable arg0) {
                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                // title follows the text in both branches; only the changedTitle flag depends on
                // the comparison with originalTitle.
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    String value = titleEditText.getText().toString();
                    // compare with original string, and if differing: only
                    // change
                    // state to changedTitle
                    if (!value.equals(originalTitle)) {
                        setStateChange("changedTitle", true);
                        title = value;
                    } else {
                        title = value;
                        setStateChange("changedTitle", false);
                    }
                    updateRightButton();
                }
            });

            artistEditText = (EditText) popupView.findViewById(R.id.song_info_artist_edit_text);

            artistEditText.setText(artist);
            artistEditText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable arg0) {
                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                // Unlike the title watcher, artist is assigned only when the text differs from
                // originalArtist; matching text only clears the flag.
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    String value = artistEditText.getText().toString();
                    // compare with original string, and if differing: only
                    // change
                    // state to changedArtist
                    if (!value.equals(originalArtist)) {
                        setStateChange("changedArtist", true);
                        String oldArtist = artist;
                        artist = value;
                    } else {
                        setStateChange("changedArtist", false);
                    }
                    updateRightButton();
                }

            });

            interpreterTextView = (TextView) popupView.findViewById(R.id.song_info_interpreter_text);
            TextView interpreterLabel = (TextView) popupView.findViewById(R.id.song_info_interpreter_label);
            Log.i("SOJ", "Interpreter : " + interpreter);
            // The interpreter label and text become visible only for a non-empty interpreter;
            // otherwise they keep their layout visibility.
            if (interpreter != null && interpreter.length() > 0) {
                interpreterLabel.setVisibility(View.VISIBLE);
                interpreterTextView.setVisibility(View.VISIBLE);
                interpreterTextView.setText(interpreter);
            }

            genreSpinner = (Spinner) popupView.findViewById(R.id.song_info_genre_spinner);
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                    tabletTablatureViewActivity, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Spinner entries come from the genre_list resource, not from genreList, so spinner
            // positions index that resource array.
            String[] list = resources.getStringArray(R.array.genre_list);
            for (int i = 0; i < list.length; i++) {
                adapter.add(list[i]);
            }
            genreSpinner.setAdapter(adapter);
            // A numeric genre selects that position. Any other stored name is appended after the
            // resource entries and selected; with 10 resource entries it lands at position 10.
            if (genre != null) {
                if (TabBrowserService.isNumeric(genre)) {
                    genreSpinner.setSelection(Integer.parseInt(genre));
                } else {
                    adapter.add(genre);
                    genreSpinner.setSelection(adapter.getPosition(genre));
                }
            }
            // Captured after the initial selection, so the listener can tell the loaded position
            // apart from a new choice.
            final int originalGenrePosition = genreSpinner.getSelectedItemPosition();
            genreSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Another position is stored as its index in text, such as "4".
                            // Returning to the original position restores originalGenre, which may
                            // be a name rather than an index.
                            if (position != originalGenrePosition) {
                                genre = "" + position;
                                setStateChange("changedGenre", true);
                            } else {
                                genre = originalGenre;
                                setStateChange("changedGenre", false);
                            }
                            updateRightButton();
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            rb1 = (RadioButton) popupView.findViewById(R.id.song_info_difficulty_1);
            rb2 = (RadioButton) popupView.findViewById(R.id.song_info_difficulty_2);
            rb3 = (RadioButton) popupView.findViewById(R.id.song_info_difficulty_3);

            // Must run after rb1 to rb3 are looked up, since it checks one of them.
            setupDifficultySelection();

            rb1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    difficulty = "1";
                    checkDifficultyChange();
                }
            });
            rb2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    difficulty = "2";
                    checkDifficultyChange();
                }
            });
            rb3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    difficulty = "3";
                    checkDifficultyChange();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupDifficultySelection() {

        // Only 1, 2 and 3 change the buttons; other numbers leave them as they are. Null or
        // non-numeric text makes parseInt throw, which songInfoSetupUI catches before the radio
        // listeners are attached.
        int intDifficulty = Integer.parseInt(difficulty);
        switch (intDifficulty) {
            case 1:
                rb1.setChecked(true);
                rb2.setChecked(false);
                rb3.setChecked(false);
                break;
            case 2:
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb3.setChecked(false);
                break;
            case 3:
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(true);
                break;
        }

    }

    /**
     * Arrays.binarySearch gives a defined result only on a sorted array, so matches depend on
     * genre_list being in sorted order. A not-found result becomes 0, the same value as a match at
     * index 0, and genre must be non-null for trim.
     */
    private int findGenrePosition(String genre) {
        int pos = -1;
        pos = Arrays.binarySearch(context.getResources().getStringArray(R.array.genre_list), genre.trim());
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    private void updateRightButton() {
        // Each call replaces the touch listener. Every listener returns false, so the click
        // listener on the same layout still gets the touch.
        if (!getStateChange()) {
            rightButtonToCancelUnpressed();
            rightButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent event) {
                    // handled by listener on LinearLayout
                    return false;
                }
            });
        } else {
            rightButtonToSaveUnpressed();
            rightButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent event) {
                    // Only press and release swap between the pressed and unpressed blue images.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rightButtonToSavePressed();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        rightButtonToSaveUnpressed();
                    }
                    // if we would return true, the ParentListener wouldn't get
                    // executed if our listener is active
                    return false;
                }
            });
        }
    }

    private void rightButtonToSaveUnpressed() {
        // Does nothing while no flag is set, so the grey look set by rightButtonToCancelUnpressed
        // is kept.
        if (getStateChange()) {
            if (rightButtonMid != null && rightButtonLeft != null) {
                rightButtonLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
            }
            if (rightButtonRight != null) {
                rightButtonRight.setImageResource(R.drawable.btn_blue_right_unpressed);
            }
            if (rightButtonMid != null) {
                rightButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
            }
        }
    }

    private void rightButtonToSavePressed() {
        Log.i("SPV", "SAVE unpressed");
        Log.i("SPV", "ELSE " + getStateChange() + " =getStateChange()");
        if (rightButtonLeft != null) {
            rightButtonLeft.setImageResource(R.drawable.btn_blue_left_pressed);
        }
        if (rightButtonRight != null) {
            rightButtonRight.setImageResource(R.drawable.btn_blue_right_pressed);
        }
        if (rightButtonMid != null) {
            rightButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
        }
    }

    private void rightButtonToCancelUnpressed() {
        if (rightButtonMid != null) {
            // The label gets the same save text as in the enabled state; only the images differ
            // between the two states.
            rightButtonMid.setText(context.getResources().getString(R.string.button_save));
        }
        if (rightButtonLeft != null) {
            rightButtonLeft.setImageResource(R.drawable.btn_grey_left_unpressed);
        }
        if (rightButtonRight != null) {
            rightButtonRight.setImageResource(R.drawable.btn_grey_right_unpressed);
        }
        if (rightButtonMid != null) {
            rightButtonMid.setBackgroundResource(R.drawable.btn_grey_mid_layout_unpressed);
        }
    }

    private boolean shouldSaveChanges() {
        return getStateChange();
    }

    /**
     * Returns a new value object even when no row matches or an exception occurs; in that case
     * only the setters that already ran have been applied. Columns are read by position (0 to 6
     * and 9), so they depend on the column order of searchTabsByID's result. An exception skips
     * dbHelper.close.
     */
    public TabBrowserListItemVo getTabInfo(int id) {
        TabBrowserListItemVo tab = null;
        try {
            tab = new TabBrowserListItemVo();
            dbHelper.open();
            cursor = dbHelper.searchTabsByID(id);
            tabletTablatureViewActivity.startManagingCursor(cursor);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                tabSqlID = cursor.getInt(0);
                tab.setSongTitle(cursor.getString(1));
                tab.setSongArtist(cursor.getString(2));
                tab.setSongDifficulty(cursor.getString(3));
                tab.setSongGenre(cursor.getString(4));
                tab.setSongFilename(cursor.getString(5));
                tab.setSongFileformat(cursor.getString(6));
                tab.setSongInterpreter(cursor.getString(9));
                cursor.moveToNext();
            }
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GTA", "Error in getting dummy GP Song");
        }
        return tab;
    }

    private void updateSongInfo() {
        // Artist text is matched against the genre_list resource. A match above position 0 stores
        // that position as text, such as "3"; a match at 0, or no match, stores the text as typed.
        // The genre is written as it stands, either an index or a name.
        int artistPos = findGenrePosition(artist);

        if (artistPos > 0) {
            dbHelper.open();
            dbHelper.updateTabInfo(tabSqlID, title, "" + artistPos, difficulty,
                    genre);
            dbHelper.close();
        } else {
            dbHelper.open();
            dbHelper.updateTabInfo(tabSqlID, title, artist, difficulty,
                    genre);
            dbHelper.close();
        }
    }

    /**
     * Layout resource the base popup uses for this popup's content.
     */
    public int getLayoutContentView() {
        return R.layout.tab_popup_song_info;
    }

    /**
     * doInBackground fills the model off the main thread, then onPostExecute builds the UI on the
     * main thread. The returned status is not read, so the UI is built whether or not loading
     * failed.
     */
    private class AppInitialization extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... f_url) {

            String retValue = "";

            try {
                songInfoSetupModel();
            } catch (Exception e) {
                retValue = Constants.HTTP_ERROR;
            }

            return retValue;
        }

        protected void onPostExecute(String status) {
            try {
                songInfoSetupUI();
            } catch (Exception e) {
            }
        }

    }

}
