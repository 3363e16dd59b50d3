/*
 * Loads one tab record from the local SQLite store, shows its title, artist, genre and difficulty
 * for editing, and writes them back on save. onCreate reads the intent extras and starts
 * AppInitialization, whose doInBackground fills the string fields from the database row through
 * songInfoSetupModel and getTabInfo; onPostExecute then builds and wires the widgets in
 * songInfoSetupUI. Each editor listener compares the current value with the loaded one and sets
 * one of four changed flags. updateRightButton restyles the save button from those flags, and a
 * save click writes only while a flag is set. Save and back both finish with RESULT_OK and the
 * song id.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.elnomex.guitartabs.business.SongInfoService;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.util.ArrayList;
import java.util.Arrays;

public class SongInfoActivity extends BaseActivity{
	private ProgressDialog progressDialog = null;
	/**
	 * id comes from the "gpsongid" extra, 0 when absent; tabSqlID is column 0 of the row found by
	 * getTabInfo and is the key the update uses.
	 */
	private int id = 0, tabSqlID = 0;
	private Context ctx = this;

	private SongInfoService service;
	/**
	 * Static, so every new instance of this screen replaces the shared adapter in onCreate.
	 */
	private static SQLiteDbAdapter dbHelper;
	private Cursor cursor;
	
	private String title, filename, fileformat, artist, 
	source, genre, difficulty;
	/**
	 * The original values are the loaded ones that change detection compares against; interpreter
	 * is first taken from the intent and later overwritten from the row.
	 */
	private String originalTitle, originalArtist, originalGenre, originalDifficulty, interpreter;
	/**
	 * Copies taken after the artist substitution in songInfoSetupModel; of these only sqlArtist is
	 * read again, by the artist watcher.
	 */
	private String sqlTitle, sqlArtist, sqlGenre, sqlDifficulty;
	/**
	 * The four changed flags feed getStateChange; showContent tracks whether the sample block is
	 * expanded and starts false.
	 */
	private boolean changedTitle = false, changedArtist = false, changedGenre = false, changedDifficulty = false, showContent = false;
	private TextView filenameTextView, fileformatTextView, interpreterTextView, rightButtonMid;
	private EditText titleEditText, artistEditText;
	private ImageButton rightButtonLeft, rightButtonRight;
	private LinearLayout rightButton;
	private RadioButton rb1, rb2, rb3;
	private Spinner genreSpinner;
	private ArrayList<String> genreList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_info_screen);
        try{
        	genreList = new ArrayList<String>();
        	// The list built on the line above is replaced at once; genreList is only used to turn
        	// a numeric artist into a genre name.
        	genreList = TabBrowserService.getInstance().getGenreList(this);
	 		dbHelper = new SQLiteDbAdapter(this);
	 		service = SongInfoService.getInstance();
	 		
	 		Intent intent = getIntent();
	 		if(intent != null){
	 			// title and interpreter read here are replaced by songInfoSetupModel with the
	 			// values from the database row.
	 			title		= intent.getStringExtra("gpsong");
	 			id 			= intent.getIntExtra("gpsongid", 0);
	 			if (id != 0) {
	 				Log.i("GuitarTabs", "GOT ID ----->"+id);
	 			}
	 			interpreter	= intent.getStringExtra("interpreter");
	 		}
	 		AppInitialization app = new AppInitialization();
	 		// The task starts before the dialog is created, but onPostExecute is posted to the UI
	 		// thread and cannot run until onCreate returns, so progressDialog is set by then.
	 		app.execute();
	 		progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
        }catch (Exception e) {
        	// Any failure here is only logged; the layout stays on screen with no data loaded.
        	Log.e(getResources().getString(R.string.app_name)+": Error ", e.getMessage());
        }
    }
	private class AppInitialization extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String ret = "";
			try {
				songInfoSetupModel();
			}
			catch (Exception e) {
				ret = Constants.HTTP_ERROR;
			}
			return ret;
		}
		@Override
		protected void onPostExecute(final String result) {
			final Context ctx = SongInfoActivity.this;
			final String okay = SongInfoActivity.this.getResources().getString(R.string.alert_dialog_okay);
			if (result.equalsIgnoreCase(Constants.HTTP_ERROR)){
				progressDialog.dismiss();
				showDialog(ctx, getResources().getString(R.string.app_name) , getResources().getString(R.string.alert_dialog_internal_error), okay);
			}else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)){
				progressDialog.dismiss();
				showDialog(ctx, getResources().getString(R.string.app_name) , getResources().getString(R.string.alert_dialog_connection_timeout), okay);
			}else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)){
				progressDialog.dismiss();
				showDialog(ctx, getResources().getString(R.string.app_name) , getResources().getString(R.string.alert_dialog_socket_timeout), okay);
			}else{
				try{
					// Views may only be touched here on the UI thread, which is why the UI setup
					// waits for the model load to finish.
					songInfoSetupUI();
					progressDialog.dismiss();
				}catch(Exception e){
					progressDialog.dismiss();
					showDialog(ctx, getResources().getString(R.string.app_name) , getResources().getString(R.string.alert_dialog_internal_error), okay);
				}
			}
		}
	}	

	/**
	 * True while at least one edited value differs from the loaded one; the save button style and
	 * the save click depend on it.
	 */
	private boolean getStateChange(){
		return changedArtist||changedGenre||changedTitle||changedDifficulty;
	}
	/**
	 * Matches the flag by name; any name other than the three listed, including a misspelt one,
	 * sets changedGenre.
	 */
	private void setStateChange(String changedItem, Boolean state){
		if (changedItem.equals("changedTitle")) {
			changedTitle = state;
		}else if (changedItem.equals("changedArtist")) {
			changedArtist = state;
		}else if (changedItem.equals("changedDifficulty")) {
			changedDifficulty = state;
		}else{
			changedGenre = state;
		}
	}
	/**
	 * Example: loaded difficulty "2", tapping the third radio sets "3" and the flag; tapping the
	 * second again clears it.
	 */
	private void checkDifficultyChange(){
		if(!originalDifficulty.equals(difficulty)){
			setStateChange("changedDifficulty", true);
		}else{
			setStateChange("changedDifficulty", false);
		}
		updateRightButton();	
	}
	/**
	 * Besides copying the row into fields, a numeric artist inside genreList's range is shown as
	 * that genre name. Example: artist "3" with ten genres becomes genreList.get(3), while
	 * originalArtist keeps "3".
	 */
	private void songInfoSetupModel(){
		// When no row matches, the value object comes back with none of its setters called.
		TabBrowserListItemVo tabInfo = getTabInfo(id);
		title = tabInfo.getSongTitle();
		originalTitle = title;
		artist = tabInfo.getSongArtist();
		originalArtist = artist;
		
		if(artist != null){
			final String artistChange = artist.trim();
			if (artistChange.length() > 0 && genreList != null && genreList.size() > 0){
				if(TabBrowserService.isNumeric(artistChange)){	//Decide if there is a genre instead of an artist
					int artPos = Integer.parseInt(artistChange);
					// Numbers outside the list's range leave the raw artist text in place.
					if (genreList.size() > artPos && artPos >= 0){
						String tmpA = genreList.get(artPos);
						if(tmpA != null){
							artist = tmpA;
						}
					}
				}
			}
		}
		source = tabInfo.getSongSource();
		genre = tabInfo.getSongGenre();
		originalGenre = genre;
		difficulty = tabInfo.getSongDifficulty();
		originalDifficulty = difficulty;
		filename = tabInfo.getSongFilename();
		fileformat = tabInfo.getSongFileformat();
		// Taken after the substitution, so sqlArtist holds the name the artist field will show.
		sqlTitle = title;
		sqlArtist = artist;
		sqlGenre = genre;
		sqlDifficulty = difficulty;
		interpreter = tabInfo.getSongInterpreter();
	}
	/**
	 * Must run after songInfoSetupModel on the UI thread. Source "4" makes the title, artist,
	 * genre and difficulty controls non-interactive. An exception is logged and stops the rest of
	 * the setup, leaving later widgets unwired.
	 */
	private void songInfoSetupUI(){
		try{
			rightButton = (LinearLayout) findViewById(R.id.btn_save);
			if (rightButton != null) {
				rightButtonLeft = (ImageButton) findViewById(R.id.btn_save_left);
				rightButtonRight = (ImageButton) findViewById(R.id.btn_save_right);
				rightButtonMid = (TextView) findViewById(R.id.btn_save_mid);
				if (rightButtonMid != null) {
					rightButtonMid.setText(getResources().getString(R.string.button_save));
				}
				// The click writes to the database and closes the screen only while some value has
				// changed; otherwise it does nothing.
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(shouldSaveChanges()){
							Log.i(getResources().getString(R.string.app_name), getResources().getString(R.string.saving_dialog));
							updateSongInfo();
							Intent intent = new Intent();
							intent.putExtra("gpsongid", id);
							SongInfoActivity.this.setResult(RESULT_OK, intent);
							SongInfoActivity.this.finish();
						}
					}
				});
			}
			final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
			if (btnBack != null) {
				final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
				final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
				final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
				if (btnMidBack != null) {
					btnMidBack.setText(getResources().getString(R.string.button_back_default));
				}
				// Only swaps drawables for a pressed look; returning false lets the click listener
				// still get the touch.
				btnBack.setOnTouchListener(new View.OnTouchListener() {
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
				// Leaving by back returns the same result as saving, without writing anything.
				btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("gpsongid", id);
						SongInfoActivity.this.setResult(RESULT_OK, intent);
						SongInfoActivity.this.finish();
					}
				});
			}
			titleEditText = (EditText) findViewById(R.id.song_info_title_edit_text);
			if (source.equalsIgnoreCase("4")) {
				titleEditText.setClickable(false);
				titleEditText.setEnabled(false);
			}
			// The text is set before the watcher is attached, so loading the title does not count
			// as a change; the artist field below relies on the same order.
			titleEditText.setText(title);
			titleEditText.addTextChangedListener(new TextWatcher() {
				public void  onTextChanged (CharSequence text, int start, int before, int count) {
					final String value = titleEditText.getText().toString();
					// The working title always follows the field; only a difference from the loaded
					// title counts as a change.
					if(!value.equals(originalTitle)){
						setStateChange("changedTitle", true);
						title = value;
					}else{
						setStateChange("changedTitle", false);
						title = value;
					}
					updateRightButton();
				}
				public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
				public void  afterTextChanged(Editable s) {}
			});
			
			artistEditText = (EditText) findViewById(R.id.song_info_artist_edit_text);
			if (source.equalsIgnoreCase("4")) {
				artistEditText.setClickable(false);
				artistEditText.setEnabled(false);
			}
			artistEditText.setText(artist);
			artistEditText.addTextChangedListener(new TextWatcher() {
				public void  onTextChanged (CharSequence text, int start, int before, int count) {
					final String value = artistEditText.getText().toString();
					// Compared with sqlArtist, not originalArtist, so a genre name shown in place
					// of a numeric artist is not counted as an edit.
					if(!value.equals(sqlArtist)){
						setStateChange("changedArtist", true);
						artist = value;
					}else{
						setStateChange("changedArtist", false);
						artist = value;
					}
					updateRightButton();
				}
				public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
				public void  afterTextChanged(Editable s) {}
			});
			
			//Interpreter
			interpreterTextView = (TextView) findViewById(R.id.song_info_interpreter_text);
			TextView interpreterLabel = (TextView) findViewById(R.id.song_info_interpreter_label);
			Log.i("SOJ", "Interpreter : "+interpreter);
			// The label and text are only made visible when an interpreter exists; otherwise they
			// keep the layout's visibility.
			if(interpreter != null && interpreter.length() > 0){
				interpreterLabel.setVisibility(View.VISIBLE);
				interpreterTextView.setVisibility(View.VISIBLE);
				interpreterTextView.setText(interpreter);
			}
	
			//Genre Selection
			genreSpinner = (Spinner) findViewById(R.id.song_info_genre_spinner);
	        // The spinner is filled from the genre_list resource, not from the genreList used for
	        // the artist.
	        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        String[] list = getResources().getStringArray(R.array.genre_list);
	        for (int i = 0; i < list.length; i++) {
	            adapter.add(list[i]);
			}
	        genreSpinner.setAdapter(adapter);
			if (genre != null) {
				// A numeric genre is used directly as a position, so "5" selects item 5. A name is
				// appended at the end even if already listed, and getPosition selects its first
				// match.
				if(TabBrowserService.isNumeric(genre)){	//A numeric genre is an index into the genre list
					genreSpinner.setSelection(Integer.parseInt(genre));
				}else{
					adapter.add(genre);
					genreSpinner.setSelection(adapter.getPosition(genre));
				}
			}
			if (source.equalsIgnoreCase("4")){
				genreSpinner.setClickable(false);
			}
			// The spinner can report its initial selection to this listener; that position matches
			// originalGenre by number or by name, so no change is flagged.
			genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
		        	// Example: loaded "2", choosing position 5 stores "5" and sets the flag;
		        	// choosing 2 restores the original. A changed genre is always stored as a
		        	// position, even if it was loaded as a name.
		        	if(!(originalGenre.equals(position+"")) && !originalGenre.equals(parent.getItemAtPosition(position))){
						genre = position+"";
						setStateChange("changedGenre", true);
					}else{
						genre = originalGenre;
						setStateChange("changedGenre", false);
					}
					updateRightButton();
		        }
			    @Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			//Difficulty Selection
			rb1 = (RadioButton) findViewById(R.id.song_info_difficulty_1);
			rb2 = (RadioButton) findViewById(R.id.song_info_difficulty_2);
			rb3 = (RadioButton) findViewById(R.id.song_info_difficulty_3);
			// setChecked does not call the click listeners attached below, so setting the loaded
			// difficulty flags nothing.
			setupDifficultySelection();
			rb1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					difficulty = "1";
					checkDifficultyChange();
				}
			});
			rb2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					difficulty = "2";
					checkDifficultyChange();
				}
			});
			rb3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					difficulty = "3";
					checkDifficultyChange();
				}
			});
			if (source.equalsIgnoreCase("4")){
				rb1.setClickable(false);
				rb2.setClickable(false);
				rb3.setClickable(false);
			}
			//Pass true to show the sample collapsiblock
			getCollapsiblock(false);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(getResources().getString(R.string.app_name), e.getMessage());
        }
	}
	
	/**
	 * false hides the block with INVISIBLE, which keeps its space; true shows it, sets a title,
	 * wires the toggle and adds a sample text view. Each call with true adds another text view.
	 */
	private void getCollapsiblock(boolean show)
	{
		LinearLayout sampleBlock = (LinearLayout) findViewById(R.id.song_info_sample_collapsiblock);
		
		if(sampleBlock != null)
		{
			if(show)
			{
				//Set the layout to be VISIBLE
				sampleBlock.setVisibility(View.VISIBLE);
				
				// Construct collapsiblock divider
				final LinearLayout dividerContainer = (LinearLayout) sampleBlock.findViewById(R.id.collapsiblock_divider);
				final LinearLayout blockContainer = (LinearLayout) sampleBlock.findViewById(R.id.collapsiblock_container);
				
				if(dividerContainer != null)
				{
					TextView title = (TextView) dividerContainer.findViewById(R.id.collapsiblock_title);
					if(title != null)
					{
						title.setText("Sample Collapsiblock");
					}
					final ImageButton toggleButton = (ImageButton) dividerContainer.findViewById(R.id.collapsiblock_toggler);
					if(toggleButton != null)
					{
						toggleButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// The container is looked up again from the activity on each click.
							LinearLayout aContainer = (LinearLayout) SongInfoActivity.this.findViewById(R.id.song_info_sample_collapsiblock);
                            aContainer = (LinearLayout) aContainer.findViewById(R.id.collapsiblock_container);
                            
                            LinearLayout.LayoutParams showParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LinearLayout.LayoutParams hideParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
                            
                            if(aContainer != null)
                            {
                            	// showContent starts false, so the first click applies the
                            	// zero-height params and flips the state, and the next click
                            	// restores WRAP_CONTENT.
                            	aContainer.setLayoutParams((showContent ? showParams : hideParams));
                            	showContent = !showContent;
                            	
                            	if(toggleButton != null)
                            	{
                            		Drawable drawable = SongInfoActivity.this.getResources().getDrawable((showContent ? R.drawable.header_collapse : R.drawable.header_expand));
                            		toggleButton.setImageDrawable(drawable);
                            	}
                            }
						}
					});
					}
				}
				
				if(blockContainer != null)
				{
					String text = "This is a sample text from the collapsiblock";
					TextView aText = new TextView(this);
					aText.setText(text);
					aText.setTextSize(16);
					aText.setTextColor(Color.WHITE);
					blockContainer.addView(aText);
				}
			}
			else
			{
				sampleBlock.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	/**
	 * Arrays.binarySearch only gives a defined result when genre_list is in ascending order. Both
	 * no match and a match at index 0 return 0.
	 */
	private int findGenrePosition(String str){
		int num = Arrays.binarySearch(getResources().getStringArray(R.array.genre_list), str.trim());
		if (num < 0){
			num = 0;
		}
        return num;
	}
	public void setupDifficultySelection(){
		// Values other than 1 to 3 leave the radios as the layout set them; a null or non-numeric
		// difficulty throws, which stops songInfoSetupUI before the radio listeners are set.
		switch (Integer.parseInt(difficulty)) {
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
	 * Not cancelable, so only the button closes it; its handler is empty, and the screen stays
	 * open afterwards.
	 */
	private void showDialog(Context ctx,String title, String message, String button){
    	AlertDialog pdialog = new AlertDialog.Builder(ctx).create();
    	pdialog.setTitle(title);
    	pdialog.setIcon(R.drawable.icon_gta);
    	pdialog.setMessage(message);
    	pdialog.setCancelable(false);
    	pdialog.setButton(button, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
			}
		});
    	pdialog.show();
	}
	
	/**
	 * Grey style for the state where nothing has changed; the label still reads save.
	 */
	private void rightButtonToCancelUnpressed(){
		if (rightButtonMid != null) {
			rightButtonMid.setText(getResources().getString(R.string.button_save));
		}if (rightButtonLeft != null) {
			rightButtonLeft.setImageResource(R.drawable.btn_grey_left_unpressed);
		}if (rightButtonRight != null) {
			rightButtonRight.setImageResource(R.drawable.btn_grey_right_unpressed);
		}if (rightButtonMid != null) {
			rightButtonMid.setBackgroundResource(R.drawable.btn_grey_mid_layout_unpressed);
		}
	}
	private void rightButtonToSaveUnpressed(){
		if (rightButtonMid != null) {
			rightButtonMid.setText(getResources().getString(R.string.button_save));
		}if (rightButtonLeft != null) {
			rightButtonLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
		}if (rightButtonRight != null) {
			rightButtonRight.setImageResource(R.drawable.btn_blue_right_unpressed);
		}if (rightButtonMid != null) {
			rightButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
		}
	}
	private void rightButtonToSavePressed(){
		if (rightButtonLeft != null) {
			rightButtonLeft.setImageResource(R.drawable.btn_blue_left_pressed);
		}if (rightButtonRight != null) {
			rightButtonRight.setImageResource(R.drawable.btn_blue_right_pressed);
		}if (rightButtonMid != null) {
			rightButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
		}
	}
	
	/**
	 * Replaces the touch listener on each call. The grey listener ignores touches, while the blue
	 * one shows pressed and unpressed drawables; both return false so the click listener still
	 * runs.
	 */
	private void updateRightButton(){
		if(!getStateChange()){
			rightButtonToCancelUnpressed();
			rightButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}else{
			rightButtonToSaveUnpressed();
			rightButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rightButtonToSavePressed();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						rightButtonToSaveUnpressed();
					} 
					return false;
				}
			});
		}
	}
	private void updateSongInfo(){
		// Reverses the substitution made on load when the artist text matches a genre name.
		// Example: "Rock" found at index 3 stores "3", while an unmatched name, or one at index 0,
		// is stored as typed.
		int artistPos = findGenrePosition(artist);
		if(artistPos > 0){
		    Log.i(getResources().getString(R.string.app_name), "Update Song Info.");    
		    // Opened and closed around the single update, keyed by tabSqlID from the loaded row.
		    dbHelper.open();
		    dbHelper.updateTabInfo(tabSqlID, title, artistPos+"", difficulty, genre);
		    dbHelper.close();
		}else{
			Log.i(getResources().getString(R.string.app_name), "Update Song Info.");    
		    dbHelper.open();
		    dbHelper.updateTabInfo(tabSqlID, title, artist, difficulty, genre);
		    dbHelper.close();
		}
	}
	
	private boolean shouldSaveChanges(){
		return getStateChange();
	}
	
	/**
	 * Called from the background task. It reads only the first row from searchTabsByID, taking
	 * columns 0 to 7 and 9, and stores column 0 in tabSqlID as a side effect. Exceptions are
	 * logged and the partly filled object is returned.
	 */
	public TabBrowserListItemVo getTabInfo(int tabID) {
    	TabBrowserListItemVo gp = null;
    	try {
	    	gp = new TabBrowserListItemVo();
			dbHelper.open();
			cursor = dbHelper.searchTabsByID(tabID);
		    // Hands the cursor to the activity so its lifecycle is managed with the screen.
		    startManagingCursor(cursor);
		    cursor.moveToFirst();
		    if (!cursor.isAfterLast()){
		    	tabSqlID = cursor.getInt(0);		    	
		    	gp.setSongTitle(cursor.getString(1));
		    	gp.setSongArtist(cursor.getString(2));
		    	gp.setSongDifficulty(cursor.getString(3));
		    	gp.setSongGenre(cursor.getString(4));
		    	gp.setSongFilename(cursor.getString(5));
		    	gp.setSongFileformat(cursor.getString(6));
		    	gp.setSongSource(cursor.getString(7));
		    	gp.setSongInterpreter(cursor.getString(9));
		    	cursor.moveToNext();
		    }
		    dbHelper.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e("GTA", "Error in getting dummy GP Song");
    	}
    	return gp;
    }
}
