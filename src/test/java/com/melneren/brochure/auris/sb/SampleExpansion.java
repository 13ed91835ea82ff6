package com.melneren.brochure.auris.sb;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the main expansion file from the sample content in stubs/expansion, in the app's obb
 * folder, with its media stored uncompressed as real expansion files hold them and its JSON
 * compressed, as zip tools leave text.
 */
final class SampleExpansion {

    /**
     * Mounts the device's shared storage, which holds the app's obb folder, with no expansion file
     * in it, and returns where the main expansion file goes.
     */
    static File mountStorage(Context context) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(context.getObbDir(), "main.19." + context.getPackageName() + ".obb");
        obb.delete();
        return obb;
    }

    static File install(Context context) throws IOException {
        return install(context, Map.of());
    }

    /** As install, with each entry named in changes given that text, or left out where it is null. */
    static File install(Context context, Map<String, String> changes) throws IOException {
        File obb = mountStorage(context);
        Path root = Paths.get("stubs", "expansion");
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                entries.put(root.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
            }
        }
        for (Map.Entry<String, String> change : changes.entrySet()) {
            if (change.getValue() == null) {
                entries.remove(change.getKey());
            } else {
                entries.put(change.getKey(), change.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (Map.Entry<String, byte[]> file : entries.entrySet()) {
                byte[] data = file.getValue();
                ZipEntry entry = new ZipEntry(file.getKey());
                if (!file.getKey().endsWith(".json")) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return obb;
    }

    /** A sample entry's JSON, to change for install. */
    static JSONObject json(String entry) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "expansion", entry)), StandardCharsets.UTF_8));
    }
}
