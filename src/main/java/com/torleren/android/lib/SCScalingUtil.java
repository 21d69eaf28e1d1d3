/*
 * Walks a view tree depth-first, scaling each view's own layout values in place before moving on
 * to its children.
 */
package com.torleren.android.lib;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a layout designed for one screen size to another.
 */
public class SCScalingUtil {

	/**
	 * Multiplies the fixed sizes (MATCH_PARENT and WRAP_CONTENT stay), margins, paddings and text
	 * sizes of view and of all views under it by factor.
	 */
	public static void scaleViewAndChildren(View view, float factor) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			// MATCH_PARENT and WRAP_CONTENT are negative, so only real pixel sizes pass. The cast
			// truncates: 15 * 1.5 = 22.5 becomes 22.
			if (lp.width >= 0) {
				lp.width = (int)(lp.width * factor);
			}
			if (lp.height >= 0) {
				lp.height = (int)(lp.height * factor);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
				mlp.leftMargin = (int)(mlp.leftMargin * factor);
				mlp.topMargin = (int)(mlp.topMargin * factor);
				mlp.rightMargin = (int)(mlp.rightMargin * factor);
				mlp.bottomMargin = (int)(mlp.bottomMargin * factor);
			}
			// Set back so the view requests a new layout with the changed values.
			view.setLayoutParams(lp);
		}
		view.setPadding((int)(view.getPaddingLeft() * factor), (int)(view.getPaddingTop() * factor),
				(int)(view.getPaddingRight() * factor), (int)(view.getPaddingBottom() * factor));
		if (view instanceof TextView) {
			TextView tv = (TextView)view;
			// getTextSize is in pixels, so the new size is set in pixels too; a scaled unit would
			// apply the font scale a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * factor);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleViewAndChildren(group.getChildAt(i), factor);
			}
		}
	}
}
