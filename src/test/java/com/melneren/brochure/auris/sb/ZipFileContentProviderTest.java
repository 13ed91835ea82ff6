/*
 * Checks the app's content provider end to end against a freshly installed sample expansion file:
 * an entry that exists comes back byte for byte, and one that is absent gives
 * FileNotFoundException.
 */
package com.melneren.brochure.auris.sb;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ZipFileContentProviderTest {

    @Test
    public void contentUriGivesTheExpansionEntrysBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleExpansion.install(app);
        // The entry path follows CONTENT_URI. city.mp4 is stored uncompressed in the sample zip,
        // and its bytes are compared with the source file under stubs/expansion.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(ZipFileContentProvider.CONTENT_URI + "/exp/films/city.mp4"))) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/expansion/exp/films/city.mp4")), in.readAllBytes());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aPathTheExpansionLacksIsNotFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleExpansion.install(app);
        // The exception thrown by openInputStream is the expected result.
        app.getContentResolver().openInputStream(Uri.parse(ZipFileContentProvider.CONTENT_URI + "/exp/films/none.mp4"));
    }
}
