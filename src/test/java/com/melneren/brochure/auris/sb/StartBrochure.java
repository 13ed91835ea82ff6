/*
 * Drives the app through Robolectric in one long test. Brochure.launch brings up BrochureActivity
 * with or without the sample expansion file, and Brochure.settle runs after each action before any
 * view is read. The static BrochureActivity fields pager, totSlides and brochurePages steer the
 * walk over the pages. What each screen shows is collected by a depth-first walk over its views
 * and drawn into an ARGB_8888 bitmap, which NATIVE graphics mode renders with real drawing.
 */
package com.melneren.brochure.auris.sb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host (README): plays Android's part for BrochureActivity on a landscape
 * tablet screen. It makes the expansion file from stubs/expansion (unless -Dexpansion=none), then
 * goes to each page in turn, prints what it shows and writes target/start/*.png. With no expansion
 * file it presses OK on the dialog, runs the download service the app started and opens the
 * download screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrochure {

    /**
     * The folder is relative to the working directory the test runs in, and it is created before
     * anything is written to it.
     */
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // Any value other than none, or no property at all, runs with the expansion file.
        boolean withExpansion = !"none".equals(System.getProperty("expansion"));
        BrochureActivity activity = Brochure.launch(withExpansion);

        if (!withExpansion) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            png(dialog.getWindow().getDecorView(), "no-expansion-dialog");
            // Robolectric only records the service and activity the app starts after this click,
            // so the test takes them from the shadow and runs them itself.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Brochure.settle();
            Intent service = shadowOf(activity).getNextStartedService();
            // startCommand(0, 1) passes flags 0 and start id 1, so the service's onStartCommand
            // runs once, as if it had been started normally.
            Robolectric.buildService(StartBrochure.<Service>classOf(service), service).create().startCommand(0, 1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // setup takes the download activity through create, start and resume, so its views
            // exist before settle runs and before they are drawn.
            Activity download = Robolectric.buildActivity(StartBrochure.<Activity>classOf(next), next).setup().get();
            Brochure.settle();
            System.out.println("download screen: " + texts(download.getWindow().getDecorView()));
            png(download.getWindow().getDecorView(), "no-expansion-download");
            return;
        }

        for (int i = 0; i < BrochureActivity.totSlides; i++) {
            // A smooth scroll is requested, so settle must run before the current fragment and its
            // texts reflect page i.
            BrochureActivity.pager.setCurrentItem(i, true);
            Brochure.settle();
            BrochureActivity.Pagedata page = BrochureActivity.brochurePages.get(i);
            System.out.println(i + " " + page.id + " " + page.template + ": " + texts(activity.mCurrentFragment.getView()));
            // Files are named like 03-<page id>, zero-padded to two digits, so they sort in page
            // order up to 99.
            png(activity.getWindow().getDecorView(), String.format("%02d-%s", i, page.id));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, and a component class that can't be loaded gives
        // ClassNotFoundException.
        return (Class<T>) Class.forName(intent.getComponent().getClassName());
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree, so none of its children's texts are
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become slashes, so each text stays on one printed line.
            found.add(((TextView) view).getText().toString().replace('\n', '/'));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private void png(View view, String name) throws IOException {
        // A view that has not been laid out has zero width or height, and createBitmap throws
        // IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(new File(out, name + ".png"))) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("  screen: target/start/" + name + ".png");
    }
}
