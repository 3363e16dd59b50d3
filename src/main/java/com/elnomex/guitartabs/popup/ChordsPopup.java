/*
 * Builds a tablet popup that lists the current song's chord diagrams and the guitar effects it
 * uses, and shows a detail page for whichever entry is tapped. The constructor loads the effect
 * texts, finds the page containers and, depending on the starting state, builds the chord list,
 * the effect list or both; show then displays that starting page. showPage is the single switch
 * between the six pages: it records the previous page for the back buttons, runs that page's setup
 * and toggles container visibility. Taps are read by two GestureDetector listeners that map the
 * touch point to a list row, store the chosen chord or effect id in fields, and call showPage,
 * whose page builders read those fields.
 */
package com.elnomex.guitartabs.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.view.ChordGallery;
import com.elnomex.guitartabs.view.ChordView;
import com.elnomex.guitartabs.view.ChordViewIcon;
import com.elnomex.guitartabs.view.PageIndicatorView;
import com.elnomex.guitartabs.vo.ChordsCategoryListVo;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Popup shown over the tablet tablature screen; the base class supplies the popup window, its
 * inflated content view and show.
 */
public class ChordsPopup extends TablaturePopupWindow {

	/**
	 * Row heights used to size the list containers: each chord or effect row counts as one cell
	 * and each chord category header as one divider. The Tab10 pair is the default and is also
	 * used on Kindle Fire; the Tab7 pair applies only when the screen resolution is WINDOW_TAB.
	 */
	int cellSizeTab10 = 95, dividerSizeTab10 = 25, cellSizeTab7 = 135, dividerSizeTab7 = 65;
	private TabletTablatureViewActivity tabletTablatureViewActivity;
	private Resources resources;
	private GuitarTabsApp context;
	private LayoutInflater mInflater;
	/**
	 * Effect texts indexed by effect id minus one; each row holds the name at index 0 and the
	 * description at index 2. prepareEffectsList fills it before any effect list or summary is
	 * built.
	 */
	private String[][] effects_list;
	
	private ScrollView scroller;
	
	private RadioGroup tabs;
	private TextView tabsTitle;
	private RadioButton rbFirst,rbSecond;

	private LinearLayout chordsEffectsPage;
	private LinearLayout chordsListView;
	private LinearLayout effectsListView;
	private LinearLayout chordSummaryPage;
	private LinearLayout chordsGalleryPage;
	private LinearLayout effectSummaryPage;
	private LinearLayout chordViewChildContainer;
	private LinearLayout pageIndicatorContainer;
	
	private ListView effectsListObject;
	private EffectsListAdapter effectsAdapter;
	/**
	 * Effect ids, from 1 to 11, to show in the effect list, in display order.
	 */
	private ArrayList<Integer> effectsList;
	private GestureDetector effectsGestureDetector;
	private View.OnTouchListener effectsGestureListener;
	private View selectedEffectItem;
	/**
	 * Size of effectsList, multiplied by the row height to size the effect list container.
	 */
	private int effectNum = 0;

	private ListView chordsListObject;
	private ChordsListAdapter chordsAdapter;
	/**
	 * Chords of the song's first track; hasMoreChordsOfSameName scans it to choose between the
	 * summary and the gallery.
	 */
	private ArrayList<GpChordDiagramDataVo> chordsList;
	private GestureDetector chordsGestureDetector;
	private View.OnTouchListener chordsGestureListener;
	private View selectedChordItem;
	/**
	 * Counters rebuilt by renderChordsList: chord rows and category headers, used together to
	 * compute the chord list height.
	 */
	private int chordNum = 0;
	private int chordCat = 0;
	/**
	 * capo comes from the selected track and is passed to every diagram view so each is drawn for
	 * it; chordId and chordName hold the chord last tapped and are read by the summary and gallery
	 * pages.
	 */
	private int capo,chordId;
	private String chordName;
	/**
	 * Diagram shown on the chord summary page; it keeps its earlier value when no song is loaded.
	 */
	private GpChordDiagramDataVo cd;
	/**
	 * Chords grouped by first letter, produced by categorizeChords and walked in order by
	 * renderChordsList.
	 */
	private ArrayList<ChordsCategoryListVo> categorizedList;
	
	private ChordView chordView;

	private ChordViewAdapter adapter;
	/**
	 * Id, from 1 to 11, of the effect last tapped, read when page 4 is built.
	 */
	private int effectId;
	private ChordGallery g;
	/**
	 * Chords shown in the gallery: the tapped chord first, then the others sharing its name.
	 */
	private ArrayList<GpChordDiagramDataVo> cds;
	
	private String logAppName ="";
	private boolean startInstance = true;
	/**
	 * initState is the page show opens with; state is the page on screen and previousState the one
	 * before it, which the back buttons return to.
	 */
	private int initState = 0;
	private int state = 0;
	private int previousState = 0;
	private boolean isKindleFire = false;

	/**
	 * The order of the setup calls matters: prepareEffectsList needs resources assigned above,
	 * initTabbedListNavBar needs the page containers found by initContent, and initEffectsList
	 * needs effects_list filled for its fallback list.
	 */
	public ChordsPopup(TabletTablatureViewActivity tabletTablatureViewActivity, int state) {
		super(tabletTablatureViewActivity);

		//Set application in use for logging of errors..
		this.isKindleFire = DeviceUtil.isKindleFire();
		this.logAppName = tabletTablatureViewActivity.getResources().getString(R.string.app_name);
		this.initState = state;
		this.state = state;
		this.previousState = state;
		this.tabletTablatureViewActivity = tabletTablatureViewActivity;
		// The application object holds the loaded song, the selected track and the screen
		// resolution class that the rest of the popup reads.
		this.context = (GuitarTabsApp) tabletTablatureViewActivity
				.getApplicationContext();
		this.resources = context.getResources();
		this.mInflater = (LayoutInflater) tabletTablatureViewActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		prepareEffectsList();
		initContent();
		
		initTabbedListNavBar();

		// Builds only the lists the starting state can show: state 0 builds both, 1 only the
		// chords, 2 only the effects; detail states build nothing here.
		switch(state){
		case 0:
			prepareChordsList();
			initEffectsList();
			break;
		case 1:
			prepareChordsList();
			break;
		case 2:
			initEffectsList();
			break;
		}

	}
	
	/**
	 * Layout inflated by the base popup; it must contain every view id looked up in initContent
	 * and in the page builders.
	 */
	@Override
	public int getLayoutContentView(){
		 return R.layout.tab_popup_chords;
	 }
	
	 @Override
	 public void show(View anchor) {         
        super.show(anchor);
        // Reopening always starts on the page chosen at construction rather than the last one
        // viewed, and the outer ScrollView is put back at its top.
        showPage(initState);
        scroller.fullScroll(ScrollView.FOCUS_UP);
    }

	 /**
	  * Looks up the page containers once; the two ListViews are created in code and inserted into
	  * their containers by the render methods.
	  */
	 private void initContent() {
        View root = this.getPopupContentView();
        scroller = (ScrollView) root.findViewById(R.id.scroller);
        chordsEffectsPage = (LinearLayout) root.findViewById(R.id.chordsEffectsPage);
        chordsListView = (LinearLayout) root.findViewById(R.id.chordsListView);
        effectsListView = (LinearLayout) root.findViewById(R.id.effectsListView);
        chordSummaryPage = (LinearLayout) root.findViewById(R.id.chordSummaryPage);
        chordsGalleryPage = (LinearLayout) root.findViewById(R.id.chordsGalleryPage);
        effectSummaryPage = (LinearLayout) root.findViewById(R.id.effectSummaryPage);
		effectsListObject = new ListView(this.context);
		chordsListObject = new ListView(this.context);
	}
	 
    /**
     * previousState is updated before the page setup runs, so a back button on a detail page
     * returns to the list it came from. Example: on page 1 a chord tap calls showPage(3), leaving
     * previousState at 1, and back then calls showPage(1).
     */
    protected void showPage(int page) {
	  	 /*
	  	  * pages: 	0: Display chords list and effects list
	  	  * 		1: Display chords list only
	  	  * 		2: Display effects list only
	  	  * 		3: Display simple summary chord page
	  	  * 		4: Display simple summary effect page
	  	  * 		5: Display chords gallery page
	  	  */
    	
    				this.previousState = this.state;
    				this.state = page;
				    executeProcessOnPage(page);
				    // Pages 0 to 2 share one container and differ only in which inner list
				    // executeProcessOnPage made visible; pages 3 to 5 each have their own
				    // container.
				    chordsEffectsPage.setVisibility((page < 3 ? View.VISIBLE : View.GONE));
				        chordSummaryPage.setVisibility((page == 3 ? View.VISIBLE : View.GONE)); 
				        effectSummaryPage.setVisibility((page == 4 ? View.VISIBLE : View.GONE));
				        chordsGalleryPage.setVisibility((page == 5 ? View.VISIBLE : View.GONE)); 
    }
    
    /**
     * Prepares the inner views for a page before it becomes visible. Pages 3 to 5 read chordId,
     * chordName and effectId, so callers must set those fields before switching.
     */
    private void executeProcessOnPage(int page){
    	switch(page){
    	case 0:
    		//Display both chords and effects lists
    		updateTabbedListsNavBar();
    		// Redraws the chord icons only if the selected track's capo changed since they were
    		// last drawn.
    		refreshChordsList();
    		// In tab mode the visible list follows whichever radio button is currently checked.
    		this.chordsListView.setVisibility(rbFirst.isChecked()?View.VISIBLE:View.GONE);
	        this.effectsListView.setVisibility(rbSecond.isChecked()?View.VISIBLE:View.GONE);
    		FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_CHORDS_DETAIL_EVENT);
    		FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_EFFECTS_DETAIL_EVENT);
    		break;
    	case 1:
    		//Display full chords list
    		this.chordsListView.setVisibility(View.VISIBLE);
	        this.effectsListView.setVisibility(View.GONE);
    		FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_CHORDS_LIST_EVENT);
    		updateChordsListNavBar();
    		refreshChordsList();
    		break;
    	case 2:
    		//Display full effects list
    		this.chordsListView.setVisibility(View.GONE);
	        this.effectsListView.setVisibility(View.VISIBLE);
    		FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_EFFECTS_LIST_EVENT);
    		updateEffectsListNavBar();
    		break;
    	case 3:
    		//Display simple chord summary information
    		initChordSummary(this.chordId);
    		FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_CHORDS_DETAIL_EVENT);
    		break;
    	case 4:
    		//Display simple effects summary information
    		initEffectSummary(this.effectId);
    		FlurryUtils.logEvent(tabletTablatureViewActivity, FlurryUtils.OPEN_EFFECTS_DETAIL_EVENT);
    		break;
    	case 5:
    		//Display chords gallery information
    		initChordsGallery(this.chordId,this.chordName);
    		break;
    	}
    }
    
    /**
     * Finds the tab radio group and title inside the shared list container and checks the chords
     * button first, so on page 0 the chord list is visible until the user switches tabs.
     */
    private void initTabbedListNavBar(){
    	tabs =  (RadioGroup)this.chordsEffectsPage.findViewById(R.id.states);
        tabsTitle =  (TextView)this.chordsEffectsPage.findViewById(R.id.chords_effects_title); 
        rbFirst = (RadioButton) tabs.findViewById(R.id.first);
        rbFirst.setOnClickListener(new ChordsEffectsRadioClickListener());
        rbSecond = (RadioButton) tabs.findViewById(R.id.second);
        rbSecond.setOnClickListener(new ChordsEffectsRadioClickListener());
        rbFirst.setChecked(true);
    }
    
    /**
     * Page 0 shows the radio tabs in place of the single title.
     */
    private void updateTabbedListsNavBar(){
    	tabs.setVisibility(View.VISIBLE);
    	tabsTitle.setVisibility(View.GONE);
    };
    
    /**
     * Shared by both radio buttons: after either is clicked, each list is shown or hidden
     * according to whether its button is checked.
     */
    private class ChordsEffectsRadioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			chordsListView.setVisibility(rbFirst.isChecked()?View.VISIBLE:View.GONE);
	        effectsListView.setVisibility(rbSecond.isChecked()?View.VISIBLE:View.GONE);
		}
    }
    
    /**
     * Page 2 replaces the tabs with a plain title holding the effects heading.
     */
    private void updateEffectsListNavBar(){
    	tabs.setVisibility(View.GONE);
    	tabsTitle.setVisibility(View.VISIBLE);
    	tabsTitle.setText(resources.getString(R.string.chords_effects_effects_text));
    };

    /**
     * Builds the effect id list and then its ListView; prepareEffectsList must already have run.
     */
    private void initEffectsList(){
    	effectsListSetupModel();
    	renderEffectsList();
    }
    
    /**
     * Creates a fresh adapter filled with the effect ids and routes touches through a
     * GestureDetector; the adapter disables its rows, so taps reach the popup only through
     * EffectsListGestureDetector.
     */
    private void renderEffectsList(){
    	try{
    		effectsAdapter = new EffectsListAdapter();
        	for (int effect : this.effectsList) {
        		effectsAdapter.addItem(effect);
            }
        	effectsListObject.setAdapter(effectsAdapter);
    	    
    	    // The touch listener returns the detector's result; as these handlers return false,
    	    // the touch is not consumed and the ListView's own handling, such as scrolling, still
    	    // runs.
    	    effectsGestureDetector = new GestureDetector(new EffectsListGestureDetector());
    	    effectsGestureListener = new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	        	return effectsGestureDetector.onTouchEvent(event);
    	        }
    	    };
    	    effectsListObject.setOnTouchListener(effectsGestureListener);
    	    // Removes a ListView added by an earlier render so the container holds just one.
    	    if(effectsListView.getChildCount() > 0) { effectsListView.removeAllViews(); }     	
    		effectsListView.addView(effectsListObject, 0);
    	
		    // Row height for the device: Kindle Fire and WINDOW_TAB_10 use 95, WINDOW_TAB uses
		    // 135, and any other resolution keeps 95.
		    int cellSize = this.cellSizeTab10;
		    if(isKindleFire){
		    	cellSize = this.cellSizeTab10;
		    }else{
			    if(context.getScreenResolution() == Constants.WINDOW_TAB) {
			    	cellSize = this.cellSizeTab7;
			    } else if (context.getScreenResolution() == Constants.WINDOW_TAB_10) {
			    	cellSize = this.cellSizeTab10;
			    }
		    }
		    
		    // Sizes the container to fit every row. Example: the eleven default effects on a
		    // WINDOW_TAB screen give 11 * 135 = 1485.
		    effectsListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, effectNum * cellSize));
    	}catch(Exception e){
    		Log.e(this.logAppName,"renderEffectsList: "+e.getMessage());
    	}
    }
    
    /**
     * Uses the effects recorded on the first track; when no song is loaded or that track has no
     * effect list, falls back to every effect. effectNum is taken last so it matches the list
     * actually used.
     */
    private void effectsListSetupModel(){
    	// Starts empty so setDefaultEffectsList has a list to append to when no song is loaded.
    	this.effectsList = new ArrayList<Integer>();
    	GpSongVo gpSong = this.context.getGpSong();
		if(gpSong!=null){
			this.effectsList = gpSong.getTrackHeaders().get(0).getEffectsList();
			if(this.effectsList==null){
				setDefaultEffectsList();
			}
		}else{
			setDefaultEffectsList();
		}
		this.effectNum = this.effectsList.size();
    }
    
    /**
     * Appends ids 1 through effects_list.length, which is 11 after prepareEffectsList, giving
     * every known effect in id order.
     */
    private void setDefaultEffectsList(){
    	if(this.effectsList==null){
    		this.effectsList = new ArrayList<Integer>();
    	}
		for(int i=0;i<this.effects_list.length;i++){
			this.effectsList.add((i+1));
		}
    };
    
    /**
     * Fills effects_list from string array resources. The placeholder table fixes the row count at
     * 11 and each resource array replaces one row; the order of the adds defines the effect ids,
     * since id n reads row n - 1, so bend is 1 and dead note is 11. Adding an effect means growing
     * the placeholder, this list, getEffectsConstants and both drawable switches together.
     */
    public void prepareEffectsList(){
		
		this.effects_list = new String[][]{  
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"},
				{"name","image","description"}
		  };
		  ArrayList<String[]> effects = new ArrayList<String[]>();
		  effects.add(resources.getStringArray(R.array.bend_effect));
		  effects.add(resources.getStringArray(R.array.hammer_effect));
		  effects.add(resources.getStringArray(R.array.let_ring_effect));
		  effects.add(resources.getStringArray(R.array.natural_harmonic_effect));
		  effects.add(resources.getStringArray(R.array.palm_mute_effect));
		  effects.add(resources.getStringArray(R.array.slide_effect));
		  effects.add(resources.getStringArray(R.array.up_down_stroke_effect));
		  effects.add(resources.getStringArray(R.array.vibrato_effect));
		  effects.add(resources.getStringArray(R.array.legato_effect));
		  effects.add(resources.getStringArray(R.array.tie_note_effect));
		  effects.add(resources.getStringArray(R.array.dead_note_effect));
		  
		  // Copies row by row so each resource array takes the place of one placeholder row.
		  for(int ef = 0; ef < effects.size(); ef++){
			  this.effects_list[ef]  = effects.get(ef);
		  }
		  
	}
	
	/**
	 * Builds page 4 for the given effect id, with a back button that returns to previousState.
	 * Texts come from getEffectsConstants, which gives the bend texts for an unknown id, while an
	 * unknown id leaves the image as it was.
	 */
	private void initEffectSummary(int effectId){
		LinearLayout effectSummaryBack = (LinearLayout) this.effectSummaryPage.findViewById(R.id.btn_back);
		effectSummaryBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(previousState);
			}
	    });
		
		String[] effects_list = this.getEffectsConstants(effectId);
		// Index 0 of the resource array is the effect name and index 2 its description; the name
		// is shown upper-cased.
		String replaceTitle = effects_list[0];
		String replaceSummary = effects_list[2];
		TextView title =  (TextView)this.effectSummaryPage.findViewById(R.id.effect_title_text);
		title.setText(replaceTitle.toUpperCase());
		TextView summary =  (TextView)this.effectSummaryPage.findViewById(R.id.effect_summary_text);
		summary.setText(replaceSummary);
		ImageView image = (ImageView)this.effectSummaryPage.findViewById(R.id.effect_image);
    	switch(effectId){
    	case 1: image.setImageDrawable(resources.getDrawable(R.drawable.effect_bend));break;
    	case 2: image.setImageDrawable(resources.getDrawable(R.drawable.effect_hammer));break;
    	case 3: image.setImageDrawable(resources.getDrawable(R.drawable.effect_letring));break;
    	case 4: image.setImageDrawable(resources.getDrawable(R.drawable.effect_naturalharmonic));break;
    	case 5: image.setImageDrawable(resources.getDrawable(R.drawable.effect_palmmute));break;
    	case 6: image.setImageDrawable(resources.getDrawable(R.drawable.effect_slide));break;
    	case 7: image.setImageDrawable(resources.getDrawable(R.drawable.effect_updownstroke));break;
    	case 8: image.setImageDrawable(resources.getDrawable(R.drawable.effect_vibrato));break;
    	case 9: image.setImageDrawable(resources.getDrawable(R.drawable.effect_legato));break;
    	case 10: image.setImageDrawable(resources.getDrawable(R.drawable.effect_tienote));break;
    	case 11: image.setImageDrawable(resources.getDrawable(R.drawable.effect_deadnote));break;
    	}
	}
	
    /**
     * Tag stored on each effect row; the gesture handlers read effectsId from it to know which
     * effect was tapped.
     */
    public static class EffectViewHolder {
        public String effectsName;
        public ImageView effectsIcon;
        public TextView effectsInfo;
        public int effectsId;
        public int id;
    }
    
    /**
     * Tag stored on each chord list row; type tells chord rows from category headers, and chordsId
     * and chordsName are what a tap copies into the popup's fields.
     */
    public static class ChordViewHolder {
        public AbsoluteLayout chordViewChildContainer;
        public ImageView chordsIcon;
        public TextView chordsNameText;
        public TextView chordsTrackText;
        public TextView chordsMeasureText;
        public String chordsName;
        public int chordsId;
        public ChordViewIcon chordIconImage;
        public int id;
        public int type;
    }
    
    /**
     * Holds the ids and container for one gallery item while ChordViewAdapter builds it.
     */
    public static class ChordGalleryViewHolder {
        public String chordsName;
        public int chordsId;
        public LinearLayout chordViewChildContainer;
        public int id;
    }
	
    /**
     * Maps an effect id from 1 to 11 to its string array resource, in the same order as
     * prepareEffectsList; any other id, including 0, returns the bend array.
     */
    public String[] getEffectsConstants(int id){
    	String[] replace = null;
    	int effect_count = id;
    	switch(effect_count){
    	case 1: replace = resources.getStringArray(R.array.bend_effect); break;
    	case 2: replace = resources.getStringArray(R.array.hammer_effect); break;
    	case 3: replace = resources.getStringArray(R.array.let_ring_effect); break;
    	case 4: replace = resources.getStringArray(R.array.natural_harmonic_effect); break;
    	case 5: replace = resources.getStringArray(R.array.palm_mute_effect); break;
    	case 6: replace = resources.getStringArray(R.array.slide_effect); break;
    	case 7: replace = resources.getStringArray(R.array.up_down_stroke_effect); break;
    	case 8: replace = resources.getStringArray(R.array.vibrato_effect); break;
    	case 9: replace = resources.getStringArray(R.array.legato_effect); break;
    	case 10: replace = resources.getStringArray(R.array.tie_note_effect); break;
    	case 11: replace = resources.getStringArray(R.array.dead_note_effect); break;
    	default: replace = resources.getStringArray(R.array.bend_effect); break;
    	}
    	return replace;
	        }
    
    /**
     * Page 1 replaces the tabs with a plain title holding the chords heading.
     */
    private void updateChordsListNavBar(){
    	tabs.setVisibility(View.GONE);
    	tabsTitle.setVisibility(View.VISIBLE);
    	tabsTitle.setText(resources.getString(R.string.chords_effects_chords_text));
    	
    };
    
	/**
	 * Loads and groups the chords of the first track but takes the capo from the selected track,
	 * so diagrams match that track. The stored capo also lets refreshChordsList detect a later
	 * change.
	 */
	private void prepareChordsList(){
		
		this.chordsList = new ArrayList<GpChordDiagramDataVo>();
		
		GpSongVo gpSong = this.context.getGpSong();
		if(gpSong!=null){

			ArrayList<GpTrackHeaderVo> trackHeaders = gpSong.getTrackHeaders();
			this.chordsList = trackHeaders.get(0).getChordsList();
			this.categorizedList = this.categorizeChords(chordsList);
			//Capo should be in the track selected..
			this.capo = trackHeaders.get(this.context.getTrackSelected()).getCapo();
		}
		renderChordsList();
		
	}
	
	/**
	 * Redrawing is needed because every chord icon is drawn with the capo; when the capo is
	 * unchanged the existing list is kept.
	 */
	private void refreshChordsList(){
		GpSongVo gpSong = this.context.getGpSong();
		if(gpSong!=null){
			//Capo should be in the track selected..
			int newCapo = gpSong.getTrackHeaders().get(this.context.getTrackSelected()).getCapo();
			if(newCapo!=this.capo){
				this.capo = newCapo;
				renderChordsList();
			}
		}
	}
	
    /**
     * Rebuilds the chord ListView from categorizedList: each category adds a header row followed
     * by its chords. The counters are reset first so the height below reflects only this render.
     */
    private void renderChordsList(){
    	try{
    		this.chordsAdapter = new ChordsListAdapter();
        	this.chordNum = 0;
        	this.chordCat = 0;
        	
        	for(final ChordsCategoryListVo categoryList : this.categorizedList){
        		// A header row is a bare chord object holding only the category title as its name;
        		// addSeparatorItem records its position so getView draws it as a divider.
        		GpChordDiagramDataVo separator = new GpChordDiagramDataVo();
        		separator.setName(categoryList.getCategory());
        		chordsAdapter.addSeparatorItem(separator);
        		this.chordCat ++;
        		ArrayList<GpChordDiagramDataVo> list = categoryList.getList();
        		for(GpChordDiagramDataVo chord : list){
        			this.chordNum++;
        			this.chordsAdapter.addItem(chord);
        		}
        	}
        	this.chordsListObject.setAdapter(this.chordsAdapter);

        	this.chordsGestureDetector = new GestureDetector(new ChordsListGestureDetector());
        	this.chordsGestureListener = new View.OnTouchListener() {
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
        			return chordsGestureDetector.onTouchEvent(event);
        		}
        	};
        	chordsListObject.setOnTouchListener(chordsGestureListener);

        	if(this.chordsListView.getChildCount() > 0) { this.chordsListView.removeAllViews(); }     	
        	this.chordsListView.addView(chordsListObject, 0);

			// Same device choice as for effects, with header rows sized separately: 25 by default
			// and 65 on WINDOW_TAB.
			int cellSize = this.cellSizeTab10;
			int dividerSize = this.dividerSizeTab10;
			if(isKindleFire){
				dividerSize = this.dividerSizeTab10;
		    	cellSize = this.cellSizeTab10;
			}else{
		    	 if (context.getScreenResolution() == Constants.WINDOW_TAB) {
				    	dividerSize = this.dividerSizeTab7;
				    	cellSize = this.cellSizeTab7;
				    } else if (context.getScreenResolution() == Constants.WINDOW_TAB_10) {
					   	dividerSize = this.dividerSizeTab10;
				    	cellSize = this.cellSizeTab10;
				    }
			}
			// Height is headers plus rows. Example: two categories holding five chords on a
			// WINDOW_TAB screen give 2 * 65 + 5 * 135 = 805.
			chordsListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.chordCat * dividerSize +  this.chordNum * cellSize));
		
    	}catch(Exception e){
    		Log.e(this.logAppName,"renderEffectsList: "+e.getMessage());
    	}
    }
    
    /**
     * Groups chords by the upper-cased first letter of their trimmed name, keeping categories in
     * the order their first chord appears. Example: Am, C, a7 give A holding Am and a7, then C
     * holding C. A null or empty name is treated as the unnamed string and grouped under that
     * title. categories runs parallel to ret, so indexOf gives a group's position in ret. Any
     * exception is logged and the groups built so far are returned.
     */
    public ArrayList<ChordsCategoryListVo> categorizeChords(ArrayList<GpChordDiagramDataVo> list){
    	
    	ArrayList<ChordsCategoryListVo> ret = new ArrayList<ChordsCategoryListVo>();
    	try{
    		ChordsCategoryListVo unspecifiedList = new ChordsCategoryListVo();
    		ArrayList<String> categories = new ArrayList<String>();
    	    for (GpChordDiagramDataVo chord : list) {
    	    	String chordName = chord.getName();
    			if(chordName!=null){
    				if(chordName.length() > 0){
    					chordName = chordName.trim();
    				}else{
    					chordName = resources.getString(R.string.chord_unnamed);
    				}
    			}else{
    				chordName = resources.getString(R.string.chord_unnamed);
    			}
    			String categoryTitle = resources.getString(R.string.chord_unnamed);
    			if(!chordName.equalsIgnoreCase(resources.getString(R.string.chord_unnamed))){
        	    	categoryTitle = (""+chordName.charAt(0)).toUpperCase();
    	    	}
    	    	if(categoryTitle==""){
        	    	if(unspecifiedList.getList()==null){
        	    		unspecifiedList.initializeList();
        	    		unspecifiedList.setCategory("");
        	    		unspecifiedList.addChord(chord);
        	    	}else{
        	    		unspecifiedList.addChord(chord);
        	    	}
        	    	continue;
        	    }else if(categories.contains(categoryTitle)){
        	    	ret.get(categories.indexOf(categoryTitle)).addChord(chord);
        	    	continue;
        	    }else{
        	    	ChordsCategoryListVo categoryList = new ChordsCategoryListVo();
        	    	categoryList.initializeList();
        	    	categoryList.setCategory(categoryTitle);
        	    	categoryList.addChord(chord);
        	    	ret.add(categoryList);
        	    	categories.add(categoryTitle);
        	    }
    	    }
    	    if(unspecifiedList.getList()!=null){
    	    	ret.add(unspecifiedList);
    	    }
    	}catch(Exception e){
    		Log.e(this.logAppName,e.getMessage());
    	}
    	return ret;
    }
    
	/**
	 * Returns true as soon as a second chord in chordsList has the same trimmed name, ignoring
	 * case. Example: for Am in Am, C, am the first entry sets the counter to 1 and the third
	 * returns true; a name that appears once returns false. The result decides whether a tap opens
	 * the gallery or the single summary.
	 */
	private boolean hasMoreChordsOfSameName(String chordName){
		int ctr = 0;
		if(chordsList!=null && chordsList.size()>0){
    		for(GpChordDiagramDataVo cd : chordsList){
    			if(cd.getName().trim().equalsIgnoreCase(chordName.trim())){
    				if(ctr==0){
    					ctr++;
    					continue;
    				}else if(ctr>0){
    					ctr++;
    					return true;
    				}
    			}
    		}
		}
		return false;
	}
    
    /**
     * Adapter over chords and category headers in one list. Every row reports itself disabled, so
     * the ListView performs no selection or click of its own and ChordsListGestureDetector handles
     * taps.
     */
    private class ChordsListAdapter extends BaseAdapter {

        private ArrayList<GpChordDiagramDataVo> mData = new ArrayList<GpChordDiagramDataVo>();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
        
        private LayoutInflater mInflater;

        public ChordsListAdapter() {
            mInflater = (LayoutInflater) tabletTablatureViewActivity
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public boolean isEnabled(int position){
        	return false;
        }
        
        public void addItem(final GpChordDiagramDataVo item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * A header's position is its index once appended, so the set matches the order in which
         * rows were added.
         */
        public void addSeparatorItem(final GpChordDiagramDataVo item) {
            mData.add(item);
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        /**
         * Two view types let the ListView keep header and chord row views apart when recycling.
         */
        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public GpChordDiagramDataVo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new row and stores a holder as its tag; the gesture handlers read
         * that tag to tell chords from headers and to learn which chord was tapped.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChordViewHolder holder = new ChordViewHolder();
            int type = getItemViewType(position);
            switch (type) {
            case TYPE_ITEM:
                convertView = mInflater.inflate(R.layout.chord_list_item, null);
                holder.id = position;
                holder.chordsId = mData.get(position).getChordId();
                holder.chordsNameText = (TextView) convertView.findViewById(R.id.chord_name);
                // A null name, or one matching the unnamed string ignoring case, is shown as blank
                // text.
                String chordName = mData.get(position).getName() != null ? mData.get(position).getName().trim() : resources.getString(R.string.chord_unnamed);
        		if(!chordName.equalsIgnoreCase(resources.getString(R.string.chord_unnamed))){
                    holder.chordsNameText.setText(mData.get(position).getName());
        		}else{
        			holder.chordsNameText.setText("");
        		}
                holder.chordsName = mData.get(position).getName();
                holder.chordsIcon = (ImageView)convertView.findViewById(R.id.chord_icon);
                holder.chordsTrackText = (TextView)convertView.findViewById(R.id.chord_track_name);
                holder.chordsTrackText.setText(resources.getString(R.string.chord_track)+" "+mData.get(position).getTrackName());
                holder.chordsMeasureText = (TextView)convertView.findViewById(R.id.chord_measure);
                // Measures are counted from zero and shown from one, so measure 0 is displayed as
                // 1.
                holder.chordsMeasureText.setText(resources.getString(R.string.chord_measure)+" "+(mData.get(position).getMeasure()+1));
                
                holder.chordViewChildContainer = (AbsoluteLayout)convertView.findViewById(R.id.chord_view_icon_content);
                
                // The icon is drawn for the current capo onto a canvas the size of the preview
                // drawable, and that size is also its layout size at the top left of the absolute
                // container.
                ChordViewIcon icon = new ChordViewIcon(context,capo,context.getScreenResolution());
                icon.setDiagram(mData.get(position));
                Drawable chord = resources.getDrawable(R.drawable.chords_display_preview);
                Bitmap result = Bitmap.createBitmap(chord.getIntrinsicWidth(),chord.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    	        Canvas canvas = new Canvas(result);
    	        icon.draw(canvas);
    	        
    	        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(chord.getIntrinsicWidth(),chord.getIntrinsicHeight(), 0, 0);
    	        icon.setLayoutParams(params);
                holder.chordViewChildContainer.addView(icon);
                holder.chordViewChildContainer.bringToFront();
                convertView.setBackgroundResource(R.drawable.tab_view_cell);
                convertView.setEnabled(true);
                break;
            case TYPE_SEPARATOR:
                convertView = mInflater.inflate(R.layout.list_item_divider, null);
                holder.id = position;
                holder.chordsNameText = (TextView) convertView.findViewById(R.id.textLine);
                holder.chordsNameText.setText(mData.get(position).getName());
                break;
            }
            
            convertView.setTag(holder);
            holder.type = type;
            return convertView;
        }

    }
    
    /**
     * Adapter over effect ids; rows are disabled as in the chord list, and
     * EffectsListGestureDetector handles taps.
     */
    private class EffectsListAdapter extends BaseAdapter {

        private ArrayList<Integer> mData = new ArrayList<Integer>();
        private LayoutInflater mInflater;

        public EffectsListAdapter() {
            mInflater = (LayoutInflater) tabletTablatureViewActivity
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position){
        	return false;
        }
        
        public void addItem(final int item) {
            mData.add(item);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Integer getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            EffectViewHolder holder = new EffectViewHolder();
            convertView = mInflater.inflate(R.layout.effect_list_item, null);
            holder.id = position;
            holder.effectsId = mData.get(position);
            // Ids start at 1 while rows start at 0, so id 3 reads row 2, the let ring name.
            holder.effectsName = effects_list[mData.get(position) -1][0];
            holder.effectsIcon = (ImageView) convertView.findViewById(R.id.effect_icon);
            holder.effectsInfo = (TextView) convertView.findViewById(R.id.effect_text);
            holder.effectsInfo.setText(effects_list[mData.get(position) -1][0]);
            
            // Picks the small list icon for the id; an id outside 1 to 11 keeps the layout's own
            // image.
            switch(mData.get(position)){
        	case 1: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_bend));break;
        	case 2: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_hammer));break;
        	case 3: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_letring));break;
        	case 4: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_naturalharmonic));break;
        	case 5: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_palmmute));break;
        	case 6: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_slide));break;
        	case 7: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_updownstroke));break;
        	case 8: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_vibrato));break;
        	case 9: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_legato));break;
        	case 10: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_tienote));break;
        	case 11: holder.effectsIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_effect_deadnote));break;
        	}
            
            convertView.setBackgroundResource(R.drawable.tab_view_cell);
            convertView.setEnabled(true);
            convertView.setTag(holder);
            return convertView;

        }

    }
    
    /**
     * Row view types of ChordsListAdapter; TYPE_MAX_COUNT is the number of types, 2, as
     * getViewTypeCount requires.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    
    /**
     * Builds page 3 for the chord at index chordId of the first track's chord list, drawn with the
     * selected track's capo, with a back button that returns to previousState. chordId is used as
     * a list index, so a chord's id must equal its position in that list.
     */
    private void initChordSummary(int chordId){
    	LinearLayout chordSummaryBack = (LinearLayout) this.chordSummaryPage.findViewById(R.id.btn_back);
    	chordSummaryBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(previousState);
			}
	    });

    	GpSongVo gpSong = context.getGpSong();
    	// Without a song, capo and cd keep the values from the earlier visit.
    	if(gpSong!=null){
			this.capo = gpSong.getTrackHeaders().get(this.context.getTrackSelected()).getCapo();
			cd = new GpChordDiagramDataVo();
			//Chords are read from the first track
			cd = gpSong.getTrackHeaders().get(0).getChordsList().get(chordId);
		}
    	
    	TextView title =  (TextView)this.chordSummaryPage.findViewById(R.id.chord_summary_title);
    	// A name matching the unnamed string is shown as an empty title.
    	String chordName = cd.getName().trim();
		if(chordName.equalsIgnoreCase(resources.getString(R.string.chord_unnamed))){
			title.setText("");
		}else{
			title.setText(cd.getName());
		}

		chordViewChildContainer = (LinearLayout)this.chordSummaryPage.findViewById(R.id.chord_view_content);
		drawChordDiagram();
    }
    
    /**
     * Replaces whatever diagram the container held with a new ChordView for cd. The view is drawn
     * once onto a bitmap the size of the tab chord drawable, and that size becomes its layout
     * size.
     */
    private void drawChordDiagram() {
    	chordView = new ChordView(this.context,1,this.capo,this.context.getScreenResolution());
    	chordView.setDiagram(this.cd);
    	Drawable chord = resources.getDrawable(R.drawable.chords_display_tab);
        int dW = chord.getIntrinsicWidth();
        int dH = chord.getIntrinsicHeight();
        Bitmap result = Bitmap.createBitmap(dW, dH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        chordView.draw(canvas);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dW,dH);
        chordView.setLayoutParams(params);

		// The summary page is rebuilt on each visit, so the previous diagram must go first.
		if(chordViewChildContainer.getChildCount() > 0) { chordViewChildContainer.removeAllViews(); }     	
	    chordViewChildContainer.addView(chordView);
    }
    
    /**
     * Builds page 5: collects the tapped chord and its namesakes, titles the page, then fills the
     * gallery. chordGallerySetupModel reads the chordId and chordName fields, which onSingleTapUp
     * sets before showing this page.
     */
    private void initChordsGallery(int chordId,String chordName){
    	LinearLayout chordsGalleryBack = (LinearLayout) this.chordsGalleryPage.findViewById(R.id.btn_back);
    	chordsGalleryBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(previousState);
			}
	    });
    	
    	chordGallerySetupModel();
    	

    	TextView title =  (TextView)this.chordsGalleryPage.findViewById(R.id.chord_summary_title);
    	// Index 0 is the tapped chord, placed first by chordGallerySetupModel, so its name titles
    	// the page.
    	String cName = cds.get(0).getName().trim();
		if(cName.equalsIgnoreCase(resources.getString(R.string.chord_unnamed))){
			title.setText("");
		}else{
			title.setText(cds.get(0).getName());
		}
		setupGallery();
    }
    
    /**
     * Puts the tapped chord first, then each other chord of the first track whose trimmed name
     * matches chordName ignoring case, in list order. Example: tapping index 2 in Am, C, am, Am
     * gives am, then Am from index 0, then Am from index 3.
     */
    private void chordGallerySetupModel(){
    	this.cds = new ArrayList<GpChordDiagramDataVo>();
    	GpSongVo gpSong = this.context.getGpSong();
		if(gpSong!=null){
			this.capo = gpSong.getTrackHeaders().get(this.context.getTrackSelected()).getCapo();
			this.cds = new ArrayList<GpChordDiagramDataVo>();
			this.cds.add(gpSong.getTrackHeaders().get(0).getChordsList().get(chordId));
			for(int c = 0; c < gpSong.getTrackHeaders().get(0).getChordsList().size(); c++){
				GpChordDiagramDataVo cd = gpSong.getTrackHeaders().get(0).getChordsList().get(c);
				if(c!=chordId){
					if(cd.getName().trim().equalsIgnoreCase(chordName.trim())){
						this.cds.add(cd);
					}
				}
			}
		}
		// Draws the first page indicator with position 0 selected; the gallery's selection
		// listener redraws it later.
		pageIndicatorContainer = (LinearLayout)this.chordsGalleryPage.findViewById(R.id.page_indicator_content);
		//Draw the page indicator here, this pageIndicatorContainer will be updated on an onItemSelectedListener...
		if(pageIndicatorContainer!=null){
			PageIndicatorView indicatorView = new PageIndicatorView(this.context,this.cds.size(),0);
	    	Drawable indicator = resources.getDrawable(R.drawable.page_indicator_select);
	    	// The width allows three indicator widths per chord. Example: a 10-pixel indicator and
	    	// four chords give 3 * 10 * 4 = 120.
	    	int indicatorWidth = (indicator.getIntrinsicWidth() * 3) * this.cds.size();
	        Bitmap result = Bitmap.createBitmap(indicatorWidth, indicator.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(result);
	        indicatorView.draw(canvas);
	        
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicator.getIntrinsicHeight());
	        indicatorView.setLayoutParams(params);
			pageIndicatorContainer.addView(indicatorView);
			pageIndicatorContainer.bringToFront();
		}
		
    }
    
    /**
     * Wires the gallery: each selection redraws the page indicator for the new position, then the
     * adapter is filled from cds. Errors are logged and leave the gallery as far as it got.
     */
    private void setupGallery(){
    	try{
	    	this.g = (ChordGallery) this.chordsGalleryPage.findViewById(R.id.gallery);
	    	if(this.g!=null){
	    		
	    		this.g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    		//Update the page indicator
			    		if(pageIndicatorContainer!=null){
			    			PageIndicatorView indicatorView = new PageIndicatorView(context,cds.size(),position);
			    	    	Drawable indicator = resources.getDrawable(R.drawable.page_indicator_select);
			    	    	int indicatorWidth = (indicator.getIntrinsicWidth() * 3) * cds.size();
			    	        Bitmap result = Bitmap.createBitmap(indicatorWidth, indicator.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			    	        Canvas canvas = new Canvas(result);
			    	        indicatorView.draw(canvas);
			    	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicator.getIntrinsicHeight());
			    	        indicatorView.setLayoutParams(params);
			    	        // Clears the old indicator so only the one for the current position
			    	        // remains.
			    	        pageIndicatorContainer.removeAllViews();
			    			pageIndicatorContainer.addView(indicatorView);
			    			pageIndicatorContainer.bringToFront();
			    		}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
	    		});
	    		
	    		adapter = new ChordViewAdapter();
		    	for (GpChordDiagramDataVo cd : this.cds) {
		            adapter.addItem(cd);
		        }
		    	this.g.setAdapter(adapter);
	    	}
    	}catch(Exception e){
    		Log.e(this.logAppName,"chord gallery: "+e.getMessage());
    	}
    }
    
    /**
     * Gallery adapter; each item is a full-size ChordView for one chord, drawn with the current
     * capo.
     */
    public class ChordViewAdapter extends BaseAdapter {
    	
        private ArrayList<GpChordDiagramDataVo> mData = new ArrayList<GpChordDiagramDataVo>();

        private LayoutInflater mInflater;

        
        public ChordViewAdapter(){
            mInflater = (LayoutInflater) tabletTablatureViewActivity
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public void addItem(final GpChordDiagramDataVo item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public GpChordDiagramDataVo getItem(int position) {
        	
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ChordGalleryViewHolder holder = new ChordGalleryViewHolder();
            View view = mInflater.inflate(R.layout.tab_chord_gallery_item, null);
            holder.id = position;
            holder.chordsId = mData.get(position).getChordId();
            holder.chordsName = mData.get(position).getName();
            holder.chordViewChildContainer = (LinearLayout) view.findViewById(R.id.chord_view_content);
        	
			ChordView cv = new ChordView(context,1,capo,context.getScreenResolution());
			cv.setDiagram(mData.get(position));
			Drawable chord = resources.getDrawable(R.drawable.chords_display_tab);
	        int dW = chord.getIntrinsicWidth();
	        int dH = chord.getIntrinsicHeight();
	        Bitmap result = Bitmap.createBitmap(dW, dH, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(result);
	        cv.draw(canvas);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dW,dH);
	        cv.setLayoutParams(params);
	        holder.chordViewChildContainer.addView(cv);
	        holder.chordViewChildContainer.bringToFront();
            return view;
        }

    }
    
    
    /**
     * Turns touches on the chord list into row highlights and page changes. Each handler converts
     * the touch point to an adapter position with pointToPosition and subtracts the first visible
     * position to get the child index; example: with row 4 first on screen, a touch on row 6 gives
     * child 2. A touch outside every row gives a negative index, for which getChildAt returns null
     * and nothing happens. Header rows are skipped by checking the tag's type.
     */
    class ChordsListGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
    		ListView lv = chordsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e!=null){
					int pos = lv.pointToPosition((int)e.getX(),(int)e.getY());
					int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
					selectedChordItem = lv.getChildAt(pos);
					if(selectedChordItem!=null){
						ChordViewHolder tag = (ChordViewHolder) selectedChordItem.getTag();
						if(selectedChordItem!=null && tag!=null && tag.type == ChordsPopup.TYPE_ITEM){
							if(e.getAction()!=MotionEvent.ACTION_DOWN){
								selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell);
							}else{
								// Briefly highlight the touched cell
								selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
        						// The Timer fires on its own thread, so the reset is posted to the
        						// view's UI thread; cancelling the timer afterwards ends that
        						// thread. The highlight lasts about 200 ms.
        						final View highlighted = selectedChordItem;
        						final Timer timer = new Timer();
        						TimerTask task = new TimerTask() {           
        						    @Override
        						    public void run() {
        						        highlighted.post(new Runnable() {
        						            @Override
        						            public void run() { 
        						                highlighted.setBackgroundResource(R.drawable.tab_view_cell); 
        						    			timer.cancel();
        						            }
        						        });
        						    }
        						};
        						timer.schedule(task, 200);
							}
						}
					}
    			}
    		}
            return false;
        }
        
        /**
         * A tap on a chord row opens the gallery when another chord shares its name, else the
         * summary. chordId and chordName are set before showPage because the page builders read
         * them, and the row's highlight is cleared once the page is built.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
    		ListView lv = chordsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e!=null){
    				int pos = lv.pointToPosition((int)e.getX(),(int)e.getY());
    				int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
					final View item = lv.getChildAt(pos);
					if(item!=null){
    					ChordViewHolder tag = (ChordViewHolder) item.getTag();
						selectedChordItem = item;
						if(tag!=null && tag.type == ChordsPopup.TYPE_ITEM){
							selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
							
							
							boolean hasMoreChordsOfSameName = hasMoreChordsOfSameName(tag.chordsName);
							if(hasMoreChordsOfSameName){
								chordId = tag.chordsId;
								chordName = tag.chordsName;
								showPage(5);
        						selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell); 
							}else{
        						chordId = tag.chordsId;
        						chordName = tag.chordsName;
        						showPage(3);
        						selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell); 
							}
							
							
						}
						
					}
    			}
    		}
            return false;
        }

		/**
		 * A fling, long press or scroll is not a selection, so these handlers only put the normal
		 * background back on the row where it began.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
    		ListView lv = chordsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e1!=null && e2!=null){
					int pos = lv.pointToPosition((int)e1.getX(),(int)e1.getY());
					int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
        			selectedChordItem = lv.getChildAt(pos);
        			if(selectedChordItem!=null){
        				ChordViewHolder tag = (ChordViewHolder) selectedChordItem.getTag();
		    			if(selectedChordItem!=null && tag!=null && tag.type == ChordsPopup.TYPE_ITEM){
        				selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell);
        				}
        			}
    			}
    		}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
    		ListView lv = chordsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e!=null){
    				int pos = lv.pointToPosition((int)e.getX(),(int)e.getY());
    				int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
        			View item = lv.getChildAt(pos);
        			if(item!=null){
        				ChordViewHolder tag = (ChordViewHolder) item.getTag();
		    			if(tag!=null && tag.type == ChordsPopup.TYPE_ITEM){
        					item.setBackgroundResource(R.drawable.tab_view_cell);
        				}
        			}
    			}
    		}
		}

		/**
		 * Resets the row remembered by onDown or onSingleTapUp rather than looking one up from the
		 * scroll events.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			ListView lv = chordsListObject;
    		if(lv!=null){
    			if(selectedChordItem!=null){
    				ChordViewHolder tag = (ChordViewHolder) selectedChordItem.getTag();
					if(tag!=null && tag.type == ChordsPopup.TYPE_ITEM){
    					selectedChordItem.setBackgroundResource(R.drawable.tab_view_cell);
					}
	    		}
	    	}
			return false;
		}
    }
    
    /**
     * Same touch handling as the chord list, without the header check because the effect list has
     * no header rows.
     */
    class EffectsListGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
    		ListView lv = effectsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e!=null){
					int pos = lv.pointToPosition((int)e.getX(),(int)e.getY());
					int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
					selectedEffectItem = lv.getChildAt(pos);
					if(selectedEffectItem!=null){
						if(selectedEffectItem!=null){
							if(e.getAction()!=MotionEvent.ACTION_DOWN){
								selectedEffectItem.setBackgroundResource(R.drawable.tab_view_cell);
							}else{
								// Briefly highlight the touched cell
								selectedEffectItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
        						final View highlighted = selectedEffectItem;
        						final Timer timer = new Timer();
        						TimerTask task = new TimerTask() {           
        						    @Override
        						    public void run() {
        						        highlighted.post(new Runnable() {
        						            @Override
        						            public void run() { 
        						                highlighted.setBackgroundResource(R.drawable.tab_view_cell); 
        						    			timer.cancel();
        						            }
        						        });
        						    }
        						};
        						timer.schedule(task, 200);
							}
						}
					}
    			}
    		}
            return false;
        }
        
        /**
         * A tap stores the row's effect id and opens its summary page; the id must be set first
         * because showPage(4) reads effectId.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
    		ListView lv = effectsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e!=null){
    				int pos = lv.pointToPosition((int)e.getX(),(int)e.getY());
    				int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
					View item = lv.getChildAt(pos);
					if(item!=null){
    					EffectViewHolder tag = (EffectViewHolder) item.getTag();
    					item.setBackgroundResource(R.drawable.tab_view_cell_selected);
    					selectedEffectItem = item;
						if(tag!=null){
							effectId = tag.effectsId;
							showPage(4);
							selectedEffectItem.setBackgroundResource(R.drawable.tab_view_cell); 
						}
						
					}
    			}
    		}
            return false;
        }

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
    		ListView lv = effectsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e1!=null && e2!=null){
					int pos = lv.pointToPosition((int)e1.getX(),(int)e1.getY());
					int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
        			View item = lv.getChildAt(pos);
        			if(item!=null){
        				item.setBackgroundResource(R.drawable.tab_view_cell);
        			}
    			}
    		}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
    		ListView lv = effectsListObject;
    		if(lv!=null && lv.getChildCount() > 0){
    			if(e!=null){
    				int pos = lv.pointToPosition((int)e.getX(),(int)e.getY());
    				int visPos = lv.getFirstVisiblePosition();
					if(visPos != 0){ pos = pos - visPos; }
        			View item = lv.getChildAt(pos);
        			if(item!=null){
        					item.setBackgroundResource(R.drawable.tab_view_cell);
        					
        			}
    			}
    		}
		}

		/**
		 * Clears any highlight left on the last touched effect row once the list scrolls.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			ListView lv = effectsListObject;
    		if(lv!=null){
    			if(selectedEffectItem!=null){
											selectedEffectItem.setBackgroundResource(R.drawable.tab_view_cell);
    			}
	    	}
			return false;
		}
    }
}
