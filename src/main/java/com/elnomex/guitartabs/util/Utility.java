package com.elnomex.guitartabs.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.elnomex.guitartabs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/** 
*
* This class has various utility methods.
*/
public class Utility {

    /**
     * Returns the first non-loopback IPv4 address found, stopping at the first interface that has one.
     * Returns null when there is none or when listing the interfaces throws SocketException.
     */
    public static String getLocalIpAddress() { 
        try { 
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
            	NetworkInterface intf = en.nextElement(); 
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
                	InetAddress inetAddress = enumIpAddr.nextElement(); 
                    // IPv6 addresses are skipped: the address goes into http:// URLs for the PC.
                    if (!inetAddress.isLoopbackAddress() && !(inetAddress instanceof java.net.Inet6Address)) {
                    	String ipAdd = inetAddress.getHostAddress().toString();
                    	// Only addresses whose text contains "::" trigger the retry. The retry
                    	// uses the next element as it is, even if it is IPv6 too. If that element
                    	// is loopback, or there is none, the IPv6 text is kept.
                    	if(ipAdd.contains("::")){ // if IPv6, try the next address of this interface
    						Log.i("WEBSERVER","IPv6 parse for ipAdd");
    						if(enumIpAddr.hasMoreElements()){
    							InetAddress inetAddressTemp = enumIpAddr.nextElement();
    							if (!inetAddressTemp.isLoopbackAddress()) { 
    								ipAdd =  inetAddressTemp.getHostAddress().toString();
    							}
    						} 
    					} else{
    						Log.i("WEBSERVER","IPv4 parse for ipAdd");
    					}
                       
                        // Later interfaces are never examined once any non-loopback address is
                        // seen.
                        return ipAdd; 
                    } 
                } 
            } 
        } catch (SocketException ex) { 
            ex.printStackTrace();
        } 
        return null; 
    } 
	/**
	 * This method is used to convert the InputStream to String.
	 * @param is: InputStream.
	 * @return String: the converted string.
	 */
	public static String convertStreamToString(java.io.InputStream is) {
		// A null stream yields "". On a read error, whatever was decoded before the failure is
		// returned.
		String str= "";
		if(is!=null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				// The bytes are always decoded as UTF-8, whatever the source encoding.
				Reader reader = new BufferedReader(
						new InputStreamReader(is,"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The caller's stream is always closed here, even when reading fails.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			str = writer.toString();
		}
		
		return str;
	}

	/**
	 * This method converts the HTML file to String. 
	 * @param context: App context.
	 * @param resourceId: html file id.
	 * @return String: String version of html file.
	 */
	public static String openHTMLString(Context context, int resourceId) {
		// The stream is closed inside convertStreamToString, so it is not closed here.
		InputStream in = context.getResources().openRawResource(resourceId);
		return convertStreamToString(in);
	}
	
	/**
	 * This method unzips the .zip file in the assets folder. If the directory for .zip does
	 * not exists, it will be created and be unzipped in that directory.
	 * @param context
	 * @param dir
	 */
	public static void unzipServerFiles(Context context, String dir)
	{
		// The target is <parent of files dir>/<dir>. mkdir creates only the last level, and its
		// result is not checked.
		AssetManager assetManager = context.getAssets();
		File downloadDir = new File(context.getFilesDir().getParent(), dir);
		String zipFile = "SWFUploader.zip";
		
		boolean isZipFileFound = false;
		// "SWFUploader.zip" becomes the folder name "SWFUploader".
		String zipFileFolder = zipFile.replace(".zip", "");
		
		Log.i("WEBSERVER", "External Storage Dir: " + context.getFilesDir().getParent());
		boolean doSave = false;
		doSave = downloadDir.exists();
		
		if (!doSave) {
			Log.i("WEBSERVER", "Creating " + downloadDir.getName() + " directory. exists " + doSave);
			downloadDir.mkdir();
		}
		
		File zipFileFolderFile = new File(downloadDir, zipFileFolder);
		// The folder's mere presence, whatever it contains, skips both the copy and the extraction
		// on every later call.
		boolean zipFileFolderExists = zipFileFolderFile.exists();
		// Unzip the zipped file to its directory.
		if(zipFileFolderExists)
		{
			Log.i("WEBSERVER", "Already exists:  " + zipFileFolderFile.getName());
		}
		else{
			Log.i("WEBSERVER", "Does not exists:  " + zipFileFolderFile.getName());
			
			// Check which zip file is located in the assets folder, using assetManager.
			try {
				// Only the root of the assets folder is searched.
				String[] list = assetManager.list("");
		    	int l = list.length;
		    	for (int i = 0; i < l; i++) {
		    		String saveFile = context.getFilesDir().getParent()+"/"+dir+"/"+list[i];
		    		File file = new File(saveFile);
		    		if(list[i].equalsIgnoreCase(zipFile))
		    		{	
		    			isZipFileFound = true;
		    			// If a directory already sits at the target path, no bytes are copied.
		    			if (!file.isDirectory()) {
		    				InputStream in = assetManager.open(list[i]);
		    				try {
		    				FileOutputStream out = new FileOutputStream(file);
		    				try {
		    				byte[] buf = new byte[4096];    				
		    				int len;
		    				while ((len = in.read(buf)) != -1) {
		    					out.write(buf, 0, len);
		    				}
		    				} finally {
		    				// The output is closed before Decompress opens the file, so the whole
		    				// zip is on disk first.
		    				out.close();
		    				}
		    				} finally {
		    				in.close();
		    				}
		    			}
		    			else
		    			{
		    				file.mkdir();
		    			}
		    			// Unzip zipped file.
		    			String zipMainFile = context.getFilesDir().getParent()+"/"+dir+"/"+zipFile;
		    			String unzipLocationFolder = context.getFilesDir().getParent()+"/" + dir + "/" + zipFileFolder + "/";
		    			
		    			Log.i("WEBSERVER", "zipFile: " 
		    					+ zipMainFile + "\n"
		    					+ "unzipLocation: " 
		    					+ unzipLocationFolder);
						
						Log.i("WEBSERVER","Start unzipping:" + zipMainFile);
						
					    Decompress unzipper = new Decompress(zipMainFile, unzipLocationFolder);
					    unzipper.unzip();
					    
						Log.i("WEBSERVER", "End unzipping, folder is at:"+unzipLocationFolder);
		    			
		    			Log.i("WEBSERVER", ">>> adding : "+context.getFilesDir().getParent()+"/"+dir+"/"+list[i]);
		    		}
		    	}
			} catch (IOException ex) {
				// An IOException stops the scan. isZipFileFound may already be true even though
				// the copy or extraction did not finish.
				Log.e("WEBSERVER", "ERROR: " + ex.getMessage());
			}
		}
		if(isZipFileFound)
		{
			Log.i("WEBSERVER", zipFile + " is found and added.");
		}
		else
			Log.i("WEBSERVER", "No "+zipFile+" found in assets folder.");
		
	}

	/**
	 * This is for transferring the files from assets to the app's own data directory.
	 * @param context
	 * @param dir Destination directory folder.
	 */
	public static void transferServerFiles(Context context, String dir)
	{
		String LOG_APP_NAME = context.getString(R.string.app_name);
		AssetManager assetManager = context.getAssets();
		File downloadDir = new File(context.getFilesDir().getParent(), dir);
		String swfUploaderFolder = "SWFUploader"; // Assets folder where SWFUploaded was placed.
		
		Log.i(LOG_APP_NAME, "WEBSERVER External Storage Dir: " + context.getFilesDir().getParent());
		boolean doSave = false;
		doSave = downloadDir.exists();
		if (!doSave) {
			Log.i(LOG_APP_NAME, "WEBSERVER Creating " + downloadDir.getName() + " directory. exists? " + doSave);
			downloadDir.mkdir();
		}
		
		
		// Create the file-upload-test.htm if it is not yet created in the directory folder. 
		// This is located in the root of the assets folder.
		File fileUploadTestHtmlFile = new File(downloadDir, "file-upload-test.htm");
		try {
			// An existing copy is never overwritten, so later asset changes do not reach it.
			if(!fileUploadTestHtmlFile.exists())
			{
				InputStream in = assetManager.open("file-upload-test.htm");
				try {
				File saveFile = new File(context.getFilesDir().getParent(),dir+"/"+"file-upload-test.htm");
				if(saveFile!=null)
				{
					FileOutputStream out = new FileOutputStream(saveFile);
					try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					} finally {
					out.close();
					}
				}
				} finally {
				in.close();
				}
				Log.i(LOG_APP_NAME, "WEBSERVER >>> adding : "+context.getFilesDir().getParent()+"/"+dir+"/"+"file-upload-test.htm");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Create the SWFUploaded sub-folder. 
		File swfUploadedFile = new File(downloadDir, swfUploaderFolder);
		// As in unzipServerFiles, an existing SWFUploader folder skips all copying below.
		boolean folderExists = swfUploadedFile.exists();
		// Create if does not exists.
		if(folderExists)
		{
			Log.i(LOG_APP_NAME, "WEBSERVER Already exists:  " + swfUploadedFile.getName());
		}
		else{
			Log.i(LOG_APP_NAME, "WEBSERVER Does not exists:  " + swfUploadedFile.getName());
			swfUploadedFile.mkdir();
			// The result of mkdir is checked through exists() rather than through its return
			// value.
			folderExists =swfUploadedFile.exists();
			if(folderExists)
			{
				try {
					// Get the subfolder files and copy all to the destination folder.
					String[] swfUploadList = assetManager.list(swfUploaderFolder);
			    	int swfUploadListTotal = swfUploadList.length;
			    	for (int j = 0; j < swfUploadListTotal; j++) {
			    		
			    		// Only these four subfolders, one level deep, plus upload.php and
			    		// file-upload-test.htm are copied. All other entries are ignored.
			    		if(swfUploadList[j].equalsIgnoreCase("css")||
			    				swfUploadList[j].equalsIgnoreCase("flash")||
			    				swfUploadList[j].equalsIgnoreCase("images")||
			    				swfUploadList[j].equalsIgnoreCase("js")	)
			    		{
			    			String subFolder = swfUploadList[j];
			    			File subFolderFile = new File(swfUploadedFile, subFolder);
			    			boolean subFolderExists = subFolderFile.exists();
			    			if(!subFolderExists)
			    			{
			    				subFolderFile.mkdir();
			        			subFolderExists =subFolderFile.exists();
			    			}
			    			if(subFolderExists)
			    			{
				    			String[] subFolderList = assetManager.list(swfUploaderFolder+"/"+subFolder);
				    			int l = subFolderList.length;
				    			Log.i("WEBSERVER",subFolder+":"+l);
				    			for(int i =0; i<l; i++)
				    			{
				    				// Files inside the subfolders overwrite any existing copies.
				    				InputStream in = assetManager.open(swfUploaderFolder+"/"+subFolder+"/"+subFolderList[i]);
				    				try {
				    				File saveFile = new File(context.getFilesDir().getParent(),dir+"/"+swfUploaderFolder
				    						+"/"+subFolder+"/"+subFolderList[i]);
									if(saveFile!=null)
									{
										FileOutputStream out = new FileOutputStream(saveFile);
										try {
										byte[] buf = new byte[4096];
										int len;
										while ((len = in.read(buf)) != -1) {
											out.write(buf, 0, len);
										}
										} finally {
										out.close();
										}
									}
				    				} finally {
									in.close();
				    				}
									Log.i(LOG_APP_NAME, "WEBSERVER >>> adding : "+context.getFilesDir().getParent()
											+"/"+ dir+"/"+swfUploaderFolder+"/"+subFolder+"/"+subFolderList[i]);
				    			}	
			    			}
			    		}
			    		// Save upload.php file to destination folder.
			    		else if(swfUploadList[j].equalsIgnoreCase("upload.php"))
			    		{
				    		InputStream in = assetManager.open(swfUploaderFolder+"/"+"upload.php");
		    				File saveFile = new File(context.getFilesDir().getParent(),
		    						dir +"/"+swfUploaderFolder+"/"+"upload.php");
							if(saveFile!=null)
							{
								FileOutputStream out = new FileOutputStream(saveFile);
								byte[] buf = new byte[4096];
								int len;
								while ((len = in.read(buf)) != -1) {
									out.write(buf, 0, len);
								}
								out.close();
							}
							in.close();
		    				Log.i(LOG_APP_NAME, "WEBSERVER >>> adding : "+context.getFilesDir().getParent()
		    						+"/" + dir
		    						+"/"+swfUploaderFolder+"/"+"file-upload-test.htm");
			    		}
			    		// Save file-upload-test.htm to destination folder.
			    		else if(swfUploadList[j].equalsIgnoreCase("file-upload-test.htm"))
			    		{
				    		InputStream in = assetManager.open(swfUploaderFolder +"/"+"file-upload-test.htm");
		    				File saveFile = new File(context.getFilesDir().getParent(),
		    						dir +"/"+swfUploaderFolder+"/"+"file-upload-test.htm");
							if(saveFile!=null)
							{
								FileOutputStream out = new FileOutputStream(saveFile);
								byte[] buf = new byte[4096];
								int len;
								while ((len = in.read(buf)) != -1) {
									out.write(buf, 0, len);
								}
								out.close();
							}
							in.close();
		    				Log.i(LOG_APP_NAME, "WEBSERVER >>> adding : "+context.getFilesDir().getParent()
		    						+"/" + dir
		    						+"/"+swfUploaderFolder+"/"+"file-upload-test.html");
			    		}
			    	}
				} catch (IOException ex) {
					// The folder was created before the copy began, so it is removed again here;
					// otherwise later calls would skip the partial copy because the folder exists.
					deleteRecursive(swfUploadedFile);
					ex.printStackTrace();
					Log.i(LOG_APP_NAME, "WEBSERVER ERROR: " + ex.getMessage());
				}
			}
			else
			{
				Log.i(LOG_APP_NAME, "WEBSERVER " + swfUploaderFolder +" does not exist even after mkdir.");
			}
		}
	
	}

	private static void deleteRecursive(File f)
	{
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		f.delete();
	}

	/**
	 * Copy stream.
	 * @param is Input stream.
	 * @param os Output stream.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
		// Copies until end of stream. Every exception is swallowed, so a failure silently leaves
		// partial output. Neither stream is flushed or closed here.
		try
		{
			byte[] buf = new byte[1024];
			while(true)
			{
				int bytesRead = is.read(buf, 0, buf.length); //This is blocking
				if(bytesRead == -1)
					break;
				os.write(buf, 0, bytesRead);
			}
		}
		catch(Exception ex){}
	}
	
	
	/**
	 * Compute N-Tuplet Factor in playback 
	 * 
	 * 
	 * @param countBeat		Tuplet count
	 * @return				N-Tuplet factor
	 */
	public static float computeNTupletFactor(int countBeat)
	{
		// Examples: 3 gives 2/3 ≈ 0.667, 5 gives 4/5 = 0.8, 2 and 4 give 1.0, 1 gives 2.0. Zero or
		// a negative count gives 1.0.
		float computedNTupletFactor = 1.0f;
		float numerator = countBeat >= 4 ? 4.0f : 2.0f;
		
		if(countBeat > 0)
			computedNTupletFactor =  numerator / (float)(countBeat);
		
		return computedNTupletFactor;
	}
	
	/**
	 * Convert tick to time.
	 * 
	 * 
	 * @param aTick		Tick value
	 * @return			Time
	 */
	public static float convertTickToTime(float aTick, int currentTempo)
	{
		// The result is aTick * 240 / currentTempo. For example, tempo 120 and tick 1 give 2.0. A
		// tempo of 0 gives Infinity, or NaN when the tick is 0.
		int tempoDivideFactor = 4 * 60;
		
		float dtTempo = (currentTempo / (float) tempoDivideFactor);
				
		return (aTick / dtTempo);
	}
	
	/**
	 * Copy soundfonts and MIDI files from assets to the app's data directory.
	 */
	public static String copySoundfontsFromAssetsToSDCard(Context context) {
		// Copies into the parent of the files dir and overwrites existing files on every call.
		boolean logtrue=true;
		String LOG_APP_NAME = "JNIFluidsynth";
		
		AssetManager assetManager = context.getAssets();
		File downloadDir = new File(context.getFilesDir().getParent());
		
		boolean doCopySoundfont = false;
		doCopySoundfont = downloadDir.exists();
		
		if (doCopySoundfont) {
			if(logtrue)Log.i(LOG_APP_NAME, "Creating " + downloadDir.getName() + " directory.");
			downloadDir.mkdir();
		}
		try {
			// Check the files in the root of the assets folder.
			String[] list = assetManager.list("");
			int l = list.length;
			for (int i = 0; i < l; i++) {
				if (list[i] != null) {
					// This is a substring test, so a name like "a.sf2.bak" matches. ".sf2" is
					// checked before ".mid".
					if (list[i].contains(".sf2")) {
							if(logtrue)Log.i(LOG_APP_NAME,"SOUNDFONT : " + list[i]);
							InputStream in = assetManager.open(list[i]);
							try {
							// Copy the soundfont to library/<pkg_name>/ folder.
							File saveFile = new File(context.getFilesDir().getParent(),list[i]);
							FileOutputStream out = new FileOutputStream(saveFile);
							try {
							byte[] buf = new byte[4096];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
							} finally {
							out.close();
							}
							} finally {
							in.close();
							}
							Log.i(LOG_APP_NAME, "Adding soundfont "+context.getFilesDir().getParent()+"/"+list[i]+" from assets.");
					}
					else if (list[i].contains(".mid")) {
						if(logtrue)Log.i("SOJ", "MIDI : " + list[i]);
						InputStream in = assetManager.open(list[i]);
						try {
	    				File saveFile = new File(context.getFilesDir().getParent(),list[i]);
	    				FileOutputStream out = new FileOutputStream(saveFile);
						try {
						byte[] buf = new byte[4096];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						} finally {
						out.close();
						}
						} finally {
						in.close();
						}
	    				Log.i(LOG_APP_NAME, "Adding midi "+context.getFilesDir().getParent()+"/"+list[i]+" from assets.");
					} 
				}
			}
		} catch (IOException e) {
			// An IOException stops the loop at the failing file. Files not yet reached are not
			// copied.
			e.printStackTrace();
			Log.e(LOG_APP_NAME,e.getMessage());
		}
		// The path is returned even when copying failed.
		String libraryFolderPath = context.getFilesDir().getParent();
		Log.i(LOG_APP_NAME, "Finished copying soundfonts.");
		return libraryFolderPath;
	}
}
