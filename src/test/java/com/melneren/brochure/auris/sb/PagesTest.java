/*
 * Robolectric tests for each brochure page type. Each launches BrochureActivity on the sample
 * expansion, moves to a page by its id with Brochure.goTo, and reads the returned fragment's
 * fields and views. The pages covered are the splash movie, instructions, movie and text
 * drop-downs, the exterior spin, the interior panorama, features, variants, specifications and the
 * gallery. Some tests change one expansion entry by editing its sample JSON and passing it to
 * launch. Others hold background loads in a list with ShadowPausedAsyncTask.overrideExecutor and
 * run them at a chosen moment. The expected texts, colours and image entries are those of the
 * sample expansion.
 */
package com.melneren.brochure.auris.sb;

import static com.melneren.brochure.auris.sb.Brochure.goTo;
import static com.melneren.brochure.auris.sb.Brochure.launch;
import static com.melneren.brochure.auris.sb.Brochure.settle;
import static com.melneren.brochure.auris.sb.Brochure.shows;
import static com.melneren.brochure.auris.sb.Brochure.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    /**
     * Media URIs are the content provider's URI, a slash, then the expansion entry path. For
     * example, CONTENT + "exp/splash/intro.mp4".
     */
    private static final String CONTENT = ZipFileContentProvider.CONTENT_URI + "/";

    @Test
    public void splashPlaysItsMovieAndSkipOrTheEndGoToTheNextPage() throws Exception {
        BrochureActivity activity = launch(true);
        SplashFragment splash = goTo(activity, "splash");
        ShadowVideoView movie = shadowOf(splash.vv);
        assertEquals(CONTENT + "exp/splash/intro.mp4", movie.getVideoURIString());
        // The movie is already playing on arrival, with no tap needed.
        assertEquals(ShadowVideoView.START, movie.getCurrentVideoState());

        tap(splash.getView().findViewById(R.id.skip));
        // Skip leaves the splash for the page after it, index 1.
        assertEquals(1, BrochureActivity.pager.getCurrentItem());
        goTo(activity, "splash");
        // The completion listener is called directly, with null for the player, as a movie ending
        // would call it.
        movie.getOnCompletionListener().onCompletion(null);
        settle();
        assertEquals(1, BrochureActivity.pager.getCurrentItem());
    }

    @Test
    public void instructionsShowThreeUpperCasedLinesInTheirColours() throws Exception {
        View page = goTo(launch(true), "instructions").getView();
        TextView tap = (TextView) page.findViewById(R.id.text1);
        TextView reveal = (TextView) page.findViewById(R.id.text3);
        // The lines appear upper-cased, each in its own colour.
        assertEquals("TAP A THUMBNAIL TO OPEN ITS PAGE", tap.getText().toString());
        assertEquals(0xffffd200, tap.getCurrentTextColor());
        assertEquals("TAP MENU TO REVEAL EVERY PAGE", reveal.getText().toString());
        assertEquals(0xffffffff, reveal.getCurrentTextColor());
    }

    @Test
    public void movieDropDownShowsCellsExpandsAndPlaysAThumbnail() throws Exception {
        BrochureActivity activity = launch(true);
        MovieDropdownPagerFragment page = goTo(activity, "films");
        // The drop-down starts moved up by its collapse height and slides to 0 when the arrow is
        // tapped.
        assertEquals(-page.dropCollapseHeight, page.ddLayout.getTranslationY(), 0f);
        tap(page.getView().findViewById(R.id.dropmovie_arrow_bg));
        assertEquals(0f, page.ddLayout.getTranslationY(), 0f);

        View first = cell(page, "On the road");
        assertEquals("Tap the picture to play", ((TextView) first.findViewById(R.id.dropmovie_instruct)).getText().toString());
        // Only the first cell shows the instruction; the others hide it with GONE.
        assertEquals(View.GONE, cell(page, "In the city").findViewById(R.id.dropmovie_instruct).getVisibility());
        ImageView thumb = (ImageView) first.findViewById(R.id.dropmovie_thumb);
        assertTrue(shows(thumb, "exp/films/road.png"));
        // Tapping the thumbnail opens MovieActivity, passing the movie's content URI in the
        // videoUri extra.
        tap(thumb);
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(CONTENT + "exp/films/road.mp4", movie.getStringExtra("videoUri"));
    }

    @Test
    public void twoMovieDropDownsKeepTheirOwnMoviesAndOneMissingItsTextStillGetsACell() throws Exception {
        JSONObject pages = SampleExpansion.json("pages.json");
        JSONArray first = pages.getJSONArray("sections").getJSONObject(0).getJSONArray("pages");
        // The films page is copied through toString, so editing the copy leaves films unchanged.
        // The copy gets the id clips and its own content entry, and put at index 3 replaces the
        // entry there.
        first.put(3, new JSONObject(first.getJSONObject(2).toString()).put("id", "clips").put("content", "exp/clips.json"));
        JSONObject clips = SampleExpansion.json("exp/films.json");
        // The clips version holds one movie with only a movie path and a title.
        clips.getJSONArray("versions").getJSONObject(0).put("movies",
                new JSONArray().put(new JSONObject().put("movie", "films/city.mp4").put("title", "In the city")));
        BrochureActivity activity = launch(Map.of("pages.json", pages.toString(), "exp/clips.json", clips.toString()));

        MovieDropdownPagerFragment films = goTo(activity, "films");
        // films keeps its own two movies, and its "In the city" cell is still found.
        assertEquals(2, films.moviepager.getAdapter().getCount());
        cell(films, "In the city");
        MovieDropdownPagerFragment other = goTo(activity, "clips");
        assertEquals(1, other.moviepager.getAdapter().getCount());
        // The clips page builds one cell for its single movie, even though that movie has no text.
        assertEquals(1, other.moviepager.getChildCount());
    }

    /**
     * Searches only the cell views the pager currently holds as children. It fails the test with
     * an AssertionError when no cell has the title.
     */
    private static View cell(MovieDropdownPagerFragment page, String title) {
        ViewPager cells = (ViewPager) page.getView().findViewById(R.id.dropmovie_pager);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = (TextView) cells.getChildAt(i).findViewById(R.id.dropmovie_title);
            if (text.getText().toString().equals(title)) {
                return cells.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + title);
    }

    @Test
    public void movieScreenPlaysItsUriWithControls() {
        Intent intent = new Intent().putExtra("videoUri", CONTENT + "exp/films/city.mp4");
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        ShadowVideoView movie = shadowOf((VideoView) activity.findViewById(R.id.fullscreen_video));
        assertEquals(CONTENT + "exp/films/city.mp4", movie.getVideoURIString());
        // The prepared listener is called with a null player; playback starts from it.
        movie.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, movie.getCurrentVideoState());
    }

    @Test
    public void textDropDownSlidesAndItsToggleSwapsTextAndImage() throws Exception {
        TextDropdownFragment page = goTo(launch(true), "design");
        // The first version's image is shown before any toggle.
        assertTrue(shows(page.ivBackground, "exp/design/hatch.png"));
        tap(page.getView().findViewById(R.id.drop_arrow_bg));
        // The arrow slides the drop-down to its laid-out position.
        assertEquals(0f, page.ddLayout.getTranslationY(), 0f);

        int headerHeight = page.header.getHeight();
        tap(page.header.findViewById(R.id.toggle));
        // Switching versions keeps the header's height.
        assertEquals(headerHeight, page.header.getHeight());
        assertEquals("A longer roof gives the estate room for a week's luggage.", page.tvText.getText().toString());
        assertEquals("The estate", page.hdrSubtitle.getText().toString());
        assertTrue(shows(page.ivBackground, "exp/design/estate.png"));

        // Two switches within one fade, then a third, leave one text and one header in place.
        page.header.findViewById(R.id.toggle).performClick();
        tap(page.header.findViewById(R.id.toggle));
        tap(page.header.findViewById(R.id.toggle));
        assertEquals("Short overhangs and a wide stance make the hatchback easy to park.", page.tvText.getText().toString());
        assertEquals("The hatchback", page.hdrSubtitle.getText().toString());
        assertEquals(headerHeight, page.header.getHeight());
    }

    @Test
    public void exteriorSpinsWithDragsSwatchesAlloysTabsResetAndToggle() throws Exception {
        Exterior360Fragment page = goTo(launch(true), "exterior");
        // The spin starts on the entry ending in _0.
        assertTrue(shows(page.rotateImage, "exp/exterior/040_S15_0.png"));
        // A leftward drag of one interval steps back one frame, wrapping from _0 to _35.
        drag(page.rotateImage, -page.interval);
        assertTrue(shows(page.rotateImage, "exp/exterior/040_S15_35.png"));

        View layout = page.exteriorLayout;
        // Picking the second swatch changes the image's colour but keeps the current frame, _35.
        tap(((ViewGroup) layout.findViewById(R.id.colours_thumbs)).getChildAt(1).findViewById(R.id.colour_cell_swatch));
        assertTrue(shows(page.rotateImage, "exp/exterior/3T3_S15_35.png"));
        assertEquals("Tokyo Red", text(layout, R.id.colour_info_descrip));

        // Opening the alloy info slides the alloy list up to 0 and moves the colour list down by
        // its own height.
        tap(layout.findViewById(R.id.alloy_info_layout));
        View alloys = layout.findViewById(R.id.alloy_scroll);
        assertEquals(0f, alloys.getTranslationY(), 0f);
        assertEquals(layout.findViewById(R.id.colours_scroll).getHeight(), layout.findViewById(R.id.colours_scroll).getTranslationY(), 0f);
        tap(((ViewGroup) layout.findViewById(R.id.alloy_thumbs)).getChildAt(1).findViewById(R.id.alloy_cell_image));
        // Picking an alloy keeps both the chosen colour and the frame.
        assertTrue(shows(page.rotateImage, "exp/exterior/3T3_A16_35.png"));
        assertEquals("16in alloy", text(layout, R.id.alloy_info_descrip));

        // Reset brings back the first image and frame _0, and moves the alloy list down by its
        // height again.
        tap(layout.findViewById(R.id.reset));
        assertTrue(shows(page.rotateImage, "exp/exterior/040_S15_0.png"));
        assertEquals(alloys.getHeight(), alloys.getTranslationY(), 0f);
        tap(((ViewGroup) layout.findViewById(R.id.colours_thumbs)).getChildAt(1).findViewById(R.id.colour_cell_swatch));
        // A swatch picked after reset applies at frame _0.
        assertTrue(shows(page.rotateImage, "exp/exterior/3T3_S15_0.png"));

        // The toggle moves to the other version's image for the chosen colour at the current
        // frame. Its subtitle and swatch row follow that version.
        tap(page.header.findViewById(R.id.toggle));
        assertTrue(shows(page.rotateImage, "exp/exterior/3T3_A16_0.png"));
        assertEquals("The estate in colour", page.hdrSubtitle.getText().toString());
        ViewGroup swatches = (ViewGroup) layout.findViewById(R.id.colours_thumbs);
        assertEquals("Metallic", text(swatches.getChildAt(0), R.id.colour_cell_text));
        tap(swatches.getChildAt(1).findViewById(R.id.colour_cell_swatch));
        assertEquals("Pure White", text(layout, R.id.colour_info_descrip));
    }

    @Test
    public void exteriorDragRightPastTheLastFrameWrapsToTheFirst() throws Exception {
        Exterior360Fragment page = goTo(launch(true), "exterior");
        // The leftward drag reaches the last frame, _35. Two intervals to the right then go from
        // 35 to 0 to 1.
        drag(page.rotateImage, -page.interval);
        drag(page.rotateImage, 2 * page.interval);
        assertTrue(shows(page.rotateImage, "exp/exterior/040_S15_1.png"));
    }

    /**
     * Sends down, move and up events with one timestamp, starting at x 600 and moving only
     * horizontally; a negative distance drags left.
     */
    private static void drag(View view, int distance) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 600 + distance, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600 + distance, 300, 0));
        settle();
    }

    @Test
    public void interiorCrossFadesVersionsAndOpensThePanoramaOfTheShownOne() throws Exception {
        BrochureActivity activity = launch(true);
        Interior360Fragment page = goTo(activity, "interior");
        assertTrue(shows(page.ivBackground, "exp/interior/std_front.png"));
        tap(page.header.findViewById(R.id.toggle));
        // The toggle cross-fades the background to the other version's image.
        assertTrue(shows(page.ivBackground, "exp/interior/lux_front.png"));

        // Tapping the background starts the panorama screen for the version shown at that moment.
        tap(page.ivBackground);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PanoActivity pano = Robolectric.buildActivity(PanoActivity.class, intent).setup().get();
        // The panorama image is the first child of the close button's parent.
        ViewGroup screen = (ViewGroup) pano.findViewById(R.id.pano_close).getParent();
        assertTrue(shows((ImageView) screen.getChildAt(0), "exp/interior/lux_front.png"));
        // The image fills the screen's width.
        assertEquals(screen.getWidth(), screen.getChildAt(0).getWidth());
        assertEquals("exp/interior/lux_floor.png", pano.versions.get(1).floor);
        tap(pano.findViewById(R.id.pano_close));
        // Close finishes the panorama screen.
        assertTrue(pano.isFinishing());
    }

    @Test
    public void featuresThumbsCrossFadePlayOnlyWithAMovieAndToggleVersions() throws Exception {
        OtherFeaturesFragment page = goTo(launch(true), "features");
        assertEquals(2, page.thumbRow.getChildCount());
        assertEquals(View.VISIBLE, page.vOutline.getVisibility());
        // The outline sits on the first thumb, in the page's coordinates: the row's top plus the
        // thumb's top within the row.
        assertEquals(page.thumbRow.getTop() + page.thumbRow.getChildAt(0).getTop(), page.vOutline.getTop());
        // The play button shows only while the selected feature has a movie.
        assertEquals(View.VISIBLE, page.imgPlayButton.getVisibility());

        tap(page.thumbRow.getChildAt(1));
        assertEquals("Heated seats", page.ftTitle.getText().toString());
        assertTrue(shows(page.ftImage, "exp/features/seat.png"));
        // After the cross-fade the new image is fully opaque, at alpha 255.
        assertEquals(255, page.ftImage.getImageAlpha());
        assertEquals(View.GONE, page.imgPlayButton.getVisibility());

        tap(page.thumbRow.getChildAt(0));
        // Back on the first feature, play starts its movie in the feature video view.
        tap(page.imgPlayButton);
        ShadowVideoView video = shadowOf(page.featureVideo);
        assertEquals(CONTENT + "exp/features/nav.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        tap(page.header.findViewById(R.id.toggle));
        assertEquals("Audio", page.ftTitle.getText().toString());
        // The other version's first feature has no movie, so the play button is hidden.
        assertEquals(View.GONE, page.imgPlayButton.getVisibility());
    }

    @Test
    public void featuresToggleFromALaterFeatureToAVersionWithFewerShowsItsFirst() throws Exception {
        JSONObject features = SampleExpansion.json("exp/features.json");
        // Removes the second feature of version 1, leaving that version one feature.
        features.getJSONArray("versions").getJSONObject(1).getJSONArray("features").remove(1);
        OtherFeaturesFragment page = goTo(launch(Map.of("exp/features.json", features.toString())), "features");
        // Selects the second feature, which version 1 no longer has.
        tap(page.thumbRow.getChildAt(1));
        // The new thumbs load on a worker, after the toggle has cross-faded the content.
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        tap(page.header.findViewById(R.id.toggle));
        // The held loads run only after the toggle has finished.
        loads.forEach(Runnable::run);
        settle();
        // The toggle falls back to the new version's first feature.
        assertEquals("Audio", page.ftTitle.getText().toString());
    }

    @Test
    public void variantsShowCellsAndTheToggleCrossFadesVersions() throws Exception {
        ModelVariantScrollerFragment page = goTo(launch(true), "variants");
        // The scroller's first child is the row of variant cells.
        ViewGroup row = (ViewGroup) page.variScroller.getChildAt(0);
        assertEquals(2, row.getChildCount());
        View cell = row.getChildAt(0);
        assertEquals("Active 1.33 VVT-i", text(cell, R.id.variant_name));
        // Detail lines are joined with newlines.
        assertEquals("15in steel wheels\nAir conditioning\nBluetooth", text(cell, R.id.variant_details));
        assertEquals("Active", text(cell, R.id.variant_title));
        assertEquals("From 15,000", text(cell, R.id.variant_subtitle));
        assertEquals("Scroll for more", text(cell, R.id.variant_instruct));
        assertTrue(((ImageView) cell.findViewById(R.id.variant_image)).getDrawable() != null);

        tap(page.header.findViewById(R.id.toggle));
        // The row is fetched again after the toggle, because the toggle may replace it.
        row = (ViewGroup) page.variScroller.getChildAt(0);
        assertEquals(1, row.getChildCount());
        assertEquals("Icon 1.8 Hybrid", text(row.getChildAt(0), R.id.variant_name));
    }

    @Test
    public void variantsWithOneVersionShowItsCellsWithoutAToggle() throws Exception {
        JSONObject variants = SampleExpansion.json("exp/variants.json");
        // Removes the second version, leaving one.
        variants.getJSONArray("versions").remove(1);
        ModelVariantScrollerFragment page = goTo(launch(Map.of("exp/variants.json", variants.toString())), "variants");
        assertEquals(2, ((ViewGroup) page.variScroller.getChildAt(0)).getChildCount());
        // The toggle is INVISIBLE, not GONE, so it keeps its place in the header.
        assertEquals(View.INVISIBLE, page.header.findViewById(R.id.toggle).getVisibility());
    }

    @Test
    public void specificationsShowStripedRowsSwapColumnsAndVersions() throws Exception {
        SpecificationsFragment page = goTo(launch(true), "specification");
        // Two leading header cells are blank, ahead of the three variant columns.
        assertEquals(List.of("", "", "Active", "Icon", "Excel"), headers(page));
        for (int column = 1; column < 5; column++) {
            // Header cells in table0 line up with the value columns of table1 to within 1 px,
            // though they sit in separate tables.
            assertEquals(((TableRow) page.table1.getChildAt(1)).getChildAt(column).getLeft(),
                    ((ViewGroup) page.table0.getChildAt(0)).getChildAt(column).getLeft(), 1);
        }
        // Row 0 holds the section title.
        assertEquals("Engine", cells(page.table1, 0).get(0));
        assertEquals(List.of("Capacity (cc)", "H", "1329", "1598", "1798"), cells(page.table1, 1));
        // Alternate rows take alternate stripe colours.
        assertEquals(0xffbec0c2, stripe(page.table1, 1));
        assertEquals(0xffd7d8d9, stripe(page.table1, 2));

        // Slot 3 is swapped to "Sport", and the capacity row takes that column's values.
        choose(page, 3, "Sport");
        assertEquals(List.of("", "", "Active", "Sport", "Excel"), headers(page));
        assertEquals(List.of("Capacity (cc)", "H", "1329", "1998", "1798"), cells(page.table1, 1));

        // The second body type's header has one leading blank cell fewer.
        tap(page.header.findViewById(R.id.toggle1));
        assertEquals("Estate", page.hdrSubtitle.getText().toString());
        assertEquals(List.of("", "Active", "Icon", "Excel"), headers(page));
        assertEquals(List.of("Boot (litres)", "530", "530", "530"), cells(page.table1, 2));
    }

    @Test
    public void specificationColumnSwapWithoutBodyTypeShowsTheChosenColumn() throws Exception {
        SpecificationsFragment page = goTo(launch(true), "specification");
        tap(page.header.findViewById(R.id.toggle1));
        // Choosing a title already shown swaps the two columns. Active, Icon, Excel with Excel
        // chosen for slot 1 becomes Excel, Icon, Active, and the values move with their titles.
        choose(page, 1, "Excel");
        assertEquals(List.of("", "Excel", "Icon", "Active"), headers(page));
        assertEquals(List.of("Capacity (cc)", "1798", "1598", "1329"), cells(page.table1, 1));
    }

    /** Taps the header cell in a display slot, then the pop-out's entry with that title. */
    private static void choose(SpecificationsFragment page, int slot, String title) {
        // Tapping a header cell opens the pop-out list of column titles.
        tap(((ViewGroup) page.table0.getChildAt(0)).getChildAt(slot));
        assertEquals(View.VISIBLE, page.popout.getVisibility());
        // The pop-out's list positions follow columnTitles.
        int position = page.columnTitles.indexOf(title);
        // The adapter's own view for that position is passed, with the position also given as the
        // item id.
        page.popout.performItemClick(page.popout.getAdapter().getView(position, null, page.popout), position, position);
        settle();
    }

    private static List<String> headers(SpecificationsFragment page) {
        List<String> titles = new ArrayList<String>();
        ViewGroup row = (ViewGroup) page.table0.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            // One text per header cell, blank cells included.
            titles.add(text(row.getChildAt(i), R.id.thead_text));
        }
        return titles;
    }

    private static List<String> cells(ViewGroup table, int row) {
        List<String> texts = new ArrayList<String>();
        TableRow cells = (TableRow) table.getChildAt(row);
        for (int i = 0; i < cells.getChildCount(); i++) {
            // Each cell of a table row is a TextView.
            texts.add(((TextView) cells.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static int stripe(ViewGroup table, int row) {
        // Each row's stripe is read from the background of its first cell.
        return ((ColorDrawable) ((TableRow) table.getChildAt(row)).getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void galleryRowsSlideInLinkDisclaimerAndPhotoPagerClosedByBack() throws Exception {
        BrochureActivity activity = launch(true);
        GalleryFragment page = goTo(activity, "gallery");
        LinearLayout row2 = (LinearLayout) page.galLayout.findViewById(R.id.gallery_row2);
        // After settling, the second row has slid fully in.
        assertEquals(0f, row2.getTranslationX(), 0f);
        assertEquals(3, row2.getChildCount());

        // The link starts a view intent for its URL.
        tap(page.galLayout.findViewById(R.id.gallery_link));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com", browser.getDataString());
        tap(page.galLayout.findViewById(R.id.disclaimer));
        assertEquals("Pictures are for illustration only.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Tapping the third thumbnail opens the photo pager on index 2 and hides the logo.
        tap(row2.getChildAt(2));
        assertEquals(View.VISIBLE, GalleryFragment.slidepager.getVisibility());
        assertEquals(2, GalleryFragment.slidepager.getCurrentItem());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logo).getVisibility());
        // Back closes the photo pager and brings back the logo; the activity does not finish.
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, GalleryFragment.slidepager.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void galleryPausedWhileItsThumbsLoadShowsThemOnResume() throws Exception {
        BrochureActivity activity = launch(true);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Thumbnail loads are held, to be run while the activity is paused.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        GalleryFragment page = goTo(activity, "gallery");
        Brochure.controller.pause();
        // The loads finish while the activity is paused.
        loads.forEach(Runnable::run);
        Brochure.controller.resume();
        settle();
        // After resume, the gallery layout is attached to the page's container and shows all three
        // thumbnails.
        assertSame(page.page, page.galLayout.getParent());
        ViewGroup row2 = (ViewGroup) page.galLayout.findViewById(R.id.gallery_row2);
        assertEquals(3, row2.getChildCount());
        assertTrue(((ImageView) row2.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void galleryOfABrochureWithoutASplashSlidesItsRowsIn() throws Exception {
        JSONObject pages = SampleExpansion.json("pages.json");
        // Removes the first page of the first section, the splash.
        pages.getJSONArray("sections").getJSONObject(0).getJSONArray("pages").remove(0);
        GalleryFragment page = goTo(launch(Map.of("pages.json", pages.toString())), "gallery");
        // The rows still slide in fully.
        assertEquals(0f, page.galLayout.findViewById(R.id.gallery_row2).getTranslationX(), 0f);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
