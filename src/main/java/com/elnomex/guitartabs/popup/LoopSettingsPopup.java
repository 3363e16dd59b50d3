/*
 * Popup for loop settings whose only customization is handing its layout resource to the base
 * popup class.
 */
package com.elnomex.guitartabs.popup;

import android.app.Activity;

import com.elnomex.guitartabs.R;

public class LoopSettingsPopup extends TablaturePopupWindow {
    public LoopSettingsPopup(final Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutContentView() {
        return R.layout.tab_popup_loop_settings;
    }
}
