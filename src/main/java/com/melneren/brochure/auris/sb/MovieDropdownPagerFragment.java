/*
 * Shows a swipeable pager of movie cells inside a panel that slides down from under the page
 * header. onCreate reads the movie list and instruction text from the first slide version, and the
 * inner adapter turns each JSON movie entry into a cell fragment. After the first layout pass the
 * panel is shifted up by the pager's measured height. From then on the arrow click toggles
 * expandDrop and collapseDrop, which share dropState and dropCollapseHeight and both move the
 * panel through animateDrop.
 */
package com.melneren.brochure.auris.sb;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import org.json.JSONArray;

public class MovieDropdownPagerFragment extends BrochureFragment {
	/**
	 * This page's movie count. onCreate sets it, and getCount reads it. If parsing fails, it stays
	 * 0.
	 */
	protected int SLIDES;
	protected static final int OFF_SCREEN_SLIDES = 1;
	protected ViewPager moviepager;
	protected static final String COLLAPSED_STATE_TAG = "clspSate";
	public static final int DROP_COLLAPSED = 0;
	public static final int DROP_EXPANDED = 1;
	/**
	 * Starts EXPANDED to match the untranslated layout, until the first layout pass sets it to
	 * DROP_COLLAPSED.
	 */
	protected int dropState = DROP_EXPANDED;
	/**
	 * How far up the panel moves when collapsed; it stays 0 until the layout listener measures the
	 * pager.
	 */
	protected float dropCollapseHeight = 0;
	
	protected final int ANIM_DURATION = 500;
	/**
	 * 3 * 500 / 5 = 300 ms, so the arrow finishes turning before the panel finishes sliding.
	 */
	protected final int ICON_ANIM_DURATION = 3 * ANIM_DURATION / 5;
	
	protected JSONArray movies = null;
	protected ImageView arrow;
	protected ImageView arrowBg;
	protected MovieDropdownAdapter adapter;
	protected RelativeLayout ddLayout;
	private String instructionText ="";

	/**
	 * Creates a slide for the given position, id and JSON path.
	 */
	static MovieDropdownPagerFragment getSlide(int pos, String id,
			String jsonPath) {
		// Values go into a Bundle so the framework can hand them back when it recreates the
		// fragment.
		MovieDropdownPagerFragment slide = new MovieDropdownPagerFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putString("id", id);
		args.putString("jsonPath", jsonPath);

		slide.setArguments(args);

		return slide;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Only the first slide version's movies are shown.
			movies = slideVersions.getJSONObject(0).getJSONArray("movies");
			SLIDES = movies.length();
			// Read after SLIDES is set, so a missing "instructions" key leaves the movie count
			// intact and the text empty.
			instructionText = slideVersions.getJSONObject(0).getString("instructions");
		} catch (Exception e) {
			Log.e("brc", e.getMessage());
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout page = (RelativeLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		ddLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_moviedropdown_pager, container, false);
		// The child fragment manager nests the cell fragments inside this page's fragment.
		adapter = new MovieDropdownAdapter(getChildFragmentManager(),instructionText);
		moviepager = (ViewPager) ddLayout.findViewById(R.id.dropmovie_pager);
		moviepager.setAdapter(adapter);
		// keep parent views from intercepting swipes on the pager
		moviepager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moviepager.getParent().requestDisallowInterceptTouchEvent(
						true);
				// Returning false lets the pager still handle the event itself.
				return false;
			}
		});
		moviepager.setOnPageChangeListener(new

		ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		// collapse the dropdown once the pager has been measured
		moviepager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// default height is initial height
				moviepager.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// Only the pager's height is used, so any part of ddLayout beyond the pager stays
				// on screen when collapsed.
				dropCollapseHeight = moviepager.getMeasuredHeight();

				ddLayout.setTranslationY(-dropCollapseHeight);
				dropState = DROP_COLLAPSED;
			}
		});

		// hide the toggle
		BrochureSwitch toggle = (BrochureSwitch) header.findViewById(R.id.toggle);
		toggle.setVisibility(View.INVISIBLE);
		page.addView(ddLayout, pageParams);
		// addView put ddLayout above the header, so this restores the header on top and the panel
		// slides beneath it.
		header.bringToFront();

		arrow = (ImageView) ddLayout.findViewById(R.id.dropmovie_arrow_bg);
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

	@Override
	public void onDestroyView() {
		moviepager.setAdapter(null);
		super.onDestroyView();
	}

	public void expandDrop() {
		// The state flips at once, not when the animation ends, so a second click during a slide
		// reverses it.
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

	/**
	 * Both animations start from the current values, so a toggle during a running slide continues
	 * from where it is. The arrow turns to 180 degrees when expanding and back to 0 when
	 * collapsing, so a toggle during its turn still ends matching the drop-down.
	 */
	private void animateDrop(float end) {
		// Example: collapsed at -400, expanding animates translationY from -400 to 0 over 500 ms.
		ObjectAnimator slideARect = ObjectAnimator.ofFloat(ddLayout,
				"translationY", ddLayout.getTranslationY(), end);
		slideARect.setDuration(ANIM_DURATION).start();
		ImageView arrow = (ImageView) ddLayout
				.findViewById(R.id.dropmovie_arrow);
		// With a single value the rotation starts from the arrow's current angle.
		ObjectAnimator fullRotate = ObjectAnimator.ofFloat(arrow, "rotation",
				end == 0 ? 180 : 0);
		fullRotate.setDuration(ICON_ANIM_DURATION).start();
	}

	// ==========================
	// Adapter for the movie dropdown pager
	// ==========================
	public class MovieDropdownAdapter extends FragmentStatePagerAdapter {
		private String instructionsText = "";

		public MovieDropdownAdapter(FragmentManager fm,String instructionsText) {
			super(fm);
			this.instructionsText = instructionsText;
		}

		@Override
		public int getCount() {
			// A count of 0, as when parsing failed, gives an empty pager.
			return SLIDES;
		}

		@Override
		public Fragment getItem(int i) {
			Fragment f = new MovieDropdownCellFragment();
			try {
				String path = expPath + "/" +movies.getJSONObject(i).getString("movie");
				String title = movies.getJSONObject(i).getString("title");
				String description = movies.getJSONObject(i).getString("description");
				String poster= null;
				// poster stays null when the entry has no static_placeholder.
				if(movies.getJSONObject(i).has("static_placeholder"))
					poster = expPath + "/" +movies.getJSONObject(i).getString("static_placeholder");
				
				// The regex matches only a trailing ".mov", so "a/clip.mov" becomes "a/clip.mp4"
				// while "clip.mov.txt" is unchanged.
				path = path.replaceAll("\\.mov$",".mp4");
				f = MovieDropdownCellFragment.getSlide(i, path,title,description,poster,instructionsText);
			} catch (Exception e) {
				// Any missing key lands here before getSlide runs, so the blank cell created above
				// is returned.
				Log.e("brc", e.getMessage());
			}
			// An empty cell when the entry lacks movie, title or description.
			return f;
		}

	}
}
