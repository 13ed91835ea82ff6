/*
 * Vertical scroll view that fades a registered view out once the content scrolls past a top
 * threshold, and fades it back in when scrolling returns within it. The threshold is 25 passed
 * through Constants.scaleSPtoDIP. The target is set through setViewToFade. With no target, only
 * default scrolling happens.
 */
package com.melneren.brochure.auris.sb.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ScrollView;

import com.melneren.brochure.auris.sb.Constants;

public class BrochureScrollView extends ScrollView {

    /**
     * Target of the fade. A null value disables the animation logic.
     */
    private View view = null;

    public BrochureScrollView(Context context) {
        super(context);
    }

    public BrochureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrochureScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewToFade(View view) {
        this.view = view;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (view != null) {
            AlphaAnimation animIn = new AlphaAnimation(0, 1);
            animIn.setDuration(Constants.TEXT_FADE_TIME_MS);
            animIn.setFillAfter(true);
            AlphaAnimation animOut = new AlphaAnimation(1, 0);
            animOut.setDuration(Constants.TEXT_FADE_TIME_MS);
            animOut.setFillAfter(true);
            // The visibility check limits the fade-out to the first event past the threshold, not
            // every later scroll step.
            if (t > Constants.scaleSPtoDIP(25)) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.startAnimation(animOut);
                    Log.v("CN","VIEW = "+view.getTag());
                    // INVISIBLE, unlike GONE, keeps the view's layout space while hidden.
                    view.setVisibility(View.INVISIBLE);
                }
            } else if(t != oldt && view.getVisibility() != View.VISIBLE){
                // The view fades in only when the offset moved and the view is not already
                // visible, so repeated small scrolls near the top don't restart the animation.
                view.setVisibility(View.VISIBLE);
                view.startAnimation(animIn);
            }
        }
    }
}
