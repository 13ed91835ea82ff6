/*
 * Builds a photo gallery slide and a full-screen slideshow over it. onCreate sets up a bitmap LRU
 * cache sized from the activity's memory budget, then reads the caption, link, disclaimer and rows
 * of thumbnail and full-size paths from the first slide version. onCreateView places the gallery
 * layout on the page, wires the link and disclaimer taps, adds a hidden ViewPager, and starts
 * ThumbLoadTask. That task fills three row layouts with thumbnails and then attaches the gallery
 * to the page. Tapping a thumb stores its row and cell in rowNum and cellNum and opens the pager,
 * whose adapter reads those same fields to load full-size images.
 */
package com.melneren.brochure.auris.sb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragment extends BrochureFragment
{
	/**
	 * Started in onCreateView and cancelled in onDestroy.
	 */
	protected ThumbLoadTask			task;
	/**
	 * The base view returned by BrochureFragment; both the gallery layout and the slide pager are
	 * added to it.
	 */
	protected RelativeLayout		page;								// page view
	protected RelativeLayout		galLayout;							// photos view
	protected LinearLayout			row3;
	protected String				subText				= "";
	protected String				linkText			= "";
	protected String				linkUrl				= "";
	private String					disclaimer			= "";
	private String					viewDisclaimer		= "";
	/**
	 * The outer index is the row and the inner index is the cell; ThumbLoadTask only reads rows 0,
	 * 1 and 2.
	 */
	protected List< List< Photo > > galleryRows			= new ArrayList< List< Photo > >();

	/**
	 * Set by a thumb tap and read by initiatePager and GallerySlideAdapter.instantiateItem, so the
	 * pager shows the tapped row.
	 */
	protected int					rowNum				= 0;
	protected int					cellNum				= 0;
	protected int					totThumbsSize		= 0;
	/**
	 * Static, so it is shared by every instance; each GallerySlideAdapter constructor overwrites
	 * it and getCount returns it.
	 */
	protected static int			SLIDES;

	/**
	 * Static, so every GalleryFragment instance shares one reference, which the latest
	 * onCreateView replaces.
	 */
	protected static ViewPager		slidepager;
	protected GallerySlideAdapter	adapter;

	/**
	 * Keyed by thumbnail path, with each entry sized in kilobytes by sizeOf.
	 */
	private LruCache< String, Bitmap > thumbsCache;

	/**
	 * Packs the slide position, id and JSON path into the arguments bundle, which Android keeps
	 * when it re-creates the fragment.
	 */
	static GalleryFragment getSlide(int pos, String id, String jsonPath)
	{
		GalleryFragment r = new GalleryFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putString("id", id);
		args.putString("jsonPath", jsonPath);
		r.setArguments(args);
		return r;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cache limit is counted in the units sizeOf returns (kilobytes), so this quotient
		// must be a kilobyte budget.
		final int memClass = BrochureActivity.maxMemory / BrochureActivity.MEMCACHE_PARTITION;
		thumbsCache = new LruCache< String, Bitmap >(memClass)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// getByteCount is rowBytes times height; a 120x96 ARGB_8888 bitmap is 120*96*4 =
				// 46080 bytes, which counts as 45.
				return bitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
			{
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
		// Runs here so the text and photo fields are filled before onCreateView reads them.
		loadJSONData(); // load main data properties
	}

	protected void loadJSONData()
	{
		try
		{
			// Only the first slide version is read. If "gallery_rows" is missing, the exception
			// skips the reassignment below and galleryRows stays the empty list from its
			// declaration.
			JSONObject tmpObj = slideVersions.getJSONObject(0);
			subText = tmpObj.has("text") ? tmpObj.getString("text") : "";
			disclaimer = tmpObj.has("disclaimer") ? tmpObj.getString("disclaimer") : "";
			// A missing key leaves the string empty; only the disclaimer label gets a non-empty
			// default.
			viewDisclaimer = tmpObj.has("viewDisclaimer") ? tmpObj.getString("viewDisclaimer") : "Disclaimer";
			linkText = tmpObj.has("website") ? tmpObj.getString("website") : "";
			linkUrl = linkText.matches("^https?://.*") ? linkText : "http://" + linkText;
			JSONArray jaRows = slideVersions.getJSONObject(0).getJSONArray("gallery_rows");
			galleryRows = new ArrayList< List< GalleryFragment.Photo > >();
			JSONArray jaRow;
			Photo phTmp;
			int iRow, iRows = jaRows.length();
			for(int i = 0; i < iRows; i++)
			{
				jaRow = jaRows.getJSONArray(i);
				List< Photo > paTmp = new ArrayList< Photo >();
				iRow = jaRow.length();
				for(int j = 0; j < iRow; j++)
				{
					JSONObject joRow = jaRow.getJSONObject(j);
					phTmp = new Photo();
					// Paths are resolved against expPath; a missing key leaves the path empty, and
					// loading it later fails and yields no bitmap.
					phTmp.fullsize = joRow.has("fullsize") ? expPath + File.separator + joRow.getString("fullsize") : "";
					phTmp.thumbnail = joRow.has("thumbnail") ? expPath + File.separator + joRow.getString("thumbnail") : "";
					paTmp.add(phTmp);
				}
				galleryRows.add(paTmp);
			}
		}
		catch(Exception e)
		{
			Log.e("brc", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		page = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		galLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_gallery, container, false);

		// On this slide the header toggle keeps its space in the layout but is not shown.
		BrochureSwitch toggle = (BrochureSwitch) header.findViewById(R.id.toggle);
		toggle.setVisibility(View.INVISIBLE);

		LinearLayout row3 = (LinearLayout) galLayout.findViewById(R.id.gallery_row3); // wait for third row layout to update row heights
		// Measured heights are zero until layout has run, so the shadow bars are sized in this
		// callback. The listener removes itself so that it runs only once.
		row3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				LinearLayout row3 = (LinearLayout) galLayout.findViewById(R.id.gallery_row3);
				row3.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LinearLayout row1 = (LinearLayout) galLayout.findViewById(R.id.gallery_row1);
				LinearLayout row2 = (LinearLayout) galLayout.findViewById(R.id.gallery_row2);
				// For example, rows measuring 200, 180 and 220 px give 600 px shadow bars that are
				// 5 px wide, at the left and right edges.
				int totHeight = row1.getMeasuredHeight() + row2.getMeasuredHeight() + row3.getMeasuredHeight();

				// adjust shadow bars height
				RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				leftParams.height = totHeight;
				leftParams.width = 5;
				leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				View left = galLayout.findViewById(R.id.shadow_left);
				left.setLayoutParams(leftParams);
				RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rightParams.height = totHeight;
				rightParams.width = 5;
				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				View right = galLayout.findViewById(R.id.shadow_right);
				right.setLayoutParams(rightParams);
			}
		});

		TextView tvSub = (TextView) galLayout.findViewById(R.id.gallery_subtext);
		tvSub.setTypeface(BrochureActivity.tfDisplay);
		tvSub.setText(subText);
		// bringToFront draws the caption above its siblings in galLayout.
		tvSub.bringToFront();
		TextView tvLink = (TextView) galLayout.findViewById(R.id.gallery_link);
		tvLink.setTypeface(BrochureActivity.tfDisplayBold);
		tvLink.setText(linkText);
		tvLink.bringToFront();
		tvLink.setOnClickListener(new View.OnClickListener()
		{ // launch web browser
			@Override
			public void onClick(View thumb)
			{
				// linkUrl always carries a scheme (see loadJSONData), so Uri.parse gives a URL
				// that a browser can open.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(linkUrl));
				getActivity().startActivity(intent);
			}
		});

		// load thumbnails for gallery in background task to keep UI responsive
		task = new ThumbLoadTask(galLayout); // pass gallery layout to load task
		// The thread-pool executor lets this load run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// initiate photo pager
		slidepager = new ViewPager(page.getContext());
		slidepager.setVisibility(View.INVISIBLE);
		slidepager.setBackgroundColor(Color.BLACK);
		page.addView(slidepager);
		
		TextView disclaimer = (TextView) galLayout.findViewById(R.id.disclaimer);
		disclaimer.setText(viewDisclaimer);
		disclaimer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The local TextView named disclaimer hides the field, so the field is reached
				// through GalleryFragment.this.
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle(viewDisclaimer).setMessage(GalleryFragment.this.disclaimer).show();
			}
		});

		return page;
	}

	/**
	 * Returns true when the back press was used to close an open pager, and false when the caller
	 * should handle it.
	 */
	public boolean backButtonWasPressed()
	{
		boolean pagerClosed = false;
		if(slidepager.getVisibility() == View.VISIBLE)
		{
			clearPager();
			pagerClosed = true;
		}
		return pagerClosed;
	}

	@Override
	public void onPause() // app backgrounded
	{
		// Bitmaps are dropped on pause; loadThumbCache decodes them again on demand. A thumb load
		// under way goes on, so the gallery is still added to the page.
		if(thumbsCache != null)
		{
			thumbsCache.evictAll();
		}
		// Only an open photo pager is closed, so the nav and logo come back only with it.
		if(slidepager.getVisibility() == View.VISIBLE)
			clearPager();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// With cancel(true), onPostExecute is not called, so the gallery is not added to a page
		// that is gone. The cache lives as long as this fragment, from onCreate to here.
		task.cancel(true);
		thumbsCache = null;
		super.onDestroy();
	}

	/**
	 * Rows 1 and 3 move right by their own width and row 2 moves left, so showRows slides them in
	 * from opposite sides.
	 */
	public void hideRows() // off-screen gallery rows initially
	{
		// get row parents and translate them hidden/row currently visible
		LinearLayout galRow1 = (LinearLayout) galLayout.findViewById(R.id.gallery_row1);
		LinearLayout galRow2 = (LinearLayout) galLayout.findViewById(R.id.gallery_row2);
		LinearLayout galRow3 = (LinearLayout) galLayout.findViewById(R.id.gallery_row3);
		// reset any current animation
		galRow1.setTranslationX(0);
		galRow2.setTranslationX(0);
		galRow3.setTranslationX(0);
		// hide rows
		galRow1.setTranslationX(galRow1.getMeasuredWidth());
		galRow2.setTranslationX(-galRow2.getMeasuredWidth());
		galRow3.setTranslationX(galRow3.getMeasuredWidth());
		
		// offset left/right scroll of rows 2/3
		View vChild = galRow1.getChildAt(0);
		if(vChild != null)
		{
			int w1 = vChild.getWidth();
			((HorizontalScrollView) galRow2.getParent()).scrollTo((int) (w1 * 1.3), 0);
			((HorizontalScrollView) galRow3.getParent()).scrollTo((int) (w1 * 0.6), 0);
		}
	}

	public void showRows()
	{
		// Puts the rows back at their off-screen start so that every call animates from the same
		// place.
		hideRows(); // must reset before start anim
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				LinearLayout galRow1 = (LinearLayout) galLayout.findViewById(R.id.gallery_row1);
				LinearLayout galRow2 = (LinearLayout) galLayout.findViewById(R.id.gallery_row2);
				LinearLayout galRow3 = (LinearLayout) galLayout.findViewById(R.id.gallery_row3);
				// setListener(null) clears any listener left on the row's shared
				// ViewPropertyAnimator.
				galRow1.animate().translationX(0).setDuration(Constants.GALLERY_CROSSFADE_DURATION_MS).setListener(null);
				galRow2.animate().translationX(0).setDuration(Constants.GALLERY_CROSSFADE_DURATION_MS).setListener(null);
				galRow3.animate().translationX(0).setDuration(Constants.GALLERY_CROSSFADE_DURATION_MS).setListener(null);
			}
		}, 400);
	}

	/**
	 * An existing entry is never replaced; only the put runs under the cache's lock.
	 */
	public void addToCache(String key, Bitmap bitmap)
	{
		if(getFromCache(key) == null)
		{
			synchronized(thumbsCache)
			{
				thumbsCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getFromCache(String key)
	{
		return thumbsCache.get(key);
	}

	protected Bitmap loadThumbCache(String imagePath)
	{
		// The thumbnail path is both the cache key and the entry name in the expansion file.
		Bitmap bitmap = getFromCache(imagePath);
		if(bitmap == null)
		{
			try(InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(imagePath)))
			{
				bitmap = BitmapFactory.decodeStream(is);
				// This enlarges the bitmap by 1.2 before converting to DIP, so a 100x80 image
				// becomes 120x96 first. If decodeStream returns null, the exception is caught and
				// null is returned. The stream is closed either way.
				bitmap = Bitmap.createScaledBitmap(bitmap, Constants.scaleSPtoDIP((int) (bitmap.getWidth() * 1.2)), Constants.scaleSPtoDIP((int) (bitmap.getHeight() * 1.2)), false);
				addToCache(imagePath, bitmap);
			}
			catch(Exception e)
			{
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * Adds one ImageView per photo of row pos, tagged with its cell index. A thumb that throws is
	 * logged and skipped, and the rest of the row still loads.
	 */
	protected void loadThumbs(int pos, LinearLayout galRow) // load thumbs for row
	{
		int iThumbs = galleryRows.get(pos).size();
		for(int i = 0; i < iThumbs; i++)
		{
			try
			{
				ImageView ftThumb = new ImageView(galLayout.getContext());
				ftThumb.setTag(i);
				int padding = 0;
				ftThumb.setPadding(padding, 0, padding, 0);
				ftThumb.setAdjustViewBounds(true);
				LinearLayout.LayoutParams ftThumbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ftThumb.setLayoutParams(ftThumbParams);
				ftThumb.setOnClickListener(new View.OnClickListener()
				{ // launch gallery slideshow when tapped
					@Override
					public void onClick(View thumb)
					{
						// The row number comes from the parent row layout's tag, which must parse
						// as an integer (a tag "1" gives rowNum 1); the cell comes from the index
						// set at setTag(i).
						rowNum = Integer.parseInt(((LinearLayout) thumb.getParent()).getTag().toString());
						cellNum = (Integer) thumb.getTag();
						initiatePager();
					}
				});
				Bitmap bitmap = loadThumbCache(galleryRows.get(pos).get(i).thumbnail);
				// A null bitmap still adds an empty view, so each view's tag keeps matching its
				// cell index in galleryRows.
				if(bitmap != null)
				{
					ftThumb.setImageBitmap(bitmap);
				}
				galRow.addView(ftThumb);
			}
			catch(Exception e)
			{
				Log.e("brc", e.getMessage());
			}
		}
	}

	/**
	 * Builds an adapter sized to the tapped row and opens it at the tapped cell. It hides the logo
	 * and navigator, which clearPager shows again.
	 */
	protected void initiatePager() // build the gallery slideshow
	{
		((ImageView) getActivity().findViewById(R.id.logo)).setVisibility(View.INVISIBLE);
		adapter = new GallerySlideAdapter(galLayout.getContext(), galleryRows.get(rowNum).size());
		slidepager.setAdapter(adapter);
		slidepager.setCurrentItem(cellNum);
		slidepager.bringToFront();
		slidepager.setVisibility(View.VISIBLE);
		slidepager.setOnTouchListener(new View.OnTouchListener()
		{ // on start touch disallow navigation or swipe-to-pages
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Stops ancestors from taking the swipe as page navigation; returning false still
				// lets the pager handle the touch itself.
				slidepager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		slidepager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int pos)
			{
			}

			@Override
			public void onPageScrolled(int pos, float posnOffset, int posOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		((BrochureActivity) getActivity()).setNavigatorVisible(false);
	}

	public void clearPager()
	{
		slidepager.setVisibility(View.GONE); // hide pager
		if(slidepager != null && slidepager.getAdapter() != null)
		{
			// Setting the adapter to null makes the pager remove its pages through destroyItem.
			slidepager.setAdapter(null); // free up resources
		}
		((BrochureActivity) getActivity()).setNavigatorVisible(true);
		((ImageView) getActivity().findViewById(R.id.logo)).setVisibility(View.VISIBLE);
	}

	/**
	 * Finds the row layouts on the UI thread in onPreExecute, loads thumbnails in doInBackground,
	 * and attaches the gallery in onPostExecute.
	 */
	protected class ThumbLoadTask extends AsyncTask< Void, Void, Void >
	{
		LinearLayout				galRow1;
		LinearLayout				galRow2;
		LinearLayout				galRow3;
		private final RelativeLayout	container;

		public ThumbLoadTask(RelativeLayout myLayout)
		{
			this.container = myLayout;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			galRow1 = (LinearLayout) container.findViewById(R.id.gallery_row1);
			galRow2 = (LinearLayout) container.findViewById(R.id.gallery_row2);
			galRow3 = (LinearLayout) container.findViewById(R.id.gallery_row3);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The three layouts map to galleryRows indices 0 to 2, so the data must hold at least
			// three rows.
			loadThumbs(0, galRow1);
			loadThumbs(1, galRow2);
			loadThumbs(2, galRow3);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// After cancel, onPostExecute is not called, but the check keeps the page unchanged if
			// cancellation races completion.
			if(!isCancelled())
			{
				page.addView(container, pageParams); // add gallery to page
				// Keeps the header drawn above the gallery that was just added.
				header.bringToFront();
				ViewTreeObserver vto = page.getViewTreeObserver();
				// Waits for layout so that hideRows can read real measured widths before the rows
				// are moved off-screen.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						page.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						hideRows();
					}
				});
			}
		}
	}

	/**
	 * Pages are built lazily from galleryRows[rowNum], and each page's key object is its
	 * ImageView.
	 */
	public class GallerySlideAdapter extends PagerAdapter
	{
		Context cont;

		GallerySlideAdapter(Context cont, int count)
		{
			this.cont = cont;
			SLIDES = count;
		}

		@Override
		public int getCount()
		{
			return SLIDES;
		}

		@Override
		public boolean isViewFromObject(View v, Object o)
		{
			// instantiateItem returns the view itself, so identity is enough to match a page to
			// its view.
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup cont, int pos)
		{
			ImageView slide = new ImageView(galLayout.getContext());
			try
			{
				// loadBitmap receives the full-size path of this cell and the view to fill.
				loadBitmap(galleryRows.get(rowNum).get(pos).fullsize, slide);
				cont.addView(slide, 0);
			}
			catch(Exception e)
			{
				Log.e("brc", e.getMessage());
			}
			// The view is returned as the page key even when loading threw.
			return slide;
		}

		@Override
		public void destroyItem(ViewGroup cont, int pos, Object o)
		{
			cont.removeView((ImageView) o);
		}
	}

	/**
	 * Both paths stay empty when the JSON entry lacks the key.
	 */
	protected class Photo
	{
		public String	thumbnail	= "";
		public String	fullsize	= "";
	}
}
