/*
 * Measures a view with chosen MeasureSpec modes and logs its measured size before and after.
 */
package app.view;

import log.Logger;

import android.view.View;
import android.view.View.MeasureSpec;

public class ViewMeasure {

	public static void measure(View view, int desired_width, int desired_height, int width_mode, int height_mode){
		Logger.d("\tdesired (w,h)",view.getMeasuredWidth(),view.getMeasuredHeight());
		// A GONE view is measured against zero-size specs, so under AT_MOST or EXACTLY it ends up
		// 0 by 0.
		if(view.getVisibility()==View.GONE){
			desired_width = 0;
			desired_height = 0;
		}
		view.measure(MeasureSpec.makeMeasureSpec(desired_width,width_mode),
				MeasureSpec.makeMeasureSpec(desired_height,height_mode));
		Logger.d("\tactual (w,h)",view.getMeasuredWidth(),view.getMeasuredHeight());
	}

	/**
	 * AT_MOST lets the view pick any size up to each bound; the two variants below instead force
	 * the width or the height to exactly the given value.
	 */
	public static void measureAtMost(View view,int desired_width,int desired_height) {
		measure(view,desired_width,desired_height,MeasureSpec.AT_MOST,MeasureSpec.AT_MOST);
	}

	public static void measureExactHeight(View view, int desired_width, int desired_height){
		measure(view,desired_width,desired_height,MeasureSpec.AT_MOST,MeasureSpec.EXACTLY);
	}

	public static void measureExactWidth(View view,int desired_width,int desired_height){
		measure(view,desired_width,desired_height,MeasureSpec.EXACTLY,MeasureSpec.AT_MOST);
	}
}
