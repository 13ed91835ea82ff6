/*
 * Plays the slide's intro video and moves the pager to the next slide when it ends or when the
 * skip image or label is tapped. onCreate reads the label and the video path from the first slide
 * version, and onCreateView binds them to the views. Playback starts in onCreateView only when
 * this slide is already the pager's current item, and otherwise waits for a call to startMovie.
 * startMovie posts a delayed start on videoHandler, and resetMovie cancels that post and rewinds.
 */
package com.melneren.brochure.auris.sb;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class SplashFragment extends BrochureFragment {

	protected VideoView vv;
	protected Uri videoUri;
	private String skipText = "";

	protected final Handler videoHandler = new Handler();

	static SplashFragment getSlide(int pos, String id, String jsonPath) {

		SplashFragment r = new SplashFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putString("id", id);
		args.putString("jsonPath", jsonPath);

		r.setArguments(args);

		return r;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// The label is upper-cased when the first version has a "skip" entry, and is "SKIP"
			// when it has none.
			skipText = slideVersions.getJSONObject(0).has("skip") ? slideVersions
					.getJSONObject(0).getString("skip").toUpperCase() : "SKIP";
			// Only a trailing ".mov" is rewritten, so "intro.mov" becomes "intro.mp4" while
			// "a.mov.x" is unchanged.
			String videoName = slideVersions.getJSONObject(0)
					.getString("movie").replaceAll("\\.mov$", ".mp4");
			String videoPath = expPath + "/" + videoName;
			// The URI is CONTENT_URI, a separator, then expPath/videoName. If any step above
			// throws, videoUri stays null.
			videoUri = Uri.parse(ZipFileContentProvider.CONTENT_URI
					+ File.separator + videoPath);
		} catch (Exception e) {
			Log.e("brc", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout page = (RelativeLayout) inflater.inflate(
				R.layout.fragment_splash, container, false);

		vv = (VideoView) page.findViewById(R.id.splash_movie);
		vv.setVideoURI(videoUri);
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ending the video advances to slideNum + 1 with smooth scrolling, the same target
				// both skip taps use.
				BrochureActivity.pager.setCurrentItem(slideNum + 1, true);
			}
		});

		ImageView skip = (ImageView) page.findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrochureActivity.pager.setCurrentItem(slideNum + 1, true);
			}
		});

		TextView txSkip = (TextView) page.findViewById(R.id.skip_text);
		txSkip.setText(skipText);

		txSkip.setTypeface(BrochureActivity.tfDisplayBold);
		txSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrochureActivity.pager.setCurrentItem(slideNum + 1, true);
			}
		});

		// start movie
		if (BrochureActivity.pager.getCurrentItem() == slideNum)
			startMovie();

		return page;
	}

	/**
	 * Focus is requested before start so the VideoView is focused when playback begins.
	 */
	final Runnable runStartMovie = new Runnable() {
		public void run() {
			vv.requestFocus();
			vv.start();
		}
	};

	public void startMovie() {
		// vv is null until onCreateView has run. A movie that is already playing gets no second
		// start, and a start is posted 300 ms later rather than run at once.
		if (vv != null && (!vv.isPlaying()))
			videoHandler.postDelayed(runStartMovie, 300);
	}

	public void resetMovie() {
		// A start still pending is dropped. Otherwise this only acts while playing, and a paused
		// movie keeps its position.
		videoHandler.removeCallbacks(runStartMovie);
		if (vv != null && vv.isPlaying()) {
			vv.pause();
			vv.seekTo(0);
		}
	}
}
