package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the store's expansion zip library, which is not served: opens
 * content://<authority>/<entry path> as that entry of the app's main expansion file, whose version
 * is the app's versionCode. The entry is handed out as a copy in the app's cache folder.
 */
public abstract class APEZProvider extends ContentProvider {

	public abstract String getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = uri.getPath().substring(1);
		try {
			Context ctx = getContext();
			// This stub always takes the main version from versionCode and passes patch version 0,
			// so no patch file is read. The library's provider can instead take both versions from
			// the provider's manifest meta-data.
			int version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			ZipResourceFile zip = APKExpansionSupport.getAPKExpansionZipFile(ctx, version, 0);
			InputStream in = (zip == null) ? null : zip.getInputStream(path);
			if (in == null) {
				throw new FileNotFoundException(path);
			}
			File copy = File.createTempFile("apez", null, ctx.getCacheDir());
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
			copy.delete();
			return fd;
		} catch (IOException | PackageManager.NameNotFoundException e) {
			throw new FileNotFoundException(path + ": " + e.getMessage());
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The expansion file is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The expansion file is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The expansion file is read-only");
	}
}
