/*
 * Gathers device facts: an identifier chosen through fallbacks, plus the model, device name and OS
 * release from Build, all four packed into a Bundle. It also recognises known test IDs, maps
 * screen size constants to a tablet flag and a sound engine setting, and treats the Kindle Fire
 * model specially. A version label is built from the package version and a bundled build.txt
 * asset.
 */
package com.elnomex.guitartabs.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceUtil 
{
	//device static info
	private static final String TEST_DEVICE_1 = "354021040096461";
	private static final String TEST_DEVICE_2 = "354781041893899";
	private static final String TEST_DEVICE_3 = "358490041799926";
	
	public static String DEVICE_ID = "DEVICE_ID";
	public static String MODEL = "MODEL";
	public static String DEVICE = "DEVICE";
	public static String FIRMWARE = "FIRMWARE";
	
	/**
	 * Used when neither source yields an ID; isTestingDevice also counts it as a test device.
	 */
	public static String DUMMY_DEVICE_ID = "DUMMY_DEVICE_00002";	

	/**
	 * Tries the telephony ID first. A null or fifteen-zero ID, or a Kindle Fire model, switches to
	 * the secure ANDROID_ID, and if that is also null or zeros the dummy ID is returned.
	 */
	public static String getUniqueDeviceId(Context ctx)
	{
		String deviceId = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if(isNullDeviceId(deviceId) || isKindleFire(getDeviceModel()))
		{
			deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		if(isNullDeviceId(deviceId))
		{
			deviceId = DUMMY_DEVICE_ID;
		}
		return deviceId;
	}

	private static boolean isNullDeviceId(String deviceId)
	{
		return (deviceId == null || deviceId.equalsIgnoreCase("000000000000000"));
	}

	public static String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}

	public static String getDeviceName()
	{
		return android.os.Build.DEVICE;
	}

	public static String getDeviceFirmwareVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	public static Bundle getDeviceInfoBundle(Context ctx)
	{
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_ID, getUniqueDeviceId(ctx));
		bundle.putString(MODEL, getDeviceModel());
		bundle.putString(DEVICE, getDeviceName());
		bundle.putString(FIRMWARE, getDeviceFirmwareVersion());

		return bundle;
	}

	public static boolean isTestingDevice(String deviceId)
	{
		return (DUMMY_DEVICE_ID.equals(deviceId) 
				|| TEST_DEVICE_1.equals(deviceId) 
				|| TEST_DEVICE_2.equals(deviceId) 
				|| TEST_DEVICE_3.equals(deviceId));
	}

	public static boolean isDeviceForTabletVersion(int screenResolution)
	{
		if(screenResolution == Constants.WINDOW_TAB_10 || screenResolution == Constants.WINDOW_TAB)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The Kindle Fire check comes before the screen value, so a Kindle Fire always gets 2;
	 * WINDOW_TAB_10 and any unmatched value both give 1.
	 */
	public static int soundEngineAlternativeSetting(int screenResolution)
	{
		if(isKindleFire())
		{
			return 2;
		}
		else if(screenResolution == Constants.WINDOW_DEFAULT)
		{
			return 3;
		}
		else if(screenResolution == Constants.WINDOW_TAB)
		{
			return 4;
		}
		else if(screenResolution == Constants.WINDOW_TAB_10)
		{
			return 1;
		}
		return 1;
	}

	public static boolean deviceSupportsInApp()
	{
		String thisDevice = getDeviceModel();
		// The null check runs first because isKindleFire trims the model; a null model counts as
		// supporting in-app purchase.
		if(thisDevice == null || !isKindleFire(thisDevice))
		{
			return true;
		}
		return false;
	}

	private static boolean isKindleFire(String thisDevice)
	{
		// Compares after trimming and upper-casing, so " Kindle Fire " matches.
		return ("KINDLE FIRE".equals(thisDevice.trim().toUpperCase()));
	}

	public static boolean isKindleFire()
	{
		return isKindleFire(getDeviceModel());
	}

	/**
	 * Returns the versionName, then " Build: ", then the lines of build.txt joined with no
	 * separator; for example, versionName v and lines a and b give "v Build: ab". If either lookup
	 * fails, the result stays empty.
	 */
	public static String getBuildVersion(Context ctx)
	{
		String appVersion = "";
		String ret = "", buildVersion = "";
		
		AssetManager assets = ctx.getAssets();
		BufferedReader br = null;
		
		try
		{
			appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			InputStream in = assets.open("build.txt");
			br = new BufferedReader(new InputStreamReader(in));
			String line;
			
			while ((line = br.readLine()) != null) 
			{
				buildVersion += line;
			}
			ret = appVersion +" Build: "+buildVersion;
		}
		catch(PackageManager.NameNotFoundException nnfe)
		{
			nnfe.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the asset stream on failure too; a failing close is only
			// printed.
			if(br != null)
			{
				try
				{
					br.close();
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		return ret;
	}
}
