/*
 * Builds the data for the tab browser list: each stored tab is copied into a new list item, its
 * artist and genre values are turned into display names, a one-line detail string is built, and
 * the items are grouped into labelled categories. Numeric artist or genre values are read as
 * positions in the genre_list string array and replaced by the name at that position. The shared
 * singleton keeps the Context from its first setModel call in the ctx field. Every method that
 * reads resources through ctx therefore needs setModel to have run first; otherwise those calls
 * fail with a NullPointerException.
 */
package com.elnomex.guitartabs.business;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.model.TabBrowserModel;
import com.elnomex.guitartabs.vo.SoundFont;
import com.elnomex.guitartabs.vo.TabBrowserCategoryListVo;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Category numbers 0 to 3 choose title, artist, difficulty and genre grouping. Numbers 4 to 7
 * choose the same detail strings but put every tab into one group with an empty label.
 */
public class TabBrowserService {
    /**
     * Created lazily by getInstance and reused afterwards, so the ctx field outlives each single
     * request.
     */
    private static TabBrowserService instance = null;

    /**
     * Joins the parts of every detail string, for example "Queen » Rock » Easy".
     */
    private static String separator = " » ";
    /**
     * Set only once, by the first setModel call; the resource lookups for labels, difficulties and
     * the genre list depend on it.
     */
    private Context ctx = null;

    /**
     * Empty Constructor
     */
    protected TabBrowserService() { }

    /**
     * Returns a singleton instance of this class.
     * @return A singleton instance of this class.
     */
    public static TabBrowserService getInstance() {
        // The first call creates the instance and later calls return that same object, so ctx
        // stays filled between calls.
        if (instance == null) {
            instance = new TabBrowserService();
        }
        return instance;
    }

    /**
     * Used to generate the TabBrowser model, including the list of tabs
     * @param curCtx
     * @param listOfTabs ArrayList of Tabs
     * @param categoryType Defines the sorting method (TITLE, ARTIST, DIFFICULTY or GENRE)
     * @return Instance of TabBrowserModel
     */
    public TabBrowserModel setModel(Context curCtx, ArrayList<TabBrowserListItemVo> listOfTabs, int categoryType) {
        TabBrowserModel tabBrowserModel = new TabBrowserModel();

        ArrayList<TabBrowserCategoryListVo> tabBrowserList = null;
        // A Context passed on later calls is ignored once ctx is set; the first Context is used
        // for all resource lookups.
        if (ctx == null) {
            ctx = curCtx;
        }
        // The context must be stored before this call, because createListItems and
        // categorizeTabBrowserList read string resources through ctx.
        tabBrowserList = createTabsList(listOfTabs, categoryType);

        tabBrowserModel.tabBrowserList = tabBrowserList;
        return tabBrowserModel;
    }

    /**
     * Runs the two steps in order: build display items with resolved names and details, then group
     * them by the chosen category. The grouped list is returned.
     */
    public ArrayList<TabBrowserCategoryListVo> createTabsList(ArrayList<TabBrowserListItemVo> listOfTabs, int categoryType) {
        ArrayList<TabBrowserCategoryListVo> tabBrowserList = new ArrayList<TabBrowserCategoryListVo>();
        ArrayList<TabBrowserListItemVo> sampleList = createListItems(listOfTabs, categoryType);
        return categorizeTabBrowserList(sampleList, categoryType);
    }

    /**
     * Accepts any text that Integer.parseInt accepts, such as "3" or "-1". It rejects empty text,
     * surrounding spaces and values outside the int range, so callers trim first.
     */
    public static boolean isNumeric( String str ) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Each output item is a new object that copies the input's fields, so the caller's list is not
     * changed. Items keep the input order. The detail text depends on categoryType, and numbers
     * outside 0 to 7 leave it empty.
     */
    public ArrayList<TabBrowserListItemVo> createListItems(ArrayList<TabBrowserListItemVo> listOfTabs, int categoryType) {
        ArrayList<TabBrowserListItemVo> list = new ArrayList<TabBrowserListItemVo>();
        TabBrowserListItemVo tab;
        String genre = "";
        String artist = "";
        String tmpGenre = "";
        String tmpArtist = "";

        ArrayList<String> genres = new ArrayList<String>();
        // Loaded once per call and shared by the artist lookup, the genre lookup and the detail
        // builders in the loop.
        genres = getGenreList(ctx);

        for (int i = 0; i < listOfTabs.size(); i++) {
            // Create the new list item for the tab
            tab = new TabBrowserListItemVo();
            tab.setSongID(listOfTabs.get(i).getSongID());
            tab.setSongStoreId(listOfTabs.get(i).getSongStoreId());
            tab.setSongTitle(listOfTabs.get(i).getSongTitle());
            tab.setSongDifficulty(listOfTabs.get(i).getSongDifficulty());
            tab.setSongFilename(listOfTabs.get(i).getSongFilename());
            tab.setSongFileformat(listOfTabs.get(i).getSongFileformat());
            tab.setSongSource(listOfTabs.get(i).getSongSource());
            tab.setSongDeleted(listOfTabs.get(i).getSongDeleted());
            tab.setSongCoverArt(listOfTabs.get(i).getSongCoverArt());

            // Assign the artist
            artist = listOfTabs.get(i).getSongArtist();
            tab.setSongArtist(artist);
            // A null artist, or one that is blank after trimming, gets this label. Non-numeric
            // text keeps its original untrimmed value.
            String unknownArtist = ctx.getResources().getString(R.string.unknown_artist);
            if (artist != null) {
                artist = artist.trim();
                if (artist.length() > 0) {
                    // A numeric artist value is treated as a position in the genre list. For
                    // example, "2" becomes the name at position 2 when the list has at least three
                    // entries.
                    if (genres != null && genres.size() > 0 && this.isNumeric(artist) ) {
                        int artPos = Integer.parseInt(artist);
                        // This check allows position 0 and rejects negative or too-large
                        // positions; a value that fails it stays as the raw number.
                        if (genres.size() > artPos && artPos >= 0) {
                            tmpArtist = genres.get(artPos);
                            if (tmpArtist != null) {
                                tab.setSongArtist(tmpArtist);
                            }
                        }
                    }
                } else { tab.setSongArtist(unknownArtist); }
            } else { tab.setSongArtist(unknownArtist); }

            // Assign the genre
            genre = listOfTabs.get(i).getSongGenre();
            tab.setSongGenre(genre);
            String unknownGenre = ctx.getResources().getString(R.string.unknown_genre);
            if (genre != null) {
                genre = genre.trim();
                if (genre.length() > 0) {
                    if (genres != null && genres.size() >  0 && this.isNumeric(genre)) {
                        int genPos = Integer.parseInt(genre);
                        if (genres.size() > genPos && genPos >= 0) {
                            tmpGenre = genres.get(genPos);
                            if (tmpGenre != null) {
                                tab.setSongGenre(tmpGenre);
                            }
                        }
                    }
                } else { tab.setSongGenre(unknownGenre); }
            } else { tab.setSongGenre(unknownGenre); }

            // Assign the detail text string
            String detail = "";
            // Cases 4 to 7 reuse the builders of cases 0 to 3, so the detail text for 4 matches 0,
            // 5 matches 1, and so on.
            switch (categoryType) {
                case 0:
                    detail = getDetailForTitleCategorizedItem(tab, genres);
                    break;

                case 1:
                    detail = getDetailForArtistCategorizedItem(tab, genres);
                    break;

                case 2:
                    detail = getDetailForDifficultyCategorizedItem(tab, genres);
                    break;

                case 3:
                    detail = getDetailForGenreCategorizedItem(tab, genres);
                    break;

                case 4:
                    detail = getDetailForTitleCategorizedItem(tab, genres);
                    break;

                case 5:
                    detail = getDetailForArtistCategorizedItem(tab, genres);
                    break;

                case 6:
                    detail = getDetailForDifficultyCategorizedItem(tab, genres);
                    break;

                case 7:
                    detail = getDetailForGenreCategorizedItem(tab, genres);
                    break;
            }
            tab.setSongDetail(detail);

            // Add the new tab to the ArrayList
            list.add(tab);
        }

        return list;
    }


    /**
     * By now the item already holds resolved names, so the numeric lookup in the four-argument
     * overload usually finds nothing to replace.
     */
    public String getDetailForTitleCategorizedItem(TabBrowserListItemVo tab, ArrayList<String> genres) {
        return getDetailForTitleCategorizedItem(tab.getSongGenre(), tab.getSongArtist(), tab.getSongDifficulty(), genres);
    }

    /**
     * Builds "artist » genre » difficulty" and drops the genre when it equals the artist. Numeric
     * artist or genre values are resolved only for positions above 0. For example, null artist,
     * genre "Rock" and difficulty "2" give the unknown_artist label, then "» Rock » ", then the
     * dificulty_2 text.
     */
    public String getDetailForTitleCategorizedItem(String songGenre, String songArtist, String songDifficulty, ArrayList<String> genres) {
        String detail = "";
        String genre = "";
        String artist = "";
        // This label stays unless the trimmed difficulty parses to 1, 2 or 3; values such as "0",
        // "4" or "hard" keep it.
        String difficulty = ctx.getResources().getString(R.string.unknown_difficulty);
        int diff = 0;

        genre = songGenre;
        String unknownGenre = ctx.getResources().getString(R.string.unknown_genre);
        if (genre != null) {
            genre = genre.trim();
            if (genre.length() > 0) {
                // Unlike createListItems, this check requires a position above 0, so "0" stays as
                // the literal text "0".
                if (genres != null && genres.size() > 0 && this.isNumeric(genre)) {
                    int gPos = Integer.parseInt(genre);
                    if (genres.size() > gPos && gPos > 0) {
                        String tmpGenre = getGenreFromList(genres, gPos);
                        if (tmpGenre != null) {
                            genre = tmpGenre;
                        }
                    }
                }
            } else { genre = unknownGenre; }
        } else { genre = unknownGenre; }

        artist = songArtist;
        String unknownArtist = ctx.getResources().getString(R.string.unknown_artist);
        if (artist != null) {
            artist = artist.trim();
            if (artist.length() > 0) {
                if (genres != null && genres.size() > 0 && this.isNumeric(artist)) {
                    int aPos = Integer.parseInt(artist);
                    if (genres.size() > aPos && aPos > 0) {
                        String tmpArtist = getGenreFromList(genres, aPos);
                        if (tmpArtist != null) {
                            artist = tmpArtist;
                        }
                    }
                }
            } else { artist = unknownArtist; }
        } else { artist = unknownArtist; }

        // The difficulty is trimmed before parsing, so " 3 " maps to dificulty_3.
        if (songDifficulty != null && songDifficulty.trim().length() > 0 && isNumeric(songDifficulty.trim())) {
            diff = Integer.parseInt(songDifficulty.trim());
            switch (diff) {
                case (1):
                    difficulty = ctx.getResources().getString(R.string.dificulty_1);
                    break;

                case (2):
                    difficulty = ctx.getResources().getString(R.string.dificulty_2);
                    break;

                case (3):
                    difficulty = ctx.getResources().getString(R.string.dificulty_3);
                    break;
            }
        }
        // The comparison ignores case. Artist "Blues" with genre "blues" gives "Blues » " followed
        // by the difficulty label, with no repeated genre.
        if (!artist.equalsIgnoreCase(genre)) {
            detail += artist + separator + genre;
        } else {
            detail += artist;
        }
        // The difficulty part is always added, even when only the artist was written before it.
        detail += separator + difficulty;

        return detail;
    }

    /**
     * Leaves out the artist, since that field already names this group, and returns "genre »
     * difficulty". For example, genre "Jazz" with difficulty "1" gives "Jazz » " and the
     * dificulty_1 text.
     */
    public String getDetailForArtistCategorizedItem(TabBrowserListItemVo tab, ArrayList<String> genres) {
        String detail = "";
        String genre = tab.getSongGenre();
        String difficulty = ctx.getResources().getString(R.string.unknown_difficulty);
        int diff = 0;
        String unknownGenre = ctx.getResources().getString(R.string.unknown_genre);
        if (genre != null) {
            genre = genre.trim();
            if (genre.length() > 0) {
                if (genres != null && genres.size() > 0 && this.isNumeric(genre)) {
                    int gPos = Integer.parseInt(genre);
                    if (genres.size() > gPos && gPos > 0) {
                        String tmpGenre = getGenreFromList(genres, gPos);
                        if (tmpGenre != null) {
                            genre = tmpGenre;
                        }
                    }
                }
            } else { genre = unknownGenre; }
        } else { genre = unknownGenre; }

        // Non-numeric difficulty text keeps the default label, as in the title view.
        if (tab.getSongDifficulty() != null && tab.getSongDifficulty().trim().length() > 0 && isNumeric(tab.getSongDifficulty().trim())) {
            diff = Integer.parseInt(tab.getSongDifficulty().trim());
            switch(diff) {
                case(1):
                    difficulty = ctx.getResources().getString(R.string.dificulty_1);
                    break;
                case(2):
                    difficulty = ctx.getResources().getString(R.string.dificulty_2);
                    break;
                case(3):
                    difficulty = ctx.getResources().getString(R.string.dificulty_3);
                    break;
            }
        }
        // Always two parts. A missing genre shows the unknown_genre label, and a difficulty
        // outside 1 to 3 shows unknown_difficulty.
        detail += genre + separator + difficulty;

        return detail;
    }

    /**
     * Leaves out the difficulty, since it names this group, and resolves genre and artist the same
     * way as the title view.
     */
    public String getDetailForDifficultyCategorizedItem(TabBrowserListItemVo tab, ArrayList<String> genres) {
        String detail = "";
        String genre = tab.getSongGenre();
        String artist = "";
        String unknownGenre = ctx.getResources().getString(R.string.unknown_genre);
        if (genre != null) {
            genre = genre.trim();
            if (genre.length() > 0) {
                if (genres != null && genres.size() > 0 && this.isNumeric(genre)) {
                    int gPos = Integer.parseInt(genre);
                    if (genres.size() > gPos && gPos > 0) {
                        String tmpGenre = getGenreFromList(genres, gPos);
                        if (tmpGenre != null) {
                            genre = tmpGenre;
                        }
                    }
                }
            } else { genre = unknownGenre; }
        } else { genre = unknownGenre; }

        artist = tab.getSongArtist();
        String unknownArtist = ctx.getResources().getString(R.string.unknown_artist);
        if (artist != null) {
            artist = artist.trim();
            if (artist.length() > 0) {
                if (genres != null && genres.size() > 0 && this.isNumeric(artist)) {
                    int aPos = Integer.parseInt(artist);
                    if (genres.size() > aPos && aPos > 0) {
                        String tmpArtist = getGenreFromList(genres, aPos);
                        if (tmpArtist != null) {
                            artist = tmpArtist;
                        }
                    }
                }
            } else { artist = unknownArtist; }
        } else { artist = unknownArtist; }

        // As in the title view, an artist equal to the genre ignoring case is shown once. So this
        // detail has one or two parts and never a difficulty.
        if (!artist.equalsIgnoreCase(genre)) {
            detail += artist + separator + genre;
        } else {
            detail += artist;
        }

        return detail;
    }

    /**
     * Leaves out the genre, since it names this group, and builds "artist » difficulty" from the
     * resolved artist and the mapped difficulty.
     */
    public String getDetailForGenreCategorizedItem(TabBrowserListItemVo tab, ArrayList<String> genres) {
        String detail = "";
        String artist = tab.getSongArtist();
        String tmpArtist = "";
        String difficulty = ctx.getResources().getString(R.string.unknown_difficulty);
        int diff = 0;
        String unknownArtist = ctx.getResources().getString(R.string.unknown_artist);
        if (artist != null) {
            artist = artist.trim();
            if (artist.length() > 0) {
                if (genres != null && genres.size() > 0 && this.isNumeric(artist)) {
                    int aPos = Integer.parseInt(artist);
                    if (genres.size() > aPos && aPos > 0) {
                        tmpArtist = getGenreFromList(genres, aPos);
                        if (tmpArtist != null) {
                            artist = tmpArtist;
                        }
                    }
                }
            } else { artist = unknownArtist; }
        } else { artist = unknownArtist; }

        // As in the artist view, non-numeric difficulty text keeps the default label.
        if (tab.getSongDifficulty() != null && tab.getSongDifficulty().trim().length() > 0 && isNumeric(tab.getSongDifficulty().trim())) {
            diff = Integer.parseInt(tab.getSongDifficulty().trim());
            switch(diff) {
                case(1):
                    difficulty = ctx.getResources().getString(R.string.dificulty_1);
                    break;
                case(2):
                    difficulty = ctx.getResources().getString(R.string.dificulty_2);
                    break;
                case(3):
                    difficulty = ctx.getResources().getString(R.string.dificulty_3);
                    break;
            }
        }

            // Always two parts, with the fallback labels used when the artist or difficulty cannot
            // be resolved.
            detail += artist + separator + difficulty;
        return detail;
    }


    /**
     * Generates a list of what would be tabs
     * @param sampleTabBrowser ArrayList of Tabs
     * @param categoryType Defines the sorting method (TITLE, ARTIST, DIFFICULTY or GENRE)
     * @return ArrayList of TabCategories->Tabs
     */
    public ArrayList<TabBrowserCategoryListVo> createSampleTabsList(String[][] sampleTabBrowser, int categoryType) {
        ArrayList<TabBrowserCategoryListVo> tabBrowserList = new ArrayList<TabBrowserCategoryListVo>();
        // Builds items from the raw string rows with no cover art, then groups them. For
        // categories other than 4 to 7 the grouping reads labels through ctx, so setModel must
        // have run.
        ArrayList<TabBrowserListItemVo> sampleList = createSampleListItems(sampleTabBrowser);
        return categorizeTabBrowserList(sampleList, categoryType);
    }


    /**
     * Generates the sample list of tab items
     * @param sampleTabBrowser
     * @return
     */
    public ArrayList<TabBrowserListItemVo> createSampleListItems(String[][] sampleTabBrowser) {
        // Passing no AssetManager makes getCoverArtData return null for every row, so these items
        // have no cover art.
        return createSampleListItems(null, sampleTabBrowser);
    }

    /**
     * Generates the sample list of tab items
     * @param assetManager
     * @param sampleTabBrowser
     * @return
     */
    public ArrayList<TabBrowserListItemVo> createSampleListItems(AssetManager assetManager, String[][] sampleTabBrowser) {
        ArrayList<TabBrowserListItemVo> list = new ArrayList<TabBrowserListItemVo>();
        TabBrowserListItemVo tab;

        // Each row needs at least ten columns, in this order: title, artist, difficulty, genre,
        // file name, file format, source, deleted flag, interpreter and cover asset name. A
        // shorter row throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < sampleTabBrowser.length; i++) {
            //Create the new list item for the tab
            tab = new TabBrowserListItemVo();
            tab.setSongTitle(sampleTabBrowser[i][0]);
            tab.setSongArtist(sampleTabBrowser[i][1]);
            tab.setSongDifficulty(sampleTabBrowser[i][2]);
            tab.setSongGenre(sampleTabBrowser[i][3]);
            tab.setSongFilename(sampleTabBrowser[i][4]);
            tab.setSongFileformat(sampleTabBrowser[i][5]);
            tab.setSongSource(sampleTabBrowser[i][6]);
            tab.setSongDeleted(sampleTabBrowser[i][7]);
            tab.setSongInterpreter(sampleTabBrowser[i][8]);
            // Column 9 names a file in the app assets; it is read only when an AssetManager was
            // given.
            tab.setSongCoverArt(getCoverArtData(assetManager, sampleTabBrowser[i][9]));

            // Picks the first non-null value in this order: artist, genre, then "Difficulty: "
            // plus the difficulty, then a fixed text. Only null counts as missing, so an empty
            // artist "" is used as an empty detail.
            if (sampleTabBrowser[i][1] == null) {
                if (sampleTabBrowser[i][3] == null) {
                    if (sampleTabBrowser[i][2] == null) {
                        tab.setSongDetail("No details available.");
                    } else {
                        tab.setSongDetail("Difficulty: " + sampleTabBrowser[i][2]);
                    }
                } else {
                    tab.setSongDetail(sampleTabBrowser[i][3]);
                }
            } else {
                tab.setSongDetail(sampleTabBrowser[i][1]);
            }
            //Add the new tab to the ArrayList
            list.add(tab);
        }

        return list;
    }


    /**
     * This method is used to auto add the preloaded soundfonts to the database for the first boot up.
     * @param soundfontList
     * @return
     */
    public ArrayList<SoundFont> createPreloadedSoundFonts(String[][] soundfontList) {
        Log.i("JNIFluidsynth", "START createPreloadedSoundFonts");
        ArrayList<SoundFont> list = new ArrayList<SoundFont>();

        SoundFont aFont;
        // One Date is made before the loop, so every preloaded font gets the same download
        // timestamp.
        Date newDate = new Date();
        for (int i1 = 0; i1 < soundfontList.length; i1++) {
            // Create the new sound font entry
            aFont = new SoundFont();
            aFont.setFilename(soundfontList[i1][0]);
            aFont.setMidiInstrumentsSupported(soundfontList[i1][1]);
            // The timestamp is stored as text in the device's default locale format.
            aFont.setDownloadedDate(newDate.toLocaleString());
            // Add the new sound font to the ArrayList
            list.add(aFont);
        }

        Log.i("JNIFluidsynth", "FINISH createPreloadedSoundFonts "+list.size());
        return list;
    }

    /**
     * Reads a whole asset file into memory. It returns null when no AssetManager is given or when
     * opening or reading throws IOException. The result is assigned only after the read loop ends,
     * so a failure partway through also returns null.
     */
    private byte[] getCoverArtData(AssetManager assetManager, String aFileName) {
        byte[] coverArtByte = null;
        if (assetManager != null) {
            InputStream in = null;
            ByteArrayOutputStream buffer = null;
            try {
                // open the asset file
                in = assetManager.open(aFileName);
                // byte buffer into which we will read data
                buffer = new ByteArrayOutputStream();
                // Reads in 16 KiB chunks; a file of 40,000 bytes takes three reads before read
                // returns -1.
                byte[] data = new byte[1024*16];
                // read file and transfer bytes from the file to the ByteArrayOutputStream
                int nRead;
                // Only nRead bytes are written each time, because the last chunk is usually
                // shorter than the buffer.
                while ((nRead = in.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                buffer.flush();
                // convert content data to a byte array
                coverArtByte = buffer.toByteArray();
            } catch (IOException e) {
                // no cover art; null is returned
            } finally {
                // Both streams are closed in finally so the asset stream is released whether the
                // read succeeded or failed. A failure to close is only printed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(buffer != null){
                    try {
                        buffer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return coverArtByte;
    }



    /**
     * Generates the categorized list of tabs based on the category/sorting selections
     * @param tabBrowserArray The un-categorized list of tabs
     * @param category Defines the sorting method (TITLE, ARTIST, DIFFICULTY or GENRE)
     * @return ArrayList of TabCategories->Tabs
     */
    public ArrayList<TabBrowserCategoryListVo> categorizeTabBrowserList(ArrayList<TabBrowserListItemVo> tabBrowserArray, int category) {
        // Groups appear in the order their label is first seen and are not sorted here; the bucket
        // for unlabelled tabs is added last. For example, artists "Queen", "Abba", "Queen" give
        // groups Queen with two tabs and Abba with one. Any exception is logged and the groups
        // built so far are returned without the bucket.
        ArrayList<TabBrowserCategoryListVo> listType = new ArrayList<TabBrowserCategoryListVo>();
        try {
            TabBrowserCategoryListVo tabCategoryListVo;
            // Collects tabs whose label is empty or equals the unknown_difficulty text. This one
            // object is added at the end only if at least one tab went into it.
            TabBrowserCategoryListVo unspecifiedList = new TabBrowserCategoryListVo();

            ArrayList<String> categories = new ArrayList<String>();
            String tabCategory = "";

            // Determine the category title of each tab and group the tabs by it
            for (TabBrowserListItemVo tab : tabBrowserArray) {
                // For categories 4 to 7 every tab gets the empty label, so the result is at most
                // one group with category "".
                if (category != 4 && category != 5 && category != 6 && category != 7) {
                    if (category == 0) {
                        // Groups by the upper-cased first character of the title: "bohemian" and
                        // "Beat" both go under "B". A null or empty title throws, and the catch
                        // below handles it.
                        tabCategory = (tab.getSongTitle().charAt(0) + "").toUpperCase();
                    } else if (category == 1) {
                        tabCategory = tab.getSongArtist();
                        if (tabCategory == null) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else if (tabCategory != null && tabCategory.trim().length() == 0) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else  tabCategory = tabCategory.trim();
                    } else if (category == 2) {
                        tabCategory = tab.getSongDifficulty();
                        if (tabCategory == null) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else if (tabCategory != null && tabCategory.trim().length() == 0) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else if (tabCategory != null && tabCategory.trim().length() > 0 && tabCategory.trim().equals("0")) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else  tabCategory = tabCategory.trim();
                    } else if (category == 3) {
                        tabCategory = tab.getSongGenre();
                        if (tabCategory == null) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else if (tabCategory != null && tabCategory.trim().length() == 0) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else if (tabCategory != null && tabCategory.trim().length() > 0 && tabCategory.trim().equals("0")) {
                            tabCategory = ctx.getResources().getString(R.string.unknown_difficulty);
                        } else  tabCategory = tabCategory.trim();
                    }
                } else {
                    tabCategory = "";
                }

                // Only categories 4 to 7 produce this empty label; in that case the bucket's
                // category is set to "".
                if (tabCategory == "") {
                    if (unspecifiedList.getList() == null) {
                        unspecifiedList.initializeList();
                        unspecifiedList.setCategory("");
                        unspecifiedList.addTab(tab);
                    } else {
                        unspecifiedList.addTab(tab);
                    }
                } else if (tabCategory.equalsIgnoreCase(ctx.getResources().getString(R.string.unknown_difficulty))) {
                    if (unspecifiedList.getList() == null) {
                        unspecifiedList.setCategory(tabCategory);
                        unspecifiedList.initializeList();
                        unspecifiedList.addTab(tab);
                    } else {
                        unspecifiedList.addTab(tab);
                    }
                }
                else if (categories.contains(tabCategory)) {
                    // Matching is case-sensitive, so "rock" and "Rock" form separate groups.
                    // categories and listType grow together, so the index of a label in categories
                    // is also the index of its group in listType.
                    listType.get(categories.indexOf(tabCategory)).addTab(tab);
                } else {
                    tabCategoryListVo = new TabBrowserCategoryListVo();
                    tabCategoryListVo.initializeList();
                    tabCategoryListVo.setCategory(tabCategory);
                    tabCategoryListVo.addTab(tab);
                    listType.add(tabCategoryListVo);
                    categories.add(tabCategory);
                }
            }

            // The bucket is added last, after all named groups, and only if it received a tab.
            if (unspecifiedList.getList() != null) {
                listType.add(unspecifiedList);
            }

        } catch (Exception e) {
            // Because of this catch, a failure does not reach the caller; it shows only as a list
            // with fewer groups.
            Log.e("ERROR", "categorizeTabBrowserList failed", e);
        }

        return listType;
    }

    /**
     * Used to generate a list of the genres that we have specified,
     * read from the genre_list string array resource.
     * @return ArrayList of Genres
     */
    public ArrayList<String> getGenreList(Context curCtx) {
        String[] gField = {
               "","","","","","","","",
               "","","","","","","","",
               "","","","","","","","",
               "","","","","","","","",
               "","","","","","","","",
               "","","","","","","","",
               "","","",""
        };
            ArrayList<String> genres = new ArrayList<String>();
            // Keeps the array's order, so a stored numeric artist or genre value such as "5" means
            // the sixth entry of genre_list. This method uses the Context passed in, not the ctx
            // field.
            String[] genre_list = curCtx.getResources().getStringArray(R.array.genre_list);
        for (int g = 0; g < genre_list.length; g++) {
            genres.add(genre_list[g]);
        }
        return genres;
    }

    /**
     * Returns the entry at pos, or null when the list is null or empty or pos is negative. There
     * is no upper-bound check, and every caller in this class checks genres.size() > pos first.
     */
    public String getGenreFromList(ArrayList<String> genres, int pos) {
        String ret = null;
        if (genres != null && genres.size() > 0 && pos >= 0) {
            ret = genres.get(pos);
        }
        return ret;
    }

    /**
     * Maps "1", "2" and "3" to their difficulty texts and any other integer, such as "0" or "7",
     * to dificulty_4. Null, empty or non-numeric input returns null. This uses the Context
     * parameter, not the ctx field.
     */
    public String getDifficultyString(String difficulty, Context ctx) {
        String ret = null;
        int diff = 0;
        // The empty check runs before trimming, so "  " passes here, then fails isNumeric after
        // trimming and returns null.
        if (difficulty != null && !difficulty.isEmpty()) {
            if (isNumeric(difficulty.trim())) {
                diff = Integer.parseInt(difficulty.trim());
                switch (diff) {
                    case (1):
                        ret = ctx.getResources().getString(R.string.dificulty_1);
                        break;

                    case (2):
                        ret = ctx.getResources().getString(R.string.dificulty_2);
                        break;

                    case (3):
                        ret = ctx.getResources().getString(R.string.dificulty_3);
                        break;

                    // Unlike the detail builders, which keep the unknown label for other numbers,
                    // this method gives every other integer the dificulty_4 text.
                    default:
                        ret = ctx.getResources().getString(R.string.dificulty_4);
                        break;

                }
            }
        }
        return ret;
    }

}
