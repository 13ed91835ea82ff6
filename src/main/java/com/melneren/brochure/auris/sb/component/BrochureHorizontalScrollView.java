/*
 * Horizontal scroll view that fades a registered view out once the content scrolls right of the
 * left edge, and fades it back in when scrolling returns to the left edge. The caller registers
 * the view with setViewToFade. Until then, scrolling does nothing extra.
 */
package com.melneren.brochure.auris.sb.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;

import com.melneren.brochure.auris.sb.Constants;

public class BrochureHorizontalScrollView extends HorizontalScrollView {

    /**
     * Target of the fade. While it is null, scroll changes start no animation.
     */
    private View view = null;

    public BrochureHorizontalScrollView(Context context) {
        super(context);
    }

    public BrochureHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrochureHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewToFade(View view) {
        this.view = view;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (view != null) {
            // Both animations are built on every scroll event. Fill-after keeps the final alpha
            // once each animation ends.
            AlphaAnimation animIn = new AlphaAnimation(0, 1);
            animIn.setDuration(Constants.TEXT_FADE_TIME_MS);
            animIn.setFillAfter(true);
            AlphaAnimation animOut = new AlphaAnimation(1, 0);
            animOut.setDuration(Constants.TEXT_FADE_TIME_MS);
            animOut.setFillAfter(true);
            // Any offset above zero counts as scrolled away. The visibility check limits the
            // fade-out to the first such event rather than every scroll step.
            if (l > 0) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.startAnimation(animOut);
                    view.setVisibility(View.GONE);
                }
            } else if(l != oldl){
                // Reached only at offset zero after a change, for example oldl 40 to l 0. The
                // current visibility is not checked first.
                view.setVisibility(View.VISIBLE);
                view.startAnimation(animIn);
            }
        }
    }
}
