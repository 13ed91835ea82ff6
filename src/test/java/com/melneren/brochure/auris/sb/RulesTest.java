/*
 * Unit checks, run under Robolectric, on the calculations and JSON parsing behind the brochure's
 * pages: bitmap sample size, image scale type, nav scroll offset, page setup, specifications
 * tables, panorama faces, 360 spin options and gallery data. Each test builds its fragment or
 * activity directly and calls one method on it, so no lifecycle runs unless the test calls it
 * itself. The asserted values pin down the fallbacks for missing JSON keys, which are empty
 * strings, false or null rather than errors.
 */
package com.melneren.brochure.auris.sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The rules the pages rest on, each with the harmless mistake its part allows for.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The expected results are 4 for a 4000x3000 image against a 1920x1080 request, 1 for
     * 1000x500, which is already smaller on both sides, and 2 for 3000x1000.
     */
    @Test
    public void sampleSizeHalvesWhileBothSidesStayAboveTheRequestThenOnceMoreIfStillTooBig() {
        BrochureFragment page = new BrochureFragment();
        assertEquals(4, page.calculateInSampleSize(bounds(4000, 3000), 1920, 1080));
        assertEquals(1, page.calculateInSampleSize(bounds(1000, 500), 1920, 1080));
        assertEquals(2, page.calculateInSampleSize(bounds(3000, 1000), 1920, 1080));
    }

    /**
     * Options with only outWidth and outHeight set, the image size that the sample size is worked
     * out from; every other field keeps its default.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    /**
     * In each asserted pair, CENTER_CROP comes exactly where the first argument's absolute value
     * exceeds the second's, whatever the signs: (10, -5) and (-10, -5) crop, while (-5, 10), (-5,
     * -10) and (0, 10) do not. Equal magnitudes are not checked.
     */
    @Test
    public void scaleTypeCropsOnlyWhenTheWidthDifferenceLeads() {
        BrochureFragment page = new BrochureFragment();
        assertEquals(ScaleType.CENTER_CROP, page.calcScalType(10, 5));
        assertEquals(ScaleType.CENTER_CROP, page.calcScalType(10, -5));
        assertEquals(ScaleType.CENTER_INSIDE, page.calcScalType(5, 10));
        assertEquals(ScaleType.CENTER_INSIDE, page.calcScalType(-5, 10));
        assertEquals(ScaleType.CENTER_CROP, page.calcScalType(-10, -5));
        assertEquals(ScaleType.CENTER_INSIDE, page.calcScalType(-5, -10));
        assertEquals(ScaleType.CENTER_INSIDE, page.calcScalType(0, 10));
    }

    /**
     * The expected values fit the fourth argument plus half the third minus half the second, kept
     * between 0 and the first minus the second: 700+50-300 gives 450, 100+50-300 is negative and
     * so gives 0, and 1800+50-300 gives 1550, which is cut to 2000-600, or 1400.
     */
    @Test
    public void navScrollCentresTheCellWithinTheScrollRange() {
        SlidingNavFragment nav = new SlidingNavFragment();
        assertEquals(450, nav.calcScrollCenterFrom(2000, 600, 100, 700));
        assertEquals(0, nav.calcScrollCenterFrom(2000, 600, 100, 100));
        assertEquals(1400, nav.calcScrollCenterFrom(2000, 600, 100, 1800));
    }

    /**
     * brochureJson is a static map, so it is replaced first to keep out entries from other tests.
     * onCreate is called by hand with no saved state, since constructing the fragment runs no
     * lifecycle. A version without title or subtitle keys yields empty strings, and expPath is the
     * folder part of the JSON path: exp2 from exp2/plain.json.
     */
    @Test
    public void pageWithoutTitlesGetsEmptyOnesAndItsImagePathsItsExpansionFolder() throws Exception {
        BrochureActivity.brochureJson = new HashMap<String, JSONObject>();
        BrochureActivity.brochureJson.put("plain", new JSONObject("{\"versions\": [{\"image\": \"a.png\"}]}"));
        BrochureFragment page = BrochureFragment.getSlide(3, "plain", "exp2/plain.json");
        page.onCreate(null);
        assertEquals("", page.titles.get(0));
        assertEquals("", page.subtitles.get(0));
        assertEquals("exp2", page.expPath);
        assertEquals(3, page.slideNum);
    }

    /**
     * Each version's rows start with a columns row, then a section_name row where the section has
     * a name, then one row per data row, with the values quoted and joined by ¦. Only the first
     * version has a bodyType, so it alone gets an extra empty column, with the body type placed
     * after the label. The second version has no section name, so its data row sits at index 1.
     */
    @Test
    public void specificationRowsCarryTheBodyTypeOnlyWhereSomeRowHasOne() throws Exception {
        SpecificationsFragment spec = new SpecificationsFragment();
        spec.setVersionsData(new JSONArray("["
                + "{\"data_sections\": [{\"columns\": [\"A\", \"B\"], \"section_name\": \"S\", \"rows\": [{\"label\": \"L\", \"bodyType\": \"H\", \"values\": [\"1\", \"2\"]}]}]},"
                + "{\"data_sections\": [{\"columns\": [\"A\", \"B\"], \"rows\": [{\"label\": \"L\", \"values\": [\"1\", \"2\"]}]}]}]"));
        spec.parseJSON();
        SpecificationsVersion withBody = spec.specVersions.get(0), without = spec.specVersions.get(1);
        assertTrue(withBody.hasBodyType);
        assertEquals("\"\"¦\"\"¦\"A\"¦\"B\"", withBody.rows.get(0).get("columns"));
        assertEquals("S", withBody.rows.get(1).get("section_name"));
        assertEquals("\"L\"¦\"H\"¦\"1\"¦\"2\"", withBody.rows.get(2).get("row"));
        assertFalse(without.hasBodyType);
        assertEquals("\"\"¦\"A\"¦\"B\"", without.rows.get(0).get("columns"));
        assertEquals("\"L\"¦\"1\"¦\"2\"", without.rows.get(1).get("row"));
    }

    /**
     * A version where one row has a bodyType and another lacks it is dropped whole rather than
     * kept with a blank cell, which leaves specVersions empty.
     */
    @Test
    public void specificationVersionWithARowMissingItsBodyTypeIsLeftOut() throws Exception {
        SpecificationsFragment spec = new SpecificationsFragment();
        spec.setVersionsData(new JSONArray("[{\"data_sections\": [{\"columns\": [\"A\"], \"rows\": ["
                + "{\"label\": \"L\", \"bodyType\": \"H\", \"values\": [\"1\"]}, {\"label\": \"M\", \"values\": [\"2\"]}]}]}]"));
        spec.parseJSON();
        assertTrue(spec.specVersions.isEmpty());
    }

    /**
     * Faces come as comma-separated name:path pairs. The name skylight matches no field and raises
     * nothing, and a face that is not listed, floor here, stays null.
     */
    @Test
    public void panoramaFacesParseFromTheirNamesAndUnknownOnesAreIgnored() {
        PanoActivity pano = new PanoActivity();
        PanoActivity.Content faces = pano.loadObject("front:exp/f.png,roof:exp/r.png,skylight:exp/s.png");
        assertEquals("exp/f.png", faces.front);
        assertEquals("exp/r.png", faces.roof);
        assertNull(faces.floor);
    }

    /**
     * The colour and the alloy carry only a code. Name and label fall back to empty strings,
     * isMetallic to false and the alloy thumbnail to an empty string. parseJSON is given 0, with a
     * single version in the data.
     */
    @Test
    public void spinOptionsWithoutNamesOrGroupsFallBackToEmptyAndPlainLabels() throws Exception {
        Exterior360Fragment spin = new Exterior360Fragment();
        spin.setVersionsData(new JSONArray("[{\"image_format\": \"{index}.png\", \"colour_options\": [{\"colours\": [{\"code\": \"1\"}]}],"
                + " \"alloys\": [{\"code\": \"A\"}]}]"));
        spin.parseJSON(0);
        assertEquals("", spin.colours.get(0).name);
        assertEquals("", spin.colours.get(0).label);
        assertFalse(spin.colours.get(0).isMetallic);
        assertEquals("1", spin.colours.get(0).code);
        assertEquals("", spin.alloys.get(0).thumb);
    }

    @Test
    public void galleryLinksGetAnHttpSchemeAndPhotosWithoutAThumbnailAnEmptyPath() throws Exception {
        GalleryFragment gallery = new GalleryFragment();
        gallery.expPath = "exp";
        gallery.setVersionsData(new JSONArray("[{\"website\": \"www.example.com\", \"gallery_rows\": [[{\"fullsize\": \"a.png\"}]]}]"));
        gallery.loadJSONData();
        assertEquals("http://www.example.com", gallery.linkUrl);
        assertEquals("", gallery.galleryRows.get(0).get(0).thumbnail);
        assertEquals("exp/a.png", gallery.galleryRows.get(0).get(0).fullsize);
    }
}
