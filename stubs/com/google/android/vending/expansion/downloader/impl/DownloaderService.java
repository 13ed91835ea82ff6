package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the store's expansion downloader service, which is not served. On start it asks the
 * store's licence server where the expansion file is. That server can't be had, and its stand-in
 * refuses every app, so the service reports the failed, unlicensed state and downloads nothing.
 * States go out as a sticky broadcast, so a download screen that opens later still gets the last
 * one.
 */
public abstract class DownloaderService extends Service {

	public static final String ACTION_STATE = "com.google.android.vending.expansion.downloader.STATE";
	public static final String EXTRA_STATE = "state";
	public static final String STATE_COMPLETED = "completed";
	public static final String STATE_FAILED_UNLICENSED = "failed_unlicensed";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!licenceServerAllows(getPackageName(), getPublicKey(), getSALT())) {
			sendStickyBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName())
					.putExtra(EXTRA_STATE, STATE_FAILED_UNLICENSED));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * The licence server's stand-in: it refuses every app.
	 */
	private static boolean licenceServerAllows(String packageName, String publicKey, byte[] salt) {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
