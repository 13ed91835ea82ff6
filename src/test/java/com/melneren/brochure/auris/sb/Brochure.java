package com.melneren.brochure.auris.sb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/**
 * Drives BrochureActivity as a user would: launch, go to a page, tap, and look at what a view shows.
 */
final class Brochure {

    static BrochureActivity launch(boolean withExpansion) throws IOException {
        SampleExpansion.mountStorage(RuntimeEnvironment.getApplication());
        if (withExpansion) {
            SampleExpansion.install(RuntimeEnvironment.getApplication());
        }
        return start();
    }

    /** Launches with the sample expansion's entries changed as SampleExpansion.install takes them. */
    static BrochureActivity launch(Map<String, String> changes) throws IOException {
        SampleExpansion.install(RuntimeEnvironment.getApplication(), changes);
        return start();
    }

    /** The last launch's activity, to pause and resume. */
    static ActivityController<BrochureActivity> controller;

    private static BrochureActivity start() {
        // Background work runs on the calling thread, so each step has finished when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(BrochureActivity.class, launcher).setup();
        BrochureActivity activity = controller.get();
        settle();
        return activity;
    }

    static <T extends BrochureFragment> T goTo(BrochureActivity activity, String id) {
        for (int i = 0; i < BrochureActivity.brochurePages.size(); i++) {
            if (BrochureActivity.brochurePages.get(i).id.equals(id)) {
                BrochureActivity.pager.setCurrentItem(i, true);
            }
        }
        settle();
        @SuppressWarnings("unchecked")
        T page = (T) activity.mCurrentFragment;
        return page;
    }

    static void tap(View view) {
        view.performClick();
        settle();
    }

    /** Lets posted work and animations run to their end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Whether the view shows the expansion entry's image, pixel for pixel. */
    static boolean shows(ImageView view, String entry) throws IOException {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeStream(BrochureActivity.expansionFile.getInputStream(entry));
        return shown.getWidth() == expected.getWidth() && shown.getHeight() == expected.getHeight()
                && Arrays.equals(pixels(shown), pixels(expected));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
