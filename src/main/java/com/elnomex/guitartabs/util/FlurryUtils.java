package com.elnomex.guitartabs.util;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

/**
 * Helper util class to log Flurry clicks.
 * <p>
 * </p>
 */
public class FlurryUtils {

    /**
     * The activity event for the song store
     */
    public static String SONG_STORE_EVENT = "Visited the Song Store";

    /**
     * The activity event for reset password
     */
    public static String RESET_PASSWORD_EVENT = "User Account Reset Password";

    /**
     * The activity event for register
     */
    public static String ACCOUNT_REGISTERED_EVENT = "User Account Registered";

    /**
     * The activity event for logout
     */
    public static String LOGOUT_EVENT = "User Account Logout";

    /**
     * The activity event for login
     */
    public static String LOGIN_EVENT = "User Account Login";

    /**
     * The activity event for purchasing credits
     */
    public static String PURCHASED_CREDITS_EVENT = "Purchased Credits";

    /**
     * The activity event for opening a tab
     */
    public static String OPENED_TAB_EVENT = "Opened a Tab";

    /**
     * the activity event for opening the track selector
     */
    public static String OPEN_TRACK_SELECT_EVENT = "Opened Track Selector";

    /**
     * The event fired when the fretboard style is clicked
     */
    public static String OPEN_FRETBOARD_STYLE_EVENT = "Opened Fretboard Style Selector";

    /**
     * The event fired when the effects panel is opened
     */
    public static String OPEN_EFFECTS_LIST_EVENT = "Opened Effects List";

    /**
     * The event fired when the effects detail view is opened
     */
    public static String OPEN_EFFECTS_DETAIL_EVENT = "Opened Effects Detail View";

    /**
     * The event fired when the chords panel is opened
     */
    public static String OPEN_CHORDS_LIST_EVENT = "Opened Chords List";

    /**
     * The event fired when the chords detail view is opened
     */
    public static String OPEN_CHORDS_DETAIL_EVENT = "Opened Chords Detail View";

    /**
     * The event fired when the chord pin style is opened
     */
    public static String OPEN_CHORD_PIN_STYLE_EVENT = "Opened Chord Pin Style Selector";

    /**
     * The event fired when the beat pointer style is opened
     */
    public static String OPEN_BEAT_POINTER_STYLE_EVENT = "Opened Beat Pointer Style Selector";

    /**
     * The event fired when the fretboard style is changed
     */
    public static String CHANGE_FRETBOARD_EVENT = "Changed Fretboard Style";

    /**
     * The event fired when the chord pin style is changed
     */
    public static String CHANGE_CHORD_PIN_EVENT = "Changed Chord Pin Style";

    /**
     * The event fired when the beat pointer style is changed
     */
    public static String CHANGE_BEAT_POINTER_EVENT = "Changed Beat Pointer Style";

    /**
     * the activity event for clicking "Checkout Songs"
     */
    public static String CHECK_OUT_SONGS_EVENT = "Checked Out Songs";

    /**
     * the activity event for changing the track
     */
    public static String CHANGE_TRACK_EVENT = "Changed Track";

    /**
     * The event fired when the owned song is downloaded.
     */
    public static String DOWNLOADED_OWNED_SONG_EVENT = "Downloaded Owned Song";

    /**
     * The event, determined by fresh database install.
     */
    public static String FRESH_INSTALL = "Fresh Install";

    /**
     * The user uploaded a song.
     */
    public static String UPLOADED_SONG = "User Uploaded a Song";

    /**
     * The user downloaded a song from the web.
     */
    public static String DOWNLOADED_WEB_SONG = "User Downloaded a Track from Web";

    /**
     * The help and volume screen events are passed to logEvent like the events above, and that
     * method adds the build prefix.
     */
    public static String VIEW_HELP_SCREEN = "Viewed Help Screen";


    public static String VOLUME_ADJUSTMENT_SCREEN = "Opened Volume Adjustment Screen";

    /**
     * This key is used for sessions when the application reports the full version, and LITE_KEY is
     * used otherwise.
     */
    private static final String FULL_KEY = "YOUR_FLURRY_FULL_KEY";

    private static final String LITE_KEY = "YOUR_FLURRY_LITE_KEY";

    /**
     * The key is picked by build so full and lite sessions are reported separately. Pair each call
     * with endSession for the same activity.
     */
    public static void startSession(Activity activity){
        if(isFullVersion(activity)){
            startSession(activity, FULL_KEY);
        } else {
            startSession(activity, LITE_KEY);
        }
    }


    /**
     * The flag is read from the application object, so getApplicationContext() must return a
     * GuitarTabsApp or the cast throws ClassCastException.
     */
    private static boolean isFullVersion(Activity activity){
        if(((GuitarTabsApp)activity.getApplicationContext()).isFullVersion()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Start a session for the activity
     *
     * @param activity the activity to start a session for
     * @param key      the Flurry key to use
     */
    private static void startSession(final Activity activity, String key) {
        // Devices that DeviceUtil reports as testing devices, by the app's unique device id, start
        // no session. endSession and logEvent make the same check, so nothing is sent for them.
        if (includeInFlurry(activity)) {
            FlurryAgent.onStartSession(activity, key);
        }
    }

    /**
     * End the session for the activity
     *
     * @param activity activity to end the session for
     */
    public static void endSession(final Activity activity) {
        if (includeInFlurry(activity)) {
            FlurryAgent.onEndSession(activity);
        }
    }

    /**
     * Log an event for the activity
     *
     * @param activity activity that the event occurred on
     * @param event    the description of the event
     */
    public static void logEvent(final Activity activity, final String event) {
        if (includeInFlurry(activity)) {
            // Event names get a build prefix. For example, LOGIN_EVENT is sent as "(Full): User
            // Account Login" on the full version and "(Lite): User Account Login" otherwise.
            String version = "(Lite): ";

            if(isFullVersion(activity)){
                version = "(Full): ";
            }

            FlurryAgent.onEvent(version+event);

        }
    }

    /**
     * Are we including this in flurry
     *
     * @param activity Activity.
     * @return True to include otherwise False.
     */
    private static boolean includeInFlurry(Activity activity) {
        return !DeviceUtil.isTestingDevice(((GuitarTabsApp) activity.getApplicationContext()).getUniqueDeviceId());
    }

}
