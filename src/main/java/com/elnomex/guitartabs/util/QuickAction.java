package com.elnomex.guitartabs.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup menu anchored to a view. The added {@link ActionItem}s are shown side by side,
 * in the order they were added; tapping one dismisses the menu and reports the item's position
 * to the {@link OnActionItemClickListener}.
 */
public class QuickAction {

	/**
	 * Receives the 0-based position of the tapped item, counted in the order of addActionItem.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private static final int BACKGROUND_COLOR = Color.argb(235, 0x22, 0x22, 0x22);

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		track.setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));

		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	/**
	 * Appends an item; its position is the number of items added before it.
	 */
	public void addActionItem(ActionItem action) {
		final int pos = actionItems.size();
		actionItems.add(action);

		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		TextView itemView = new TextView(context);
		itemView.setText(action.getTitle());
		itemView.setTextColor(Color.WHITE);
		itemView.setGravity(Gravity.CENTER);
		itemView.setPadding(padding, padding, padding, padding);
		itemView.setClickable(true);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (listener != null) listener.onItemClick(pos);
			}
		});
		track.addView(itemView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the menu centred horizontally on the anchor, just above it, or over its top edge when
	 * there is no room above.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		track.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = track.getMeasuredWidth();
		int height = track.getMeasuredHeight();

		int x = Math.max(0, location[0] + (anchor.getWidth() - width) / 2);
		int y = location[1] - height;
		if (y < 0) y = location[1];

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
