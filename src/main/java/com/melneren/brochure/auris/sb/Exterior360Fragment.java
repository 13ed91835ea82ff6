/*
 * Shows a car exterior as a sequence of 36 frames loaded from the expansion file, picked by colour
 * code, alloy code and frame index. Swiping across the image steps through the frames, and two
 * tabs slide a colour swatch row and an alloy thumbnail row in and out. parseJSON fills the
 * colours and alloys lists and the path pattern for one version. onCreateView then builds the
 * views and reads those lists through the shared indexes clrThumb, alyThumb and imageNum. Parsing
 * must therefore come first. Every later load method looks its views up through exteriorLayout, so
 * they all need onCreateView to have run.
 */
package com.melneren.brochure.auris.sb;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Slide fragment whose data comes from the base class's slideVersions. Its selection state
 * (colour, alloy, frame, shown tab) lives in the fields below and is changed only by listeners set
 * up in onCreateView.
 */
public class Exterior360Fragment extends BrochureFragment {

// VARIABLES
// - Instances -----------------------------------------------------------------------------------
    protected GestureDetectorCompat mDetector;

    /**
     * Inflated content of this slide. Every findViewById in the load methods goes through it, so
     * those methods only work after onCreateView has assigned it.
     */
    protected RelativeLayout exteriorLayout;
    /**
     * Assigned only after the first setRotatingImage call in onCreateView, which is why
     * setRotatingImage looks the view up itself.
     */
    protected ImageView rotateImage;
// - Data ----------------------------------------------------------------------------------------
    protected String pathPattern;
    /**
     * Flat list of every colour from every colour option group, in JSON order. clrThumb indexes
     * into it, as do the tags on the swatch views.
     */
    protected List<Colour> colours;
    /**
     * Alloys in JSON order. alyThumb and the alloy thumbnail tags index into it.
     */
    protected List<Alloy> alloys;

    /** The text to display on the scroll left instruction. */
    private static String instructionsText = "SWIPE TO THE LEFT TO REVEAL MORE";
    /** The label to display on the Colour tab. */
    private String colourText;
    /** The label to display on the Alloy tab. */
    private String alloyText;

    /**
     * Same panel that onCreateView later fetches again as instructions, whose visibility the
     * layout listeners switch.
     */
    private LinearLayout txInst;

    /** Whether the colour tab is the one currently shown. */
    private boolean showColourTab = true;
    /** Set while the tab scrollers are animating. */
    boolean tabsSwapping = false;

// CONSTANTS -------------------------------------------------------------------------------------
    /** The width of a thumbnail in the colour scroller. */
    private static final int COLOUR_CELL_WIDTH = 62;
    /** The height of a thumbnail in the colour scroller. */
    private static final int COLOUR_CELL_HEIGHT = 42;



    /**
     * Holds one colour. label and isMetallic are copied from the enclosing option group, so every
     * colour in a group shares them.
     */
    protected class Colour {
        public String name = "";
        public String code = "";
        public String hex = "";
        public String label = "";
        public Boolean isMetallic = false;
    }

    /**
     * Holds one alloy. thumb is a full path inside the expansion file (expPath prefixed), or empty
     * when the JSON had no thumbnail.
     */
    protected class Alloy {
        public String name = "";
        public String code = "";
        public String thumb = "";
    }

    /**
     * Raw screen X captured on ACTION_DOWN. It is set back to -1 when the finger lifts.
     */
    protected int touchX = -1;
    protected int lastX = -1;
    /**
     * Pixel width of one swipe step: the screen width split into TOT_SWIPE_AREAS parts, e.g. 1200
     * px / 12 = 100 px per frame.
     */
    protected int interval;
    /**
     * Committed frame, kept in 0..TOT_IMAGES-1. During a drag only preview frames are drawn; this
     * value changes on ACTION_UP.
     */
    protected int imageNum = 0;
    /**
     * Number of swipe steps in the drag in progress.
     */
    protected int offset;

    /**
     * Frame count and wrap modulus for frame arithmetic. It must match the number of {index}
     * images present for every colour and alloy pair.
     */
    protected final int TOT_IMAGES = 36;
    /**
     * One full screen-width drag moves about 12 frames, so roughly three full swipes turn through
     * all 36.
     */
    protected final int TOT_SWIPE_AREAS = 12;
    /**
     * Selected indexes into colours and alloys; they start at the first entry of each.
     */
    protected int clrThumb = 0, alyThumb = 0;

    /**
     * Duration in milliseconds of the tab slide animations in transClick.
     */
    protected final int ANIM_DURATION = 500;

    /**
     * Placeholders that setRotatingImage replaces inside pathPattern.
     */
    protected final String colourCodePattern = "{colour_code}",
            alloyCodePattern = "{alloy_code}", indexPattern = "{index}";

// FACTORY ---------------------------------------------------------------------------------------
    static Exterior360Fragment getSlide( int pos, String id, String jsonPath ) {
        // The position, id and JSON path travel as arguments so they are restored with the
        // fragment. Reading them back is left to the base class.
        Exterior360Fragment r = new Exterior360Fragment();

        Bundle args = new Bundle();
        args.putInt( "pos", pos );
        args.putString( "id", id );
        args.putString("jsonPath", jsonPath);

        r.setArguments( args );

        return r;
    }

// OVERRIDES -------------------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Needs Constants.screenWidth to be set before the fragment is created.
        interval = Constants.screenWidth / TOT_SWIPE_AREAS;

        // Parses the first version here so the lists exist before onCreateView reads index 0 of
        // each.
        parseJSON(0);
    }

    /**
     * Rebuilds both lists from scratch, so a second call (from the version toggle) replaces rather
     * than appends. If any JSON read throws, the exception is logged and the lists keep only the
     * entries parsed up to that point.
     */
    public void parseJSON(int versionIndex)   {
        colours = new ArrayList<Colour>();
        alloys = new ArrayList<Alloy>();

        // Get data for the requested version only
        try   {
            JSONObject version = slideVersions.getJSONObject(versionIndex);

            // image_format is relative to expPath and carries the {colour_code}, {alloy_code} and
            // {index} placeholders.
            pathPattern = expPath + File.separator + version.getString("image_format");
            JSONArray colourOptions = version.getJSONArray("colour_options");
            JSONArray alloyOptions = version.getJSONArray("alloys");
            // This is a static field, so the text is shared by every instance of this fragment and
            // is overwritten by whichever parse ran last.
            instructionsText = version.has("swipe_instructions") ? version.getString("swipe_instructions").toUpperCase() : "SWIPE TO THE LEFT TO REVEAL MORE";
            colourText = version.has("colours_label") ? version.getString("colours_label") : "Colour";
            alloyText = version.has("alloys_label") ? version.getString("alloys_label") : "Wheels";

            JSONObject tmpObj;

            int clrOptTot = colourOptions.length();
            int alyTot = alloyOptions.length();

            // Get colour data
            for( int i = 0; i < clrOptTot; i++ ){
                // Each colour option is a group with its own colours array. The loops flatten the
                // groups into one list.
                JSONArray colour = colourOptions.getJSONObject( i ).getJSONArray("colours");
                int clrTot = colour.length();

                for( int j = 0; j < clrTot; j++ ){
                    tmpObj = colour.getJSONObject( j );
                    Colour tmpClr = new Colour();

                    tmpClr.name = tmpObj.has("name") ? tmpObj.getString( "name" ) : "";
                    tmpClr.code = tmpObj.has("code") ? tmpObj.getString( "code" ) : "";
                    tmpClr.hex =  tmpObj.has("rgb_hex") ? tmpObj.getString( "rgb_hex" ) : "";
                    // Group-level fields are read from the outer object for every inner colour.
                    tmpClr.label =  colourOptions.getJSONObject(i).has("colour_type") ? colourOptions.getJSONObject(i).getString("colour_type") : "";
                    tmpClr.isMetallic =  colourOptions.getJSONObject(i).has("is_metallic") ? colourOptions.getJSONObject(i).getBoolean("is_metallic") : false;

                    colours.add( tmpClr );
                }
            }

            // Get alloy data
            for( int x = 0; x < alyTot; x++){
                tmpObj = alloyOptions.getJSONObject( x );
                Alloy tmpAly = new Alloy();

                tmpAly.name = tmpObj.has("name") ? tmpObj.getString("name")  : "";
                tmpAly.code = tmpObj.has("code") ? tmpObj.getString("code")  : "";
                // An alloy without thumbnail gets an empty path, and loading that image later
                // fails and is only logged.
                tmpAly.thumb =  tmpObj.has("thumbnail") ? expPath + File.separator + tmpObj.getString( "thumbnail" )  : "";

                alloys.add( tmpAly );
            }
        } catch( Exception e ){
            Log.e("brc", e.getMessage());
        }

        Log.v("brc", "parse json done");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The base class supplies the page; exteriorLayout is added to it near the end of this
        // method.
        RelativeLayout page = ( RelativeLayout ) super.onCreateView( inflater, container, savedInstanceState );
        exteriorLayout = ( RelativeLayout ) inflater.inflate( R.layout.fragment_exterior360, container, false );

        txInst = (LinearLayout)exteriorLayout.findViewById(R.id.scroll_instruct_panel);
        ((TextView) txInst.findViewById(R.id.variant_instruct_panel_text)).setText(instructionsText);

        // versions and header come from the base class. With one version the toggle is hidden;
        // with two it switches data. Any other count leaves the toggle untouched.
        if(versions == 1){
            BrochureSwitch toggle = ((BrochureSwitch)header.findViewById(R.id.toggle));
            toggle.setVisibility(View.INVISIBLE);
        } else if(versions == 2){

            BrochureSwitch toggle = ((BrochureSwitch)header.findViewById(R.id.toggle));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // XOR with 1 flips verNum between 0 and 1 on each change.
                    verNum = verNum ^ 1;
                    crossFadeHeaderTitles();
                    // The new version is parsed before anything is redrawn. Selections are reset
                    // to 0 because the new lists may be shorter than the old ones.
                    parseJSON( isChecked ? 1 : 0 );
                    clrThumb=0;
                    loadColourInfo();
                    loadColourThumbs();
                    alyThumb=0;
                    loadAlloyInfo();
                    loadAlloyThumbs();
                    imageNum = 0;
                    setRotatingImage(imageNum);
                }
            });
        }

        // Both lists must hold at least one entry here, because the info blocks and the first
        // frame read colours.get(0) and alloys.get(0).
        loadInfoBlocks();
        loadColourThumbs();

        loadAlloyThumbs();

        setRotatingImage(imageNum);

        // Setup tabs
        final RelativeLayout clrTab = (RelativeLayout) exteriorLayout.findViewById( R.id.colour_info_layout ),
                alyTab = (RelativeLayout) exteriorLayout.findViewById( R.id.alloy_info_layout );
        // The starting highlight matches showColourTab being true.
        clrTab.setBackgroundColor(Color.WHITE);
        alyTab.setBackgroundColor(Color.TRANSPARENT);

        clrTab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Only acts when the other tab is shown and no slide is running. transClick
                // toggles both rows blindly, so a second call mid-slide or on the shown tab would
                // leave the rows out of step.
                if( !showColourTab && !tabsSwapping ){
                    clrTab.setBackgroundColor(Color.WHITE);
                    alyTab.setBackgroundColor(Color.TRANSPARENT);

                    transClick();
                    // Flipped after transClick starts, so the layout listeners pick the right row
                    // on their next pass.
                    showColourTab = true;
                }
            }
        } );

        alyTab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( showColourTab && !tabsSwapping ){
                    alyTab.setBackgroundColor(Color.WHITE);
                    clrTab.setBackgroundColor(Color.TRANSPARENT);

                    transClick();
                    showColourTab = false;
                }
            }
        } );

        rotateImage = ( ImageView ) exteriorLayout.findViewById( R.id.rotation_image );
        mDetector = new GestureDetectorCompat (  exteriorLayout.getContext(), new MyGestureListener() );

        rotateImage.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                // Stops ancestor views, such as a paging container, from taking over horizontal
                // drags that should turn the car.
                rotateImage.getParent().requestDisallowInterceptTouchEvent( true );
                // Raw coordinates are used, so the distance is measured on screen regardless of
                // where the view sits.
                int X = ( int ) event.getRawX(), distance, curImageNum;

                // The mask strips the pointer index bits so multi-touch variants of the actions
                // still match.
                switch ( event.getAction() & MotionEvent.ACTION_MASK ){
                    case MotionEvent.ACTION_DOWN:
                        touchX = X;
                        offset = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Dragging left goes back frames and wraps below zero, e.g. imageNum 2
                        // with offset 5 gives -3, then 33.
                        if( X < touchX ){
                            imageNum = imageNum - offset;

                            if( imageNum < 0 ){
                                imageNum = imageNum + TOT_IMAGES;
                            }
                        } else if( X > touchX ){
                            // Dragging right goes forward, e.g. imageNum 34 with offset 4 gives
                            // 38, which wraps to 2. A single wrap covers offsets up to TOT_IMAGES.
                            imageNum = imageNum + offset;

                            if( imageNum >= TOT_IMAGES ){
                                imageNum = imageNum - TOT_IMAGES;
                            }
                        }

                        // Clears the drag so the next gesture starts fresh from its own
                        // ACTION_DOWN.
                        touchX = -1;
                        offset = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Find offset number from horizontal swipe distance divided by interval
                        distance = Math.abs( X - touchX ) / interval;

                        // Check offset differences
                        if( offset != distance ){
                            // A new bitmap is decoded only when the step count changes. With
                            // interval 100, drags of 250 px and 290 px both give 2, so the second
                            // move decodes nothing.
                            offset = distance;
                            if( X < touchX ){
                                // Preview frame only; imageNum stays put until the finger lifts.
                                curImageNum = imageNum - offset;

                                if( curImageNum < 0 ){
                                    curImageNum = curImageNum + TOT_IMAGES;
                                }

                                setRotatingImage( curImageNum );
                            } else if( X > touchX ){
                                curImageNum = imageNum + offset;

                                if( curImageNum >= TOT_IMAGES ){
                                    curImageNum = curImageNum - TOT_IMAGES;
                                }

                                setRotatingImage( curImageNum );
                            }
                        }

                        break;
                }
                // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
                return true;
            }
        } );

        // pageParams is supplied by the base class.
        page.addView(exteriorLayout, pageParams);

        final HorizontalScrollView alloyScroll = (HorizontalScrollView) exteriorLayout.findViewById( R.id.alloy_scroll );
        final LinearLayout alloyThumbs = (LinearLayout) exteriorLayout.findViewById( R.id.alloy_thumbs );
        final HorizontalScrollView colourScroll = (HorizontalScrollView) exteriorLayout.findViewById( R.id.colours_scroll );
        final LinearLayout colourThumbs = (LinearLayout) exteriorLayout.findViewById( R.id.colours_thumbs );
        final LinearLayout instructions = (LinearLayout) exteriorLayout.findViewById( R.id.scroll_instruct_panel );

        // One-shot listener: after the first layout it removes itself and pushes the alloy row
        // down by its own height. This hides it so the colour row shows first. transClick relies
        // on a translation of 0 meaning shown.
        alloyScroll.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom ) {
                alloyScroll.removeOnLayoutChangeListener( this );
                alloyScroll.setTranslationY( alloyScroll.getHeight() );
            }
        } );

        ViewTreeObserver viewTreeObserver = alloyScroll.getViewTreeObserver();

        // A dead observer can't take listeners, so registration is skipped in that case.
        if ( viewTreeObserver.isAlive() ) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass. The instruction panel is shown only when the
                    // alloy row is wider than its scroll viewport. Each listener acts only for its
                    // own tab, so the two don't overwrite each other.
                    if ( !showColourTab ) {
                        // Determine if we need to show the instruction text
                        if ( alloyThumbs.getMeasuredWidth() <= alloyScroll.getWidth() ) {
                            instructions.setVisibility( View.INVISIBLE );
                        } else {
                            instructions.setVisibility( View.VISIBLE );
                        }
                    }
                }
            });
        }

        viewTreeObserver = colourScroll.getViewTreeObserver();

        if ( viewTreeObserver.isAlive() ) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if ( showColourTab ) {
                        // Determine if we need to show the instruction text
                        if ( colourThumbs.getMeasuredWidth() <= colourScroll.getWidth() ) {
                            instructions.setVisibility( View.INVISIBLE );
                        } else {
                            instructions.setVisibility( View.VISIBLE );
                        }
                    }
                }
            });
        }

        ImageView btnReset = (ImageView) exteriorLayout.findViewById( R.id.reset );
        btnReset.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the tabs, a slide already running is not turned mid-way.
                if ( !showColourTab && !tabsSwapping ) {
                    clrTab.setBackgroundColor(Color.WHITE);
                    alyTab.setBackgroundColor(Color.TRANSPARENT);
                    transClick();
                    showColourTab = true;
                }

                // Selections and the frame are reset whether or not the tab switch above ran.
                clrThumb = 0;
                loadColourInfo();

                alyThumb = 0;
                loadAlloyInfo();

                imageNum = 0;
                setRotatingImage(imageNum);
            }
        } );

        return page;
    }

    /**
     * Fills the three placeholders, e.g. "{colour_code}-{alloy_code}-{index}" with codes C and A
     * and frame 7 gives "C-A-7". The index is not zero-padded. Any read or decode failure is
     * logged and the previous bitmap stays on screen.
     */
    protected void setRotatingImage( int frameNum ){
        String imagePath = pathPattern.replace( colourCodePattern, colours.get( clrThumb ).code ).replace( alloyCodePattern, alloys.get( alyThumb ).code ).replace( indexPattern, Integer.toString( frameNum ) );

        try {
            InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream( imagePath ));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // These options let the decoded pixels be purged under memory pressure on platforms
            // that honour them.
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream( is, null, options);
            is.close();
            // Looked up here rather than through rotateImage, because the first call in
            // onCreateView happens before that field is assigned.
            ImageView rotImage = (ImageView) exteriorLayout.findViewById(R.id.rotation_image);
            rotImage.setImageBitmap(bitmap);

        } catch( Exception e ){
            Log.e( "brc", e.toString() );
        }
    }

    /**
     * Each row that sits at 0 slides down by its height, and any other row slides back to 0. Since
     * one row starts shown and the other hidden, the pair swaps. Both slides share one duration,
     * so only the alloy slide's end clears tabsSwapping.
     */
    protected void transClick(){
        tabsSwapping = true;

        HorizontalScrollView colourScroll = (HorizontalScrollView) exteriorLayout.findViewById( R.id.colours_scroll );
        float start = colourScroll.getTranslationY();
        // The exact comparison with 0 is why callers block this method while a slide is running; a
        // mid-slide start would send both rows to 0.
        float target = start == 0 ? colourScroll.getHeight() : 0;

        ObjectAnimator.ofFloat( colourScroll, "translationY", start, target ).setDuration( ANIM_DURATION ).start();

        HorizontalScrollView alloyScroll = (HorizontalScrollView) exteriorLayout.findViewById( R.id.alloy_scroll );
        float alloyStart = alloyScroll.getTranslationY();
        float alloyTarget = alloyStart == 0 ? alloyScroll.getHeight() : 0;

        ObjectAnimator alloyAnim = ObjectAnimator.ofFloat( alloyScroll, "translationY", alloyStart, alloyTarget );
        alloyAnim.setDuration( ANIM_DURATION ).start();

        // Added after start(); the end callback still arrives later on the UI thread.
        alloyAnim.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart( Animator animation ) {}

            @Override
            public void onAnimationEnd( Animator animation ) {
                tabsSwapping = false;
            }

            @Override
            public void onAnimationCancel( Animator animation ) {}

            @Override
            public void onAnimationRepeat( Animator animation ) {}
        } );
    }

    /**
     * Clears and rebuilds the swatch row from colours, so it can be rerun after a version change.
     * Each swatch is tagged with its list index.
     */
    protected void loadColourThumbs(){
        LayoutInflater inflater = ( LayoutInflater ) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        LinearLayout row = (LinearLayout) exteriorLayout.findViewById( R.id.colours_thumbs );
        row.removeAllViews();
        int max = colours.size();
        RelativeLayout cell;
        View swatch;
        TextView title;
        String label = "";

        for( int i = 0; i < max; i++ ){
            cell = (RelativeLayout) inflater.inflate( R.layout.colour_cell, row, false );
            title = (TextView) cell.findViewById( R.id.colour_cell_text );

            if ( label != colours.get(i).label ) {
                title.setTypeface(BrochureActivity.tfDisplayBold);
                label = colours.get(i).label;
                title.setText(label);
            }

            swatch = cell.findViewById( R.id.colour_cell_swatch );

            // The swatch background must be a shape drawable in the cell layout for this cast to
            // succeed.
            GradientDrawable swatchBG = (GradientDrawable) swatch.getBackground();
            // rgb_hex is stored without '#'. An empty or malformed value makes Color.parseColor
            // throw, and nothing in this method catches it.
            swatchBG.setColor( Color.parseColor( "#" + colours.get( i ).hex ) );
            swatch.setBackgroundDrawable( swatchBG );

            // The tag carries the list index back to the click handler, which reads it as text and
            // parses it.
            swatch.setTag( i );
            ViewGroup.LayoutParams params = swatch.getLayoutParams();
            // The 62 by 42 cell size passes through Constants.scaleSPtoDIP before it is applied.
            params.width = Constants.scaleSPtoDIP( COLOUR_CELL_WIDTH );
            params.height = Constants.scaleSPtoDIP( COLOUR_CELL_HEIGHT );

            swatch.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Only the colour changes; imageNum is kept, so the car stays at the same
                    // angle.
                    clrThumb = Integer.parseInt( v.getTag().toString() );
                    loadColourInfo();
                    setRotatingImage( imageNum );
                }
            } );

            row.addView( cell );
        }
    }

    /**
     * Rebuilds the alloy row from alloys. Each cell is tagged with its index and loads its
     * thumbnail from the expansion file.
     */
    protected void loadAlloyThumbs(){
        LayoutInflater inflater = ( LayoutInflater ) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        LinearLayout row = (LinearLayout) exteriorLayout.findViewById( R.id.alloy_thumbs );
        row.removeAllViews();
        int max = alloys.size();
        RelativeLayout cell;
        TextView title;
        ImageView thumb;
        String label = "";

        for( int i = 0; i < max; i++ ){
            cell = (RelativeLayout) inflater.inflate( R.layout.alloy_cell, row, false );
            title = (TextView) cell.findViewById( R.id.alloy_cell_text );

            // Only the first cell carries the heading.
            if ( label != this.alloyText ) {
                title.setTypeface(BrochureActivity.tfDisplayBold);
                label = this.alloyText;
                title.setText(label);
            }

            thumb = (ImageView) cell.findViewById( R.id.alloy_cell_image );
            thumb.setTag( i );

            thumb.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Only the alloy changes; imageNum is kept, so the car stays at the same
                    // angle.
                    alyThumb = Integer.parseInt( v.getTag().toString() );
                    loadAlloyInfo();
                    setRotatingImage( imageNum );
                }
            } );

            try {
                // A failed thumbnail load is logged and the cell is still added, only without an
                // image.
                InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream( alloys.get( i ).thumb ));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeStream( is, null, options);
                is.close();
                // Both dimensions pass through Constants.scaleSPtoDIP, replacing the decoded
                // bitmap.
                bitmap = Bitmap.createScaledBitmap( bitmap, Constants.scaleSPtoDIP( bitmap.getWidth() ), Constants.scaleSPtoDIP( bitmap.getHeight() ), false );
                thumb.setImageBitmap( bitmap );

            } catch( Exception e ){
                Log.e( "brc", e.toString() );
            }

            row.addView( cell );
        }
    }

    /**
     * Fills both info panels from the current clrThumb and alyThumb.
     */
    protected void loadInfoBlocks(){
        loadColourInfo();
        loadAlloyInfo();
    }

    /**
     * Paints the selected colour into the info shape. The title shows the tab label in upper case
     * and the description shows the colour name.
     */
    protected void loadColourInfo(){
        View vClr = exteriorLayout.findViewById( R.id.colour_info_image );
        GradientDrawable shapeDrawable = (GradientDrawable) vClr.getBackground();
        shapeDrawable.setColor(Color.parseColor("#" + colours.get(clrThumb).hex));
        vClr.setBackgroundDrawable(shapeDrawable);

        TextView cTitle = (TextView) exteriorLayout.findViewById( R.id.colour_info_title );
        cTitle.setText( colourText.toUpperCase() );
        cTitle.setTypeface(BrochureActivity.tfDisplayBold);

        TextView cDesc = (TextView) exteriorLayout.findViewById( R.id.colour_info_descrip );
        cDesc.setText( colours.get( clrThumb ).name );
        cDesc.setTypeface(BrochureActivity.tfTextBold);
    }

    /**
     * Shows the selected alloy's thumbnail, scaled the same way as the row cells. The title shows
     * the tab label in upper case and the description shows the alloy name. A failed image load
     * still lets the text be set.
     */
    protected void loadAlloyInfo(){
        ImageView aImg = (ImageView) exteriorLayout.findViewById( R.id.alloy_info_image );

        try {
            InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream( alloys.get( alyThumb ).thumb ));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream( is, null, options);
            is.close();
            bitmap = Bitmap.createScaledBitmap( bitmap, Constants.scaleSPtoDIP( bitmap.getWidth() ), Constants.scaleSPtoDIP( bitmap.getHeight() ), false );
            aImg.setImageBitmap( bitmap );

        } catch( Exception e ){
            Log.e( "brc", e.toString() );
        }

        TextView aTitle = (TextView) exteriorLayout.findViewById( R.id.alloy_info_title );
        aTitle.setTypeface(BrochureActivity.tfDisplayBold);
        aTitle.setText(this.alloyText.toUpperCase());

        TextView aDesc = (TextView) exteriorLayout.findViewById( R.id.alloy_info_descrip );
        aDesc.setText( alloys.get( alyThumb ).name );
        aDesc.setTypeface(BrochureActivity.tfTextBold);
    }

    /**
     * Only logs down and scroll events. onDown returns true so that a detector fed these events
     * would go on to report the rest of the gesture.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "brc";

        @Override
        public boolean onDown( MotionEvent event ) {
            Log.d(DEBUG_TAG,"onDown: " + event.toString());
            return true;
        }

        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
            Log.d(DEBUG_TAG, "onScroll: " + e1.toString() + e2.toString());

            return true;
        }
    }
}
