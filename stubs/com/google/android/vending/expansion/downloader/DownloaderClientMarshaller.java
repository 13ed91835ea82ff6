package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.IOException;

/**
 * Stand-in for the store's expansion downloader library, which is not served: starts the given
 * download service while the app's main expansion file is missing.
 */
public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * Called from the app, whose notification reopens it through notificationClient.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startIfMissing(context, serviceClass);
	}

	/**
	 * Called from the downloader's alarm receiver with the alarm's intent.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startIfMissing(context, serviceClass);
	}

	private static int startIfMissing(Context context, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		try {
			if (APKExpansionSupport.getAPKExpansionZipFile(context, version, 0) != null) {
				return NO_DOWNLOAD_REQUIRED;
			}
		} catch (IOException e) {
			// A main file that is not a readable zip is downloaded again.
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
