/*
 * Drives one account activity whose sub-screens (start, login, logged-in account, registration,
 * forgot password, change password, edit account and question choice) are child layouts of a
 * single content view, with screenMode choosing the visible one. Every move goes through
 * setScreenTo, which updates screenMode, runs that screen's setup to rebind its listeners, and
 * swaps visibility. Field listeners enable each screen's submit button only when its required
 * fields are non-empty. Each submit sends form fields to a web service from an AsyncTask and
 * parses the XML reply with a SAX handler, leaving a result string plus status fields that
 * onPostExecute reads to choose a dialog. A security-question list downloaded in onCreate is
 * shared by the question, forgot-password and edit screens, which pass the pick through
 * chosenQuestion and fromEditScreen.
 */
package com.elnomex.guitartabs.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.SecurityQuestionsXmlHandler;
import com.elnomex.guitartabs.util.SimpleSHA1;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.util.UserAccountXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SecurityQuestionsVo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Activity to send the user through the registration process. This activity has
 * numerous states/screens and this class keeps track of which state is active
 * and which state we should transition into next, etc...
 * 
 * This activity can be called in order for the user to choose to register,
 * login or change their their account (change password, update security
 * details)
 * 
 */
public class LogInActivity extends BaseActivity implements OnTouchListener {
	/**
	 * Screen ids compared with screenMode in updateScreenToShow; any value not matched there falls
	 * through to the start screen. They are static but never reassigned in this class.
	 */
	private static int START_MODE = 1,
			 LOGIN_MODE = 2,
			LOGOUT_MODE = 3,
			REGISTER_MODE = 4,
			FORGOT_PASSWORD_MODE = 5,
			CHANGE_PASSWORD_MODE = 6,
			EDIT_ACCT_MODE = 7,
	        CHOOSE_QUESTION = 8;
	
	// Dialog Ids
	private static final int DIALOG_PASSWORD_NOT_MATCHING = 1,
							 DIALOG_INVALID_EMAIL = 2,
							 DIALOG_ASK_TO_ADD_ACCT_DETAILS = 3;
	
	// responses from server requests
	private String serverResponse = "";
    /**
     * Status code from the most recent account reply, written on the worker thread before
     * doInBackground returns and read in onPostExecute, where getWebServerMessage turns it into
     * text.
     */
    private String serverStatusCode = "";

	/**
	 * Application-wide object that holds the logged-in flag, the account username and the device
	 * id sent as bindingKey.
	 */
	private GuitarTabsApp appContext;
	/**
	 * At most one progress dialog is tracked; each request starter dismisses a showing one before
	 * creating a new one, and each task's onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Layout currently visible; null until the first updateScreenToShow, so that first call has
	 * nothing to hide.
	 */
	private LinearLayout currentScreen;
	
	/**
	 * onCreate sets this again from the stored login state.
	 */
	private int screenMode = START_MODE; // start screen is default

	// Main screen UI elements (used in multiple screens accross modes)
	private static EditText regUsername,
							regPassword,
							regConfirmPassword,
							loginUsername,
							loginPassword,
							forgotPasswordUsername,
							forgotPasswordEmail,
							oldPassword,
							newPassword,
							newConfirmPassword;
	/**
	 * Submit buttons; each is enabled by its screen's check method only when that screen's
	 * required fields are non-empty.
	 */
	private static ImageButton registerButton, loginButton, resetPasswordButton, changePasswordButton;
	/**
	 * Set when a login completes or when the activity opens already logged in; the logged-in
	 * screen shows the add-details dialog once and clears it.
	 */
	private boolean showEditDetailsPopup = false;
	
	/*
	 * Security question state and the input fields of the account and reset screens
	 */
	ArrayList<SecurityQuestionsVo> securityQuestions = new ArrayList<SecurityQuestionsVo>();
	/**
	 * Count reported by the question parser; it is only logged.
	 */
	int totalNumberofQuestions = 0;
	/**
	 * Answer field of the edit screen, assigned only once a question has been chosen.
	 */
	private EditText answerInfo = null;
	/**
	 * Email and new-password fields of the edit screen, looked up again on every visit.
	 */
	private EditText emailAddressInfo = null;
	private EditText changePasswordEditInfo = null;
	/**
	 * Answer field of the forgot-password screen, assigned only when chosenQuestion is above 0.
	 */
	EditText answerReset;
	/**
	 * Picked question as shown on the list, 1 to 5, or 0 for none; requests send chosenQuestion -
	 * 1 as the list index, so picking 3 sends securityQuestions.get(2). The logged-in screen
	 * resets it to 0.
	 */
	private int chosenQuestion = 0;
	/**
	 * Class name of the activity that started this one; it selects the back-button label.
	 */
	String callingActivity;
	/**
	 * Top bar, hidden while the question list shows and shown again once a question is picked.
	 */
	RelativeLayout loginTopNavBar = null;
	/**
	 * Tells the question list where to return: true after the edit screen was set up, false after
	 * the forgot-password screen.
	 */
	private boolean fromEditScreen = false;
	/**
	 * Mode the question list returns to, copied from fromEditScreen when the list is set up.
	 */
	private int nextScreen = 0;
	/**
	 * Account id from the last login reply in this activity, sent by updateAccountInfo; empty
	 * until such a reply arrives.
	 */
	private String userAccountID = "";
	

	/**
	 * Order matters here: the content view must exist before any findViewById, and appContext and
	 * callingActivity must be set before setupGeneralUi and the first screen setup read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Determine screen orientation and set layout accordingly
		setOrientationContentView();

		// getCallingActivity is non-null only when this activity was started for a result, so
		// callers must use startActivityForResult.
		callingActivity = getCallingActivity().getClassName();
		
		appContext = ((GuitarTabsApp) getApplicationContext());
		
		// Logged-in users open on the account screen, everyone else on the start screen.
		screenMode = appContext.isLoggedIn() ? LOGOUT_MODE : START_MODE;
		// Opening while already logged in asks once to add account details.
		showEditDetailsPopup = screenMode == LOGOUT_MODE;
		
		setupGeneralUi(); // often reused ui components -- back button, etc...

		updateScreenToShow();
	}
	
	/**
	 * Maps screenMode to its layout and runs that screen's setup, which rebinds its listeners on
	 * every visit, then hides the previous layout and shows the new one. All screens share one
	 * content view, so switching is only a visibility change; going from login to register hides
	 * loginScreen and shows registrationScreen.
	 */
	private void updateScreenToShow(){
		LinearLayout screenToShow;
		if(screenMode == LOGIN_MODE){ // show login screen
			screenToShow = (LinearLayout) findViewById(R.id.loginScreen);
			setupUiForLoginMode();
		}else if(screenMode == LOGOUT_MODE){ // show logout screen
			screenToShow = (LinearLayout) findViewById(R.id.logoutScreen);
			setupUiForLogoutMode();
		}else if(screenMode == REGISTER_MODE){ // show register screen
			screenToShow = (LinearLayout) findViewById(R.id.registrationScreen);
			System.out.println("Update to Register Mode");
			setupUiForRegisterMode();
		}else if(screenMode == FORGOT_PASSWORD_MODE){ //show forgot password screen
			screenToShow = (LinearLayout) findViewById(R.id.forgotPasswordScreen);
			setupUiForForgotPasswordMode();
		}else if(screenMode == CHANGE_PASSWORD_MODE){
			screenToShow = (LinearLayout) findViewById(R.id.changePasswordScreen);
			setupUiForChangePasswordMode();
		} else if (screenMode == EDIT_ACCT_MODE) {
			screenToShow = (LinearLayout) findViewById(R.id.editAcctScreen);
			setupUiForEditAccountMode();
		} else if (screenMode == CHOOSE_QUESTION) {
			screenToShow = (LinearLayout) findViewById(R.id.chooseQuestionScreen);
			setupUiForSelectQuestion();
		} else { // start screen is default
			screenToShow = (LinearLayout) findViewById(R.id.startScreen);
			setupUiForStartMode();
		}
		// Showing the same screen again hides and then re-shows it, so it stays visible.
		if (currentScreen != null) {
			currentScreen.setVisibility(View.GONE);
		}
		screenToShow.setVisibility(View.VISIBLE);
		currentScreen = screenToShow;
		
	}
	
	/**
	 * Portrait and landscape both load login_screen.
	 */
	private void setOrientationContentView(){
        int orientation = getResources().getConfiguration().orientation;
        
        // Portrait screen
        if(Configuration.ORIENTATION_PORTRAIT == orientation){
        	setContentView(R.layout.login_screen);
        	
        // Landscape screen
        } else if(Configuration.ORIENTATION_LANDSCAPE == orientation){
        	setContentView(R.layout.login_screen);
        }
	}

	/**
	 * Wires what every screen shares: touch handling on the root layout, the back button and the
	 * download of the security questions.
	 */
	private void setupGeneralUi(){
		LinearLayout mainView = (LinearLayout) findViewById(R.id.login_screen);
		// Touches that reach the root layout go to onTouch, which refreshes the current screen's
		// button and hides the keyboard.
		mainView.setOnTouchListener(this);

		// setup back button
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		// The back button parts are looked up and null-checked one by one before use.
		if(btnBack != null){
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			
			if (btnMidBack != null) {
				// The label names the screen the user returns to, matched on the caller's full
				// class name, ignoring case; any other caller gets the default label.
				if (callingActivity.equalsIgnoreCase(PurchaseCreditsActivity.class.getName())) {
					btnMidBack.setText(this.getResources().getString(R.string.purchase_credits_label));					
				} else if (callingActivity.equalsIgnoreCase(ShoppingCartActivity.class.getName())) {
					btnMidBack.setText(this.getResources().getString(R.string.button_back_shopping_cart));				
				} else if (callingActivity.equalsIgnoreCase(SongStoreActivity.class.getName())) {
					btnMidBack.setText(this.getResources().getString(R.string.button_back_song_store));				
				} else {
					btnMidBack.setText(this.getResources().getString(R.string.button_back_default));				
				}
				Log.i("SOJ", "Calling Activity: " + callingActivity);
			}

			// Touch Listener to change background of the back button
			btnBack.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The three back-button parts switch to the pressed images on down and back to
					// the unpressed ones on up.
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
					// Returning false leaves the touch unconsumed, so the click listener below
					// still fires on release.
					return false;
				}
			});
			
			// Click Listener to finish the activity
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing the activity returns the user to whichever activity started it.
					finish();
				}
			});
		}
		/* Download the security Questions from server, off the UI thread; a failure is shown */
		new AsyncTask<Void, Void, String>() {
			// The network call and parsing run on a worker thread; the result is empty on success
			// or an error constant.
			protected String doInBackground(Void... voids) {
				return getSecurityQuestions();
			}

			protected void onPostExecute(String result) {
				// Errors are reported first; the rows are filled only when at least five questions
				// arrived, since the layout has exactly five rows, questionText1 to questionText5.
				Tools.showWebConnectionError(LogInActivity.this, result);
				if (securityQuestions.size() < 5) {
					return;
				}
				SecurityQuestionsVo qVo; TextView q;
				// Row i+1 gets question i, so the row a user taps matches chosenQuestion and its
				// index chosenQuestion - 1.
				qVo = securityQuestions.get(0);
				q = (TextView) findViewById(R.id.questionText1);
				q.setText(qVo.getText());
				
				qVo = securityQuestions.get(1);
				q = (TextView) findViewById(R.id.questionText2);
				q.setText(qVo.getText());
				
				qVo = securityQuestions.get(2);
				q = (TextView) findViewById(R.id.questionText3);
				q.setText(qVo.getText());
				
				qVo = securityQuestions.get(3);
				q = (TextView) findViewById(R.id.questionText4);
				q.setText(qVo.getText());
				
				qVo = securityQuestions.get(4);
				q = (TextView) findViewById(R.id.questionText5);
				q.setText(qVo.getText());
				Log.i("TotalQs", "" + totalNumberofQuestions);
			}
		}.execute();
	}
	
	// Set screen to specified mode and update UI
	private void setScreenTo(int mode){
		// Every screen change goes through here so that screenMode and the visible layout stay in
		// step.
		screenMode = mode; // set new screen mode
		updateScreenToShow();
	}

	/*
	 * START_MODE / Introduction screen
	 */
	private void setupUiForStartMode() {
		// No account leads to registration; existing user leads to login.
		RelativeLayout startNoAccountYet = (RelativeLayout) findViewById(R.id.startNoAccountYet);
		startNoAccountYet.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("launch Register Mode from Start");
				setScreenTo(REGISTER_MODE);
			}
		});
		RelativeLayout startAlreadyAUser = (RelativeLayout) findViewById(R.id.startAlreadyAUser);
		startAlreadyAUser.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setScreenTo(LOGIN_MODE);
			}
		});
	}
	
	/*
	 * LOGIN_MODE
	 */
	private void setupUiForLoginMode() {
		// login button
		loginButton = (ImageButton) findViewById(R.id.login_button);
		// Starts disabled; checkForLoginCompleteInfo enables it once both fields have text.
		loginButton.setEnabled(false);
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Launch the login process
				loginToAccount();
			}
		});
		
		// One listener serves both fields; whatever the focus change, it rechecks both.
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForLoginCompleteInfo(hasFocus);	
			}
		};

		// username field
		loginUsername = (EditText) findViewById(R.id.login_username);
		loginUsername.setOnFocusChangeListener(onFocusChangeListener);
		
		// password field
		loginPassword = (EditText) findViewById(R.id.login_password);
		loginPassword.setOnFocusChangeListener(onFocusChangeListener);
		// Only the password field has a text watcher, so typing a password updates the button at
		// once, while a username change is seen on a focus change or a touch on the screen.
		loginPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	checkForLoginCompleteInfo(true);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            public void afterTextChanged(Editable s){}
        });
		
		// Links to registration and to the forgot-password screen.
		RelativeLayout loginNoAccountYet = (RelativeLayout) findViewById(R.id.loginNoAccountYet);
		loginNoAccountYet.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setScreenTo(REGISTER_MODE);
			}
		});
		
		//Forgot Password Link
		RelativeLayout forgotPassword = (RelativeLayout) findViewById(R.id.forgotPassword);
		forgotPassword.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setScreenTo(FORGOT_PASSWORD_MODE);
			}
		});
	}
	
	/**
	 * Hides the keyboard, replaces any showing progress dialog and passes username, password and
	 * device id to LoginAccount, whose onPostExecute dismisses the dialog.
	 */
	protected void loginToAccount() {
		// Close Virtual Keyboard if it is open
		Tools.hideKeyboardIfShown(this);
		
		if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, null,
				(String) getText(R.string.logging_in), true);
		// Argument order must match LoginAccount.doInBackground: params[0] username, sent as
		// email, [1] password, [2] device binding key.
		new LoginAccount().execute(loginUsername.getText().toString(),
				loginPassword.getText().toString(), appContext.getUniqueDeviceId());
	}
	
	/*
	 * Check all of the input an See if the user is ready they are ready to login
	 */
	protected void checkForLoginCompleteInfo(boolean hasFocus) {
		// Both fields need at least one character; whitespace counts as text.
		if(loginUsername.getText().length() > 0 && loginPassword.getText().length() > 0){
			loginButton.setImageResource(R.drawable.login_button);
			loginButton.setEnabled(true);
		}else{
			loginButton.setImageResource(R.drawable.login_button_disabled);
			loginButton.setEnabled(false);
		}
	}
	
	/*
	 * FORGOT_PASSWORD_MODE
	 */
	protected void doResetPassword() {
		// Close Virtual Keyboard if it is open
		Tools.hideKeyboardIfShown(this);
		
		// The request starts only when the email passes Tools.isEmailValid; otherwise
		// verifyEmailAddress has already shown the invalid-email dialog and nothing is sent.
		if (verifyEmailAddress()) {
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.resetting_password), true);
			// Arguments in the order ForgotPasswordTask.doInBackground reads them: username,
			// email, device key.
			new ForgotPasswordTask().execute(forgotPasswordUsername.getText().toString(),
					forgotPasswordEmail.getText().toString(), appContext.getUniqueDeviceId());
		}
	}
	
	private boolean verifyEmailAddress() {
		boolean validEmail = true;
		
		if (!Tools.isEmailValid(forgotPasswordEmail.getText().toString())) {
			showDialog(DIALOG_INVALID_EMAIL);
			validEmail = false;
		}
		
		return validEmail;
	}
	
	/*
	 * Check the username and email input to see if the user is ready to reset the password
	 */
	protected void checkForForgotPasswordCompleteInfo(boolean hasFocus) {
		// Enabled only when both username and email are non-empty.
		if(forgotPasswordUsername.getText().length() > 0 && forgotPasswordEmail.getText().length() > 0){
			resetPasswordButton.setImageResource(R.drawable.login_button);
			resetPasswordButton.setEnabled(true);
		}else{
			resetPasswordButton.setImageResource(R.drawable.login_button_disabled);
			resetPasswordButton.setEnabled(false);
		}
	}
	
	/*
	 * LOGOUT_MODE
	 */
	private void setupUiForLogoutMode() {
		// Each visit forgets the picked question, so the edit screen shows no answer field until a
		// question is chosen again.
		chosenQuestion = 0;
		EditText answer = (EditText) findViewById(R.id.answerToQuestion);
		answer.setText(""); // the answer goes with the question, so a new edit asks for both
		answer.setVisibility(View.GONE);
		TextView tapText = (TextView) findViewById(R.id.tapToSelect);
		// Restores the prompt text, which the edit screen replaces with the chosen question's
		// text.
		tapText.setText("Tap here to select question");
		
		TextView text = (TextView) findViewById(R.id.logout_username);
		// Shows the name stored by the last successful login or registration.
		text.setText(appContext.getAccountUsername());
		
		//Change Password Link
		RelativeLayout changePassword = (RelativeLayout) findViewById(R.id.changePassword);
		changePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setScreenTo(CHANGE_PASSWORD_MODE);
			}
		});
		// The change-password link is wired but hidden, so this screen offers only edit details
		// and logout.
		changePassword.setVisibility(View.GONE);
		
		// Edit Account Button
		RelativeLayout editAcctDetails = (RelativeLayout) findViewById(R.id.EditAcctDetails);
		editAcctDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setScreenTo(EDIT_ACCT_MODE);
			}
		});
		
		//logout button
		ImageButton logoutButton = (ImageButton) findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogout();
			}
		});
		
		// Shown at most once per trigger, since the flag is cleared right after showDialog.
		if (showEditDetailsPopup) {
			showDialog(DIALOG_ASK_TO_ADD_ACCT_DETAILS);
			showEditDetailsPopup = false;
		}
	}
	
	/*
	 * REGISTER_MODE
	 */
	private void setupUiForRegisterMode() {
		// register button
		registerButton = (ImageButton) findViewById(R.id.register_button);
		// Starts disabled; checkForRegCompleteInfo enables it once all three fields have text.
		registerButton.setEnabled(false);
		registerButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// Launch the registration process
				registerNewAccount();
			}
	    });
		
		// All three fields share this focus listener and have no text watcher, so the button
		// updates on focus changes or a touch on the screen.
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForRegCompleteInfo(hasFocus);	
			}
		};

		// username field
		regUsername = (EditText) findViewById(R.id.reg_username);
		regUsername.setOnFocusChangeListener(onFocusChangeListener);
		
		//password field
		regPassword = (EditText) findViewById(R.id.reg_password);
		regPassword.setOnFocusChangeListener(onFocusChangeListener);
		
		// confirm password field
		regConfirmPassword = (EditText) findViewById(R.id.reg_confirm_password);
		regConfirmPassword.setOnFocusChangeListener(onFocusChangeListener);
		
		//Already Registered Link
		RelativeLayout alreadyRegistered = (RelativeLayout) findViewById(R.id.alreadyRegistered);
		alreadyRegistered.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Acts only while the registration screen is the current mode.
				if(screenMode == REGISTER_MODE){
					setScreenTo(LOGIN_MODE);
				}
			}
		});
	}
	
	/*
	 * FORGOT_PASSWORD_MODE
	 */
	private void setupUiForForgotPasswordMode() {
		// Makes the question list return to this screen.
		fromEditScreen = false;
		TextView t;
		
		TextView c = null;
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
			}
		};
		
		// Looks up the shown text of the picked question; it stays null when none is picked, which
		// is why it is read only under chosenQuestion > 0.
		switch(chosenQuestion) {
			case 1:
				c  = (TextView) findViewById(R.id.questionText1);
				break;
			case 2:
				c  = (TextView) findViewById(R.id.questionText2);
				break;
			case 3:
				c  = (TextView) findViewById(R.id.questionText3);
				break;
			case 4:
				c  = (TextView) findViewById(R.id.questionText4);
				break;
			case 5:
				c  = (TextView) findViewById(R.id.questionText5);
				break;
		}
		
		
		
		// The answer field appears only after a pick; after picking question 2 the prompt shows
		// questionText2's text.
		if (chosenQuestion > 0) {
			answerReset = (EditText) findViewById(R.id.answerToQuestionReset);
			answerReset.setVisibility(View.VISIBLE);
			t = (TextView) findViewById(R.id.tapToSelectReset);
			String currentQuestion = (String) c.getText();
			t.setText("" + currentQuestion);
			answerReset.setOnFocusChangeListener(onFocusChangeListener);
			answerReset.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
				}
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            public void afterTextChanged(Editable s){}
	        });
		}
		
		// resetting the button
		resetPasswordButton = (ImageButton) findViewById(R.id.resetPassword_button);
		// Starts disabled; checkForCompleteSecurityInfo enables it once answer and email are
		// filled.
		resetPasswordButton.setEnabled(false);
		resetPasswordButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// Set the ability to rest the passowrd, off the UI thread; a failure is shown
				final String email = forgotPasswordEmail.getText().toString(), answer = answerReset.getText().toString();
				final int question = chosenQuestion - 1;
				new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... voids) {
						// the questions may not have arrived
						return securityQuestions.size() > question ? resetForgotPasswordWithQuestion(email, question, answer) : Constants.HTTP_ERROR;
					}

					protected void onPostExecute(String result) {
						// Reports connection errors and any server message other than "Success".
						showAccountRequestFailure(result);
					}
				}.execute();
				
				// set the screen back into login mode and make user login with the reset password
				setScreenTo(LOGIN_MODE);
			}
	    });
		
		//Select Question Link
		RelativeLayout chooseQuestionReset = (RelativeLayout) findViewById(R.id.selectQuestionReset);
		chooseQuestionReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rechecks the button, then opens the list, which returns here because
				// fromEditScreen is false.
				checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
				setScreenTo(CHOOSE_QUESTION);
			}
		});

		// email field
		forgotPasswordEmail = (EditText) findViewById(R.id.email);
		// The email has both a focus and a text listener, so the reset button follows each
		// keystroke.
		forgotPasswordEmail.setOnFocusChangeListener(onFocusChangeListener);
		forgotPasswordEmail.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            public void afterTextChanged(Editable s){}
        });
		
		//No Account Yet Link
		RelativeLayout fpNoAccountYet = (RelativeLayout) findViewById(R.id.fpNoAccountYet);
		// Leads to registration.
		fpNoAccountYet.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setScreenTo(REGISTER_MODE);
			}
		});
	}
	
	/*
	 * CHANGE_PASSWORD_MODE
	 */
	private void setupUiForChangePasswordMode() {
		// resetting the button
		changePasswordButton = (ImageButton) findViewById(R.id.changePasswordbutton);
		// Starts disabled; checkForChangePasswordCompleteInfo enables it once all three fields
		// have text.
		changePasswordButton.setEnabled(false);
		changePasswordButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Launch the change password process
				doChangePassword();
			}
		});
		
		// One focus listener serves all three password fields; there is no text watcher.
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForChangePasswordCompleteInfo(hasFocus);	
			}
		};
		
		// old password field
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		oldPassword.setOnFocusChangeListener(onFocusChangeListener);
		
		//new password field
		newPassword = (EditText) findViewById(R.id.newPassword);
		newPassword.setOnFocusChangeListener(onFocusChangeListener);
		
		// new confirm password field
		newConfirmPassword = (EditText) findViewById(R.id.newConfirmPassword);
		newConfirmPassword.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	/*
	 * Check all of the input to see if the user is ready to change the password
	 */
	protected void checkForChangePasswordCompleteInfo(boolean hasFocus) {
		// Only emptiness is checked here; whether the new passwords match is checked on submit by
		// verifyChangePasswordDetails.
		if(oldPassword.getText().length() > 0 && newPassword.getText().length() > 0
				&& newConfirmPassword.getText().length() > 0){
			changePasswordButton.setImageResource(R.drawable.login_button);
			changePasswordButton.setEnabled(true);
		}else{
			changePasswordButton.setImageResource(R.drawable.login_button_disabled);
			changePasswordButton.setEnabled(false);
		}
	}
	
	/*
	 * Do the actual change password
	 */
	protected void doChangePassword() {
		// Close Virtual Keyboard if it is open
		Tools.hideKeyboardIfShown(this);
		
		// Only when the new password and its confirmation match does this replace any progress
		// dialog and start ChangePasswordTask.
		if (verifyChangePasswordDetails()) {
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.processing), true);
			// Arguments in the order ChangePasswordTask reads them: username, old password, new
			// password, device key.
			new ChangePasswordTask().execute(appContext.getAccountUsername(), 
					oldPassword.getText().toString(),
					newPassword.getText().toString(), appContext.getUniqueDeviceId());
		}
	}
	
	private boolean verifyChangePasswordDetails() {
		boolean validNewDetails = true;
		
		// Exact, case-sensitive comparison; a mismatch shows DIALOG_PASSWORD_NOT_MATCHING and
		// blocks the request.
		if (!newPassword.getText().toString().equals(newConfirmPassword.getText().toString())) {
			showDialog(DIALOG_PASSWORD_NOT_MATCHING);
			validNewDetails = false;
		}
		
		return validNewDetails;
	}
	
	/*
	 * Check all of the input to see if the user is ready to register
	 */
	protected void checkForRegCompleteInfo(boolean hasFocus) {
		// All three registration fields must be non-empty.
		if (regUsername.getText().length() > 0 && regPassword.getText().length() > 0
				&& regConfirmPassword.getText().length() > 0) {
			registerButton.setImageResource(R.drawable.login_button);
			registerButton.setEnabled(true);
		}else{
			registerButton.setImageResource(R.drawable.login_button_disabled);
			registerButton.setEnabled(false);
		}
	}
	
	/*
	 * Register a new Account
	 * First Checks to see if the passwords match
	 * Then sends all information to Asynch Task to register Account
	 */
	protected void registerNewAccount() {
		// Close Virtual Keyboard if it is open
		Tools.hideKeyboardIfShown(this);
		
		// Mismatched passwords stop here with a dialog; otherwise RegisterAccount gets username,
		// password and device key in that order.
		if (verifyAccountDetails()) {
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.processing), true);
			new RegisterAccount().execute(regUsername.getText().toString(),
					regPassword.getText().toString(), appContext.getUniqueDeviceId());
		}
	}
	
	private boolean verifyAccountDetails() {
		boolean validDetails = true;
		
		// Exact comparison of the password and its confirmation.
		if (!regPassword.getText().toString().equals(regConfirmPassword.getText().toString())) {
			showDialog(DIALOG_PASSWORD_NOT_MATCHING);
			validDetails = false;
		}
		
		return validDetails;
	}

	
	/*
	 * Do an actual logout
	 */
	protected void doLogout() {
		// Sends the stored username and device key to LogoutAccount, whose onPostExecute dismisses
		// the progress dialog.
		if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, null,
				(String) getText(R.string.logging_out), true);
		new LogoutAccount().execute(appContext.getAccountUsername(), appContext.getUniqueDeviceId());
	}
	
	/**
	 * Runs after registration; registerUser has already marked the app logged in, so the logged-in
	 * screen follows.
	 */
	public void doAfterSuccessfulRegistration() {
		// Records the event through the app's event-logging helper before switching screens.
		FlurryUtils.logEvent(this, FlurryUtils.ACCOUNT_REGISTERED_EVENT);
		setScreenTo(LOGOUT_MODE);
	}

	public void doAfterSuccessfulLogin() {
		FlurryUtils.logEvent(this, FlurryUtils.LOGIN_EVENT);
		// Sets the application's song-store login-state flag to true, as the logout path also
		// does.
		appContext.setSongStoreHasSetLogInState(true);
		// Ask the user to add their account details (email address and
		// security question) so that they can edit their account later
		showEditDetailsPopup = true;
		// setupUiForLogoutMode, run by this switch, reads the flag just set and shows the
		// add-details dialog.
		setScreenTo(LOGOUT_MODE);
	}

	public void doAfterSuccessfulLogout() {
		FlurryUtils.logEvent(this, FlurryUtils.LOGOUT_EVENT);
		appContext.setSongStoreHasSetLogInState(true);
		// After logout the login screen follows.
		setScreenTo(LOGIN_MODE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    if (id == DIALOG_PASSWORD_NOT_MATCHING) {
	    	dialog = Tools.createSimpleAlertDialog(this,
					(String) getText(R.string.login_register_error_password),
					(String) getText(R.string.login_register_failed));
	    } else if (id == DIALOG_INVALID_EMAIL) {
	        dialog = Tools.createSimpleAlertDialog(this,
					(String) getText(R.string.login_register_error_email),
					(String) getText(R.string.login_register_failed));
	    } else if (id == DIALOG_ASK_TO_ADD_ACCT_DETAILS) {
	    	// Setup onClick action for the yes field
	    	DialogInterface.OnClickListener yesOnClickListener = new DialogInterface.OnClickListener() {
	    		// Yes opens the edit-account screen.
	    		public void onClick(DialogInterface dialog, int which) {
	    			setScreenTo(EDIT_ACCT_MODE);
	    		}
	        };
	        String yesText = "Yes";
	        String noText = "No";
	        String title = "My Account";
	        dialog = Tools.createYesOrNoDialog(this, (String)getText(R.string.login_add_acct_details), yesText, noText, yesOnClickListener, title);
	    }
	    return dialog;
	}


    /**
     * Attached to the root layout: refreshes the submit button of the current screen and hides the
     * keyboard, returning false so the touch is not consumed. The start, logged-in, edit and
     * question screens have no check here.
     */
    public boolean onTouch(View v, MotionEvent event) {
    	if(screenMode == REGISTER_MODE){
    		checkForRegCompleteInfo(false);
    	}else if(screenMode == LOGIN_MODE){
    		checkForLoginCompleteInfo(false);
    	}else if(screenMode == FORGOT_PASSWORD_MODE){
    		checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
    	}else if(screenMode == CHANGE_PASSWORD_MODE){
    		checkForChangePasswordCompleteInfo(false);
    	}
    	Tools.hideKeyboardIfShown(this);
    	return false;
    }

	/*
	 * User clicks on the edit button, sends a request to the server to allow them to update their security information
	 */
	public String updateAccountInfo(String UpdateEmail, int questionChoice, String answerUpdate, String newPasswordText) {
		// Posts email, username, optional new password, question id, answer, device key and
		// account id to updateAccount, then parses the XML reply. Returns "Success", the server's
		// message, HTTP_ERROR for parser or I/O failures, or NETWORK_CONNECTION_ERROR for
		// IllegalArgumentException; called on a worker thread.
		String responseMessage = "";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("email", UpdateEmail);
		params.put("username", appContext.getAccountUsername());
		// An empty new password is sent as an empty string without hashing; any other passes
		// through SimpleSHA1.SHA1, falling back to the plain text if that throws.
		if (newPasswordText.length() > 0) {
			try {
				params.put("newPassword", SimpleSHA1.SHA1(newPasswordText));
			} catch (NoSuchAlgorithmException e) {
				params.put("newPassword", newPasswordText);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				params.put("newPassword", newPasswordText);
				e.printStackTrace();
			}
	
		} else {
			params.put("newPassword", newPasswordText);
		}
		
		// questionChoice is a 0-based list index; the caller checks that the list is long enough.
		params.put("questionId", securityQuestions.get(questionChoice).getId());
		params.put("answer", answerUpdate);
		params.put("bindingKey", appContext.getUniqueDeviceId());
		// Empty unless a login in this activity stored an id.
		params.put("accountId", userAccountID);
		
		// The InputSource from ApiConnectionUtil goes straight to the SAX parser.
		InputSource securityQuestionsInputSource = ApiConnectionUtil
				.getHttpResponseAsInputSource(
						"https://webservices.tabsvendor.example/guitartab/userAccount/updateAccount", "POST", params);
		// Handle XML
		// get a factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		UserAccountXmlHandler userXmlHandler = new UserAccountXmlHandler();
		try {
			SAXParser parser = factory.newSAXParser();
			// parse the input
			parser.parse(securityQuestionsInputSource, userXmlHandler);
			// The mixed-case "Success" is what showAccountRequestFailure compares against.
			if (userXmlHandler.isSuccess()) {
				responseMessage = "Success";
			} else {
				responseMessage = userXmlHandler.getResponseMessage();
			}
		} catch (ParserConfigurationException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			responseMessage = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}
		Log.i("Response", "" + responseMessage);
		return responseMessage;
	}
	
	/*
	 * User clicks on the reset button, sends a request to the server to reset the password with the security question
	 */
	public String resetForgotPasswordWithQuestion(String UpdateEmail, int questionChoice, String answerUpdate) {
		// Posts email, the id of the 0-based question, the answer and the device key to
		// forgotPasswordForUser; it returns the same result strings as updateAccountInfo.
		String responseMessage = "";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("email", UpdateEmail);
		params.put("questionId", securityQuestions.get(questionChoice).getId());
		params.put("answer", answerUpdate);
		params.put("bindingKey", appContext.getUniqueDeviceId());
		
		InputSource securityQuestionsInputSource = ApiConnectionUtil
				.getHttpResponseAsInputSource(
						"https://webservices.tabsvendor.example/guitartab/userAccount/forgotPasswordForUser", "POST", params);
		// Handle XML
		// get a factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		UserAccountXmlHandler userXmlHandler = new UserAccountXmlHandler();
		try {
			SAXParser parser = factory.newSAXParser();
			// parse the input
			parser.parse(securityQuestionsInputSource, userXmlHandler);
			if (userXmlHandler.isSuccess()) {
				responseMessage = "Success";
			} else {
				responseMessage = userXmlHandler.getResponseMessage();
			}
		} catch (ParserConfigurationException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			responseMessage = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}
		Log.i("Response", "" + responseMessage);
		return responseMessage;
	}
	
	/*
	 * Method to update the securityQuestions object for us later
	 */
	public String getSecurityQuestions() {
		// Requests the question list with no parameters, parses it, and replaces securityQuestions
		// and totalNumberofQuestions. Returns "" on success, else HTTP_ERROR or
		// NETWORK_CONNECTION_ERROR; when parsing throws, the assignments are skipped and the
		// previous list stays. Runs on a worker thread and writes fields the UI thread reads.
		String responseMessage = "";
		Map<String, String> params = new HashMap<String, String>();
		
		InputSource securityQuestionsInputSource = ApiConnectionUtil
		.getHttpResponseAsInputSource(
				"https://webservices.tabsvendor.example/guitartab/api/getSecurityQuestionsList", "GET", params);
		// Handle XML
		// get a factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		SecurityQuestionsXmlHandler secQuestionsXmlHandler = new SecurityQuestionsXmlHandler();
		try {
			SAXParser parser = factory.newSAXParser();
			// parse the input
			parser.parse(securityQuestionsInputSource, secQuestionsXmlHandler);
			
			securityQuestions = secQuestionsXmlHandler.getSecurityQuestions();
			totalNumberofQuestions = secQuestionsXmlHandler.getTotalnumberOfQuestions();
		} catch (ParserConfigurationException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			responseMessage = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			responseMessage = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}
		return responseMessage;
	}
	
	/* Method to switch to the second screen showing the first screen elements as well as the second */
	private void setupUiForEditAccountMode() {
		// Makes the question list return to this screen.
		fromEditScreen = true;
		TextView t;
		TextView c = null;
		LinearLayout EditScreen = (LinearLayout) findViewById(R.id.editAcctScreen);
		// Scrolls the edit screen back to its top on each visit.
		EditScreen.scrollTo(0,0);
		
		// The same lookup as on the forgot-password screen; null when no question is picked.
		switch(chosenQuestion) {
		case 1:
			c  = (TextView) findViewById(R.id.questionText1);
			break;
		case 2:
			c  = (TextView) findViewById(R.id.questionText2);
			break;
		case 3:
			c  = (TextView) findViewById(R.id.questionText3);
			break;
		case 4:
			c  = (TextView) findViewById(R.id.questionText4);
			break;
		case 5:
			c  = (TextView) findViewById(R.id.questionText5);
			break;
		}
		
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
			}
		};
		
		// The answer field shows only after a pick, with the prompt set to that question's text.
		if (chosenQuestion > 0) {
			answerInfo = (EditText) findViewById(R.id.answerToQuestion);
			answerInfo.setVisibility(View.VISIBLE);
			t = (TextView) findViewById(R.id.tapToSelect);
			String currentQuestion = (String) c.getText();
			t.setText("" + currentQuestion);
			answerInfo.setOnFocusChangeListener(onFocusChangeListener);
			answerInfo.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
				}
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            public void afterTextChanged(Editable s){}
	        });
		}
		
		// username label
		TextView u = (TextView) findViewById(R.id.logout_username_edit);
		// Shows the stored account username.
		u.setText(appContext.getAccountUsername());
		
		//Back to Account Link
		RelativeLayout backtologout = (RelativeLayout) findViewById(R.id.backtoaccount);
		backtologout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the account screen, whose setup resets the chosen question.
				setScreenTo(LOGOUT_MODE);
			}
		});
			
		//Select Question Link
		TextView chooseQuestion = (TextView) findViewById(R.id.tapToSelect);
		// Tapping the prompt rechecks the button and opens the list, which returns here because
		// fromEditScreen is true.
		chooseQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
				setScreenTo(CHOOSE_QUESTION);
			}
		});
		
		// Input boxes
		changePasswordEditInfo = (EditText) findViewById(R.id.changePasswordEdit);
		emailAddressInfo = (EditText) findViewById(R.id.addEmailAddress);
		emailAddressInfo.setOnFocusChangeListener(onFocusChangeListener);
		emailAddressInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
			}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void afterTextChanged(Editable s){}
	    });
		
		ImageButton updateButton = (ImageButton) findViewById(R.id.updateAcctButton);
		// Sets the button's starting state; on a first visit no answer exists yet, so it starts
		// disabled.
		checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sent off the UI thread; a failure is shown
				final String email = emailAddressInfo.getText().toString(), answer = answerInfo.getText().toString();
				final String password = changePasswordEditInfo.getText().toString();
				final int question = chosenQuestion - 1;
				new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... voids) {
						// the questions may not have arrived
						return securityQuestions.size() > question ? updateAccountInfo(email, question, answer, password) : Constants.HTTP_ERROR;
					}

					protected void onPostExecute(String result) {
						showAccountRequestFailure(result);
					}
				}.execute();
				// The screen changes at once; the result arrives later as a dialog.
				setScreenTo(LOGOUT_MODE);
			}
		});
	}

	/** Shows why an account request failed: the connection error, or the server's own message. */
	private void showAccountRequestFailure(String result) {
		// Connection errors go to Tools.showWebConnectionError; any other string except "Success"
		// is a server message and also gets an alert. A server message passes through both calls,
		// while "Success" and the two error constants skip the alert.
		Tools.showWebConnectionError(this, result);
		if (!"Success".equals(result) && !Constants.HTTP_ERROR.equals(result) && !Constants.NETWORK_CONNECTION_ERROR.equals(result)) {
			Tools.createSimpleAlertDialog(this, result, (String) getText(R.string.login_register_failed)).show();
		}
	}

	/*
	 * Method to check all of the security Information before allowing the continue button to be pressed
	 * 
	 * @param ansId			the id of the answer EditText to pull Text from
	 * @param emailId		the id of the email EditTect to pull Text from
	 * @param buttonId		the id of the button to move away from/to disable/enable respectively
	 * 
	 */
	private void checkForCompleteSecurityInfo(int ansId, int emailId, int buttonId) {
		// Views are found by id so one method serves both the edit and the forgot-password
		// screens.
		EditText answer = (EditText) findViewById(ansId);
		EditText emailAddress = (EditText) findViewById(emailId);
		ImageButton updateButton = (ImageButton) findViewById(buttonId);
		
		String answerText = "" + answer.getText(), emailText = "" + emailAddress.getText();
		// The button is enabled only when both answer and email are non-empty; the email format is
		// not checked here.
		if ("".equals(answerText) || "".equals(emailText) || answerText == null || emailText == null) {
			updateButton.setImageResource(R.drawable.login_button_disabled);
			updateButton.setEnabled(false);
		} else {
			updateButton.setImageResource(R.drawable.login_button);
			updateButton.setEnabled(true);
		}
	}
	
	/* Method to setup the UI for user to update or choose their security question */
	private void setupUiForSelectQuestion() {
		// Hides the top bar while the list shows; every question tap restores it.
		loginTopNavBar = (RelativeLayout) findViewById(R.id.login_topnavbar);
		loginTopNavBar.setVisibility(View.GONE);
		
		ImageView checkedQuestion1 = (ImageView) findViewById(R.id.blueCheck1),
				  checkedQuestion2 = (ImageView) findViewById(R.id.blueCheck2),
				  checkedQuestion3 = (ImageView) findViewById(R.id.blueCheck3),
				  checkedQuestion4 = (ImageView) findViewById(R.id.blueCheck4),
				  checkedQuestion5 = (ImageView) findViewById(R.id.blueCheck5);
		
		// Hides all five checks, then shows the one for chosenQuestion; 0 leaves none shown.
		checkedQuestion1.setVisibility(View.GONE);
		checkedQuestion2.setVisibility(View.GONE);
		checkedQuestion3.setVisibility(View.GONE);
		checkedQuestion4.setVisibility(View.GONE);
		checkedQuestion5.setVisibility(View.GONE);
		
		/* Show which question is selected currently */
		switch (chosenQuestion) {
		case 1:
			checkedQuestion1.setVisibility(View.VISIBLE);
			break;
		case 2:
			checkedQuestion2.setVisibility(View.VISIBLE);
			break;
		case 3:
			checkedQuestion3.setVisibility(View.VISIBLE);
			break;
		case 4:
			checkedQuestion4.setVisibility(View.VISIBLE);
			break;
		case 5:
			checkedQuestion5.setVisibility(View.VISIBLE);
			break;
		}
		
		// The return target is fixed when the list opens, from whichever of the two screens was
		// set up last.
		if (fromEditScreen) {
			nextScreen = EDIT_ACCT_MODE;
		} else {
			nextScreen = FORGOT_PASSWORD_MODE;
		}
		
		RelativeLayout question1 = (RelativeLayout) findViewById(R.id.Question1);
		question1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the pick to 1 and returns; the target screen's setup then shows question
				// 1's text and the answer field.
				chosenQuestion = 1;
				loginTopNavBar.setVisibility(View.VISIBLE);
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question2 = (RelativeLayout) findViewById(R.id.Question2);
		question2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chosenQuestion = 2;
				loginTopNavBar.setVisibility(View.VISIBLE);
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question3 = (RelativeLayout) findViewById(R.id.Question3);
		question3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chosenQuestion = 3;
				loginTopNavBar.setVisibility(View.VISIBLE);
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question4 = (RelativeLayout) findViewById(R.id.Question4);
		question4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chosenQuestion = 4;
				loginTopNavBar.setVisibility(View.VISIBLE);
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question5 = (RelativeLayout) findViewById(R.id.Question5);
		question5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chosenQuestion = 5;
				loginTopNavBar.setVisibility(View.VISIBLE);
				setScreenTo(nextScreen);
			}
		});
	}


	/*
	 * This is our implementation to perform network requests with in another thread to avoid blocking the UI
	 */
	private class LoginAccount extends AsyncTask<String, String, String> {
		/**
		 * Login request run off the UI thread; doInBackground returns "" when the reply parsed or
		 * an error constant, and also writes login state, status code and account id for
		 * onPostExecute.
		 */
		private static final String LOGIN_ACCOUNT_URL = "https://webservices.tabsvendor.example/guitartab/userAccount/bindDevice";

		@Override
		protected String doInBackground(String... params) {
			// Order set by loginToAccount: username, sent as email, then password, then device
			// key.
			String email = params[0];
			String password = params[1];
			String bindingKey = params[2];
			return loginAccount(email, password, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			Tools.showWebConnectionError(LogInActivity.this, result);
			// Only a parsed reply gets the status dialog, titled by the app's logged-in flag,
			// which loginAccount sets only on a successful reply. A failed reply leaves the flag
			// false and shows the failed title with the server's mapped message.
			if (result.trim().length() == 0) {	
				boolean successfulLogin = appContext.isLoggedIn();
				// Let the user know whether the login was successful
				Tools.createSimpleAlertDialog(LogInActivity.this, getWebServerMessage(serverStatusCode),
						successfulLogin ? (String) getText(R.string.login_register_success)
								: (String) getText(R.string.login_register_failed)).show();
				if (successfulLogin)
					doAfterSuccessfulLogin();
			}
		}

		private String loginAccount(String email, String password, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			try {
				// The password passes through SimpleSHA1.SHA1, falling back to plain text if that
				// throws.
				params.put("password", SimpleSHA1.SHA1(password));
			} catch (NoSuchAlgorithmException e) {
				params.put("password", password);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				params.put("password", password);
				e.printStackTrace();
			}
			params.put("bindingKey", bindingKey);

			// send http request

			InputSource loginInputSource = ApiConnectionUtil
					.getHttpResponseAsInputSource(
							LOGIN_ACCOUNT_URL, "POST", params);
			// Handle XML
			// get a factory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			UserAccountXmlHandler loginXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				// parse the input
				parser.parse(loginInputSource, loginXmlHandler);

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
			// The handler is read even when parsing threw, so its success flag alone decides the
			// login state.
			if(loginXmlHandler.isSuccess()){
				appContext.setLoggedIn(true);
				appContext.setAccountUsername(email);
			}

			serverResponse = loginXmlHandler.getResponseMessage();
			serverStatusCode = loginXmlHandler.getStatusCode();
			// Kept for updateAccountInfo, which sends it as accountId.
			userAccountID = loginXmlHandler.getAccountId();
			Log.i("AccountID", "ID:" + userAccountID);
			return ret;
		}
	}
	
	/*
	 * This is where the request is made to logout the specified Account
	 */
	private class LogoutAccount extends AsyncTask<String, String, String> {
		/**
		 * Unbind endpoint, requested with GET.
		 */
		private static final String REGISTER_USER_URL = "https://webservices.tabsvendor.example/guitartab/userAccount/unbindDevice";

		@Override
		protected String doInBackground(String... params) {
			String email = params[0];
			String bindingKey = params[1];
			return logoutAccount(email, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			
			Tools.showWebConnectionError(LogInActivity.this, result);
			if (result.trim().length() == 0) {	
				// Logout counts as successful when the logged-in flag is now false, which
				// logoutAccount clears only on a successful reply.
				boolean successfulLogout = !appContext.isLoggedIn();
				// Let the user know whether the logout was successful
				Tools.createSimpleAlertDialog(LogInActivity.this, getWebServerMessage(serverStatusCode),
						successfulLogout ? (String) getText(R.string.login_register_success)
								: (String) getText(R.string.login_register_failed)).show();
				if (successfulLogout) {
					doAfterSuccessfulLogout();
				}
			}
		}
		
		private String logoutAccount(String email, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			params.put("bindingKey", bindingKey);

			// send http request

			InputSource logoutInputSource = ApiConnectionUtil
					.getHttpResponseAsInputSource(
							REGISTER_USER_URL, "GET", params);
			// Handle XML
			// get a factory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			UserAccountXmlHandler logoutXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				// parse the input
				parser.parse(logoutInputSource, logoutXmlHandler);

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
			// Only a successful reply clears the logged-in flag.
			if(logoutXmlHandler.isSuccess()){
				appContext.setLoggedIn(false);
			}

			serverResponse = logoutXmlHandler.getResponseMessage();
			serverStatusCode = logoutXmlHandler.getStatusCode();
			return ret;
		}
	}
	
	/*
	 * Make the request to register a new user's account.
	 */
	private class RegisterAccount extends AsyncTask<String, String, String> {
		/**
		 * Registration posts email, password and device key; a successful reply also logs the user
		 * in.
		 */
		private static final String REGISTER_USER_URL = "https://webservices.tabsvendor.example/guitartab/userAccount/registerUser";

		@Override
		protected String doInBackground(String... params) {
			String email = params[0];
			String password = params[1];
			String bindingKey = params[2];
			return registerUser(email, password, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			
			Tools.showWebConnectionError(LogInActivity.this, result);
			if (result.trim().length() == 0) {	
				// Registration counts as successful when registerUser has set the logged-in flag.
				boolean successfulReg = appContext.isLoggedIn();
				// Let the user know whether the registration was successful
				Tools.createSimpleAlertDialog(LogInActivity.this, getWebServerMessage(serverStatusCode),
						successfulReg ? (String) getText(R.string.login_register_success)
								: (String) getText(R.string.login_register_failed)).show();
				if (successfulReg) {
					doAfterSuccessfulRegistration();
				}
			}
		}

		private String registerUser(String email, String password, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			try {
				params.put("password", SimpleSHA1.SHA1(password));
			} catch (NoSuchAlgorithmException e) {
				params.put("password", password);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				params.put("password", password);
				e.printStackTrace();
			}
			params.put("bindingKey", bindingKey);

			// send http request

			InputSource regUserInputSource = ApiConnectionUtil
					.getHttpResponseAsInputSource(REGISTER_USER_URL,
							"POST", params);
			// Handle XML
			// get a factory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			UserAccountXmlHandler regUserXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				// parse the input
				parser.parse(regUserInputSource, regUserXmlHandler);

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
			
			// A successful registration stores the username and marks the app logged in, like a
			// login.
			if(regUserXmlHandler.isSuccess()){
				appContext.setLoggedIn(true);
				appContext.setAccountUsername(email);
			}
			serverResponse = regUserXmlHandler.getResponseMessage();
			serverStatusCode = regUserXmlHandler.getStatusCode();
			return ret;
		}
	}
	
	/*
	 * This is our implementation to perform network requests with in another thread to avoid blocking the UI
	 * Now used to reset a user's forgotten Account password
	 */
	private class ForgotPasswordTask extends AsyncTask<String, String, String> {
		/**
		 * Endpoint requested with GET.
		 */
		private static final String FORGOT_PASSWOD_URL = "https://webservices.tabsvendor.example/guitartab/userAccount/forgotPasswordForUser";

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String email = params[1];
			String bindingKey = params[2];
			return forgotPassword(username, email, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			
			// Success is the literal "SUCCESS" from forgotPassword. Any other non-empty string is
			// a connection error; an empty one means the reply parsed but failed, which gives the
			// failed title with the mapped server message.
			boolean successfulForgotPassword = "SUCCESS".equals(result);
			if(result != null && !result.equals("") && !successfulForgotPassword) {
				Tools.showWebConnectionError(LogInActivity.this, result);
			} else {
				Tools.createSimpleAlertDialog(LogInActivity.this, getWebServerMessage(serverStatusCode),
					successfulForgotPassword ? (String) getText(R.string.login_register_success)
							: (String) getText(R.string.login_register_failed)).show();
			}
		}

		private String forgotPassword(String username, String email, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("email", email);
			params.put("bindingKey", bindingKey);

			// send http request

			InputSource forgotPasswordInputSource = ApiConnectionUtil
					.getHttpResponseAsInputSource(FORGOT_PASSWOD_URL,
							"GET", params);
			// Handle XML
			// get a factory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			UserAccountXmlHandler forgotPasswordXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				// parse the input
				parser.parse(forgotPasswordInputSource, forgotPasswordXmlHandler);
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
			
			// A successful reply overrides any error string set above.
			if(forgotPasswordXmlHandler.isSuccess()){
				ret = "SUCCESS";
			}
			serverResponse = forgotPasswordXmlHandler.getResponseMessage();
			serverStatusCode = forgotPasswordXmlHandler.getStatusCode();
			return ret;
		}
	}
	
	/*
	 * This is our implementation to perform network requests with in another thread to avoid blocking the UI
	 * Now used to change a user's old Account password to something new
	 */
	private class ChangePasswordTask extends AsyncTask<String, String, String> {
		private static final String CHANGE_PASSWOD_URL = "https://webservices.tabsvendor.example/guitartab/userAccount/changePassword";

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String currentPassword = params[1];
			String newPassword = params[2];
			String bindingKey = params[3];
			
			return changePassword(username, currentPassword, newPassword, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
			
			// Same scheme as ForgotPasswordTask: "SUCCESS", an error constant, or "" for a parsed
			// failure.
			boolean successfulResetPassword = "SUCCESS".equals(result);		
			if(result != null && !result.equals("") && !successfulResetPassword) {
				Tools.showWebConnectionError(LogInActivity.this, result);
			} else {
				if (successfulResetPassword)
					FlurryUtils.logEvent(LogInActivity.this, FlurryUtils.RESET_PASSWORD_EVENT);
				Tools.createSimpleAlertDialog(LogInActivity.this, getWebServerMessage(serverStatusCode),
						successfulResetPassword ? (String) getText(R.string.login_register_success)
								: (String) getText(R.string.login_register_failed)).show();
			}
		}

		/**
		 * Both passwords pass through SimpleSHA1.SHA1 as in login, each falling back to plain text
		 * on its own if hashing throws.
		 */
		private String changePassword(String username, String currentPassword, String newPassword, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			try {
				params.put("currentPassword", SimpleSHA1.SHA1(currentPassword));
			} catch (NoSuchAlgorithmException e) {
				params.put("currentPassword", currentPassword);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				params.put("currentPassword", currentPassword);
				e.printStackTrace();
			}
			try {
				params.put("newPassword", SimpleSHA1.SHA1(newPassword));
			} catch (NoSuchAlgorithmException e) {
				params.put("newPassword", newPassword);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				params.put("newPassword", newPassword);
				e.printStackTrace();
			}
			
			params.put("bindingKey", bindingKey);

			// send http request

			InputSource changePasswordInputSource = ApiConnectionUtil
					.getHttpResponseAsInputSource(CHANGE_PASSWOD_URL,
							"POST", params);
			// Handle XML
			// get a factory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			UserAccountXmlHandler changePasswordXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
				// parse the input
				parser.parse(changePasswordInputSource, changePasswordXmlHandler);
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
			
			// A successful reply overrides any error string set above.
			if(changePasswordXmlHandler.isSuccess()){
				ret = "SUCCESS";
			}
			serverResponse = changePasswordXmlHandler.getResponseMessage();
			serverStatusCode = changePasswordXmlHandler.getStatusCode();
			return ret;
		}
	}
	
	/*
	 * Takes the status code that was sent back to the client and tries to get a web server
	 * message from the local string resources
	 */
	public String getWebServerMessage(String serverStatusCode) {
		// Maps a status code to a string resource named song_store_status_ plus the code; code
		// "42" looks up song_store_status_42. getIdentifier returns 0 when no such string exists,
		// and the message then stays empty.
		String stringId = "song_store_status_" + serverStatusCode;
		int id = this.getResources().getIdentifier(stringId, "string", this.getPackageName());
		String message = "";
		if (id != 0)
			message = this.getString(id);
		
		return message;
	}
}
