/*
 * Shows a slide whose text panel slides down over a background image. The panel is first laid out
 * fully shown, then a one-time layout listener measures the text, moves the panel up by that
 * height and marks it collapsed. Tapping the arrow calls animateDrop, which slides the panel and
 * turns the icon. With two versions, the header toggle flips verNum and cross-fades the titles,
 * the background (decoded off the UI thread by CrossFadeTask) and the text. The text is only
 * cross-faded while the panel is expanded. loadJSON fills textVersions, one Content per readable
 * version.
 */
package com.melneren.brochure.auris.sb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TextDropdownFragment extends BrochureFragment {

	/**
	 * Computed once, when the class loads, from Constants.screenWidth. For example, a width of
	 * 1080 gives 540.
	 */
	public static final int TEXT_BOX_SIZE = (int) (Constants.screenWidth * 0.5);

	protected RelativeLayout page;
	protected TextView tvText;
	protected TextView newText;
	protected ImageView arrow;
	protected List<Content> textVersions;

	public static final int DROP_COLLAPSED = 0;
	public static final int DROP_EXPANDED = 1;

	private final int ANIM_DURATION = 500;
	private final int ICON_ANIM_DURATION = 300;

	/**
	 * Starts expanded because the panel sits at translation 0 until the layout listener collapses
	 * it.
	 */
	protected int dropState = DROP_EXPANDED;

	protected RelativeLayout ddLayout;
	/**
	 * Set to the measured text height. The panel is collapsed at a translation of minus this
	 * value.
	 */
	protected float dropCollapseHeight = 0;

	protected static final String COLLAPSED_STATE_TAG = "clspSate";

	protected int arrowWidth = 0;
	protected int arrowHeight = 0;

	static TextDropdownFragment getSlide(int pos, String id, String jsonPath) {

		TextDropdownFragment r = new TextDropdownFragment();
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
		loadJSON();
	}

	protected void loadJSON() {
		textVersions = new ArrayList<Content>();
		// A version whose JSON throws is logged and not added, so the list can be shorter than
		// versions.
		for (int i = 0; i < versions; i++) {
			try {

				JSONObject tmpObj = slideVersions.getJSONObject(i);

				Content tmpCont = new Content();
				// The image path is expPath, a separator and the "image" value, or "" when the key
				// is absent.
				tmpCont.image = tmpObj.has("image") ? (expPath + File.separator + tmpObj
						.getString("image")) : "";
				tmpCont.text = tmpObj.has("description") ? tmpObj
						.getString("description") : "";

				textVersions.add(tmpCont);

			} catch (Exception e) {
				Log.e("brc", e.getMessage());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		page = (RelativeLayout) super.onCreateView(inflater, container,
				savedInstanceState);
		ddLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_textdropdown, container, false);

		// Handle Toggle switch
		if (versions == 1) {
			// With one version, the toggle is hidden but, being INVISIBLE, still keeps its space
			// in the header.
			BrochureSwitch bs = (BrochureSwitch) header
					.findViewById(R.id.toggle);
			bs.setVisibility(View.INVISIBLE);
		}

		// Two versions: toggle switches between them
		else if (versions == 2) {
			// Only the two-version case loads the background for the current verNum here.
			loadBitmapResize(textVersions.get(verNum).image, ivBackground);
			BrochureSwitch bs = (BrochureSwitch) header
					.findViewById(R.id.toggle);
			bs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// XOR with 1 flips verNum between 0 and 1.
					verNum ^= 1;
					crossFadeHeaderTitles();
					crossBgImage();

					// A collapsed panel just swaps the text, and an expanded one cross-fades it.
					if (dropState == DROP_COLLAPSED) {
						tvText.setText(textVersions.get(verNum).text);
					} else {
						crossDropdownText();
					}
				}
			});
		}

		tvText = (TextView) ddLayout.findViewById(R.id.drop_text);
		tvText.setTypeface(BrochureActivity.tfText);

		Log.v("CN", "VERSION size = " + textVersions.size());
		Log.v("CN", "VERSION NUMBER = " + verNum);

		tvText.setText(textVersions.get(verNum).text);
		// The width is fixed at TEXT_BOX_SIZE and the height wraps, so the measured height follows
		// the text length.
		tvText.setLayoutParams(new RelativeLayout.LayoutParams(TEXT_BOX_SIZE,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		tvText.setMovementMethod(new ScrollingMovementMethod());

		// Measure TextView and update initial drop position
		tvText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// The listener removes itself, so measuring and collapsing happen once and
						// later layouts don't move the panel again.
						tvText.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						dropCollapseHeight = tvText.getMeasuredHeight();
						ddLayout.setTranslationY(-dropCollapseHeight);
						dropState = DROP_COLLAPSED;
					}
				});

		// The header is raised after the panel is added so the panel slides beneath it.
		page.addView(ddLayout, pageParams);
		header.bringToFront();

		arrow = (ImageView) ddLayout.findViewById(R.id.drop_arrow_bg);
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dropState == DROP_EXPANDED)
					collapseDrop();
				else
					expandDrop();
			}
		});

		return page;
	}

	protected void crossDropdownText() {
		// Builds a copy of tvText that matches its id, layout, font, colours, padding and measured
		// size, fades it in over the old view, then swaps it in as tvText.
		newText = new TextView(ddLayout.getContext());
		newText.setText(textVersions.get(verNum).text);
		// Reusing the id keeps lookups of R.id.drop_text finding the new view after the swap.
		newText.setId(tvText.getId());

		RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) tvText
				.getLayoutParams();
		newText.setLayoutParams(subParams);
		newText.setTypeface(tvText.getTypeface());
		// getTextSize returns pixels, so the size is set in PX units. The default sp unit would
		// rescale it.
		newText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvText.getTextSize());
		newText.setTextColor(tvText.getTextColors());
		newText.setAlpha(0);
		newText.setBackgroundDrawable(tvText.getBackground());

		// The fixed height keeps the panel the same size, so dropCollapseHeight stays valid.
		newText.setHeight(tvText.getMeasuredHeight());
		newText.setWidth(tvText.getMeasuredWidth());

		newText.setPadding(tvText.getPaddingLeft(), tvText.getPaddingTop(),
				tvText.getPaddingRight(), tvText.getPaddingBottom());

		ddLayout.addView(newText);
		newText.bringToFront();
		// Held here, as a second toggle during the fade replaces newText.
		final TextView fadedIn = newText;

		newText.animate().alpha(0.95f).setDuration(Constants.CROSSFADE_DURATION_MS)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						ddLayout.removeView(tvText);
						tvText = fadedIn;
						newText = null;
					}
				});
	}

	public void expandDrop() {
		// The state changes as soon as the animation starts, so a second tap during the slide
		// reverses it at once.
		if (dropState != DROP_EXPANDED) {
			animateDrop(0);
			dropState = DROP_EXPANDED;
		}
	}

	public void collapseDrop() {
		if (dropState != DROP_COLLAPSED) {
			animateDrop(-dropCollapseHeight);
			dropState = DROP_COLLAPSED;
		}
	}

	private void animateDrop(float target) {
		// Starting from the current translationY lets an interrupted slide continue without
		// jumping. A target of 0 expands the panel, and -dropCollapseHeight collapses it.
		ObjectAnimator.ofFloat(ddLayout, "translationY", ddLayout.getTranslationY(), target).setDuration(ANIM_DURATION).start();

		ImageView arrow = (ImageView) ddLayout.findViewById(R.id.drop_arrow);
		// Turns to 180 degrees when expanding and back to 0 when collapsing, so a tap during the
		// turn still ends matching the panel.
		ObjectAnimator.ofFloat(arrow, "rotation", target == 0 ? 180 : 0)
		.setDuration(ICON_ANIM_DURATION).start();
	}

	protected void crossBgImage() {
		CrossFadeTask task = new CrossFadeTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				textVersions.get(verNum).image);
	}

	/**
	 * onPreExecute builds the new view on the UI thread. doInBackground loads the bitmap, and
	 * onPostExecute fades the new view in over ivBackground.
	 */
	protected class CrossFadeTask extends AsyncTask<String, Void, Bitmap> {
		private String data;
		private ImageView newImage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			newImage = new ImageView(ddLayout.getContext());
			newImage.setId(ivBackground.getId());
			newImage.setLayoutParams(ivBackground.getLayoutParams());
			// getLayoutParams returns the same object ivBackground uses, so the BELOW rule also
			// applies to the current background.
			RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) ivBackground
					.getLayoutParams();
			subParams.addRule(RelativeLayout.BELOW, R.id.header);
			newImage.setLayoutParams(subParams);
			newImage.setScaleType(ivBackground.getScaleType());
			newImage.setAlpha(0f);
			newImage.setPadding(ivBackground.getPaddingLeft(),
					ivBackground.getPaddingTop(),
					ivBackground.getPaddingRight(),
					ivBackground.getPaddingBottom());
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				data = params[0];
				bitmap = BrochureActivity.getBitmapFromMemCache(data);
				// A cache miss or a recycled bitmap triggers a fresh decode sampled to the screen
				// size.
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = decodeSampledBitmapFromResource(data,
							Constants.screenWidth, Constants.screenHeight);
				}
			} catch (OutOfMemoryError e) {
				Log.e("brc", "CrossFadeTask.doInBackground: "
						+ e.toString());
				bitmap = null;
			} catch (Exception e) {
				Log.e("brc", "CrossFadeTask.doInBackground: "
						+ e.toString());
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (newImage != null && bitmap != null) {
				// The loaded bitmap is cached, and imageMap records this slide only for the first
				// slide that loads the path.
				BrochureActivity.addBitmapToMemoryCache(data, bitmap);

				if (BrochureActivity.imageMap.get(data) == null) {
					BrochureActivity.imageMap.put(data, slideNum);
				}

				newImage.setImageBitmap(bitmap);

				page.addView(newImage);
				// The order raises the new image, then the panel, then the header, so the header
				// stays on top and the image stays behind the text.
				newImage.bringToFront();
				ddLayout.bringToFront();
				header.bringToFront();

				newImage.animate().alpha(1).setDuration(Constants.CROSSFADE_DURATION_MS)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// After the fade, the old background is removed and the new view
								// takes its place.
								page.removeView(ivBackground);
								ivBackground = newImage;
								newImage = null;
							}
						});
			}
		}
	}

	protected class Content {
		public String image;
		public String text;
	}

}
