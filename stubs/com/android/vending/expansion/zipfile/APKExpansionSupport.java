package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the store's expansion zip library, which is not served: finds the app's expansion
 * files, main.<version>.<package>.obb and patch.<version>.<package>.obb, in its obb folder.
 */
public class APKExpansionSupport {

	/**
	 * Returns null when the main file is not there. A patch version of 0 looks up no patch file.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		File main = expansionFile(ctx, "main", mainVersion);
		if (!main.isFile()) {
			return null;
		}
		File patch = expansionFile(ctx, "patch", patchVersion);
		return new ZipResourceFile(main, (patchVersion > 0 && patch.isFile()) ? patch : null);
	}

	private static File expansionFile(Context ctx, String kind, int version) {
		return new File(ctx.getObbDir(), kind + "." + version + "." + ctx.getPackageName() + ".obb");
	}
}
