/*
 * Pairs a view with an expanded flag and a separately stored size, and reports the view's content
 * height once it has been measured.
 */
package app.view;

import android.view.View;
import android.widget.ScrollView;

public class MeasuredView {
    public View view;
    public boolean expanded;
    public int width;
    public int height;

    public MeasuredView(View view,boolean expanded){
        this.view = view;
        this.expanded = expanded;
    }

    /**
     * Needs a prior measure pass. For a ScrollView it adds the top and bottom padding to the first
     * child's measured height, giving the full content rather than the viewport: padding of 8 and
     * 8 with a 500 child gives 516.
     */
    public int getContentHeight() {
        if(view.getVisibility()== View.GONE){
            return 0;
        }
        if(view instanceof ScrollView){
            ScrollView scrollView = (ScrollView)view;
            int h = 0;
            h+=scrollView.getPaddingBottom()+scrollView.getPaddingTop();
            h+=scrollView.getChildAt(0).getMeasuredHeight();
            return h;
        }
        return view.getMeasuredHeight();
    }

    public int getHeight() {
        return height;
    }

    public View getView() {
        return view;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSize(int width,int height){
        this.width = width;
        this.height = height;
    }

    public void measureView(int max_width,int max_height){
        ViewMeasure.measureAtMost(view,max_width,max_height);
    }
}
