/*
 * A bottom navigation panel that slides between expanded, collapsed and hidden positions by
 * changing its translationY, and holds a scrolling row of thumbnail cells, one per slide, that
 * move the activity's pager. onCreateView builds the panel and its cells, then after the first
 * layout pass measures the cell row and arrow to learn the offsets, and drops the panel to hidden
 * without animation. The arrow and the menu label toggle the panel between expanded and collapsed,
 * while a tapped cell is highlighted, centred in its scroll view and shown in the pager. navState
 * and the two measured heights are shared by every show and hide call.
 */
package com.melneren.brochure.auris.sb;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

public class SlidingNavFragment extends Fragment {

    private RelativeLayout bottomNav;
    private TransitionDrawable trnsNavButton;

    /**
     * Both stay 0 until the first layout pass has run, so a collapse or hide before then computes
     * a target translation of 0.
     */
    public float navButtonHeight = 0, navCollapseHeight = 0;
    public final int NAV_HIDDEN = 0, NAV_COLLAPSED = 1, NAV_EXPANDED = 2;
    /**
     * Starts as expanded to match translation 0, the position the panel has until the layout
     * listener moves it.
     */
    private int navState = NAV_EXPANDED;
    private final int ANIM_DURATION = 500;
    private final int ICON_ANIM_DURATION = 300;
    private final int SCROLL_ANIM_DURATION = 300;

    /**
     * Tag of the highlighted cell, which is also its slide index. It starts at 0 to match the
     * first cell, which fillNav highlights.
     */
    public Integer lastTag;

    public int getNavState() {
        return this.navState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        bottomNav = (RelativeLayout) inflater.inflate(
                R.layout.fragment_sliding_nav, container, false);

        lastTag = 0;

        ((BrochureActivity) getActivity()).loadPagesJSON();
        fillNav(bottomNav);

        bottomNav.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // When layout is done, position nav
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener makes the positioning run once; otherwise every
                        // later layout pass would snap the panel back to hidden and reset
                        // navState.
                        bottomNav.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        LinearLayout navCellRow = (LinearLayout) bottomNav
                                .findViewById(R.id.nav_cell_row);
                        navCollapseHeight = navCellRow.getMeasuredHeight();
                        ImageView navButton = (ImageView) bottomNav
                                .findViewById(R.id.arrow);
                        navButtonHeight = navButton.getMeasuredHeight();
                        // Moving the panel down by the cell row plus the arrow height takes all of
                        // it off its laid-out position. The icon is left untouched, since
                        // animateNav only runs the transition forward when expanding.
                        bottomNav.setTranslationY(navCollapseHeight
                                + navButtonHeight);
                        navState = NAV_HIDDEN;
                    }
                });

        ImageView navButton = (ImageView) bottomNav.findViewById(R.id.arrow);
        trnsNavButton = (TransitionDrawable) navButton.getDrawable();
        navButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any state other than expanded, including hidden, goes straight to expanded.
                if (navState == NAV_EXPANDED)
                    collapseNav();
                else
                    expandNav();
            }
        });

        // Toggle nav menu if clicked
        TextView navMenu = (TextView) bottomNav.findViewById(R.id.menu_text);
        navMenu.setTypeface(BrochureActivity.tfDisplayBold);
        navMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navState == NAV_EXPANDED)
                    collapseNav();
                else
                    expandNav();
            }
        });

        return bottomNav;
    }

    public void expandNav() {
        // The guard keeps a repeated call from restarting the slide or running the icon transition
        // twice. navState is set after animateNav because animateNav reads the state being left.
        if (navState != NAV_EXPANDED) {
            animateNav(0);
            navState = NAV_EXPANDED;
        }
    }

    public void collapseNav() {
        if (navState != NAV_COLLAPSED) {
            animateNav(navCollapseHeight);
            navState = NAV_COLLAPSED;
        }
    }

    public void hideNav() {
        if (navState != NAV_HIDDEN) {
            animateNav(navCollapseHeight + navButtonHeight);
            navState = NAV_HIDDEN;
        }
    }

    /**
     * Translation 0 is the expanded position. The icon runs forward only when expanding and runs
     * back only when leaving the expanded state, even before its animation has ended, so moving
     * between collapsed and hidden leaves it unchanged. navState still holds the state being left.
     */
    private void animateNav(float toTranslation) {
        // Starting from the current translation lets a new move begin wherever the panel is, even
        // mid-animation.
        float fromTranslation = bottomNav.getTranslationY();
        ObjectAnimator
                .ofFloat(bottomNav, "translationY", fromTranslation,
                        toTranslation).setDuration(ANIM_DURATION).start();

        // The expanded target is exactly 0, so the float comparison is exact.
        if (toTranslation == 0)
            trnsNavButton.startTransition(ICON_ANIM_DURATION);
        else if (navState == NAV_EXPANDED)
            trnsNavButton.reverseTransition(ICON_ANIM_DURATION);
    }

    protected void fillNav(RelativeLayout slidingMnu) {
        LinearLayout cellRoot = (LinearLayout) slidingMnu
                .findViewById(R.id.nav_cell_row);

        // A failure while making a cell stops the loop, so cells after it are never added. A
        // thumbnail that can't be read only leaves its own cell without an image.
        try {

            // Create nav thumbs view
            LayoutInflater inflater;
            View tmpCell;
            TextView tmpTitle;
            ImageView tmpImg;
            View tmpSelected;
            String expThumb;
            Bitmap bmp;

            // One cell per slide, in slide order, so each cell's tag matches its position among
            // the cells this loop adds.
            for (Integer i = 0; i < BrochureActivity.totSlides; i++) {
                inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Not attached here; the cell is added to the row at the end of the iteration.
                tmpCell = inflater.inflate(R.layout.nav_cell,
                        slidingMnu, false);

                tmpSelected = tmpCell.findViewById(R.id.thumb_selected);
                tmpTitle = (TextView) tmpCell.findViewById(R.id.thumb_title);
                tmpImg = (ImageView) tmpCell.findViewById(R.id.thumb);

                // Highlights the first cell to agree with lastTag being 0.
                if (i == 0)
                    tmpSelected.setBackgroundColor(Color.parseColor("#ff0000"));

                tmpTitle.setTypeface(BrochureActivity.tfDisplay);
                tmpTitle.setText(BrochureActivity.brochurePages.get(i).menuLabel
                        .toUpperCase());

                expThumb = BrochureActivity.brochurePages.get(i).thumbnail
                        .replace("_thumbnail", "_thumbnail@2x");

                try (InputStream is = BrochureActivity.expansionFile.getInputStream(expThumb)) {
                    bmp = BitmapFactory.decodeStream(is);

                    // The width is a sixth of the screen, and the height keeps the bitmap's aspect
                    // ratio, multiplying before dividing to limit integer truncation. A 1200
                    // screen and a 400x300 bitmap give 200 by 200*300/400 = 150. A null bitmap
                    // fails here and reaches the inner catch.
                    int wdt = Constants.screenWidth / 6;
                    int hgt = wdt * bmp.getHeight() / bmp.getWidth();

                    tmpImg.getLayoutParams().width = wdt;
                    tmpImg.getLayoutParams().height = hgt;

                    tmpImg.setImageBitmap(bmp);
                } catch (Exception e) {
                    Log.e("brc", "fillNav: " + expThumb + ": " + e);
                }

                // The tag is the slide index; the click handler passes it to the pager and
                // setCellSelected stores it in lastTag.
                tmpCell.setTag(i);
                tmpCell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the cell that is already highlighted does nothing.
                        if (v.getTag() != lastTag) {
                            setCellSelected(v);
                            BrochureActivity.pager.setCurrentItem(
                                    (Integer) v.getTag(), true);
                        }
                    }
                });

                cellRoot.addView(tmpCell);
            }

        } catch (Exception e) {
            // Log.e throws on a null message, which an exception may have.
            Log.e("brc", "fillNav: " + e);
        }
    }

    public void setCellSelected(View newSelectedCell) {
        // The cell's parent is the cell row, whose parent in turn must be the HorizontalScrollView
        // used below.
        LinearLayout cellRoot = (LinearLayout) newSelectedCell.getParent();

        // Current selection
        View selected = newSelectedCell.findViewById(R.id.thumb_selected);

        // Last selection
        LinearLayout lastCell = (LinearLayout) cellRoot.getChildAt(lastTag);
        View lastSelected = lastCell.findViewById(R.id.thumb_selected);

        // Reset last cell highlight
        lastSelected.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));

        // Set color to indicate it's current selection
        selected.setBackgroundColor(Color.parseColor("#ff0000"));

        // lastTag is updated only after the old value has been used to find the previous cell.
        lastTag = (Integer) newSelectedCell.getTag();

        // Scroll to selected cell
        HorizontalScrollView hsv = (HorizontalScrollView) newSelectedCell
                .getParent().getParent();

        centerHorizontalScrollView(hsv, cellRoot, newSelectedCell);
    }

    protected void centerHorizontalScrollView(HorizontalScrollView hsv,
                                              View hsvChild, View selChild) {
        int scrollX = hsv.getScrollX();
        int scrollTo = calcScrollCenterFrom(hsvChild.getWidth(), hsv.getWidth(),
                selChild.getWidth(), selChild.getLeft());

        // With only an end value, the animator runs from the current scrollX. Skipping an equal
        // target avoids a pointless animation.
        if (scrollX != scrollTo)
            ObjectAnimator.ofInt(hsv, "scrollX", scrollTo)
                    .setDuration(SCROLL_ANIM_DURATION).start();
    }

    /**
     * Returns the scrollX that centres the selected cell, clamped to the scroll range. With
     * hsvWidth 600 and selChildWidth 100, padding is 250: a cell at left 700 gives 450, a cell at
     * left 100 gives 0, and with hsvChildWidth 2000 a cell at left 1700 or 1800 gives 1400.
     */
    protected int calcScrollCenterFrom(int hsvChildWidth, int hsvWidth,
                                       int selChildWidth, int selChildLeft) {
        // Integer division, so odd widths lose half a pixel on each half.
        int padding = (hsvWidth / 2 - selChildWidth / 2);
        // A cell too close to the start can't be centred, so the scroll stays at 0; one too close
        // to the end clamps to the largest scroll, the row width minus the view width.
        if (selChildLeft < padding)
            return 0;
        else if (selChildLeft - padding > hsvChildWidth - hsvWidth)
            return hsvChildWidth - hsvWidth;
        else
            return selChildLeft - padding;
    }

}
