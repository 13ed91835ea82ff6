package com.melneren.brochure.auris.sb;

import android.content.Context;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the main expansion file from the sample content in stubs/expansion, in the app's obb
 * folder, with its entries stored uncompressed as real expansion files are.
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
        File obb = mountStorage(context);
        Path root = Paths.get("stubs", "expansion");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (Path file : files) {
                byte[] data = Files.readAllBytes(file);
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return obb;
    }
}
