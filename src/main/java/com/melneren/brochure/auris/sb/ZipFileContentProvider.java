/*
 * Serves expansion zip entries through APEZProvider under a fixed authority. SplashFragment builds
 * its video URIs on CONTENT_URI.
 */
package com.melneren.brochure.auris.sb;

import android.net.Uri;

import com.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider {

	protected static final String AUTHORITY = "com.melneren.brochure.aurists.euen.v2.ZipFileContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}

}
