/*
 * Shows a horizontal row of variant cells for the slide's current version, each cell holding a
 * name, title, subtitle, image and detail lines. onCreate parses every version's "variants" array
 * and its two labels into three lists indexed by version. onCreateView shows the header toggle
 * only when there are two or more versions. crossCells builds a new scroller and row from the
 * current version, fades them in over the old scroller and then stores the new one as
 * variScroller. loadCells inflates and fills one cell per variant and decides per cell whether to
 * show the scroll hint.
 */
package com.melneren.brochure.auris.sb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureHorizontalScrollView;
import com.melneren.brochure.auris.sb.component.BrochureScrollView;
import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelVariantScrollerFragment extends BrochureFragment {
    /**
     * Per-version label lists, appended in step with variantVersions so all three share one index.
     */
    protected List<String> scrollInstruct = new ArrayList<String>();
    protected List<String> swipeInstruct = new ArrayList<String>();
    protected List<List<Variant>> variantVersions;

    protected RelativeLayout variantLayout;
    protected HorizontalScrollView variScroller;
    protected LinearLayout cellRow;

    /**
     * Scale factor handed to loadBitmap for each variant image.
     */
    public static final float VARIANT_IMAGE_SCALE = .70f;

    static ModelVariantScrollerFragment getSlide(int pos, String id, String jsonPath) {
        ModelVariantScrollerFragment slide = new ModelVariantScrollerFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putString("id", id);
        args.putString("jsonPath", jsonPath);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadJSONData();
    }

    protected void loadJSONData() {
        // variantVersions is created whenever there is a version; otherwise it stays null.
        if(versions > 0) {
            variantVersions = new ArrayList<List<Variant>>();
            for(int i = 0; i < versions; i++) {
                try {
                    JSONArray tmpJA = slideVersions.getJSONObject(i).getJSONArray("variants");
                    int totA = tmpJA.length();
                    List<Variant> variants = new ArrayList<Variant>();
                    // Each variant starts from empty defaults, so any key that is absent leaves ""
                    // in place.
                    for(int x = 0; x < totA; x++) {
                        JSONObject tmpObj = tmpJA.getJSONObject(x);
                        Variant tmpVari = new Variant();

                        tmpVari.name = tmpObj.has("full_name") ? tmpObj.getString("full_name") : "";
                        tmpVari.title = tmpObj.has("name_title") ? tmpObj.getString("name_title") : "";
                        tmpVari.subtitle = tmpObj.has("name_subtitle") ? tmpObj.getString("name_subtitle") : "";
                        // The image path is prefixed with expPath, the same way as the other
                        // slides' file paths.
                        tmpVari.image = tmpObj.has("image") ? expPath + File.separator + tmpObj.getString("image") : "";

                        if (tmpObj.has("details")) {
                            JSONArray tmpDet = tmpObj.getJSONArray("details");
                            int totDet = tmpDet.length();
                            for (int y = 0; y < totDet; y++) {
                                tmpVari.details.add(tmpDet.getString(y));
                            }
                        }

                        variants.add(tmpVari);
                    }
                    // Both labels are required: getString throws when either is missing, and that
                    // version is then skipped. They are read last, so a version that fails adds
                    // nothing to any of the three lists and they stay in step.
                    String scrollLabel = slideVersions.getJSONObject(i).getString("more_details_label");
                    String swipeLabel = slideVersions.getJSONObject(i).getString("more_variants_label");
                    scrollInstruct.add(scrollLabel);
                    swipeInstruct.add(swipeLabel);
                    variantVersions.add(variants);
                } catch (Exception e) {
                    // A failing version is logged and adds nothing, so later versions shift down
                    // one index.
                    Log.e("brc", e.getMessage());
                }
            }
        }//if more than 1 versions
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout page = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        variantLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_variant_scroller, container, false);
        variScroller = (HorizontalScrollView) variantLayout.findViewById(R.id.variant_scoller);
        cellRow = (LinearLayout) variantLayout.findViewById(R.id.variant_cell_row);

        // Only the first toggle is used here, and only with two versions; the second is hidden.
        BrochureSwitch toggle = (BrochureSwitch) header.findViewById(R.id.toggle);
        BrochureSwitch toggle1 = (BrochureSwitch) header.findViewById(R.id.toggle1);
        // INVISIBLE hides the single-version toggle but keeps its space in the header.
        toggle.setVisibility(versions > 1 ? View.VISIBLE : View.INVISIBLE);
        toggle1.setVisibility(View.GONE);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Alternates between versions 0 and 1 only, whatever isChecked holds.
                verNum = verNum == 0 ? 1 : 0;
                crossFadeHeaderTitles();
                crossCells();
            }//onCheckedChanged
        });

        page.addView(variantLayout, pageParams);
        // The first build also goes through crossCells; when the layout has a variant_scoller
        // view, the cells fade in over it.
        crossCells();
        return page;
    }

    protected void crossCells() {
        final BrochureHorizontalScrollView newScroller = new BrochureHorizontalScrollView(getActivity().getApplicationContext());
        // Copying the current scroller's params puts the replacement in the same place.
        newScroller.setLayoutParams(variScroller.getLayoutParams());
        newScroller.setAlpha(0f);

        final LinearLayout newRow = new LinearLayout(newScroller.getContext());
        newRow.setLayoutParams(cellRow.getLayoutParams());
        newRow.setOrientation(cellRow.getOrientation());

        // The row is filled before it is attached, so it appears complete when the fade starts.
        loadCells(newRow);

        newScroller.addView(newRow);
        variantLayout.addView(newScroller);
        // Raised above the old scroller so the fade covers it.
        newScroller.bringToFront();
        if(variScroller != null){
            newScroller.animate().alpha(1f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    variantLayout.removeView(variScroller);
                    // From here on variScroller refers to the new view, so the next crossCells
                    // copies its params and removes it in turn.
                    variScroller = newScroller;
                    Log.v("brc", "variantLayout: " + Integer.toString(variantLayout.getMeasuredWidth()));
                    Log.v("brc", "variScroller child: " + Integer.toString(variScroller.getChildAt(0).getMeasuredWidth()));
                }
            });
        }else{
            // With no earlier scroller to fade out, the new one is adopted at once.
            variScroller = newScroller;
        }

        ViewTreeObserver viewTreeObserver = newRow.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    newRow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    protected void loadCells(LinearLayout llCellRow) {
        // Cells are built from verNum's variant list, so verNum must be a valid index into
        // variantVersions.
        int cellTot = variantVersions.get(verNum).size();
        llCellRow.removeAllViews();
        for(int i = 0; i < cellTot; i++) {
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with the row as parent so its layout params resolve, but attached only
                // at the end of the loop body.
                RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.variant_cell, llCellRow, false);

                TextView name = (TextView) cell.findViewById(R.id.variant_name);
                name.setTypeface(BrochureActivity.tfDisplayBold);
                name.setText(variantVersions.get(verNum).get(i).name);
                final TextView details = (TextView) cell.findViewById(R.id.variant_details);
                details.setTypeface(BrochureActivity.tfDisplay);
                // The list's toString, such as "[ABS, 6 airbags]", loses its brackets, and each
                // comma with any following whitespace becomes a line break, giving "ABS" and "6
                // airbags" on separate lines. A comma inside a single detail also breaks the line.
                details.setText(variantVersions.get(verNum).get(i).details.toString().replaceAll("[\\[\\]]", "").replaceAll(",\\s*", System.getProperty("line.separator")));
                final TextView instruct = (TextView) cell.findViewById(R.id.variant_instruct);
                instruct.setTypeface(BrochureActivity.tfDisplayBold);
                // Every cell of a version shows that version's more_details_label.
                instruct.setText(scrollInstruct.get(verNum));
                TextView title = (TextView) cell.findViewById(R.id.variant_title);
                title.setTypeface(BrochureActivity.tfDisplayBold);
                title.setText(variantVersions.get(verNum).get(i).title);
                TextView subtitle = (TextView) cell.findViewById(R.id.variant_subtitle);
                subtitle.setTypeface(BrochureActivity.tfDisplay);
                subtitle.setText(variantVersions.get(verNum).get(i).subtitle);

                loadBitmap(variantVersions.get(verNum).get(i).image, (ImageView) cell.findViewById(R.id.variant_image), VARIANT_IMAGE_SCALE);
                final BrochureScrollView sv = (BrochureScrollView) cell.findViewById(R.id.variant_details_scroller);
                ViewTreeObserver viewTreeObserver = details.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout(){
                            // Unregistering first makes the check run once, on the first layout
                            // pass.
                            details.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // hide the scroll hint when the details already fit
                            if (details.getMeasuredHeight() <= sv.getScrollY() + sv.getHeight()){
                                instruct.setVisibility(View.GONE);
                            }else{
                                sv.setViewToFade(instruct);
                            }
                        }
                    });
                }

                llCellRow.addView(cell);
            } catch (Exception e) {
                Log.e("brc", e.getMessage());
            }
        }
    }

    protected class Variant {
        public String name;
        public String title;
        public String subtitle;
        public String image;
        public List<String> details;

        /**
         * Starting every field as an empty string or empty list means a variant missing a JSON key
         * shows blank text, not null.
         */
        public Variant() {
            this.name = "";
            this.title = "";
            this.subtitle = "";
            this.image = "";
            this.details = new ArrayList<String>();
        }
    };
}
