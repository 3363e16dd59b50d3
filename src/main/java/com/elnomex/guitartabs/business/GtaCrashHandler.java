/*
 * Started service that receives the intent built by GtaExceptionHandler, turns its stack trace and
 * device details into a URL-encoded form body and POSTs it to the crash report endpoint on a
 * worker thread. onStartCommand only spawns that thread, and sendCrashReport reads both bundles,
 * encodes them, sends the body and logs each response line. Any encoding or network failure is
 * only printed, and the report is not retried.
 */
package com.elnomex.guitartabs.business;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GtaCrashHandler extends Service {
	private static String TAG = "CRASH_REPORT"; 
	
	private static final String CRASH_REPORT_URL ="https://webservices.crashreports.example/guitartab/androidCrashReport/report";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The report goes out over the network, which the main thread may not use.
		new Thread(new Runnable() {
			public void run() {
				sendCrashReport(intent);
			}
		}).start();
		// START_NOT_STICKY keeps the system from recreating the service after its process is
		// killed, so an interrupted report is dropped.
		return START_NOT_STICKY;
	}
	
	private void sendCrashReport(final Intent intent)
	{
	    // Both bundles and the stack trace must be present, because these reads run before the try
	    // block and a missing bundle ends the worker thread with an exception.
	    Bundle exceptionBundle = intent.getBundleExtra(GtaExceptionHandler.EXCEPTION_BUNDLE);
	    Bundle deviceInfo = intent.getBundleExtra(GtaExceptionHandler.DEVICE_INFO_BUNDLE);
	    
	    String report = exceptionBundle.getString(GtaExceptionHandler.STACK_TRACE);
	    String device = "ID: "+deviceInfo.getString(DeviceUtil.DEVICE_ID)+" | DEVICE NAME: "
	    			+deviceInfo.getString(DeviceUtil.DEVICE)+" | MODEL: "+deviceInfo.getString(DeviceUtil.MODEL)
	    			+" | FIRMWARE: "+deviceInfo.getString(DeviceUtil.FIRMWARE);
	    
        try {
        	String versionNumber="0.0";
			
			// Construct data
	        StringBuffer sb = new StringBuffer("");
	        // Names and values are encoded so that & and = inside the stack trace cannot split the
	        // form fields.
	        sb.append(URLEncoder.encode("device", "UTF-8") + "=" + URLEncoder.encode(device, "UTF-8"));
			sb.append("&" + URLEncoder.encode("bundle", "UTF-8") + "=" + URLEncoder.encode(versionNumber, "UTF-8"));
			sb.append("&" + URLEncoder.encode("report", "UTF-8") + "=" + URLEncoder.encode(report, "UTF-8"));
	        String data = sb.toString();

	        // Send data
	        URL url = new URL(ApiConnectionUtil.serverUrl(CRASH_REPORT_URL));
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	      
	        // Enabling output makes HttpURLConnection send the request as a POST.
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
	        wr.write(data);
	        wr.flush();
	      
	        // Get the response
	        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        String line;
	        while ((line = rd.readLine()) != null) {
	        	Log.i("RESPONSE", line);
	        }
	        wr.close();
	        rd.close();
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	}
}
