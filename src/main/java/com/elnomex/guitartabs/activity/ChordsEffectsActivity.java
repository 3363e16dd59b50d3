/*
 * Hosts two tabs that each run an embedded activity, chords and effects, and keeps a pair of radio
 * buttons in step with the selected tab in both directions. A radio click calls toggleView, which
 * picks the tab from whichever button is checked. A tab change sets the buttons and tells the
 * newly shown activity to hide its top navigation bar. setupUI fills the button fields the tab
 * listener uses, and wires an optional back control that swaps pressed images on touch and
 * finishes on click.
 */
package com.elnomex.guitartabs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnomex.guitartabs.R;

public class ChordsEffectsActivity extends BaseTabActivity implements TabHost.TabContentFactory {
    /**
     * Assigned in setupUI; the tab listener dereferences them, so they must be set before any tab
     * change.
     */
    private RadioButton rbFirst, rbSecond;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chords_effects_tabs);

        TabHost tabHost = getTabHost();
        
        Intent chordsActivityIntent = new Intent().setClass(this, ChordsActivity.class);
        Intent effectsActivityIntent = new Intent().setClass(this, EffectsActivity.class);
        tabHost.addTab(tabHost.newTabSpec("chords").setIndicator("Chords").setContent(
        		chordsActivityIntent));
        tabHost.addTab(tabHost.newTabSpec("effects").setIndicator("Effects").setContent(
        		effectsActivityIntent));
        
        // Registered after both tabs are added, so making the first tab current does not fire it
        // while the radio fields are still null.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equalsIgnoreCase("chords")) {
					((ChordsActivity) getLocalActivityManager().getActivity("chords")).hideTopNavBar();
					rbFirst.setChecked(true);
 					rbSecond.setChecked(false);
				} else if (tabId.equalsIgnoreCase("effects")) {
					((EffectsActivity) getLocalActivityManager().getActivity("effects")).hideTopNavBar();
					rbFirst.setChecked(false);
 					rbSecond.setChecked(true);
				}
			}
		});
        
		setupUI();
    }
    
    /**
     * By the time onClick runs, the button's checked state is already updated, so toggleView can
     * read it.
     */
    private class ChordsEffectsRadioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			toggleView();
		}
    }

	@Override
	public View createTabContent(String tag) {
		return null;
	}
	
	/**
	 * Index 0 is chords and 1 is effects, following the addTab order.
	 */
	private void toggleView() {
		if (rbFirst.isChecked()) {
			getTabHost().setCurrentTab(0);
		} else if (rbSecond.isChecked()) {
			getTabHost().setCurrentTab(1);
		} else {
			getTabHost().setCurrentTab(0); // default
		}
	}
	
    private void setupUI() {
    	rbFirst = (RadioButton) findViewById(R.id.first);
        rbSecond = (RadioButton) findViewById(R.id.second);
        
        // Matches tab 0, the tab the host shows first.
        rbFirst.setChecked(true);
    	
    	rbFirst.setOnClickListener(new ChordsEffectsRadioClickListener());
    	rbSecond.setOnClickListener(new ChordsEffectsRadioClickListener());
    	
    	LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);

		// Each part of the back control is null-checked, since the layout may omit it.
		if (btnBack != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			
			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(R.string.button_back_default));
			}
			
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (btnLeftBack != null) btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
						if (btnRightBack != null) btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
						if (btnMidBack != null) btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (btnLeftBack != null) btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
						if (btnRightBack != null) btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
						if (btnMidBack != null) btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still runs and finishes the activity.
					return false;
				}
			});
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
    }
}
