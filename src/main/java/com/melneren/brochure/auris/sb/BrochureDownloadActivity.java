/*
 * Shows the downloader's progress while the screen is started. A receiver takes each state
 * broadcast, finds the string resource named state_ plus that state, and puts it in the status
 * text. On the completed state it opens BrochureActivity and finishes. The receiver is registered
 * in onStart and removed in onStop, so it listens only while the screen is started.
 */
package com.melneren.brochure.auris.sb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The download screen. It shows each state BrochureOBBDownloaderService reports as its
 * R.string.state_* text, and brings the brochure back once the download has completed.
 */
public class BrochureDownloadActivity extends Activity {

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(DownloaderService.EXTRA_STATE);
			TextView status = (TextView) findViewById(R.id.statusText);
			// The id is looked up by name, so each state the service reports needs a matching
			// state_ string resource.
			status.setText(getResources().getIdentifier("state_" + state, "string", getPackageName()));
			if (DownloaderService.STATE_COMPLETED.equals(state)) {
				startActivity(new Intent(BrochureDownloadActivity.this, BrochureActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_progress);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(stateReceiver, new IntentFilter(DownloaderService.ACTION_STATE));
	}

	@Override
	protected void onStop() {
		unregisterReceiver(stateReceiver);
		super.onStop();
	}
}
