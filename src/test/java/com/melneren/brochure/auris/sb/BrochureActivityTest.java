/*
 * Robolectric tests that launch BrochureActivity through the Brochure helper, on a sample
 * expansion file or without one. They cover start-up loading, the missing-expansion path to the
 * downloader, the alarm receiver, the version dialog behind logo taps, and the bottom navigation.
 * After launch the tests read BrochureActivity's static fields, such as pager and brochureJson.
 * Those fields outlive one activity in the test process, which is why some tests clear them first.
 * Native graphics mode lets bitmaps decode for real, so Brochure.shows can compare pixels.
 */
package com.melneren.brochure.auris.sb;

import static com.melneren.brochure.auris.sb.Brochure.launch;
import static com.melneren.brochure.auris.sb.Brochure.settle;
import static com.melneren.brochure.auris.sb.Brochure.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.extra.BrochureAlarmReceiver;
import com.melneren.brochure.auris.sb.extra.BrochureOBBDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrochureActivityTest {

    @Test
    public void launchLoadsEveryPageNavCellLogoAndSpecification() throws Exception {
        // A cold start: no earlier activity in this process has set the fonts.
        BrochureActivity.tfDisplay = null;
        BrochureActivity.tfDisplayBold = null;
        BrochureActivity activity = launch(true);

        // The sample expansion lists ten pages, and each page gets one nav cell.
        assertEquals(10, BrochureActivity.pager.getAdapter().getCount());
        LinearLayout row = (LinearLayout) activity.findViewById(R.id.nav_cell_row);
        assertEquals(10, row.getChildCount());
        // Child 1 is the second page's cell.
        assertEquals("HOW TO", ((TextView) row.getChildAt(1).findViewById(R.id.thumb_title)).getText().toString());
        assertTrue(Brochure.shows((ImageView) row.getChildAt(1).findViewById(R.id.thumb), "exp/thumbs/instructions_thumbnail@2x.png"));
        // assertSame shows the cell uses the very typeface object loaded at launch, not an equal
        // copy.
        assertSame(BrochureActivity.tfDisplay, ((TextView) row.getChildAt(1).findViewById(R.id.thumb_title)).getTypeface());
        assertSame(BrochureActivity.tfDisplayBold, ((TextView) activity.findViewById(R.id.menu_text)).getTypeface());
        // The 240 px logo is scaled to a fifteenth of the screen and grows 6 px for its shadow.
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.logo)).getDrawable();
        assertEquals(Constants.toyotaLogoWidth + 6, logo.getBitmap().getWidth());
        assertNotNull(BrochureActivity.tfTextBoldItalic);
        assertNotNull(BrochureActivity.brochureJson.get("gallery"));
        // A missing entry yields null instead of throwing.
        assertNull(BrochureActivity.getBrochureJSON("exp/none.json"));
        assertEquals(2, BrochureActivity.specVersions.size());
    }

    @Test
    public void aLargeCompressedPageJsonIsReadWhole() throws Exception {
        // Random letters barely compress, so the entry takes the inflater many reads.
        Random random = new Random(1);
        StringBuilder note = new StringBuilder();
        while (note.length() < 200000) {
            note.append((char) ('a' + random.nextInt(26)));
        }
        // Only the instructions entry is replaced: its sample JSON gains a "note" of 200000
        // letters.
        launch(Map.of("exp/instructions.json", SampleExpansion.json("exp/instructions.json").put("note", note).toString()));
        // The whole note must come back; stopping after a single read would lose its tail.
        assertEquals(note.toString(), BrochureActivity.brochureJson.get("instructions").getString("note"));
    }

    @Test
    public void pagesJsonWithoutSectionsOpensAnEmptyBrochure() throws Exception {
        // A cold start: no earlier launch in this process has listed the pages.
        BrochureActivity.brochurePages = null;
        // This pages.json has a logo but no sections key at all.
        BrochureActivity activity = launch(Map.of("pages.json", "{\"logo\": \"exp/logo.png\"}"));
        // Launch still completes, with no pages and no nav cells.
        assertEquals(0, BrochureActivity.pager.getAdapter().getCount());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.nav_cell_row)).getChildCount());
    }

    @Test
    public void aPageWhoseThumbnailIsMissingKeepsItsNavCell() throws Exception {
        // The thumbnail's entry maps to null. Map.of rejects null values, so singletonMap is used
        // here.
        BrochureActivity activity = launch(Collections.singletonMap("exp/thumbs/design_thumbnail@2x.png", null));
        LinearLayout row = (LinearLayout) activity.findViewById(R.id.nav_cell_row);
        // All ten cells stay, the design cell keeps its title, and the next cell still shows its
        // own image.
        assertEquals(10, row.getChildCount());
        assertEquals("DESIGN", ((TextView) row.getChildAt(3).findViewById(R.id.thumb_title)).getText().toString());
        assertTrue(Brochure.shows((ImageView) row.getChildAt(4).findViewById(R.id.thumb), "exp/thumbs/exterior_thumbnail@2x.png"));
    }

    @Test
    public void withoutExpansionOkStartsTheDownloaderWhichReportsUnlicensed() throws Exception {
        // Storage is mounted but no expansion is installed, so the not-found dialog appears.
        BrochureActivity activity = launch(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The app expansion file was not found"));

        // Tapping OK starts both the downloader service and the download screen.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BrochureOBBDownloaderService.class.getName(), service.getComponent().getClassName());
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrochureDownloadActivity.class.getName(), screen.getComponent().getClassName());

        // Runs one start command of the service directly, as the system would after startService.
        Robolectric.buildService(BrochureOBBDownloaderService.class, service).create().startCommand(0, 1);
        BrochureDownloadActivity download = Robolectric.buildActivity(BrochureDownloadActivity.class, screen).setup().get();
        // Runs posted work so the reported state can reach the download screen.
        settle();
        // The unlicensed failure shows as its state_ string resource.
        assertEquals(activity.getString(R.string.state_failed_unlicensed),
                ((TextView) download.findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void alarmRestartsTheDownloaderOnlyWhileTheFileIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expansion file is missing here, so the alarm must start the downloader.
        SampleExpansion.mountStorage(app);
        new BrochureAlarmReceiver().onReceive(app, new Intent());
        assertEquals(BrochureOBBDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        SampleExpansion.install(app);
        new BrochureAlarmReceiver().onReceive(app, new Intent());
        // getNextStartedService already took the earlier start off the queue, so null means this
        // alarm started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void fourLogoTapsShowTheVersion() throws Exception {
        BrochureActivity activity = launch(true);
        View logo = activity.findViewById(R.id.logo);
        // Three taps are not enough for the dialog.
        for (int i = 0; i < 3; i++) {
            tap(logo);
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(logo);
        assertEquals("Brochure version number: 1.19",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logoTapCounterIgnoresTheFifthTapAndStartsAgainOnTheSixth() throws Exception {
        BrochureActivity activity = launch(true);
        View logo = activity.findViewById(R.id.logo);
        for (int i = 0; i < 4; i++) {
            tap(logo);
        }
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Clears the record of the last dialog, so the null check below sees only dialogs opened
        // after this point.
        ShadowDialog.reset();
        // Taps five to eight. The fifth is ignored and the count restarts at the sixth, so only
        // three count and no dialog opens yet.
        for (int i = 0; i < 4; i++) {
            tap(logo);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The ninth tap is the fourth counted since the restart.
        tap(logo);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void navigationMovesPagesAndHighlightsExpandsCollapsesAndHidesTheNav() throws Exception {
        BrochureActivity activity = launch(true);
        SlidingNavFragment nav = (SlidingNavFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list);
        LinearLayout row = (LinearLayout) activity.findViewById(R.id.nav_cell_row);
        View bottomNav = activity.findViewById(R.id.bottom_nav);
        // On the first page the bottom nav is invisible.
        assertEquals(View.INVISIBLE, bottomNav.getVisibility());

        BrochureActivity.pager.setCurrentItem(1, true);
        settle();
        assertEquals(View.VISIBLE, bottomNav.getVisibility());
        // Only the current page's cell carries the highlight colour; the others have no
        // background, read as 0.
        assertEquals(0xffff0000, highlight(row, 1));
        assertEquals(0, highlight(row, 0));
        assertEquals(nav.NAV_COLLAPSED, nav.getNavState());

        tap(activity.findViewById(R.id.arrow));
        assertEquals(nav.NAV_EXPANDED, nav.getNavState());
        // The opened arrow covers the closed one whole.
        assertEquals(PixelFormat.OPAQUE, ((ImageView) activity.findViewById(R.id.arrow)).getDrawable().getOpacity());
        // Expanded, the nav sits at its laid-out position.
        assertEquals(0f, bottomNav.getTranslationY(), 0f);
        // Tapping a cell moves the pager to that page and moves the highlight with it.
        tap(row.getChildAt(3));
        assertEquals(3, BrochureActivity.pager.getCurrentItem());
        assertEquals(0xffff0000, highlight(row, 3));
        tap(activity.findViewById(R.id.menu_text));
        assertEquals(nav.NAV_COLLAPSED, nav.getNavState());
        // Collapsed, the nav is moved down by navCollapseHeight.
        assertEquals(nav.navCollapseHeight, bottomNav.getTranslationY(), 0f);

        // Tapping the last cell while collapsed moves the page but keeps the nav collapsed.
        tap(row.getChildAt(9));
        scrollEnds();
        assertEquals(nav.NAV_COLLAPSED, nav.getNavState());
        // The last cell cannot be centred, so the row scrolls to its end.
        HorizontalScrollView scroller = (HorizontalScrollView) row.getParent();
        // A horizontal scroller's furthest offset is the content width minus its own width. For
        // example, a row 2000 wide in a scroller 800 wide scrolls to 1200.
        assertEquals(row.getWidth() - scroller.getWidth(), scroller.getScrollX());

        // Leaving the gallery, whose photo pager is closed, leaves the splash's nav hidden.
        tap(activity.findViewById(R.id.arrow));
        tap(row.getChildAt(0));
        scrollEnds();
        assertEquals(nav.NAV_HIDDEN, nav.getNavState());
    }

    /** Ends the pager's smooth scroll, as the frames a device draws would. */
    private static void scrollEnds() {
        // The first call moves the pager to where its scroller ends. The second, with the scroller
        // finished, lets the pager complete the scroll and land on the page.
        BrochureActivity.pager.computeScroll();
        BrochureActivity.pager.computeScroll();
        settle();
    }

    private static int highlight(LinearLayout row, int cell) {
        ColorDrawable background = (ColorDrawable) row.getChildAt(cell).findViewById(R.id.thumb_selected).getBackground();
        // 0 when the cell's thumb_selected view has no background.
        return background == null ? 0 : background.getColor();
    }
}
