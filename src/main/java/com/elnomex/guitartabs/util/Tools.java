package com.elnomex.guitartabs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnomex.guitartabs.R;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers shared by the screens: simple dialogs, network and display queries, the soft
 * keyboard and a few string and file utilities.
 */
public class Tools {

	/**
	 * Builds, but does not show, a dialog with the message and one OK button that closes it.
	 * An empty title leaves the dialog without a title.
	 *
	 * @param ctx - context the dialog belongs to
	 * @param message - text of the dialog
	 * @param title - title of the dialog, or "" for none
	 * @return the dialog; callers show it or return it from onCreateDialog
	 */
	public static AlertDialog createSimpleAlertDialog(Context ctx, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(ctx.getResources().getString(R.string.alert_dialog_okay), null);
		return builder.create();
	}

	/**
	 * Builds, but does not show, a dialog asking a question. The yes button runs the listener;
	 * the no button only closes the dialog.
	 *
	 * @param ctx - context the dialog belongs to
	 * @param message - text of the dialog
	 * @param yes - label of the positive button
	 * @param no - label of the negative button
	 * @param yesOnClickListener - action for the positive button
	 * @param title - title of the dialog, or "" for none
	 * @return the dialog
	 */
	public static AlertDialog createYesOrNoDialog(Context ctx, String message, String yes, String no,
			DialogInterface.OnClickListener yesOnClickListener, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(yes, yesOnClickListener);
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Shows the message for one of the Constants error results of a web call. Any other value,
	 * the empty success value or null shows nothing.
	 *
	 * @param activity - screen to show the dialog on
	 * @param result - result returned by the web call
	 */
	public static void showWebConnectionError(Activity activity, String result) {
		if (result == null) {
			return;
		}
		int messageId = 0;
		if (result.equalsIgnoreCase(Constants.HTTP_ERROR)) {
			messageId = R.string.alert_dialog_internal_error;
		} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {
			messageId = R.string.alert_dialog_connection_timeout;
		} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {
			messageId = R.string.alert_dialog_socket_timeout;
		} else if (result.equalsIgnoreCase(Constants.NETWORK_CONNECTION_ERROR)) {
			messageId = R.string.alert_dialog_internet_unavailable;
		}
		if (messageId != 0) {
			createSimpleAlertDialog(activity, activity.getResources().getString(messageId),
					activity.getResources().getString(R.string.app_name)).show();
		}
	}

	/**
	 * @return true when there is an active network connection
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Country of the user as an ISO code: the network's, else the SIM's, else the one of the
	 * default locale. Never null; it may be empty when none is known.
	 */
	public static String getUserCountryCode(Context ctx) {
		String countryCode = null;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			countryCode = tm.getNetworkCountryIso();
			if (countryCode == null || countryCode.length() == 0) {
				countryCode = tm.getSimCountryIso();
			}
		}
		if (countryCode == null || countryCode.length() == 0) {
			countryCode = Locale.getDefault().getCountry();
		}
		return countryCode;
	}

	/**
	 * Converts density independent pixels to pixels of this screen.
	 */
	public static int dipToPixels(Resources res, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}

	/**
	 * @return width of the activity's display in pixels
	 */
	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * @return height of the activity's display in pixels
	 */
	public static int getDisplayHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Hides the soft keyboard if a view of the activity has the focus.
	 */
	public static void hideKeyboardIfShown(Activity activity) {
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	/**
	 * @return true when the text has the form of an e-mail address
	 */
	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Cuts the text to maxLength characters and marks the cut with "...". Shorter text and null
	 * are returned as they are.
	 */
	public static String shortenString(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength) + "...";
	}

	/**
	 * Renames (moves) a file.
	 *
	 * @param from - path of the existing file
	 * @param to - new path
	 * @return true if the file was renamed
	 */
	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}
