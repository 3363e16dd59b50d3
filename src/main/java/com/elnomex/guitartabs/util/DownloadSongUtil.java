/*
 * Stores downloaded tab files in the app's files directory and records each one in SQLite. Each
 * file name is checked to resolve inside that directory, then the bytes are written, and only then
 * is a row built, because track count and instruments come from parsing the saved file. Artist and
 * genre are replaced by their index in an English genre list when they match one. For purchased
 * songs a matching old row is deleted before the insert.
 */
package com.elnomex.guitartabs.util;

import android.app.Activity;
import android.util.Log;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.GpParser;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongDownloadDetailVo;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadSongUtil 
{
	/**
	 * Does nothing for a null or empty list. An I/O error on one song is printed and that song
	 * gets no row, while the other songs go on.
	 */
	public static void saveDownloadedSongsToApp(ArrayList<SongDownloadDetailVo> songList, Activity activity, boolean purchased)
	{
		if(songList != null && songList.size() > 0)
		{
			String purchasedFilesDir = activity.getApplicationContext().getFilesDir().getPath()+"/"; 

			File file = new File(purchasedFilesDir);
			if(!file.exists())
			{
				file.mkdir();
			}

			for(SongDownloadDetailVo tab : songList)
			{
				String absolutefileName = purchasedFilesDir;

				String newFileName = tab.getFileName();
				// The directory path already ends in "/", so this gives a doubled slash, which
				// getCanonicalPath collapses in the check below.
				absolutefileName += "/"+newFileName;

				tab.setFileName(newFileName);

				try
				{
					// A name that resolves outside the directory, such as "../x", is skipped, with
					// no file written and no row added.
					if(!isInsideDirectory(file, new File(absolutefileName)))
					{
						continue;
					}

					FileOutputStream fos = new FileOutputStream(absolutefileName);
					
					try
					{
						fos.write(tab.getTabContent());
					}
					finally
					{
						fos.close();
					}

					addTabtoDb(activity, tab, purchased);
				}
				catch(FileNotFoundException fnfe)
				{
					fnfe.printStackTrace();
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The trailing separator stops a sibling such as files2/x from passing as inside files; the
	 * directory itself does not pass either.
	 */
	private static boolean isInsideDirectory(File dir, File target) throws IOException
	{
		String base = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	private static void addTabtoDb(Activity activity, SongDownloadDetailVo tabDetail, boolean purchased)
	{
		TabBrowserListItemVo tab = new TabBrowserListItemVo();

		tab.setSongTitle(tabDetail.getTitle());
		tab.setSongStoreId(tabDetail.getSongId());
		Log.i("SOJ", "addTabtoDb Song ID from Song Store: "+tabDetail.getSongId());

		// An artist equal to a genre name is stored as that genre's index; for example, artist
		// "Rock" becomes "42". Otherwise the text is kept.
		int genrePos = findEnglishGenrePosition(activity,tabDetail.getArtist());
		if(genrePos > 0)
		{
			tab.setSongArtist(""+genrePos);
		}
		else
		{
			tab.setSongArtist(tabDetail.getArtist());
		}

		tab.setSongDifficulty(""+SongStoreListItemVo.getDifficultyWeight(tabDetail.getDifficulty()));
		genrePos = findEnglishGenrePosition(activity,tabDetail.getGenre());
		if(genrePos > 0)
		{
			tab.setSongGenre(""+genrePos);
		}
		else
		{
			tab.setSongGenre(tabDetail.getGenre());
		}

		tab.setSongFilename(tabDetail.getFileName());
		tab.setSongFileformat("FICHIER GUITAR PRO v5.10");
		tab.setSongSource("4");
		tab.setSongDeleted("0");
		tab.setSongInterpreter(tabDetail.getInterpretedBy());
		
		tab.setSongCoverArt(tabDetail.getCoverArt());
		setTrackDetails(activity, tab);

		// Only purchases ask the adapter to delete an earlier row with the same title, artist,
		// genre and difficulty, using the already mapped values, before the insert.
		if(purchased)
		{
			deleteOldTabFirst(activity, tab.getSongTitle(), tab.getSongArtist(), tab.getSongGenre(), tab.getSongDifficulty());
		}
		createTabsInSQLite(activity, tab);
	}
	
	public static void setTrackDetails(Activity activity, TabBrowserListItemVo tab)
	{
		GpParser gpParser = new GpParser();
		// The parent of the files directory plus "/files/" points back at the directory the song
		// was written into.
		String fileDir = activity.getFilesDir().getParent()+"/files/"+tab.getSongFilename();
		ArrayList<GpTrackHeaderVo> tabHeaders = gpParser.parseGpFile(fileDir, 0, activity, ((GuitarTabsApp)activity.getApplicationContext()).isRunningTabletVersion(), false).getTrackHeaders();
		tab.setSongNumTracks(""+tabHeaders.size());
		StringBuilder instruments = new StringBuilder("");
		for(GpTrackHeaderVo trckHeader : tabHeaders)
		{
			String instrument = trckHeader.getInstrumentName()+",";
			
			// Each name is added once, by searching for "name," in the text so far; tracks Guitar,
			// Bass, Guitar give "Guitar,Bass,".
			if(instruments.indexOf(instrument) < 0)
			{
				instruments.append(instrument);
			}
		}
		
		// Drops the final comma, so at least one track header is needed here.
		instruments.deleteCharAt(instruments.length()-1);
		tab.setSongInstruments(instruments.toString());
	}

	private static void deleteOldTabFirst(Activity activity, String title, String artist, String genre, String difficulty)
	{
		SQLiteDbAdapter dbHelper = new SQLiteDbAdapter(activity);
		dbHelper.open();
		dbHelper.deleteOldPurchasedTab(title, artist, genre, difficulty);
		dbHelper.close();
	}
	
	private static void createTabsInSQLite(Activity activity, TabBrowserListItemVo tab)
	{
		SQLiteDbAdapter dbHelper = new SQLiteDbAdapter(activity);
		dbHelper.open();
		String genre = getStringEquivalentForGenre(activity, tab.getSongGenre());
		// The search text joins the title, artist, difficulty and the genre name, not the genre's
		// stored index.
		String search = tab.getSongTitle()+tab.getSongArtist()+tab.getSongDifficulty()+genre;

		dbHelper.createTab(tab.getSongTitle(),  tab.getSongArtist(), tab.getSongDifficulty() , tab.getSongGenre(), search, tab.getSongFilename(), tab.getSongFileformat(), tab.getSongSource(), tab.getSongDeleted(), tab.getSongInterpreter(), tab.getSongCoverArt(), tab.getSongNumTracks(), tab.getSongInstruments(), tab.getSongStoreId());

		dbHelper.close();

		Log.i("DOWNLOAD", "Created tab in SQL "+tab.getSongFilename());
	}	
	
	private static String getStringEquivalentForGenre(Activity activity, String genre)
	{
		String ret = "";
		ArrayList<String> genres = new ArrayList<String>();
		String[] ignore = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
		
		String[] genre_list = activity.getResources().getStringArray(R.array.genre_list);
		for(int g = 0; g<genre_list.length; g++)
		{
			Log.i("GENRES", (g+1)+" "+genre_list[g]);
			genres.add(genre_list[g]);
		}

		if(genre != null && genre.trim().length() > 0)
		{
			// A numeric genre is read as an index into the genre_list resource, with 0 giving no
			// name. Non-numeric text is used as is, and null or blank gives no name.
			if(isNumeric(genre.trim()))
			{
				int gPos = Integer.parseInt(genre.trim());
				if(gPos != 0)
				{
					ret = genres.get(gPos);
				}
			}
			else
			{
				ret = genre;
			}
		}
		return ret;
	}
	
	private static boolean isNumeric(String value) 
	{
	    boolean ret = false;
	    try 
	    {
	        Double.parseDouble(value);
	        ret = true;
	    } 
	    catch(NumberFormatException nfe) 
	    {
	         
	    }
	    return ret;
	}
	
	/**
	 * Case-insensitive match on the bare file name, scanning the whole array.
	 */
	public static boolean tabExists(File[] appFileList, String filename)
	{
		for(int i =0; i<appFileList.length; i++)
		{
			if(appFileList[i].getName().equalsIgnoreCase(filename))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the index of an exact, case-sensitive match in the list below, or 0 when there is
	 * none. Index 0 is the empty entry, so 0 also means unknown; "Rock" gives 42, "rock" gives 0.
	 */
	public static int findEnglishGenrePosition(Activity activity, String genre)
	{
		String[] genre_list = {"", 
			"Acoustic", 
			"Alternative", 
			"Alternative Metal",
			 "Alternative Rock", 
			 "Bluegrass", 
			 "Blues", 
			 "Children's", 
			 "Christian", 
			 "Classical","Club", "Comedy", "Contemporary", "Country", "Dance", "Electronic", "English Folk Song", "Flamenco", "Folk", "Gospel", "Guitar Exercises", "Hard Rock", "Hip-Hop", "Indie", "Instrumental", "Jazz", "Jazz-fusion", "Latin", "Modern", "Modern Classic", "National Anthem", "New Age", "Opera", "Orchestral", "Pop", "Pop Rock", "Pop-folk", "Progressive Rock", "Punk Rock", "R &amp; B", "Rap", "Reggae", "Rock", "Soul", "Soundtrack", "Techno", "World"};
		
		// Arrays.binarySearch needs the list kept in String sort order; an entry added out of
		// order can make existing names impossible to find.
		int ret = Arrays.binarySearch(genre_list, genre.trim());
		
		if(ret < 0)
		{
			ret = 0;
		}
			
		return ret;
	}
	
	
}
