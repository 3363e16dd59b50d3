package com.elnomex.guitartabs.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the tablet tablature's popups. The constructor inflates the subclass's layout, so a
 * subclass constructor can look up its widgets in getPopupContentView() right after super().
 * The popup takes focus (for text fields) and closes on a touch outside it or on Back.
 */
public abstract class TablaturePopupWindow {

	private final View popupContentView;
	private final PopupWindow window;

	public TablaturePopupWindow(Activity activity) {
		popupContentView = LayoutInflater.from(activity).inflate(getLayoutContentView(), null);
		window = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	/**
	 * Called from the base constructor, before the subclass's fields are set, so it must only
	 * return a constant.
	 *
	 * @return the layout resource of the popup's content
	 */
	public abstract int getLayoutContentView();

	/**
	 * @return the content inflated from getLayoutContentView()
	 */
	public View getPopupContentView() {
		return popupContentView;
	}

	/**
	 * Shows the popup below the anchor, or above it when there is more room there.
	 */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
