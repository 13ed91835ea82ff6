/*
 * Shows one brochure slide. onCreate reads the slide's JSON "versions" array into parallel title,
 * subtitle and toggle-label lists. onCreateView builds the header, a background image below it and
 * two styled switches from those lists, so it depends on onCreate having run first.
 * onActivityCreated loads the background for single-version slides. Later header changes read
 * verNum to pick the text, and images come from BrochureActivity's memory cache or are decoded
 * from its expansion file on a thread-pool AsyncTask, then put back in that cache.
 */
package com.melneren.brochure.auris.sb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrochureFragment extends Fragment {

    protected static final String SLIDE_POS = "pos";
    protected static final String SLIDE_ID = "id";
    protected static final String JSON_PATH = "jsonPath";
    protected String expPath;
    protected int slideNum = -1;
    protected int versions = 0;
    protected int verNum = 0;
    protected String pageName;
    protected JSONArray slideVersions = null;
    protected ImageView ivBackground;
    protected List<String> titles = new ArrayList<String>();
    protected List<String> subtitles = new ArrayList<String>();
    private List<String> toggleText = new ArrayList<String>();
    protected RelativeLayout.LayoutParams pageParams;
    protected RelativeLayout header;
    protected TextView hdrTitle, newTitle, hdrSubtitle, newSubTitle;
    protected boolean canToggle = true;

    /**
     * Puts position, id and JSON path in the argument Bundle rather than in fields, because the
     * framework re-creates fragments with the no-argument constructor and hands the same arguments
     * back to onCreate.
     */
    static BrochureFragment getSlide(int pos, String id, String jsonPath) {
        BrochureFragment fragment = new BrochureFragment();

        Bundle args = new Bundle();
        args.putInt(SLIDE_POS, pos);
        args.putString(SLIDE_ID, id);
        args.putString(JSON_PATH, jsonPath);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replaces only the version array and its count; titles, subtitles and toggleText keep
     * whatever onCreate put in them.
     */
    public void setVersionsData(JSONArray jsonArray){
        slideVersions = jsonArray;
        versions = slideVersions.length();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slideNum = getArguments().getInt(SLIDE_POS);
            pageName = getArguments().getString(SLIDE_ID);
            String fullPath = getArguments().getString(JSON_PATH);
            // Keeps the first path segment as the root that image names are joined to, e.g.
            // "exp/slides/a.json" gives "exp".
            expPath = fullPath.split("/")[0];
            // The cached map is keyed by slide id; on a miss the JSON is loaded from the full path
            // instead.
            JSONObject job = BrochureActivity.brochureJson.get(pageName);
            //if the slide is not in the cached map, load its json directly
            if (job == null){
                Log.e("brc", "HashMap does not contain id: " + pageName);
                job = BrochureActivity.getBrochureJSON(fullPath);
            }
            try {
                slideVersions = job.getJSONArray("versions");
                versions = slideVersions.length();
                // The three lists stay aligned by version index because a missing key adds ""
                // instead of being skipped.
                for (int i = 0; i < versions; i++) {
                    JSONObject tmpJSON = slideVersions.getJSONObject(i);
                    titles.add((tmpJSON.has("title") ? tmpJSON.getString("title") : ""));
                    subtitles.add((tmpJSON.has("subtitle") ? tmpJSON.getString("subtitle") : ""));
                    toggleText.add((tmpJSON.has("version_label") ? tmpJSON.getString("version_label").toUpperCase() : ""));
                }
                //pad so the toggle always has a second label
                if (versions < 2){
                    toggleText.add("");
                }
            } catch (Exception e) {
                // Any failure here, including a null job or no "versions" key, is only logged, so
                // the lists may be partly filled or empty.
                Log.e("brc", e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout page = (RelativeLayout) inflater.inflate(
                R.layout.fragment_brochure, container, false);

        RelativeLayout.LayoutParams params;
        // Added after inflation with a BELOW rule on the header, so it fills the space under the
        // header, and CENTER_CROP fills that area and crops the overflow.
        ivBackground = new ImageView(page.getContext());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.header);
        ivBackground.setLayoutParams(params);
        ivBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(ivBackground);

        header = (RelativeLayout)page.findViewById(R.id.header);

        hdrTitle = (TextView)header.findViewById(R.id.title);
        hdrTitle.setTypeface(BrochureActivity.tfDisplayBold);
        // Reads index 0, so at least one version must have been parsed in onCreate.
        hdrTitle.setText(titles.get(0));
        hdrSubtitle = (TextView)header.findViewById(R.id.tag_line);
        hdrSubtitle.setText(subtitles.get(0));
        hdrSubtitle.setTypeface(BrochureActivity.tfDisplay);

        final BrochureSwitch toggle = (BrochureSwitch)page.findViewById(R.id.toggle);
        params = (RelativeLayout.LayoutParams)toggle.getLayoutParams();
        // The right margin keeps clear the reserved logo width plus padding on both sides, e.g. on
        // a 1920 px screen at 320 dpi, 128 + 2 × 20 = 168 px.
        params.setMargins(0, 0, Constants.toyotaLogoWidth + (Constants.padding * 2), 0);
        toggle.setLayoutParams(params);
        toggle.setSwitchTypeface(BrochureActivity.tfDisplay);
        toggle.setSwitchTextSize(Constants.scaleSPtoDIP(16));
        toggle.setSwitchTextColour(Color.parseColor("#ff00acec"));
        toggle.setTrackTextColour(Color.parseColor("#ffffffff"));
        // The "on" side shows the second version's label and the "off" side the first; with one
        // version the "on" label is the padded "".
        toggle.setTextOn(toggleText.get(1));
        toggle.setTextOff(toggleText.get(0));
        toggle.setTrackTextOn(toggleText.get(1));
        toggle.setTrackTextOff(toggleText.get(0));

        final BrochureSwitch toggle1 = (BrochureSwitch)page.findViewById(R.id.toggle1);
        toggle1.setSwitchTypeface(BrochureActivity.tfDisplay);
        // Reuses the same LayoutParams object as the first switch, so both share the right margin
        // and any later change to it.
        toggle1.setLayoutParams(params);
        toggle1.setSwitchTypeface(BrochureActivity.tfDisplay);
        toggle1.setSwitchTextSize(Constants.scaleSPtoDIP(16));
        toggle1.setSwitchTextColour(Color.parseColor("#ff00acec"));
        toggle1.setTrackTextColour(Color.parseColor("#ffffffff"));
        toggle1.setTextOn(toggleText.get(1));
        toggle1.setTextOff(toggleText.get(0));
        toggle1.setTrackTextOn(toggleText.get(1));
        toggle1.setTrackTextOff(toggleText.get(0));

        // Built once the header is found, so content placed with these params sits below the
        // header and wraps its content.
        pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageParams.addRule(RelativeLayout.BELOW, header.getId());

        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The background is loaded here only for single-version slides, and only when the host
        // activity is a BrochureActivity.
        if ((versions == 1) && (BrochureActivity.class.isInstance(getActivity()))){
            try{
                if (slideVersions.getJSONObject(0).has("image")){
                    if(slideVersions.getJSONObject(0).getString("image") != "null"){
                        // The image name is joined to expPath, e.g. "exp" + '/' + "bg.jpg" gives
                        // "exp/bg.jpg".
                        String imagePath = expPath + '/' + slideVersions.getJSONObject(0).getString("image");
                        loadBitmapResize(imagePath, ivBackground);
                    }
                }
            }
            catch(Exception e){
                Log.e("brc", e.toString());
            }
        }
    }

    /**
     * The title must be started first, because the subtitle step reads newTitle's id.
     */
    protected void crossFadeHeaderTitles(){
        crossFadeHeaderTitle();
        crossFadeHeaderSubTitle();
    }

    protected void crossFadeHeaderTitle(){
        // The copy takes the old title's id, layout and style, starts transparent and is brought
        // to front, so it fades in over the old view, which is removed only when the fade ends.
        newTitle = new TextView(header.getContext());
        newTitle.setText(titles.get(verNum));
        newTitle.setId(hdrTitle.getId());
        newTitle.setAllCaps(true);
        newTitle.setIncludeFontPadding(false);
        newTitle.setLayoutParams(hdrTitle.getLayoutParams());
        newTitle.setTypeface(hdrTitle.getTypeface());
        newTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrTitle.getTextSize());
        newTitle.setTextColor(hdrTitle.getTextColors());
        newTitle.setAlpha(0);
        newTitle.setPadding(hdrTitle.getPaddingLeft(), hdrTitle.getPaddingTop(), hdrTitle.getPaddingRight(), hdrTitle.getPaddingBottom());
        Log.e("brc", "crossFadeHeaderTitle: " + titles.get(verNum) + "::" + Integer.toString(verNum));
        header.addView(newTitle);
        newTitle.bringToFront();
        // Held here, as a second switch during the fade replaces newTitle.
        final TextView fadedIn = newTitle;

        newTitle.animate().alpha(1.0f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only now is the old view dropped and the faded-in copy promoted to hdrTitle.
                header.removeView(hdrTitle);
                hdrTitle = fadedIn;
                newTitle = null;
            }
        });
    }

    protected void crossFadeHeaderSubTitle(){
        newSubTitle = new TextView(header.getContext());
        newSubTitle.setText(subtitles.get(verNum));
        newSubTitle.setId(hdrSubtitle.getId());
        newSubTitle.setIncludeFontPadding(false);
        // This is the old subtitle's own params object, so the added BELOW rule applies to both
        // views; newTitle is non-null only between a crossFadeHeaderTitle call and the end of its
        // fade.
        RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams)hdrSubtitle.getLayoutParams();
        subParams.addRule(RelativeLayout.BELOW, newTitle.getId());
        newSubTitle.setLayoutParams(subParams);
        newSubTitle.setTypeface(hdrSubtitle.getTypeface());
        newSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrSubtitle.getTextSize());
        newSubTitle.setTextColor(hdrSubtitle.getTextColors());
        newSubTitle.setAlpha(0);
        newSubTitle.setPadding(hdrSubtitle.getPaddingLeft(), hdrSubtitle.getPaddingTop(), hdrSubtitle.getPaddingRight(), hdrSubtitle.getPaddingBottom());
        header.addView(newSubTitle);
        newSubTitle.bringToFront();
        final TextView fadedIn = newSubTitle;

        newSubTitle.animate().alpha(1.0f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                header.removeView(hdrSubtitle);
                hdrSubtitle = fadedIn;
                newSubTitle = null;
            }
        });
    }

    protected void fadeHeaderTitles(){
        // Unlike the cross-fade, this keeps the same views: each fades out over
        // CROSSFADE_DURATION_MS, takes the text for verNum as it stands when the fade-out ends,
        // then fades back in, about 600 ms in all.
        hdrTitle.animate().alpha(0.0f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hdrTitle.setText(titles.get(verNum));
                // Clears the listener because the view's animator keeps it, and without this the
                // fade-in's end would run this handler again and restart the fade-out.
                hdrTitle.animate().alpha(1.0f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(null);
            }
        });
        hdrSubtitle.animate().alpha(0.0f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hdrSubtitle.setText(subtitles.get(verNum));
                hdrSubtitle.animate().alpha(1.0f).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(null);
            }
        });
    }

    protected void loadBitmapResize(String imagePath, ImageView imageView) {
        // A cached bitmap is used only if it has not been recycled; otherwise the image is decoded
        // again.
        Bitmap bitmap = BrochureActivity.getBitmapFromMemCache(imagePath);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            BitmapResizeLoadTask task = new BitmapResizeLoadTask(imageView);
            // THREAD_POOL_EXECUTOR lets several slide images decode in parallel instead of one
            // after another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
        }
    }

    /**
     * Loads at scale 1.0, i.e. the image size times the display density factor.
     */
    protected void loadBitmap(String imagePath, ImageView imageView){
        loadBitmap(imagePath, imageView, 1.0f);
    }

    protected void loadBitmap(String imagePath, ImageView imageView, float scale) {
        Bitmap bitmap = BrochureActivity.getBitmapFromMemCache(imagePath);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            BitmapLoadTask task = new BitmapLoadTask(imageView, scale);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
        }
    }

    /**
     * imagePath is the full path of the entry. The stream is opened twice because the bounds pass
     * consumes the first one. Returns null on any failure.
     */
    protected Bitmap decodeSampledBitmapFromResource(String imagePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass reads only the image size into options.outWidth and outHeight and
            // returns no bitmap.
            InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(imagePath));
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            // Calculate inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(imagePath));
            bitmap = BitmapFactory.decodeStream(
                    is,
                    null, options2);
            is.close();
        } catch (Exception e){
           Log.e("brc", "decodeSampledBitmapFromResource: " + e.getMessage());
           bitmap = null;
        }
        return bitmap;
    }

    /**
     * Example: a 4000 × 3000 image for a 1000 × 800 request doubles once to 2, since 1500 / 2 =
     * 750 is not above 800; then 3000 / 2 / 800 = 1.875 exceeds 1.35, so it returns 4. An image
     * within the request stays at 1.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        int inSampleSize = 1;

        if (imgHeight > reqHeight || imgWidth > reqWidth) {

            final int halfHeight = imgHeight / 2;
            final int halfWidth = imgWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        //double the sample size if either dimension is still more than 1.35 times the requested size
        float hscale = ((((float)imgHeight/inSampleSize) / reqHeight));
        float wscale = ((((float)imgWidth/inSampleSize) / reqWidth));
        if ((hscale > 1.35f) || (wscale > 1.35f)){
            inSampleSize *=2;
        }

        return inSampleSize;
    }

    /**
     * Traced: diffW 0 gives CENTER_INSIDE; diffW 5 with diffH -2 or 3 gives CENTER_CROP, and with
     * diffH 9 gives CENTER_INSIDE; diffW -10 with diffH -30 gives CENTER_INSIDE, and diffW -30
     * with diffH -10 gives CENTER_CROP.
     */
    protected ImageView.ScaleType calcScalType(int diffW, int diffH){
        ImageView.ScaleType scale = ImageView.ScaleType.CENTER_INSIDE;

        if(diffW > 0){
            //Crop unscaled (enlarge)
            if ((diffH <= 0) || (diffW >= diffH)) {
                scale = ImageView.ScaleType.CENTER_CROP;
            }
            //Scale down
            else {
                scale = ImageView.ScaleType.CENTER_INSIDE;
            }
        } else if (diffW < 0){
            //Scale up
            if ((diffH >= 0) || (diffW >= diffH)) {
                scale = ImageView.ScaleType.CENTER_INSIDE;
            }
            //Crop scaled
            else {
                scale = ImageView.ScaleType.CENTER_CROP;
            }
        }

        return scale;
    }

    /**
     * Decodes the full image, then resizes it by the display density factor times the given scale.
     */
    protected class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Holds the view weakly so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private String data;
        private float scale;

        public BitmapLoadTask(ImageView imageView, float scale) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.scale =scale;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;
            try {
                data = params[0];

                InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(data));
                b = BitmapFactory.decodeStream(is);
                is.close();

                // Example: a 400 × 300 image at density factor 2 and scale 0.5 becomes (int)(800 ×
                // 0.5) × (int)(600 × 0.5) = 400 × 300.
                b = Bitmap.createScaledBitmap(b, (int) (Constants.scaleSPtoDIP(b.getWidth()) * scale), (int) (Constants.scaleSPtoDIP(b.getHeight()) * scale), false);
            } catch (OutOfMemoryError e) {
                Log.e("brc", "BitmapLoadTask.doInBackground (" + data + "): " + e.toString());
                b = null;
            } catch (Exception e) {
                Log.e("brc", "BitmapLoadTask.doInBackground (" + data + "): " + e.toString());
                b = null;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // The bitmap is shown and cached only when the task was not cancelled and the view
            // still exists.
            if (imageViewReference != null && b != null) {
                final ImageView imageView = imageViewReference.get();
                if (!isCancelled() && imageView != null) {
                    imageView.setImageBitmap(b);
                    BrochureActivity.addBitmapToMemoryCache(data, b);
                }
            }
        }
    }

    /**
     * Decodes a copy downsampled toward the screen size, without the density resize BitmapLoadTask
     * applies.
     */
    protected class BitmapResizeLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private String data;

        public BitmapResizeLoadTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;
            try {
                data = params[0];
                b = decodeSampledBitmapFromResource(data, Constants.screenWidth, Constants.screenHeight);
            } catch (OutOfMemoryError e) {
                Log.e("brc", "BitmapResizeLoadTask.doInBackground (" + data + "): " + e.toString());
                b = null;
            } catch (Exception e) {
                Log.e("brc", "BitmapResizeLoadTask.doInBackground (" + data + "): " + e.toString());
                b = null;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (imageViewReference != null && b != null) {
                final ImageView imageView = imageViewReference.get();
                if (!isCancelled() && imageView != null) {
                    imageView.setImageBitmap(b);
                    // Records the slide position only for the first path that loads, so later
                    // slides showing the same image keep the earlier slide's number.
                    if (BrochureActivity.imageMap.get(data) == null) {
                        BrochureActivity.imageMap.put(data, slideNum);
                    }
                    BrochureActivity.addBitmapToMemoryCache(data, b);
                }
            }
        }
    }
}
