/*
 * Shows the current version's front image as a tappable background, and opens PanoActivity with
 * the six face-image paths of the first two versions when it is tapped. onCreate turns each
 * version's JSON into a Content of paths. onCreateView loads the current front image and wires the
 * header toggle. Each toggle flips verNum between 0 and 1, cross-fades the header titles and
 * starts a CrossFadeTask. That task decodes the new front image off the UI thread, fades a copy of
 * the background view in over the old one, then makes the copy the new ivBackground.
 */
package com.melneren.brochure.auris.sb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Interior360Fragment extends BrochureFragment {
    protected RelativeLayout page;
    protected RelativeLayout panoLayout;
    /**
     * One Content per parsed version, indexed by verNum.
     */
    protected List<Content> viewVersions;

    /**
     * The values go into the arguments bundle, which the fragment framework keeps and restores
     * when it recreates the fragment.
     */
    static Interior360Fragment getSlide(int pos, String id, String jsonPath){
        Interior360Fragment slide = new Interior360Fragment();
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
        // Runs after super.onCreate because it reads the inherited versions, slideVersions and
        // expPath.
        loadJSON();
    }

    /**
     * Each face key that is present becomes expPath plus separator plus the file name, so
     * "front":"a.jpg" gives expPath/a.jpg; a missing key gives "". A version whose object cannot
     * be read is logged and skipped, so viewVersions can hold fewer entries than versions.
     */
    protected void loadJSON(){
        viewVersions = new ArrayList<Content>();
        for(int i = 0; i < versions; i++){
            try {
                JSONObject tmpObj = slideVersions.getJSONObject(i);
                Content tmpCont = new Content();
                tmpCont.front = tmpObj.has("front") ? expPath + File.separator + tmpObj.getString("front") : "";
                tmpCont.back = tmpObj.has("back") ? expPath + File.separator + tmpObj.getString("back") : "";
                tmpCont.left = tmpObj.has("left") ? expPath + File.separator + tmpObj.getString("left") : "";
                tmpCont.right = tmpObj.has("right") ? expPath + File.separator + tmpObj.getString("right") : "";
                tmpCont.roof = tmpObj.has("roof") ? expPath + File.separator + tmpObj.getString("roof") : "";
                tmpCont.floor = tmpObj.has("floor") ? expPath + File.separator + tmpObj.getString("floor") : "";
                viewVersions.add(tmpCont);
            } catch (Exception e) {
                Log.e("brc", e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        panoLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_interior360, container, false);

        // verNum indexes viewVersions, so the background starts on the current version's front
        // image.
        loadBitmapResize(viewVersions.get(verNum).front, ivBackground);

        ivBackground.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                launchPanoView(v);
            }
        });

        BrochureSwitch toggle = (BrochureSwitch) header.findViewById(R.id.toggle);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flip ignores isChecked and only ever alternates between 0 and 1. Titles are
                // faded before the background task starts.
                verNum = verNum == 0 ? 1 : 0 ;
                crossFadeHeaderTitles();
                crossBgImage();
            }
        });

        page.addView(panoLayout, pageParams);

        return page;
    }

    /**
     * Both versions travel as Content.toString strings. get(1) throws unless at least two versions
     * were parsed.
     */
    protected void launchPanoView(View v){
        Intent tostart = new Intent(v.getContext(), PanoActivity.class);
        tostart.putExtra("verNum", verNum);
        tostart.putExtra("version0", viewVersions.get(0).toString());
        tostart.putExtra("version1", viewVersions.get(1).toString());
        startActivity(tostart);
    }

    protected void crossBgImage(){
        CrossFadeTask task = new CrossFadeTask();
        // The thread-pool executor lets a new fade start while an earlier one is still running,
        // rather than queueing behind it.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {viewVersions.get(verNum).front});
    }

    protected class Content {
        public String front;
        public String back;
        public String left;
        public String right;
        public String roof;
        public String floor;

        /**
         * Gives "front:<path>,back:<path>,left:<path>,right:<path>,roof:<path>,floor:<path>", with
         * no trailing comma; PanoActivity receives it in this form.
         */
        @Override
        public String toString() {
            String ret = "";
            ret += "front:"+front+",";
            ret += "back:"+back+",";
            ret += "left:"+left+",";
            ret += "right:"+right+",";
            ret += "roof:"+roof+",";
            ret += "floor:"+floor;
            return ret;
        }
    }

    /**
     * Decodes a path to a bitmap in the background, then fades a new ImageView over ivBackground
     * and replaces it.
     */
    protected class CrossFadeTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView newImage;
        private String data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before decoding. It builds a copy of ivBackground with the
            // same id, params, scale type and padding, starting fully transparent.
            newImage = new ImageView(page.getContext());
            newImage.setId(ivBackground.getId());
            newImage.setLayoutParams(ivBackground.getLayoutParams());

            // getLayoutParams returns the view's own params object, so the BELOW rule is added to
            // ivBackground's params as well as the new image's.
            RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) ivBackground.getLayoutParams();
            subParams.addRule(RelativeLayout.BELOW, R.id.header);
            newImage.setLayoutParams(subParams);

            newImage.setScaleType(ivBackground.getScaleType());
            newImage.setAlpha(0f);
            newImage.setPadding(ivBackground.getPaddingLeft(), ivBackground.getPaddingTop(), ivBackground.getPaddingRight(), ivBackground.getPaddingBottom());

            // The copy gets the same tap handler, so the panorama still opens after the swap.
            newImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    launchPanoView(v);
                }
            });
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;
            try {
                // Kept in a field so onPostExecute can use the path as the cache key.
                data = params[0];
                b = BrochureActivity.getBitmapFromMemCache(data);
                // A recycled cached bitmap counts as a miss and is decoded again at screen size.
                if (b == null || b.isRecycled()) {
                    b = decodeSampledBitmapFromResource(data, Constants.screenWidth, Constants.screenHeight);
                }
            } catch (java.lang.OutOfMemoryError e) {
                Log.e("brc", "CrossFadeTask.doInBackground: " + e.toString());
                b =  null;
            } catch (Exception e) {
                Log.e("brc", "CrossFadeTask.doInBackground: " + e.toString());
                b =  null;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (newImage != null && b != null){
                BrochureActivity.addBitmapToMemoryCache(data, b);
                // Only the first slide to show a path is recorded; later slides do not overwrite
                // it.
                if (BrochureActivity.imageMap.get(data) == null) {BrochureActivity.imageMap.put(data, slideNum);}
                newImage.setImageBitmap(b);
                // Z-order after these calls, bottom to top: new image, panoLayout, header.
                page.addView(newImage);
                newImage.bringToFront();
                panoLayout.bringToFront();
                header.bringToFront();
                newImage.animate().alpha(1f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The old view is dropped only once the fade ends. ivBackground then
                        // refers to the new view, so the next toggle copies from it.
                        page.removeView(ivBackground);
                        ivBackground = newImage;
                        newImage = null;
                    }
                });
            }
        }
    }

}
