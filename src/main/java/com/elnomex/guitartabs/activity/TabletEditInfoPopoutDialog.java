/*
 * Lets the user edit a saved tab's title, artist, genre and difficulty, and writes the changes
 * back to SQLite. onCreate reads the song id from the intent and starts AppInitialization. Its
 * background step loads the row into the fields and the original* copies, and its post step builds
 * the UI from those fields, so the model must be filled before the UI runs. Each edit handler
 * compares the current value with its original, sets one of four change flags and restyles the
 * save button. A save with at least one flag set writes the row, marks the app object and finishes
 * with RESULT_OK.
 */
package com.elnomex.guitartabs.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.util.ArrayList;
import java.util.Arrays;

public class TabletEditInfoPopoutDialog extends BaseActivity{


	/**
	 * Application object; besides resources, it receives the saved-from-popup flag that the save
	 * button sets before finishing.
	 */
	private GuitarTabsApp context;	
	private SQLiteDbAdapter dbHelper;
	/**
	 * Row id read from column 0 of the loaded cursor, and the key updateSongInfo writes to; it is
	 * distinct from id, which only drives the lookup.
	 */
	private int tabSqlID;
	private String title;
	private String artist;
	private String genre;
	private String interpreter;
	private ArrayList<String> genreList;
	private Cursor cursor;
	/**
	 * The original* values are fixed by songInfoSetupModel and never change afterwards, so editing
	 * a field back to its loaded value clears that field's flag.
	 */
	private String difficulty, originalTitle, originalArtist, originalGenre, originalDifficulty;
	private EditText titleEditText,artistEditText;
	private TextView interpreterTextView, rightButtonMid;
	private Spinner genreSpinner;
	private RadioButton rb1,rb2, rb3;
	private ImageButton rightButtonLeft, rightButtonRight;
	private LinearLayout rightButton;

	/**
	 * One flag per editable field; the Save look and the save action depend only on their OR, not
	 * on how many are set.
	 */
	private boolean changedTitle = false,
	changedArtist = false,
	changedGenre = false,
	changedDifficulty = false;

	/**
	 * SONG_ID intent extra, defaulting to 0 when absent.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrientationContentView();

		// Overwritten by songInfoSetupModel once the database row is read.
		context = (GuitarTabsApp)getApplicationContext();
		genreList = new ArrayList<String>();
		genreList = TabBrowserService.getInstance().getGenreList(this);

		dbHelper = new SQLiteDbAdapter(this);
		// Get info from intent
		Intent intent = getIntent();
		id = intent.getIntExtra("SONG_ID", 0);		
		title = intent.getStringExtra("TITLE");
		interpreter = intent.getStringExtra("INTERPRETER");

		try{
			// Any exception thrown while starting the task is swallowed, leaving the layout
			// without data or listeners.
			new AppInitialization().execute();
		}
		catch (Exception e) {
		}
	}

	// //////////////////////////////////////////////////////////////////
	// SONG INFO UI
	// //////////////////////////////////////////////////////////////////

	/*
	 * State change (tab change recognition)
	 */
	private boolean getStateChange(){
		// True when any single field differs from its loaded value.
		return changedArtist || changedGenre || changedTitle || changedDifficulty;
	}
	/**
	 * Any name other than the three matched strings, including the "changedGenre" used by the
	 * genre listener, falls through to the genre flag.
	 */
	private void setStateChange(String changedItem, Boolean state){

		if(changedItem.equals("changedTitle")){
			changedTitle = state;
		}
		else if(changedItem.equals("changedArtist")){
			changedArtist = state;
		}
		else if(changedItem.equals("changedDifficulty")){
			changedDifficulty = state;
		}
		else{
			changedGenre = state;
		}
	}

	/*
	 * Check for difficulty change
	 */
	private void checkDifficultyChange(){
		// String comparison, so a difficulty clicked back to its original value, for example "2"
		// to "3" and back to "2", clears the flag again.
		if(!originalDifficulty.equals(difficulty)){
			setStateChange("changedDifficulty", true);

		}
		else{
			setStateChange("changedDifficulty", false);
		}

		updateRightButton();
	}
	
	private void songInfoSetupModel(){
		// Runs on the AsyncTask's background thread; the fields it sets are read later on the UI
		// thread in onPostExecute.
		TabBrowserListItemVo tabInfo = getTabInfo(id);
		title = tabInfo.getSongTitle();
		originalTitle = title;
		
		artist = tabInfo.getSongArtist();
		originalArtist = artist;

		// A numeric artist is an index into the genre list
		if(artist != null && artist.trim().length() > 0 && genreList != null && genreList.size() > 0 && TabBrowserService.isNumeric(artist.trim())){
			int artPos = Integer.parseInt(artist.trim());
			if(genreList.size() > artPos && artPos >=0){
				String tmpA = genreList.get(artPos);
				if(tmpA != null){
					artist = tmpA;
				}
			}
		}
		genre = tabInfo.getSongGenre();
		originalGenre = genre;
		
		difficulty = tabInfo.getSongDifficulty();
		originalDifficulty = difficulty;
		
		interpreter = tabInfo.getSongInterpreter();
	}

	public TabBrowserListItemVo getTabInfo(int tabID){
		// Stays null only if construction fails; with no matching row the caller gets an empty vo
		// whose getters feed nulls into the model.
		TabBrowserListItemVo tab = null;

		try{

			tab = new TabBrowserListItemVo();

			dbHelper.open();
			// Columns are read by index: 0 is the row id, 1 to 6 title, artist, difficulty, genre,
			// filename and format, and 9 the interpreter; 7 and 8 are skipped.
			cursor = dbHelper.searchTabsByID(tabID);

			// Ties the cursor to the activity lifecycle so the activity deactivates and closes it.
			startManagingCursor(cursor);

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

			// Skipped when an exception is thrown above, because the catch does not close the
			// helper.
			dbHelper.close();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("GTA", "Error in getting dummy GP Song");
		}

		return tab;
	}

	
	private void setOrientationContentView(){
		int orientation = getResources().getConfiguration().orientation;
		
		// Both orientations load the same layout.
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			setContentView(R.layout.tablet_edit_info_pop_out);
		}
		else if(Configuration.ORIENTATION_LANDSCAPE == orientation){
			setContentView(R.layout.tablet_edit_info_pop_out);
		}
	}
	
	private void songInfoSetupUI(){

		setupBackButton();
		// Captured as final so the anonymous click handler below can read strings from it.
		final Resources resourcesCopy = context.getResources();



		try{
			/****************************************************
			 * HEADER BUTTON 
			 ***************************************************/
			rightButton = (LinearLayout)findViewById(R.id.btn_save);
			// Applies the initial grey look, since no flag is set yet.
			updateRightButton();
			
			if(rightButton != null){
				rightButtonLeft = (ImageButton)findViewById(R.id.btn_save_left);
				rightButtonRight = (ImageButton)findViewById(R.id.btn_save_right);
				rightButtonMid = (TextView)findViewById(R.id.btn_save_mid);
				
				if (rightButtonMid != null){
					rightButtonMid.setText(resourcesCopy.getString(R.string.button_save));
				}
				

				// The button is always clickable, but the handler writes only when a field
				// changed; otherwise a click does nothing.
				rightButton.setOnClickListener(new OnClickListener()
				{			
					@Override
					public void onClick(View arg0) {

						//Check if we have tab changes			
						if (shouldSaveChanges()) {
							Log.i(resourcesCopy.getString(R.string.app_name), resourcesCopy.getString(R.string.button_save));
							
							// Save song info
							updateSongInfo();
							// Set before finish so the caller can tell this result came from a
							// save rather than from the close button, which returns RESULT_OK too.
							context.setSavedFromEditInfoPopup(true);
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			}
			

			/****************************************************
			 * SONG TITLE
			 ***************************************************/
			titleEditText = (EditText)findViewById(R.id.song_info_title_edit_text);
			titleEditText.setText(title);
			// The watcher is attached after setText, so the initial fill does not count as an
			// edit.
			titleEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					String value = titleEditText.getText().toString();

					// The current text is compared against originalTitle on every keystroke, so
					// only the net difference matters.
					if(!value.equals(originalTitle)){
						setStateChange("changedTitle", true);
					}
					else{
						setStateChange("changedTitle", false);
					}
					title = value;
					updateRightButton();

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});


			/****************************************************
			 * ARTIST
			 ***************************************************/
			artistEditText = (EditText)findViewById(R.id.song_info_artist_edit_text);
			artistEditText.setText(artist);
			artistEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					String value = artistEditText.getText().toString();

					// Compared with the raw originalArtist, so when a numeric artist was shown as
					// genre text, the field counts as changed from the start.
					if(!value.equals(originalArtist)){
						setStateChange("changedArtist", true);
					}
					else{
						setStateChange("changedArtist", false);
					}
					artist = value;
					updateRightButton();
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			
			
			/****************************************************
			 * INTERPRETER
			 ***************************************************/
			
			interpreterTextView = (TextView)findViewById(R.id.song_info_interpreter_text);
			TextView interpreterLabel = (TextView)findViewById(R.id.song_info_interpreter_label);

			Log.i("SOJ", "Interpreter : " + interpreter);
			// The interpreter row is shown only for a non-empty value and is read-only.
			if(interpreter != null && interpreter.length() > 0){
				interpreterLabel.setVisibility(View.VISIBLE);
				interpreterTextView.setVisibility(View.VISIBLE);
				interpreterTextView.setText(interpreter);
			}

			/****************************************************
			 * GENRE
			 ***************************************************/
			genreSpinner = (Spinner)findViewById(R.id.song_info_genre_spinner);
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The genre_list array defines the fixed positions; anything added after it sits at an
			// index of list.length or higher.
			final String[] list = resourcesCopy.getStringArray(R.array.genre_list);
			for(int i = 0;i<list.length;i++){
				adapter.add(list[i]);

			}
			genreSpinner.setAdapter(adapter);

			if(genre != null){
				//Check if ordinal value
				if(TabBrowserService.isNumeric(genre)){
					// A numeric genre is used directly as the spinner position.
					genreSpinner.setSelection(Integer.parseInt(genre));
				}
				else{
					// A free-text genre not in the array is appended as an extra entry so it can
					// be shown and selected.
					adapter.add(genre);
					genreSpinner.setSelection(adapter.getPosition(genre));
				}
			}


			genreSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Genre is tracked as the position string, or as its text when it lies outside
					// the genre array. Original "2" with position 2 selected clears the flag.
					String value = (position < list.length) ? ""+position : parent.getItemAtPosition(position).toString();
					if(!value.equals(originalGenre)){
						setStateChange("changedGenre", true);
					}
					else{
						setStateChange("changedGenre", false);
					}
					genre = value;
					updateRightButton();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			/****************************************************
			 * DIFFICULTY
			 ***************************************************/

			rb1 = (RadioButton)findViewById(R.id.song_info_difficulty_1);
			rb2 = (RadioButton)findViewById(R.id.song_info_difficulty_2);
			rb3 = (RadioButton)findViewById(R.id.song_info_difficulty_3);
			setupDifficultySelection();
			// Each radio button stores its level as a string and re-checks the difficulty flag,
			// which also restyles the button.
			rb1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					difficulty = "1";
					checkDifficultyChange();					
				}
			});
			rb2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					difficulty = "2";
					checkDifficultyChange();
				}
			});
			rb3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					difficulty = "3";
					checkDifficultyChange();					
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setupBackButton(){
		LinearLayout btnClose = (LinearLayout)findViewById(R.id.tab_pop_out_close_btn);

		// When the layout has no close button, no back handling is installed.
		if(btnClose != null){
			final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_close_left);
			final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_close_right);
			final TextView btnMidBack = (TextView)findViewById(R.id.btn_close_mid);

			btnClose.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent me) {
					if(me.getAction() == MotionEvent.ACTION_DOWN){
						if (btnLeftBack != null)
							btnLeftBack.setImageResource(R.drawable.tab_btn_blue_left_pressed);
						if (btnRightBack != null)
							btnRightBack.setImageResource(R.drawable.tab_btn_blue_right_pressed);
						if (btnMidBack != null)
							btnMidBack.setBackgroundResource(R.drawable.tab_btn_blue_mid_pressed);
					}
					else if(me.getAction() == MotionEvent.ACTION_UP){
						if (btnLeftBack != null)
							btnLeftBack.setImageResource(R.drawable.tab_btn_blue_left_unpressed);
						if (btnRightBack != null)
							btnRightBack.setImageResource(R.drawable.tab_btn_blue_right_unpressed);
						if (btnMidBack != null)
							btnMidBack.setBackgroundResource(R.drawable.tab_btn_blue_mid_unpressed);
					}
					// Returning false lets the click listener below still receive the tap after
					// the pressed/unpressed images swap.
					return false;
				}
			});
			btnClose.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					Intent intent = new Intent();
					// Closing returns RESULT_OK without saving and without setting the
					// saved-from-popup flag.
					setResult(RESULT_OK, intent);
					finish();						
				}
			});
		}
	}

	
	/*
	 * Set difficulty selection
	 */
	public void setupDifficultySelection(){
		Log.i(getResources().getString(R.string.app_name), "SET DIFFICULTY "+ difficulty);
		// Values other than 1, 2 or 3 leave all radio buttons as they are; a null or non-numeric
		// difficulty throws here, and the caller's catch stops the rest of the UI setup.
		switch(Integer.parseInt(difficulty)){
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

	/*
	 * Find position of genre
	 */
	private int findGenrePosition(String genreName){
		// Binary search of the trimmed name over the genre_list array; a miss gives a negative
		// index, which maps to 0, the same value as a hit on the first entry.
		int ret = Arrays.binarySearch(context.getResources().getStringArray(R.array.genre_list), genreName.trim());
		return (ret < 0) ? 0 : ret;
	}


	/**
	 * Right button: Cancel / Save look depending on changes to
	 * Difficulty
	 * Song title
	 * Song artist
	 * Genre
	 */
	private void updateRightButton(){
		// With no changes the button keeps the Save text but shows grey images and gets a touch
		// listener that does nothing, so it shows no pressed state.
		if (!getStateChange()) {
			rightButtonToCancelUnpressed();
			rightButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent me) {

					return false;
				}
			});

		}
		else {
			rightButtonToSaveUnpressed();

			// Touch only swaps images; returning false leaves the click to the OnClickListener set
			// in songInfoSetupUI.
			rightButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent me) {

					if (me.getAction() == MotionEvent.ACTION_DOWN) {
						rightButtonToSavePressed();
					} else if (me.getAction() == MotionEvent.ACTION_UP) {
						rightButtonToSaveUnpressed();

					}
					return false;
				}
			});

		}

	}

	private void rightButtonToSaveUnpressed(){
		// Text is reset here because rightButtonToCancelUnpressed may have run before; both
		// currently set the same Save string.
		if (rightButtonMid != null)
			rightButtonMid.setText(context.getResources().getString(R.string.button_save));
		if (rightButtonLeft != null)
			rightButtonLeft.setImageResource(R.drawable.tab_btn_blue_left_unpressed);
		if (rightButtonRight != null)
			rightButtonRight.setImageResource(R.drawable.tab_btn_blue_right_unpressed);
		if (rightButtonMid != null)
			rightButtonMid.setBackgroundResource(R.drawable.tab_btn_blue_mid_layout_unpressed);
	}

	private void rightButtonToSavePressed(){
		if (rightButtonLeft != null)
			rightButtonLeft.setImageResource(R.drawable.tab_btn_blue_left_pressed);
		if (rightButtonRight != null)
			rightButtonRight.setImageResource(R.drawable.tab_btn_blue_right_pressed);
		if (rightButtonMid != null)
			rightButtonMid.setBackgroundResource(R.drawable.tab_btn_blue_mid_layout_pressed);
	}


	private void rightButtonToCancelUnpressed(){
		if (rightButtonMid != null)
			rightButtonMid.setText(context.getResources().getString(R.string.button_save));
		if (rightButtonLeft != null)
			rightButtonLeft.setImageResource(R.drawable.tab_btn_grey_left_unpressed);
		if (rightButtonRight != null)
			rightButtonRight.setImageResource(R.drawable.tab_btn_grey_right_unpressed);
		if (rightButtonMid != null)
			rightButtonMid.setBackgroundResource(R.drawable.tab_btn_grey_mid_unpressed);
	}

	private boolean shouldSaveChanges(){
		// Save is allowed exactly when the change flags say so.
		return getStateChange();
	}
	
	/*
	 * Update song info in SQLite
	 */
	private void updateSongInfo(){
		// Save song info
		int artistPos = (artist == null) ? 0 : findGenrePosition(artist);
		// Example: an artist that matches genre_list at index 3 is stored as "3", which
		// songInfoSetupModel turns back into text on the next load; a miss or an index-0 match
		// stores the typed artist text instead.
		if (artistPos > 0) {
			dbHelper.open();
			// The genre is stored as whatever the spinner listener last set: a position string for
			// array entries or the text of an appended one.
			dbHelper.updateTabInfo(tabSqlID, title, artistPos+"", difficulty,
					genre);
			dbHelper.close();
		} else {
			dbHelper.open();
			dbHelper.updateTabInfo(tabSqlID, title, artist, difficulty,
					genre);
			dbHelper.close();
		}
		
	}
	
	//---------------------------------------------------------------
	// ASYNC CLASS: AppInitialization
	private class AppInitialization extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... args) {
			String ret = "";
			try {
				songInfoSetupModel();
			} catch (Exception ex) {
				// A failed model load is reported through the return value, but onPostExecute
				// ignores it and builds the UI from whatever fields were set.
				ret = Constants.HTTP_ERROR;
			}
			return ret; 
		}
		@Override
		protected void onPostExecute(String ret) { 
			// Runs on the UI thread after the model load, which is why the views are built here
			// rather than in onCreate.
			songInfoSetupUI();
		}
	}
}
