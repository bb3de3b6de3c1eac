/*
 * Shows supertooltips balloons inside the ToolTipRelativeLayout found in the given view's
 * hierarchy, each pointing at the child whose id is passed. showTooltipOnce guards display with a
 * stored boolean preference, and removeTooltips empties that layout.
 */
package com.melrero.dr.wallet.util;

import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.PrefStore.Pref;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public class TooltipUtil {

	public static ToolTipView showTooltip(View view, int viewId , String text) {
		// The given view must contain this layout and the target id, or the lookups return null
		// and the calls below fail.
		ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) view.findViewById(R.id.activity_main_tooltipRelativeLayout);
		ToolTipView toolTipView = toolTipRelativeLayout.showToolTipForView(new ToolTip()
				.withText(text)
				.withTextColor(view.getResources().getColor(R.color.body_text))
				.withColor(view.getResources().getColor(R.color.primary))
				.withShadow()
				.withAnimationType(ToolTip.AnimationType.NONE),
				view.findViewById(viewId));
		// Passing null leaves no click callback on the tooltip.
		toolTipView.setOnToolTipViewClickedListener(null);
		return toolTipView;
	}

	/**
	 * colorId is a color resource used for the text only; the background stays R.color.primary.
	 */
	public static ToolTipView showTooltipWithColor(View view, int viewId , String text, int colorId, ToolTip.AnimationType animType) {
		ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) view.findViewById(R.id.activity_main_tooltipRelativeLayout);
		ToolTipView toolTipView = toolTipRelativeLayout.showToolTipForView(new ToolTip()
				.withText(text)
				.withTextColor(view.getResources().getColor(colorId))
				.withColor(view.getResources().getColor(R.color.primary))
				.withShadow()
				.withAnimationType(animType),
				view.findViewById(viewId));
		toolTipView.setOnToolTipViewClickedListener(null);

		return toolTipView;
	}

	public static ToolTipView showTooltipOnce(View view, int viewId , String text, Pref<Boolean> showOnce) {
		if (!showOnce.get()) {
			// The flag is stored before showing, so a failure while showing still counts as shown.
			// A null return means it was already shown.
			showOnce.put(true);
			return showTooltip(view, viewId, text);
		}
		return null;
	}

	public static void removeTooltips(View view) {
		ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout)view.findViewById(R.id.activity_main_tooltipRelativeLayout);
		// Removes every child of the layout, not only tooltips.
		toolTipRelativeLayout.removeAllViews();
	}
}
