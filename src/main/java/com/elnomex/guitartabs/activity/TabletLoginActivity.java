/*
 * Runs a tablet pop-out screen for account login, logout, registration, password reset through a
 * security question, password change and account editing, all inside one activity. A single
 * screenMode integer picks which LinearLayout panel of the content view is shown.
 * updateScreenToShow collapses every panel, shows the one for the mode and calls that panel's
 * setupUiFor method to bind its listeners. Network work runs in AsyncTask subclasses or anonymous
 * tasks: each builds a parameter map, sends it through ApiConnectionUtil, parses the XML reply
 * with a SAX handler, and stores results in shared fields such as serverStatusCode, userAccountID
 * and securityQuestions. The matching onPostExecute reads those fields on the UI thread, and login
 * state itself lives in the GuitarTabsApp application object.
 */
package com.elnomex.guitartabs.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
 * Acts as the touch listener of the root view, so any touch outside a control rechecks whether the
 * current panel's submit button should be enabled and then hides the keyboard.
 */
public class TabletLoginActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Written by each account task's background parse from the handler's response message,
	 * replacing the previous reply.
	 */
	private String serverResponse = "";
	/**
	 * Set by each account task in doInBackground and read by its onPostExecute through
	 * getWebServerMessage. Because onPostExecute runs only after doInBackground finishes, it sees
	 * the code from its own request.
	 */
	private String serverStatusCode = "";

	/**
	 * Ids handed to showDialog and turned into alert dialogs by onCreateDialog; the two must stay
	 * distinct.
	 */
	private static final int DIALOG_PASSWORD_NOT_MATCHING = 1;
	private static final int DIALOG_INVALID_EMAIL = 2;

	private String appName = "";

	/**
	 * Reassigned by setupUiForLoginMode each time the login panel is shown, so they refer to views
	 * in the current content view.
	 */
	private static EditText loginUsername;
	private static EditText loginPassword;
	private static ImageButton loginButton;

	/**
	 * Reassigned by setupUiForRegisterMode each time the registration panel is shown.
	 */
	private static EditText regUsername;
	private static EditText regPassword;
	private static EditText regConfirmPassword;
	private static ImageButton registerButton;

	/**
	 * resetPasswordButton and forgotPasswordEmail are looked up in setupUiForForgotPasswordMode;
	 * forgotPasswordUsername is read by doResetPassword.
	 */
	private static EditText forgotPasswordUsername;
	private static EditText forgotPasswordEmail;
	private static ImageButton resetPasswordButton;
	/**
	 * Answer field of the forgot-password panel. It is assigned only when a question has been
	 * chosen, and the reset click handler reads it.
	 */
	EditText answerReset;

	/**
	 * Looked up by setupUiForChangePasswordMode and read by the completeness check and by
	 * doChangePassword.
	 */
	private static EditText oldPassword;
	private static EditText newPassword;
	private static EditText newConfirmPassword;
	private static ImageButton changePasswordButton;

	/**
	 * At most one progress dialog is tracked; each request dismisses the previous one before
	 * showing its own, and each task dismisses it in onPostExecute.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Panel modes compared against screenMode. In updateScreenToShow any value without its own
	 * branch, including 0, falls through to the start panel.
	 */
	private static int START_MODE = 1;
	private static int LOGIN_MODE = 2;
	private static int LOGOUT_MODE = 3;
	private static int REGISTER_MODE = 4;
	private static int FORGOT_PASSWORD_MODE = 5;
	private static int CHANGE_PASSWORD_MODE = 6;
	private static int EDIT_ACCT_MODE = 7;
	private static int CHOOSE_QUESTION = 8;

	/**
	 * Current panel mode. It is changed only through setScreenTo, onCreate and
	 * onConfigurationChanged, and each of these then redraws through updateScreenToShow.
	 */
	private int screenMode = START_MODE;

	// Security questions fetched from the server
	ArrayList<SecurityQuestionsVo> securityQuestions = new ArrayList<SecurityQuestionsVo>();

	/**
	 * Filled from the handler's count when the questions load; in this class it is only logged
	 * afterwards.
	 */
	int totalNumberofQuestions = 0;
	/**
	 * Selected security question. 0 means none; 1 to 5 are set by the picker rows and stand for
	 * the fifth to first labels in order. Subtract one to index securityQuestions, so row 3
	 * becomes index 2.
	 */
	int chosenQuestion = 0;

	/**
	 * Title text of the pop-out; each panel's setup method replaces it with its own label.
	 */
	private TextView topNavigationBarView;
	private LinearLayout mainView;

	/**
	 * Panel shown by the last updateScreenToShow call, or null before the first call.
	 */
	private LinearLayout currentScreen;
	/**
	 * Application object that holds login state, the account username, the device id, screen
	 * resolution and the previous/current activity markers.
	 */
	private GuitarTabsApp appContext;
	
	/**
	 * Class name of the activity that started this one for a result; it is only stored here.
	 */
	String callingActivity;

	/**
	 * Order matters: appContext must be set before setOrientationContentView, which reads the
	 * screen resolution from it. The content view must exist before setupGeneralUi looks up views,
	 * and the mode must be chosen before updateScreenToShow draws a panel.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (GuitarTabsApp)getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		appName = getResources().getString(R.string.app_name);

		setOrientationContentView();
		
		// getCallingActivity reports the caller's component when this activity was started with
		// startActivityForResult.
		callingActivity = getCallingActivity().getClassName();

		// When we call this activity for login/logout, check if we are already logged in when it starts, then go to logout view
		screenMode = appContext.isLoggedIn() ? LOGOUT_MODE : START_MODE;

		setupGeneralUi();
		updateScreenToShow();
	}

	/**
	 * Runs instead of recreating the activity for configuration changes the activity handles
	 * itself. It inflates the layout for the new orientation, so every view reference and listener
	 * is rebuilt by the same steps as onCreate. The mode resets from login state, so a panel that
	 * was open returns to the start or logout panel.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		appContext = (GuitarTabsApp)getApplicationContext();

		appName = getResources().getString(R.string.app_name);

		setOrientationContentView();

		// When we call this activity for login/logout, check if we are already logged in when it starts, then go to logout view
		screenMode = appContext.isLoggedIn() ? LOGOUT_MODE : START_MODE;

		setupGeneralUi();
		updateScreenToShow();
	}

	/**
	 * Collapses every panel present in mainView, then shows the one for screenMode and runs its
	 * setup method. The six main panels get zero height as well as GONE so they take no space. The
	 * edit and question panels are only set GONE and keep their XML layout params. The chosen
	 * panel is used without a null check, so the layout must contain it.
	 */
	private void updateScreenToShow() {
		final LinearLayout loginScreen = (LinearLayout)mainView.findViewById(R.id.loginScreen);
		if(loginScreen != null)
		{
			// Zero height together with GONE keeps a hidden panel from reserving space; the branch
			// below restores WRAP_CONTENT for the panel being shown.
			loginScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
			loginScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout logoutScreen = (LinearLayout)mainView.findViewById(R.id.logoutScreen);
		if(logoutScreen != null)
		{
			logoutScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
			logoutScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout registrationScreen = (LinearLayout)mainView.findViewById(R.id.registrationScreen);
		if(registrationScreen != null)
		{
			registrationScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
			registrationScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout forgotPasswordScreen = (LinearLayout)mainView.findViewById(R.id.forgotPasswordScreen);
		if(forgotPasswordScreen != null)
		{
			forgotPasswordScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
			forgotPasswordScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout changePasswordScreen = (LinearLayout)mainView.findViewById(R.id.changePasswordScreen);
		if(changePasswordScreen != null)
		{
			changePasswordScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
			changePasswordScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout startScreen = (LinearLayout)mainView.findViewById(R.id.startScreen);
		if(startScreen != null)
		{
			startScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
			startScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout editAcctScreen = (LinearLayout)mainView.findViewById(R.id.editAcctScreen);
		if(editAcctScreen != null)
		{
			editAcctScreen.setVisibility(View.GONE);
		}
		
		final LinearLayout chooseQuestionScreen = (LinearLayout)mainView.findViewById(R.id.chooseQuestionScreen);
		if(chooseQuestionScreen != null)
		{
			chooseQuestionScreen.setVisibility(View.GONE);
		}
		
		// Exactly one branch assigns the panel, and its setup method rebinds listeners to that
		// panel's views every time it is shown.
		LinearLayout screenToShow;
		if(screenMode == LOGIN_MODE) 
		{
			
			loginScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			screenToShow = loginScreen;
			setupUiForLoginMode();
			Log.i(appName, "Update to Login Mode");
		}
		else if(screenMode == LOGOUT_MODE)
		{
			logoutScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			screenToShow = logoutScreen;
			Log.i(appName, "Update to Logout Mode");
			setupUiForLogoutMode();
		} 
		else if(screenMode == REGISTER_MODE)
		{
			
			registrationScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			screenToShow = registrationScreen;
			setupUiForRegisterMode();
			Log.i(appName, "Update to Register Mode");
		}
		else if(screenMode == FORGOT_PASSWORD_MODE)
		{
			
			forgotPasswordScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			screenToShow = forgotPasswordScreen;
			setupUiForForgotPasswordMode();
			Log.i(appName, "Update to Forgot Password Mode");
		}
		else if(screenMode == CHANGE_PASSWORD_MODE)
		{
			
			changePasswordScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			screenToShow = changePasswordScreen;
			setupUiForChangePasswordMode();
			Log.i(appName, "Update to Change Password Mode");
		}
		else if(screenMode == EDIT_ACCT_MODE)
		{
			// The edit and question panels never had their height zeroed, so they are shown with
			// the layout params from XML.
			screenToShow = editAcctScreen;
			setupUiForEditAccountMode();
			Log.i(appName, "Update to Edit Account Mode");
		}
		else if(screenMode == CHOOSE_QUESTION)
		{
			screenToShow = chooseQuestionScreen;
			setupUiForSelectQuestion();
			Log.i(appName, "Update to Pick Question Mode");
		}
		else 
		{
			
			startScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			screenToShow = startScreen;
			setupUiForStartMode();
			Log.i(appName, "Update to Start Screen Mode");
		}
		
		// currentScreen is null on the first call, after onCreate.
		if(currentScreen != null)
		{
			currentScreen.setVisibility(View.GONE);
		}
		screenToShow.setVisibility(View.VISIBLE);
		// Remembered so the next switch can hide it.
		currentScreen = screenToShow;
	}

	/**
	 * Picks one of four layouts from the orientation and the app's screen resolution constant.
	 * When the resolution is neither WINDOW_TAB_10 nor WINDOW_TAB, or the orientation is neither
	 * portrait nor landscape, no content view is set here. setupGeneralUi needs a content view, so
	 * a caller must be in one of the covered cases.
	 */
	private void setOrientationContentView()
	{
		int orientation = getResources().getConfiguration().orientation;
		if(Configuration.ORIENTATION_PORTRAIT == orientation)
		{
			if(appContext.getScreenResolution() == Constants.WINDOW_TAB_10)
			{
				setContentView(R.layout.tab_pop_out_layout);
			}
			else if(appContext.getScreenResolution() == Constants.WINDOW_TAB)
			{
				setContentView(R.layout.tablet_pop_out_layout);
			}
		}
		else if(Configuration.ORIENTATION_LANDSCAPE == orientation)
		{
			if(appContext.getScreenResolution() == Constants.WINDOW_TAB_10)
			{
				setContentView(R.layout.tab_pop_out_layout_landscape);
			}
			else if(appContext.getScreenResolution() == Constants.WINDOW_TAB)
			{
				setContentView(R.layout.tablet_pop_out_layout_landscape);
			}
		}
	}
	/**
	 * Binds what every panel shares: the root touch listener, the title view and the optional
	 * close button. It also starts the background fetch of security questions. Because it runs
	 * again after a configuration change, the questions are fetched again then too.
	 */
	private void setupGeneralUi()
	{
		mainView = (LinearLayout)findViewById(R.id.login_screen);
		mainView.setOnTouchListener(this);

		topNavigationBarView = (TextView)mainView.findViewById(R.id.login_title);

		// The close button exists only in layouts that include it, so its whole wiring sits under
		// the null check.
		final LinearLayout btnClose = (LinearLayout) findViewById(R.id.tab_pop_out_close_btn);
		if (btnClose != null) {
			
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_close_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_close_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_close_mid);

			// Swaps the three button pieces to pressed or unpressed drawables on down and up.
			// Returning false leaves the event unconsumed, so the click listener below still
			// fires.
			btnClose.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (btnLeftBack != null) {
							btnLeftBack.setImageResource(R.drawable.btn_blue_left_pressed);
						}
						if (btnRightBack != null) {
							btnRightBack.setImageResource(R.drawable.btn_blue_right_pressed);
						}
						if (btnMidBack != null) {
							btnMidBack.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (btnLeftBack != null) {
							btnLeftBack.setImageResource(R.drawable.btn_blue_left_unpressed);
						}
						if (btnRightBack != null) {
							btnRightBack.setImageResource(R.drawable.btn_blue_right_unpressed);
						}
						if (btnMidBack != null) {
							btnMidBack.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
						}
					}
					return false;
				}
			});
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns RESULT_OK with an empty intent to the caller.
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					// prevAct is read before setPreviousActivity overwrites it, which swaps the
					// two markers. For example, previous A and current B become previous B and
					// current A.
					int prevAct = ((GuitarTabsApp)getApplicationContext()).getPreviousActivity(); 
					appContext.setPreviousActivity(appContext.getCurrentActivity());
					appContext.setCurrentActivity(prevAct);
					finish();
				}
			});
		}
		
		// The questions are fetched off the UI thread; a failure is shown
		new AsyncTask<Void, Void, String>() {
			// Runs off the UI thread; getSecurityQuestions replaces securityQuestions and returns
			// an empty string or an error code.
			protected String doInBackground(Void... voids) {
				return getSecurityQuestions();
			}

			// Runs on the UI thread after the fetch; showWebConnectionError receives the returned
			// code.
			protected void onPostExecute(String result) {
				Tools.showWebConnectionError(TabletLoginActivity.this, result);
				// With fewer than five questions the labels keep their layout text, and the picker
				// rows show no server questions.
				if(securityQuestions.size() < 5) return;
				// Items 0 through 4 go to labels questionText1 through questionText5. The
				// forgot-password and edit panels later copy the chosen label's text from here.
				SecurityQuestionsVo questionSet = securityQuestions.get(0);
				final TextView questionText = (TextView)findViewById(R.id.questionText1);
				questionText.setText(questionSet.getText());
				SecurityQuestionsVo questionSet1 = securityQuestions.get(1);
				final TextView questionText1 = (TextView)findViewById(R.id.questionText2);
				questionText1.setText(questionSet1.getText());
				SecurityQuestionsVo questionSet2 = securityQuestions.get(2);
				final TextView questionText2 = (TextView)findViewById(R.id.questionText3);
				questionText2.setText(questionSet2.getText());
				SecurityQuestionsVo questionSet3 = securityQuestions.get(3);
				final TextView questionText3 = (TextView)findViewById(R.id.questionText4);
				questionText3.setText(questionSet3.getText());
				SecurityQuestionsVo questionSet4 = securityQuestions.get(4);
				final TextView questionText4 = (TextView)findViewById(R.id.questionText5);
				questionText4.setText(questionSet4.getText());
				
				Log.i("TotalQs",""+totalNumberofQuestions);
			}
		}.execute();
		
		
	}
	
	/**
	 * Single route for changing panels; it redraws immediately and reruns the target panel's
	 * setup.
	 */
	private void setScreenTo(int mode) {
		screenMode = mode;
		updateScreenToShow();
	}
	
	/**
	 * Start panel: one row leads to registration and the other to login.
	 */
	private void setupUiForStartMode() {
		topNavigationBarView.setText(getResources().getString(R.string.login_label));

		RelativeLayout startNoAccountYet = (RelativeLayout)findViewById(R.id.startNoAccountYet);
		startNoAccountYet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("launch Register Mode from Start");
				setScreenTo(REGISTER_MODE);
			}
			
		});

		RelativeLayout startAlreadyAUser = (RelativeLayout)findViewById(R.id.startAlreadyAUser);
		startAlreadyAUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setScreenTo(LOGIN_MODE);
			}
			
		});
	}
		
	/**
	 * Login panel: the button starts disabled and is re-enabled by checkForLoginCompleteInfo. That
	 * check runs on focus changes of either field, on every password edit, and on touches of the
	 * root view through onTouch.
	 */
	private void setupUiForLoginMode() {

		topNavigationBarView.setText(getResources().getString(R.string.login_label));

		loginButton = (ImageButton)findViewById(R.id.login_button);
		loginButton.setEnabled(false);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loginToAccount();
			}
		});

		final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForLoginCompleteInfo(hasFocus);
			}
		};

		loginUsername = (EditText)findViewById(R.id.login_username);
		loginUsername.setOnFocusChangeListener(onFocusChangeListener);
		loginPassword = (EditText)findViewById(R.id.login_password); 
		loginPassword.setOnFocusChangeListener(onFocusChangeListener);

		// Enable the Login button once they have at least one char in the fields
		loginPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkForLoginCompleteInfo(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		RelativeLayout loginNoAccountYet = (RelativeLayout)findViewById(R.id.loginNoAccountYet);
		loginNoAccountYet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setScreenTo(REGISTER_MODE);
			}
		});

		RelativeLayout forgotPassword = (RelativeLayout)findViewById(R.id.forgotPassword);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setScreenTo(FORGOT_PASSWORD_MODE);
			}
		});
	}

	/**
	 * Hides the keyboard and replaces any showing progress dialog. It then starts LoginAccount
	 * with email, password and device id in the order its doInBackground reads them as params[0]
	 * to params[2].
	 */
	protected void loginToAccount() {
		Tools.hideKeyboardIfShown(this);
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, (String)getText(R.string.logging_in), true);
		new LoginAccount().execute(loginUsername.getText().toString(), loginPassword.getText().toString(), appContext.getUniqueDeviceId());
	}
	
	/**
	 * hasFocus is ignored; the button is enabled exactly when both fields hold at least one
	 * character. For example, username "a" with an empty password leaves it disabled.
	 */
	protected void checkForLoginCompleteInfo(boolean hasFocus) {
		// Enable the Login button if there is text in each field
		if( loginUsername.getText().length() > 0 && loginPassword.getText().length() > 0)
		{
			loginButton.setImageResource(R.drawable.login_button);
			loginButton.setEnabled(true);
		}
		else
		{
			loginButton.setImageResource(R.drawable.login_button_disabled);
			loginButton.setEnabled(false);
		}
	}
	
	/**
	 * Sends the reset request only when the email passes Tools.isEmailValid; otherwise
	 * verifyEmailAddress has already shown the invalid-email dialog and no progress dialog
	 * appears. The parameter order matches ForgotPasswordTask.doInBackground: username, email,
	 * device id.
	 */
	protected void doResetPassword() {
		Tools.hideKeyboardIfShown(this);
		if(verifyEmailAddress())
		{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.resetting_password), true);
		new ForgotPasswordTask().execute(forgotPasswordUsername.getText().toString(), forgotPasswordEmail.getText().toString(), appContext.getUniqueDeviceId());
		}
	}
	
	/**
	 * Shows DIALOG_INVALID_EMAIL and returns false when the email text fails Tools.isEmailValid,
	 * and returns true otherwise.
	 */
	private boolean verifyEmailAddress()
	{
		boolean returnVal =true;
		if(!Tools.isEmailValid(forgotPasswordEmail.getText().toString())) {
			showDialog(DIALOG_INVALID_EMAIL);
			returnVal = false;
		}
		return returnVal;
	}
	
	/**
	 * Enables the reset button only when both username and email are non-empty, switching its
	 * drawable to match.
	 */
	protected void checkForForgotPasswordCompleteInfo(boolean hasFocus) {
		if( forgotPasswordUsername.getText().length() > 0 && forgotPasswordEmail.getText().length() > 0)
		{
			resetPasswordButton.setImageResource(R.drawable.login_button);
			resetPasswordButton.setEnabled(true);
		}
		else
		{
			resetPasswordButton.setImageResource(R.drawable.login_button_disabled);
			resetPasswordButton.setEnabled(false);
		}
	}

	/**
	 * Logout panel. It clears chosenQuestion and empties and hides the edit panel's answer field,
	 * so the edit panel reached from here starts with no question. That panel shows an answer only
	 * after the picker sets a question again.
	 */
	private void setupUiForLogoutMode() {
		
		// Reset the chosen security question
		chosenQuestion = 0;
		
		final EditText answer = (EditText)findViewById(R.id.answerToQuestion);
		answer.setText(""); // the answer goes with the question, so a new edit asks for both
		answer.setVisibility(View.GONE);
		final TextView tapToselect = (TextView) findViewById(R.id.tapToSelect);
		// Puts back the prompt text that setupUiForEditAccountMode replaces with the chosen
		// question.
		tapToselect.setText("Tap here to select question");
		
		final TextView logoutUserName = (TextView)findViewById(R.id.logout_username);
		logoutUserName.setText(appContext.getAccountUsername());
		RelativeLayout editAcctDetails = (RelativeLayout)findViewById(R.id.EditAcctDetails);
		editAcctDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("QRV","Go to Edit Account Mode");
				setScreenTo(EDIT_ACCT_MODE);
			}
		});
		
		ImageButton logoutButton = (ImageButton)findViewById(R.id.logout_button);
		// doLogout starts the unbind request, and the app's login flag is then cleared on the UI
		// thread as soon as the request is started.
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogout();
				appContext.setLoggedIn(false);
			}
		});
	}

	/**
	 * Registration panel: the button starts disabled and is re-enabled only by focus changes and
	 * root touches, since no text watcher is attached here.
	 */
	private void setupUiForRegisterMode() {

		topNavigationBarView.setText(getResources().getString(R.string.register_label));

		registerButton = (ImageButton)findViewById(R.id.register_button);
		registerButton.setEnabled(false);
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				registerNewAccount();
			}
		});

		final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForRegCompleteInfo(hasFocus);
			}
		};

		regUsername = (EditText)findViewById(R.id.reg_username);
		regUsername.setOnFocusChangeListener(onFocusChangeListener);
		regPassword = (EditText)findViewById(R.id.reg_password);
		regPassword.setOnFocusChangeListener(onFocusChangeListener);
		regConfirmPassword = (EditText)findViewById(R.id.reg_confirm_password);
		regConfirmPassword.setOnFocusChangeListener(onFocusChangeListener);

		RelativeLayout alreadyRegistered = (RelativeLayout)findViewById(R.id.alreadyRegistered);
		alreadyRegistered.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the registration panel is the current mode.
				if(screenMode == REGISTER_MODE)
				{
					setScreenTo(LOGIN_MODE);
				}
			}
		});
	}
	
	/**
	 * Records which panel opened the question picker so the picker returns there.
	 * setupUiForForgotPasswordMode sets it false and setupUiForEditAccountMode sets it true.
	 */
	private boolean fromEditScreen = false;
	
	/**
	 * Forgot-password panel, reached from login and again after the picker. The email and answer
	 * fields drive checkForCompleteSecurityInfo, which enables the reset button only when both are
	 * filled. A chosen question's label text replaces the tap prompt, and the answer field is
	 * shown only then.
	 */
	private void setupUiForForgotPasswordMode() {
		
		fromEditScreen = false;
		final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
			}
		};
		//Check if we have chosen a question, then show correspondingly
		TextView questionSelection = null;
		// Maps chosenQuestion 1 to 5 to the label filled from the fetched list; 0 leaves
		// questionSelection null and skips the block below.
		switch(chosenQuestion)
		{
		case 1:
			questionSelection = (TextView)findViewById(R.id.questionText1);
			break;
		case 2:
			questionSelection = (TextView)findViewById(R.id.questionText2);
			break;
		case 3:
			questionSelection = (TextView)findViewById(R.id.questionText3);
			break;
		case 4:
			questionSelection = (TextView)findViewById(R.id.questionText4);
			break;
		case 5:
			questionSelection = (TextView)findViewById(R.id.questionText5);
			break;
		}
		
		if(chosenQuestion > 0)
		{
			answerReset = (EditText)findViewById(R.id.answerToQuestionReset);
			answerReset.setVisibility(View.VISIBLE);
			TextView tapToselect = (TextView) findViewById(R.id.tapToSelectReset);
			// Copies the chosen question's text from the picker label into the prompt row.
			final String currentQuestion = (String) questionSelection.getText();
			tapToselect.setText(""+currentQuestion);
			answerReset.setOnFocusChangeListener(onFocusChangeListener);
			answerReset.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
		
		resetPasswordButton = (ImageButton)findViewById(R.id.resetPassword_button);
		resetPasswordButton.setEnabled(false);
		// Reads the email, the answer and the zero-based question index on the UI thread before
		// the task starts, so the background work touches no views. For example, chosenQuestion 2
		// is sent as index 1.
		resetPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sent off the UI thread; a failure is shown
				final String email = forgotPasswordEmail.getText().toString(), answer = answerReset.getText().toString();
				final int question = chosenQuestion-1;
				new AsyncTask<Void, Void, String>() {
					// Sends the reset only when the list is long enough for the index; otherwise
					// it returns HTTP_ERROR without a request.
					protected String doInBackground(Void... voids) {
						// the questions may not have arrived
						return securityQuestions.size() > question ? resetForgotPasswordWithQuestion(email, question, answer) : Constants.HTTP_ERROR;
					}

					// showAccountRequestFailure reports connection errors or any server message
					// other than "Success".
					protected void onPostExecute(String result) {
						showAccountRequestFailure(result);
					}
				}.execute();
				// Switches to the login panel right after starting the task; the result dialog
				// appears later, when onPostExecute runs.
				setScreenTo(LOGIN_MODE);
			}
		});
		
		// Rechecks the button state, then opens the picker; fromEditScreen is false here, so the
		// picker returns to this panel.
		RelativeLayout chooseQuestionReset = (RelativeLayout)findViewById(R.id.selectQuestionReset);
		chooseQuestionReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
				setScreenTo(CHOOSE_QUESTION);
			}
		});
		
		// Looked up by the email id also used in checkForCompleteSecurityInfo; each edit rechecks
		// the reset button.
		forgotPasswordEmail = (EditText)findViewById(R.id.email);
		forgotPasswordEmail.setOnFocusChangeListener(onFocusChangeListener);
		forgotPasswordEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		RelativeLayout fpNoAccountYet = (RelativeLayout)findViewById(R.id.fpNoAccountYet);
		fpNoAccountYet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setScreenTo(REGISTER_MODE);
			}
		});
	}

	/**
	 * Change-password panel: the button is enabled only when all three fields hold text, checked
	 * on focus changes and root touches.
	 */
	private void setupUiForChangePasswordMode() {

		topNavigationBarView.setText(getResources().getString(R.string.change_password_label));

		changePasswordButton = (ImageButton)findViewById(R.id.changePasswordbutton);
		changePasswordButton.setEnabled(false);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doChangePassword();
			}
		});

		final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForChangePasswordCompleteInfo(hasFocus);
			}
		};

		oldPassword = (EditText)findViewById(R.id.oldPassword);
		oldPassword.setOnFocusChangeListener(onFocusChangeListener);
		newPassword = (EditText)findViewById(R.id.newPassword);
		newPassword.setOnFocusChangeListener(onFocusChangeListener);
		newConfirmPassword = (EditText)findViewById(R.id.newConfirmPassword);
		newConfirmPassword.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	/**
	 * Edit-panel fields read by the update click handler; setupUiForEditAccountMode assigns them.
	 */
	private EditText changePasswordEditInfo = null;
	
	private EditText answerInfo = null;
	private EditText emailAddressInfo  = null;
	
	/**
	 * Edit-account panel, reached from logout and again after the picker. It follows the same
	 * pattern as the forgot-password panel with its own view ids. It also takes an optional new
	 * password, and the update click returns to the logout panel.
	 */
	private void setupUiForEditAccountMode() {
		
		Log.i("QRV","setupUiForEditAccountMode");
		fromEditScreen = true;
		final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
			}
		};
		//Check if we have chosen a question, then show correspondingly
		TextView questionSelection = null;
		switch(chosenQuestion)
		{
		case 1:
			questionSelection = (TextView)findViewById(R.id.questionText1);
			break;
		case 2:
			questionSelection = (TextView)findViewById(R.id.questionText2);
			break;
		case 3:
			questionSelection = (TextView)findViewById(R.id.questionText3);
			break;
		case 4:
			questionSelection = (TextView)findViewById(R.id.questionText4);
			break;
		case 5:
			questionSelection = (TextView)findViewById(R.id.questionText5);
			break;
		}
		
		// Only with a chosen question is the answer field shown and the question text placed in
		// the prompt row.
		if(chosenQuestion > 0)
		{
			answerInfo = (EditText)findViewById(R.id.answerToQuestion);
			answerInfo.setVisibility(View.VISIBLE);
			TextView tapToselect = (TextView) findViewById(R.id.tapToSelect);
			final String currentQuestion = (String) questionSelection.getText();
			tapToselect.setText(""+currentQuestion);
			answerInfo.setOnFocusChangeListener(onFocusChangeListener);
			answerInfo.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
		// Shows the logged-in username from the application object.
		final TextView logoutUserName = (TextView)findViewById(R.id.logout_username_edit);
		logoutUserName.setText(appContext.getAccountUsername());
		
		RelativeLayout backtologout = (RelativeLayout)findViewById(R.id.backtoaccount);
		backtologout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setScreenTo(LOGOUT_MODE);
			}
		});
		
		// The prompt row opens the picker; fromEditScreen is true here, so the picker returns to
		// this panel.
		TextView chooseQuestion = (TextView)findViewById(R.id.tapToSelect);
		chooseQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
				setScreenTo(CHOOSE_QUESTION);
			}
		});
		
		changePasswordEditInfo = (EditText)findViewById(R.id.changePasswordEdit);
		emailAddressInfo = (EditText)findViewById(R.id.addEmailAddress);
		emailAddressInfo.setOnFocusChangeListener(onFocusChangeListener);
		emailAddressInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ImageButton updateButton = (ImageButton)findViewById(R.id.updateAcctButton);
		// Evaluated immediately so that, on return from the picker, the button reflects text
		// already entered.
		checkForCompleteSecurityInfo(R.id.answerToQuestion, R.id.addEmailAddress, R.id.updateAcctButton);
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sent off the UI thread; a failure is shown
				final String email = emailAddressInfo.getText().toString(), answer = answerInfo.getText().toString();
				final String password = changePasswordEditInfo.getText().toString();
				final int question = chosenQuestion-1;
				new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... voids) {
						// the questions may not have arrived
						return securityQuestions.size() > question ? updateAccountInfo(email, question, answer, password) : Constants.HTTP_ERROR;
					}

					protected void onPostExecute(String result) {
						showAccountRequestFailure(result);
					}
				}.execute();
				setScreenTo(LOGOUT_MODE);
			}
		});
		
		
	}

	/** Shows why an account request failed: the connection error, or the server's own message. */
	private void showAccountRequestFailure(String result) {
		Tools.showWebConnectionError(this, result);
		// "Success" comes from the two question-based requests, and the two error codes are
		// already reported by showWebConnectionError. Any other text is the server's own message
		// and is shown in an alert.
		if(!"Success".equals(result) && !Constants.HTTP_ERROR.equals(result) && !Constants.NETWORK_CONNECTION_ERROR.equals(result)) {
			Tools.createSimpleAlertDialog(this, result, (String)getText(R.string.login_register_failed)).show();
		}
	}
	
	/**
	 * Works for both question panels by taking view ids: the forgot panel passes
	 * answerToQuestionReset, email and resetPassword_button, and the edit panel passes
	 * answerToQuestion, addEmailAddress and updateAcctButton. The views are looked up on each
	 * call, so a hidden answer field still counts as empty.
	 */
	private void checkForCompleteSecurityInfo(int answerId, int emailId, int buttonId) {
		
		final EditText answer = (EditText)findViewById(answerId);
		final EditText emailAddress = (EditText)findViewById(emailId);
		final ImageButton updateButton = (ImageButton)findViewById(buttonId);
		
		// Prefixing with "" turns the Editable into a String; an empty field yields "".
		String answerText = "" + answer.getText();
		String emailText = "" + emailAddress.getText();
		
		// Enable the button only when both an answer and an email are entered
		if("".equals(answerText) || "".equals(emailText) || answerText == null || emailText == null)
		{
			updateButton.setImageResource(R.drawable.login_button_disabled);
			updateButton.setEnabled(false);
		}
		else
		{
			updateButton.setImageResource(R.drawable.login_button);
			updateButton.setEnabled(true);
		}
	}
	
	/**
	 * Question picker: hides all five check marks and then shows the one for chosenQuestion, so 0
	 * shows none. Each row sets chosenQuestion to its number and returns to nextScreen, whose
	 * setup then displays that question's text.
	 */
	private void setupUiForSelectQuestion() {
		
		final ImageView checkedQuestion1 = (ImageView)findViewById(R.id.blueCheck1);
		final ImageView checkedQuestion2 = (ImageView)findViewById(R.id.blueCheck2);
		final ImageView checkedQuestion3 = (ImageView)findViewById(R.id.blueCheck3);
		final ImageView checkedQuestion4 = (ImageView)findViewById(R.id.blueCheck4);
		final ImageView checkedQuestion5 = (ImageView)findViewById(R.id.blueCheck5);
		
		checkedQuestion1.setVisibility(View.GONE);
		checkedQuestion2.setVisibility(View.GONE);
		checkedQuestion3.setVisibility(View.GONE);
		checkedQuestion4.setVisibility(View.GONE);
		checkedQuestion5.setVisibility(View.GONE);
		
		//Check if there is a question selected, the blue check there. 
		switch(chosenQuestion)
		{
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
		
		// Return to the screen the question selection was opened from
		if(fromEditScreen ==true)
		{
			nextScreen = EDIT_ACCT_MODE;
		}
		else
		{
			nextScreen = FORGOT_PASSWORD_MODE;
		}
		
		RelativeLayout question1 = (RelativeLayout)findViewById(R.id.Question1);
		question1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chosenQuestion = 1;
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question2 = (RelativeLayout)findViewById(R.id.Question2);
		question2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chosenQuestion = 2;
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question3 = (RelativeLayout)findViewById(R.id.Question3);
		question3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chosenQuestion = 3;
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question4 = (RelativeLayout)findViewById(R.id.Question4);
		question4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chosenQuestion = 4;
				setScreenTo(nextScreen);
			}
		});
		
		RelativeLayout question5 = (RelativeLayout)findViewById(R.id.Question5);
		question5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chosenQuestion = 5;
				setScreenTo(nextScreen);
			}
		});
	}
	
	/**
	 * Panel the picker returns to. It is 0 until the picker first opens, and 0 would fall through
	 * to the start panel in updateScreenToShow.
	 */
	private int nextScreen = 0;

	/**
	 * hasFocus is ignored; the button is enabled only when the old, new and confirm fields all
	 * hold text.
	 */
	protected void checkForChangePasswordCompleteInfo(boolean hasFocus) {
		if( oldPassword.getText().length() > 0 && newPassword.getText().length() > 0 && newConfirmPassword.getText().length() > 0)
		{
			changePasswordButton.setImageResource(R.drawable.login_button);
			changePasswordButton.setEnabled(true);
		}
		else
		{
			changePasswordButton.setImageResource(R.drawable.login_button_disabled);
			changePasswordButton.setEnabled(false);
		}
	}

	/**
	 * Sends the change only after verifyChangePasswordDetails passes. The parameter order is
	 * username from the application object, old password, new password, device id, matching
	 * ChangePasswordTask.doInBackground.
	 */
	protected void doChangePassword() {
		Tools.hideKeyboardIfShown(this);
		
		if(verifyChangePasswordDetails())
		{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.processing), true);
		new ChangePasswordTask().execute(appContext.getAccountUsername(), oldPassword.getText().toString(), newPassword.getText().toString(), appContext.getUniqueDeviceId());
		}
	}

	/**
	 * Only checks that the new and confirm fields are equal; emptiness is already covered by the
	 * button enablement check.
	 */
	private boolean verifyChangePasswordDetails() {
		boolean returnVal =true;
		if(!newPassword.getText().toString().equals(newConfirmPassword.getText().toString())) 
		{
			showDialog(DIALOG_PASSWORD_NOT_MATCHING);
			returnVal = false;
		}
		
		return returnVal;
	}
	
	/**
	 * hasFocus is ignored; the register button is enabled only when all three fields hold text.
	 */
	protected void checkForRegCompleteInfo(boolean hasFocus) {
		if( regUsername.getText().length() > 0 && regPassword.getText().length() > 0 && regConfirmPassword.getText().length() > 0)
		{
			registerButton.setImageResource(R.drawable.login_button);
			registerButton.setEnabled(true);
		}
		else
		{
			registerButton.setImageResource(R.drawable.login_button_disabled);
			registerButton.setEnabled(false);
		}
		
	}
	
	
	/**
	 * The username field is passed as params[0], which RegisterAccount reads as the email. It is
	 * followed by the password and the device id.
	 */
	protected void registerNewAccount() {
		Tools.hideKeyboardIfShown(this);
		
		if(verifyAccountDetails())
		{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.processing), true);
		new RegisterAccount().execute(regUsername.getText().toString(), regPassword.getText().toString(), appContext.getUniqueDeviceId());  
		}
	}
	
	/**
	 * Shows DIALOG_PASSWORD_NOT_MATCHING and returns false when the password and confirmation
	 * differ exactly, including case.
	 */
	private boolean verifyAccountDetails() {
		boolean returnVal =true;
		if(!regPassword.getText().toString().equals(regConfirmPassword.getText().toString())) 
		{
			showDialog(DIALOG_PASSWORD_NOT_MATCHING);
			returnVal = false;
		}
		
		return returnVal;
	}


	/**
	 * Starts LogoutAccount with the stored username and device id after replacing any showing
	 * progress dialog.
	 */
	protected void doLogout() {
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, (String)getText(R.string.logging_out), true);
		new LogoutAccount().execute(appContext.getAccountUsername(), appContext.getUniqueDeviceId());
	}
	
	/**
	 * registerUser has already marked the app logged in, so the user lands on the logout panel.
	 */
	public void doAfterSuccessfulRegistration()
	{
		FlurryUtils.logEvent(this, FlurryUtils.ACCOUNT_REGISTERED_EVENT);
		setScreenTo(LOGOUT_MODE);
	}
	
	/**
	 * Also tells the application object that login state has changed before showing the logout
	 * panel.
	 */
	public void doAfterSuccessfulLogin()
	{
		FlurryUtils.logEvent(this, FlurryUtils.LOGIN_EVENT);
		appContext.setSongStoreHasSetLogInState(true);
		setScreenTo(LOGOUT_MODE);
	}
	
	public void doAfterSuccessfulLogout()
	{
		FlurryUtils.logEvent(this, FlurryUtils.LOGOUT_EVENT);
		appContext.setSongStoreHasSetLogInState(true);
		setScreenTo(LOGIN_MODE);
	}
	
	/**
	 * Managed-dialog callback for showDialog; it returns null for ids other than the two
	 * constants. Android builds a managed dialog on the first showDialog call for an id and reuses
	 * it afterwards.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == DIALOG_PASSWORD_NOT_MATCHING) {
			dialog = Tools.createSimpleAlertDialog(this, (String)this.getText(R.string.login_register_error_password),
			(String)this.getText(R.string.login_register_failed));
		}
		else if (id == DIALOG_INVALID_EMAIL) {
			dialog = Tools.createSimpleAlertDialog(this, (String)this.getText(R.string.login_register_error_email),
			(String)this.getText(R.string.login_register_failed));
		}

		return dialog;
	}

	/**
	 * Returns false so the touch still reaches other handlers. The edit-account panel has no
	 * branch here because its checks run from its own listeners.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(screenMode == REGISTER_MODE)
		{
			checkForRegCompleteInfo(false);
		}
		else if(screenMode == LOGIN_MODE)
		{
			checkForLoginCompleteInfo(false);
		}
		else if(screenMode == FORGOT_PASSWORD_MODE)
		{
			checkForCompleteSecurityInfo(R.id.answerToQuestionReset, R.id.email, R.id.resetPassword_button);
		}
		else if(screenMode == CHANGE_PASSWORD_MODE)
		{
			checkForChangePasswordCompleteInfo(false);
		}
		Tools.hideKeyboardIfShown(this);
		return false;
	}

	/**
	 * Registration request. It reads params as email, password and binding key, and returns an
	 * empty string when the reply was parsed or an error code otherwise. Success is judged by the
	 * app's login flag, which registerUser sets from the handler.
	 */
	private class RegisterAccount extends AsyncTask<String, String, String> {

		private static final String REGISTER_USER_URL = "https://webservices.tabservice.example/guitartab/userAccount/registerUser";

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
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			// Shows nothing for an empty result; error codes produce the connection error display.
			Tools.showWebConnectionError(TabletLoginActivity.this, result);
			// An empty result means the parse finished. The alert text comes from the status code,
			// and the title depends on whether registration logged the user in.
			if (result.trim().length() == 0) 
			{ 
				boolean successfulReg = appContext.isLoggedIn();
				// There is no error, but we still display a message about success or failure
				Tools.createSimpleAlertDialog(TabletLoginActivity.this,
						getWebServerMessage(serverStatusCode),
						successfulReg ? (String)TabletLoginActivity.this.getText(R.string.login_register_success) : (String)TabletLoginActivity.this.getText(R.string.login_register_failed)).show();
				if(successfulReg)
				{
					doAfterSuccessfulRegistration();
				}
			}
		}

		/**
		 * Hashes the password with SimpleSHA1, posts email, password and binding key, and parses
		 * the XML reply into UserAccountXmlHandler. Parser setup, SAX and IO failures become
		 * HTTP_ERROR. IllegalArgumentException, which SAXParser.parse throws for a null input
		 * source, becomes NETWORK_CONNECTION_ERROR.
		 */
		private String registerUser(String email, String password, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);

			try
			{
				params.put("password", SimpleSHA1.SHA1(password));
			}
			catch (NoSuchAlgorithmException e) {
				params.put("password", password);
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				params.put("password", password);
				e.printStackTrace();
			}


			params.put("bindingKey", bindingKey);

			InputSource regUserInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(REGISTER_USER_URL, "POST", params);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			UserAccountXmlHandler regUserXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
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
			// Checked even after a parse error, so it reflects whatever the handler read before
			// failing.
			if (regUserXmlHandler.isSuccess()) {
				appContext.setLoggedIn(true);
				appContext.setAccountUsername(email);
			}
			// Stored for onPostExecute, which runs on the UI thread after this returns.
			serverResponse = regUserXmlHandler.getResponseMessage();
			serverStatusCode = regUserXmlHandler.getStatusCode();
			return ret;
		}
	}

	// Looks up the localized message for a server status code
	public String getWebServerMessage(String serverStatusCode)
	{
		// Builds a string resource name from the status code and looks it up at runtime. For
		// example, status "200" looks for song_store_status_200. getIdentifier returns 0 when no
		// such resource exists, and the message is then empty.
		String stringId = "song_store_status_" + serverStatusCode;
		int id = getResources().getIdentifier(stringId, "string", getPackageName());
		String message = "";
		if (id != 0) {
			message = getString(id);
		}
		return message;
	}
	

	
	/**
	 * Login request, shaped like RegisterAccount but against the bind-device endpoint; it also
	 * records the account id that updateAccountInfo later sends.
	 */
	private class LoginAccount extends AsyncTask<String, String, String> {

		private static final String LOGIN_ACCOUNT_URL = "https://webservices.tabservice.example/guitartab/userAccount/bindDevice";

		@Override
		protected String doInBackground(String... params) {
			String email = params[0];
			String password = params[1];
			String bindingKey = params[2];

			return loginAccount(email, password, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			Tools.showWebConnectionError(TabletLoginActivity.this, result);
			// An empty result means the parse finished; the login flag set by loginAccount decides
			// the dialog title and whether to move to the logout panel.
			if (result.trim().length() == 0)
			{ 
				// There is no error, but we still display a message about success or failure
				boolean successfulLogin = appContext.isLoggedIn();
				Tools.createSimpleAlertDialog(TabletLoginActivity.this,
						getWebServerMessage(serverStatusCode),
						successfulLogin ? (String)TabletLoginActivity.this.getText(R.string.login_register_success) : (String)TabletLoginActivity.this.getText(R.string.login_register_failed)).show();
				if(successfulLogin)
				{
					doAfterSuccessfulLogin();

				}
			}
		}

		/**
		 * Posts the email, the SHA1-hashed password and the binding key, and parses the reply with
		 * the same error mapping as registerUser. On handler success it marks the app logged in
		 * under this email.
		 */
		private String loginAccount(String email, String password, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);

			try
			{
				params.put("password", SimpleSHA1.SHA1(password));
			}   
			catch (NoSuchAlgorithmException e) {
				params.put("password", password);
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				params.put("password", password);
				e.printStackTrace();
			}
			params.put("bindingKey", bindingKey);

			InputSource loginInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(LOGIN_ACCOUNT_URL, "POST", params);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			UserAccountXmlHandler loginXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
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
			if (loginXmlHandler.isSuccess()) {
				appContext.setLoggedIn(true);
				appContext.setAccountUsername(email);
			}
			serverResponse = loginXmlHandler.getResponseMessage();
			serverStatusCode = loginXmlHandler.getStatusCode();
			// userAccountID is assigned only here, so on an instance that has not logged in,
			// updateAccountInfo sends its initial empty value.
			userAccountID = loginXmlHandler.getAccountId();
			Log.i("AccountID","ID:"+userAccountID);
			return ret;
		}
	}

	private String userAccountID = "";
	
	/**
	 * Logout request, sent as GET to the unbind endpoint with email and binding key.
	 */
	private class LogoutAccount extends AsyncTask<String, String, String> {

		/**
		 * Holds the unbind endpoint used for logout.
		 */
		private static final String REGISTER_USER_URL = "https://webservices.tabservice.example/guitartab/userAccount/unbindDevice";

		@Override
		protected String doInBackground(String... params) {
			String email = params[0];
			String bindingKey = params[1];

			return logoutAccount(email, bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			Tools.showWebConnectionError(TabletLoginActivity.this, result);
			if (result.trim().length() == 0) 
			{ 
				// Success is read from the app's login flag being false.
				boolean successfulLogout = !appContext.isLoggedIn();
				// There is no error, but we still display a message about success or failure
				Tools.createSimpleAlertDialog(TabletLoginActivity.this,
						getWebServerMessage(serverStatusCode),
						successfulLogout ? (String)TabletLoginActivity.this.getText(R.string.login_register_success) : (String)TabletLoginActivity.this.getText(R.string.login_register_failed)).show();
					if(successfulLogout)
					{
						doAfterSuccessfulLogout();
					}
			}
		}

		/**
		 * Clears the app's login flag only when the handler reports success, and stores the reply
		 * fields for onPostExecute.
		 */
		private String logoutAccount(String email, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			params.put("bindingKey", bindingKey);

			InputSource logoutInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(REGISTER_USER_URL, "GET", params);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			UserAccountXmlHandler logoutXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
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
			if (logoutXmlHandler.isSuccess()) {
				appContext.setLoggedIn(false);
			}
			serverResponse = logoutXmlHandler.getResponseMessage();
			serverStatusCode = logoutXmlHandler.getStatusCode();
			return ret;
		}
	}

	/**
	 * Email-based password reset. It returns "SUCCESS" on handler success, an error code on
	 * failure, or an empty string when the reply parsed without success.
	 */
	private class ForgotPasswordTask extends AsyncTask<String, String, String> {

		private static final String FORGOT_PASSWOD_URL = "https://webservices.tabservice.example/guitartab/userAccount/forgotPasswordForUser";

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
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// A non-empty result other than "SUCCESS" is a connection error code. Both "SUCCESS"
			// and the empty string lead to the status-message alert, titled success or failure.
			boolean success = "SUCCESS".equals(result);
			if((result != null) && !(result.equals("")) && !(success)) 
			{
				Tools.showWebConnectionError(TabletLoginActivity.this, result);
			}
			else
			{
				
				// There is no error, but we still display a message about success or failure
				Tools.createSimpleAlertDialog(TabletLoginActivity.this,
						getWebServerMessage(serverStatusCode),
						success ? (String)TabletLoginActivity.this.getText(R.string.login_register_success) : (String)TabletLoginActivity.this.getText(R.string.login_register_failed)).show();
			}
		}



		/**
		 * Sends username, email and binding key as a GET. Handler success overrides any error code
		 * already set, so the result is then "SUCCESS".
		 */
		private String forgotPassword(String username, String email, String bindingKey) {
			String ret = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("email", email);
			params.put("bindingKey", bindingKey);

			InputSource forgotPasswordInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(FORGOT_PASSWOD_URL, "GET", params);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			UserAccountXmlHandler forgotPasswordXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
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
			if (forgotPasswordXmlHandler.isSuccess()) {
				ret = "SUCCESS";
			}
			serverResponse = forgotPasswordXmlHandler.getResponseMessage();
			serverStatusCode = forgotPasswordXmlHandler.getStatusCode();
			return ret;
		}
	}

	/**
	 * Password change for the logged-in user. It uses the same result contract as
	 * ForgotPasswordTask and logs the reset-password analytics event on success.
	 */
	private class ChangePasswordTask extends AsyncTask<String, String, String> {

		private static final String CHANGE_PASSWOD_URL = "https://webservices.tabservice.example/guitartab/userAccount/changePassword";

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
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// A non-empty result other than "SUCCESS" is shown as a connection error; otherwise an
			// alert built from the status code is shown.
			boolean success = "SUCCESS".equals(result);
			if((result != null) && !(result.equals("")) && !(success)) 
			{
				Tools.showWebConnectionError(TabletLoginActivity.this, result);
			}
			else
			{
				
				if(success)FlurryUtils.logEvent(TabletLoginActivity.this, FlurryUtils.RESET_PASSWORD_EVENT);
				// There is no error, but we still display a message about success or failure
				Tools.createSimpleAlertDialog(TabletLoginActivity.this,
						getWebServerMessage(serverStatusCode),
						success ? (String)TabletLoginActivity.this.getText(R.string.login_register_success) : (String)TabletLoginActivity.this.getText(R.string.login_register_failed)).show();
			}
		}



		/**
		 * Hashes both current and new passwords with SimpleSHA1 and posts them with the username
		 * and binding key. Handler success sets the result to "SUCCESS".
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

			InputSource changePasswordInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(CHANGE_PASSWOD_URL, "POST", params);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			UserAccountXmlHandler changePasswordXmlHandler = new UserAccountXmlHandler();
			try {
				SAXParser parser = factory.newSAXParser();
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
			if (changePasswordXmlHandler.isSuccess()) {
				ret = "SUCCESS";
			}
			serverResponse = changePasswordXmlHandler.getResponseMessage();
			serverStatusCode = changePasswordXmlHandler.getStatusCode();
			return ret;
		}
	}
	
	/**
	 * Runs on a background thread from the edit panel's task. It posts email, username, optional
	 * new password, chosen question id, answer, device id and the account id from login. It
	 * returns "Success", the server's response message, or an error code, and
	 * showAccountRequestFailure consumes the result.
	 */
	public String updateAccountInfo(String UpdateEmail, int questionChoice, String answerUpdate, String newPasswordText) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", UpdateEmail);
		params.put("username",appContext.getAccountUsername());
		
		// If there is no text, then we dont change anything in the password texts
		if(newPasswordText.length() > 0)
		{
			try {
				params.put("newPassword", SimpleSHA1.SHA1(newPasswordText));
			} catch (NoSuchAlgorithmException e) {
				params.put("newPassword", newPasswordText);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				params.put("newPassword", newPasswordText);
				e.printStackTrace();
			}
		}
		else
		{
			params.put("newPassword", newPasswordText);
		}
		
		// questionChoice is zero-based; the calling task checks that the list is longer than it
		// before calling.
		params.put("questionId",securityQuestions.get(questionChoice).getId());
		params.put("answer",answerUpdate);
		params.put("bindingKey", appContext.getUniqueDeviceId());
		params.put("accountId", userAccountID);

		InputSource securityQuestionsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabservice.example/guitartab/userAccount/updateAccount",
				"POST", params);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		UserAccountXmlHandler userXmlHandler = new UserAccountXmlHandler();
		String ret;
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(securityQuestionsInputSource, userXmlHandler);
			// A failed reply returns the server's message, which showAccountRequestFailure shows
			// in an alert.
			if(userXmlHandler.isSuccess())
			{
				ret = "Success";
			}
				else ret = userXmlHandler.getResponseMessage();
			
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
		
		Log.i("Response",""+ret);
		return ret;
	}
	
/**
 * Question-based reset, run on a background thread. It posts email, question id, answer and device
 * id to the forgot-password endpoint as POST, whereas ForgotPasswordTask sends username and email
 * as GET. It uses the same return contract as updateAccountInfo.
 */
public String resetForgotPasswordWithQuestion(String UpdateEmail, int questionChoice, String answerUpdate) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", UpdateEmail);
		params.put("questionId",securityQuestions.get(questionChoice).getId());
		params.put("answer",answerUpdate);
		params.put("bindingKey", appContext.getUniqueDeviceId());

		InputSource securityQuestionsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabservice.example/guitartab/userAccount/forgotPasswordForUser",
				"POST", params);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		UserAccountXmlHandler userXmlHandler = new UserAccountXmlHandler();
		String ret;
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(securityQuestionsInputSource, userXmlHandler);
			if(userXmlHandler.isSuccess())
			{
				ret = "Success";
			}
				else ret = userXmlHandler.getResponseMessage();
			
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
		
		Log.i("Response",""+ret);
		return ret;
	}

	
	/**
	 * Fetches the question list with an empty parameter map and parses it with
	 * SecurityQuestionsXmlHandler. The list and count are replaced only when the parse succeeds,
	 * so after a failure the previous list remains, which is empty at first. The result is an
	 * empty string or an error code.
	 */
	public String getSecurityQuestions() {
		String ret = "";
		Map<String, String> params = new HashMap<String, String>();

		InputSource securityQuestionsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabservice.example/guitartab/api/getSecurityQuestionsList",
				"GET", params);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SecurityQuestionsXmlHandler secQuestionsXmlHandler = new SecurityQuestionsXmlHandler();
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(securityQuestionsInputSource, secQuestionsXmlHandler);
			securityQuestions = secQuestionsXmlHandler.getSecurityQuestions();
			totalNumberofQuestions = secQuestionsXmlHandler.getTotalnumberOfQuestions();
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
		return ret;
	}
}
