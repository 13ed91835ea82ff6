/*
 * Alarm receiver for the expansion-file downloader. On each alarm, it asks
 * DownloaderClientMarshaller to start BrochureOBBDownloaderService if a download is still
 * required.
 */
package com.melneren.brochure.auris.sb.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class BrochureAlarmReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
        try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
					BrochureOBBDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			// A NameNotFoundException is only printed, so no service starts for that alarm.
			e.printStackTrace();
		}
	}
}
