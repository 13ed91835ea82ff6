/*
 * Downloader service that supplies the expansion downloader library with its licensing public key,
 * its salt and the alarm receiver class to schedule.
 */
package com.melneren.brochure.auris.sb.extra;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class BrochureOBBDownloaderService extends DownloaderService {

	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// The library uses this name to target the receiver that starts this service again when a
		// download is still required.
		return BrochureAlarmReceiver.class.getName();
	}
}
