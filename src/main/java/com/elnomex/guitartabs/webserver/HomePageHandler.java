/*
 * Serves the home page by filling the raw home HTML template with a link to the upload server and
 * an HTML table of the app's tabs that are not marked deleted. The table rows are built once, the
 * first time a response body is written, from the application's tab list, and cached in tabData,
 * so later requests reuse them even if that list changes. The upload link uses the device's local
 * IP address on serverPort + 1. Artist and genre fields that hold a whole number are turned into
 * entries of the genre_list string array.
 */
package com.elnomex.guitartabs.webserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Utility;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * This is the handler for the home page.
 *
 */

public class HomePageHandler implements HttpRequestHandler {
	
	//The context in which this handler runs
	private Context context = null;
	private String logAppName = "";
    /**
     * Cached table rows, null until createTableRowsGpFileData first runs and never set back to
     * null by this class.
     */
    private String tabData = null;
    private int serverPort = 0;

   /**
    * The port is used only to build the upload link, as port + 1.
    */
   public HomePageHandler(Context ctx, int port)
   {
		context = ctx;
		logAppName = ctx.getString(R.string.app_name);
        serverPort = port;
	}
   
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException
	{
		
		String contentType = "text/html";
		
		//Code to return HTML - this is what the user sees on their browser
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

				String resp = Utility.openHTMLString(context, R.raw.home);

                // The cache is filled inside the producer, so it is built during the first
                // response write, not when the handler is constructed.
                if(tabData == null)
                {
                    createTableRowsGpFileData();
                }

				//Point the upload link at the upload server on the next port
				if(resp.indexOf("%REPLACE UPLOAD PAGE%") != -1)
				{
					Log.i(logAppName, " WEBSERVER: REPLACE UPLPOAD PAGE!");
					
					// For example, with serverPort 8080 the link becomes http, the local IP and
					// port 8081.
					int nanoPort = serverPort+1;
					
					resp = resp.replace("%REPLACE UPLOAD PAGE%", "http://" + Utility.getLocalIpAddress() + ":" + nanoPort);
				}
				else
				{
					Log.i(logAppName, "WEBSERVER: NO REPLACE UPLOAD PAGE!");
				}

                if(resp.indexOf("%REPLACE THIS%") != -1)
                {
                    Log.i(logAppName, " WEBSERVER: FOUND REPLACE THIS!");
                    // tabData cannot be null here because createTableRowsGpFileData sets it to at
                    // least an empty string, so with no tabs the marker is replaced by nothing.
                    resp = resp.replace("%REPLACE THIS%", tabData);
                }
                else
                {
                    Log.i(logAppName, "WEBSERVER: NO REPLACE THIS!");
                }

				writer.write(resp);

				writer.flush();
			}
		});
		
		((EntityTemplate) entity).setContentType(contentType);
		
		response.setEntity(entity);
	}
	
    /**
     * Adds one table row for each tab whose deleted flag parses to 0, and a flag that is not
     * numeric throws NumberFormatException out of the producer. Rows are appended with +=, so
     * calling this again after the cache is filled would add every row a second time.
     */
    public void createTableRowsGpFileData()
	{
		GuitarTabsApp appCont = (GuitarTabsApp) context.getApplicationContext();

		ArrayList<TabBrowserListItemVo> availTabs = appCont.getAvailableTabs();

        if(tabData == null)
        {
            tabData = "";
        }

		TabBrowserListItemVo tabItem;

		if(availTabs != null)
		{

			if(availTabs.size() > 0)
			{
				ArrayList<String> genreListArray = new ArrayList<String>();

				String[] genreList = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

				String[] genre_list = context.getResources().getStringArray(R.array.genre_list);

				// The list keeps resource order, so a stored number maps directly to the same
				// index in genre_list.
				for(int gl = 0; gl < genre_list.length; gl++)
				{
					Log.i("GENRES", (gl+1)+" "+genre_list[gl]);
					
					genreListArray.add(genre_list[gl]);
				}

				for(int b=0; b< availTabs.size(); b++)
				{
					tabItem = availTabs.get(b);

					if(Integer.parseInt(tabItem.getSongDeleted()) == 0)
					{						
						String sTitle = tabItem.getSongTitle();
						String sFile = tabItem.getSongFilename();						
						String sArtist = tabItem.getSongArtist();

						Log.i("GENRES", (b+1)+" artist "+sArtist);
						
						String newArtist = context.getResources().getString(R.string.unknown_artist);

						if(sArtist != null)
						{
							if(sArtist.trim().length() > 0)
							{
								if(isNumeric(sArtist.trim()))
								{
									//Number
									int genrePos = Integer.parseInt(sArtist.trim());

									// Index 0 and out-of-range numbers keep the unknown default:
									// artist "3" picks genre_list[3], the fourth entry, while "0"
									// or "999" stays unknown.
									if(genrePos > 0 && genrePos < genreListArray.size())
									{
										newArtist = genreListArray.get(genrePos);
									}
								}
								else
								{
									newArtist = sArtist;
								}
							}
						}
						
						String sGenre = tabItem.getSongGenre();

						Log.i("GENRES", (b+1)+" genre "+sGenre);
						
						// The genre fallback uses the unknown_difficulty string, not the
						// unknown_artist one.
						String newGenre = context.getResources().getString(R.string.unknown_difficulty);
						
						if(sGenre != null)
						{
							if(sGenre.trim().length() > 0)
							{
								if(isNumeric(sGenre.trim()))
								{
									//Number
									int genrePos = Integer.parseInt(sGenre.trim());
									
									if(genrePos > 0 && genrePos < genreListArray.size())
									{
										newGenre = genreListArray.get(genrePos);
									}
								}
								else
								{
									newGenre = sGenre;
								}
							}
						}

						Log.i(logAppName, "WEBSERVER: AVAILABLE TAB # "+(b+1)+" : "+sTitle+" | "+sFile+"|"+newArtist+" | "+newGenre);
						
						// Each cell is HTML-escaped, and String.valueOf turns a null title or
						// filename into the text null.
						tabData += "<tr><td class=\"title\">"+TextUtils.htmlEncode(String.valueOf(sTitle))+"</td><td>"+TextUtils.htmlEncode(String.valueOf(sFile))+"</td><td>"+TextUtils.htmlEncode(String.valueOf(newArtist))+"</td><td class=\"lastCol\">"+TextUtils.htmlEncode(String.valueOf(newGenre))+"</td></tr>";
					}
				}
			}

		}

		Log.i(logAppName, "WEBSERVER: replace with: "+tabData);
	}

    /**
     * Returns true only for whole numbers that Integer.parseInt accepts; "2.5" or "1e3" is not
     * numeric.
     */
    private  boolean isNumeric(String str)
    {
        boolean isConv = true;

        try
        {
            // Values outside int range also fail to parse, so "99999999999" counts as non-numeric
            // and is shown as text, which keeps the later parseInt calls from throwing.
            Integer.parseInt(str);
        }
        catch(NumberFormatException nfe)
        {
            isConv = false;
        }

        return isConv;
    }

}
