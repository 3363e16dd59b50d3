package com.elnomex.guitartabs.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnomex.guitartabs.util.DeviceUtil;

/**
 * 
 * Provides override for default uncaughtException handler function.
 * When a crash is detected, that will be captured, a bundle will be created
 * with the device info and sent to GtaCrashHandler to be reported.
 * <p>
 */
public class GtaExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static String EXCEPTION_BUNDLE = "EXCEPTION_BUNDLE";
	public static String DEVICE_INFO_BUNDLE = "DEVICE_INFO_BUNDLE";
	public static String MESSAGE = "MESSAGE";
	public static String STACK_TRACE = "STACK_TRACE";
	
	/**
	 * saved context used to start the crash report service
	 */
	private Context context;
	/**
	 * Only the first uncaught exception starts a report; any later call goes straight to ending
	 * the process.
	 */
	private volatile boolean isCrashing = false;
	
	public GtaExceptionHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (!isCrashing) {
				isCrashing = true;
				Intent crashReporterIntent = new Intent(context,
						GtaCrashHandler.class);
				crashReporterIntent.putExtra(EXCEPTION_BUNDLE,
						getExceptionBundle(ex));
				crashReporterIntent.putExtra(DEVICE_INFO_BUNDLE, DeviceUtil.getDeviceInfoBundle(context));
				// The report service is started before the process is killed in the finally block
				// below.
				context.startService(crashReporterIntent);
			}
		} catch (Throwable t) {
			Log.e("MyExceptionHandler", "Unexpected error in MyExceptionHandler!", t);
		} finally {
            // Runs whether or not the report was started, so the app never continues after an
            // uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
	}
	
	private Bundle getExceptionBundle(Throwable ex) {
		Bundle bundle = new Bundle();
		// These literals match MESSAGE and STACK_TRACE, the keys GtaCrashHandler reads.
		bundle.putString("MESSAGE", ex.getMessage());
		bundle.putString("STACK_TRACE", StackTraceUtil.getStackTrace(ex));
		return bundle;
	}
}
