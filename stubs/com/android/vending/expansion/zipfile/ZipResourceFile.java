package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the store's expansion zip library, which is not served: the entries of the main
 * expansion file, where an entry of the patch file, if any, takes the place of the main one.
 */
public class ZipResourceFile {

	private final List<ZipFile> zips = new ArrayList<ZipFile>();

	ZipResourceFile(File main, File patch) throws IOException {
		if (patch != null) {
			zips.add(new ZipFile(patch));
		}
		zips.add(new ZipFile(main));
	}

	/**
	 * Returns null for a path that no expansion file holds.
	 */
	public InputStream getInputStream(String path) throws IOException {
		for (ZipFile zip : zips) {
			ZipEntry entry = zip.getEntry(path);
			if (entry != null) {
				return zip.getInputStream(entry);
			}
		}
		return null;
	}
}
