/*
 * Shows a brochure slide of product features: a row of thumbnails plus the title, description,
 * large image and optional video of the selected feature. onCreate parses each slide version's
 * "features" array into featureVersions, which every loader and cross-fade reads through the pair
 * verNum and thumbNum. Thumbnail taps and the two-state header toggle change that pair and call
 * crossContent, which fades new title, description and image views in over the old ones and swaps
 * them in when each animation ends. Large images are decoded from the expansion file into an
 * LruCache that is emptied on pause, and canClick blocks new selections until the image fade ends.
 */
package com.melneren.brochure.auris.sb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherFeaturesFragment extends BrochureFragment
{
	/**
	 * Root of the inflated feature layout; every replacement view is added to it and every
	 * replaced view is removed from it.
	 */
	protected RelativeLayout ftLayout;
	protected TextView ftTitle;
	protected ImageView ftImage;
	protected TextView ftDescr;
	protected RelativeLayout imgLayout;
	/**
	 * Set false by crossContent and set true again only when the image cross-fade finishes, so
	 * taps during a fade are ignored.
	 */
	protected boolean canClick = true;
	/**
	 * Index of the selected feature in featureVersions.get(verNum); it also equals the tag of that
	 * feature's thumbnail.
	 */
	protected int thumbNum = 0;
	protected int thumbTot = 0;
	/**
	 * Zero until the first thumbnail decodes, so only the first successful thumbnail sizes the
	 * highlight outline.
	 */
	protected int hlHeight = 0;
	protected int hlWidth = 0;
	protected int hlLeft = 30;
	protected LinearLayout thumbRow;
	protected View vOutline;
	protected TextView newTitle;
	protected TextView newDesc;
	/**
	 * One feature list per slide version; the outer index is verNum.
	 */
	protected List<List<Feature>> featureVersions;
	/**
	 * Keyed by image path; created in onCreate, emptied in onPause and set to null in onDestroy.
	 */
	protected LruCache<String, Bitmap> featuresCache;
	protected VideoView featureVideo;
	protected ImageView imgPlayButton;
	/**
	 * Faded to opaque when content starts changing and reset to transparent when the image fade
	 * ends or a video starts.
	 */
	private View matte;

	/**
	 * Packs position, id and JSON path into the arguments bundle, which Android restores if it
	 * recreates the fragment.
	 */
	static OtherFeaturesFragment getSlide(int pos, String id, String jsonPath)
	{
		OtherFeaturesFragment r = new OtherFeaturesFragment();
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
		// The limit is compared with the sum of sizeOf values in kilobytes; for example, a
		// 1024x1024 ARGB_8888 bitmap counts 4194304 / 1024 = 4096.
		final int cacheSize = BrochureActivity.maxMemory / BrochureActivity.MEMCACHE_PARTITION;
		featuresCache = new LruCache<String, Bitmap>(cacheSize) {
		        @Override
		        protected int sizeOf(String key, Bitmap bitmap) {
		            // The cache size will be measured in kilobytes rather than
		            // number of items.
		            return bitmap.getByteCount() / 1024;
		        }

		        // Only delegates to the default, so eviction triggers no extra work.
		        @Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {					
					super.entryRemoved(evicted, key, oldValue, newValue);
				}
		    };
   
		    // Runs here so that featureVersions is filled before onCreateView reads it.
		    loadJSON();
	}
	
	/**
	 * One entry of a version's "features" array; file paths carry the expPath prefix and missing
	 * keys become empty strings.
	 */
	protected class Feature
	{
		public String thumb;
		public String image;
		public String video;
		public String title;
		public String descr;
	}
	
	/**
	 * If a version fails to parse, the exception is logged and that version's list is not added,
	 * so featureVersions then holds fewer lists than versions.
	 */
	protected void loadJSON()
	{
		featureVersions = new ArrayList<List<Feature>>();
		for (int i=0;i<versions;i++)
		{
			try 
			{
				JSONArray tmpJA=slideVersions.getJSONObject(i).getJSONArray("features");
				List<Feature> features = new ArrayList<>();
				for (int x=0;x<tmpJA.length();x++)
				{
					JSONObject tmpObj = tmpJA.getJSONObject(x);
					Feature tmpFeat = new Feature();
					// A present key such as "thumbnail":"a.png" yields expPath + separator +
					// "a.png"; an absent key yields "", which the play button tests with isEmpty.
					tmpFeat.thumb = tmpObj.has("thumbnail")?expPath + File.separator + tmpObj.getString("thumbnail"):"";
					tmpFeat.image = tmpObj.has("large")?expPath + File.separator + tmpObj.getString("large"):"";
					tmpFeat.video = tmpObj.has("movie")?expPath + File.separator + tmpObj.getString("movie"):"";
					tmpFeat.title = tmpObj.has("title")?tmpObj.getString("title"):"";
					tmpFeat.descr = tmpObj.has("description")?tmpObj.getString("description"):"";
					features.add(tmpFeat);
				}
				featureVersions.add(features);
			}
			catch (Exception e)
			{
				Log.e("brc", e.getMessage());
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The superclass supplies the page; the feature layout is added to it at the end with
		// pageParams.
		RelativeLayout page=(RelativeLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		// inflate the UI
		ftLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_features, container, false);
		
		// initialize UI access
		thumbRow=(LinearLayout) ftLayout.findViewById(R.id.feature_thumb_row);
	
		vOutline=ftLayout.findViewById(R.id.highlight);
		
		ftTitle=(TextView) ftLayout.findViewById(R.id.feature_title);
		ftTitle.setTypeface(BrochureActivity.tfDisplay);
		
		ftDescr=(TextView) ftLayout.findViewById(R.id.feature_description);
		ftDescr.setTypeface(BrochureActivity.tfText);
		
		imgLayout=(RelativeLayout) ftLayout.findViewById(R.id.features_feature_area);
		
		featureVideo=(VideoView) imgLayout.findViewById(R.id.feature_video);
		ftImage=(ImageView) imgLayout.findViewById(R.id.feature_image);
		ftImage.setVisibility(View.VISIBLE);
		matte = imgLayout.findViewById(R.id.feature_video_matte);
		imgPlayButton = (ImageView) imgLayout.findViewById(R.id.feature_play_button);
		// The button acts only when the current feature has a movie path; it streams the file
		// through the zip content provider and hides the still image.
		imgPlayButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View thumb)
			{
				if (!featureVersions.get(verNum).get(thumbNum).video.isEmpty())
				{	
					imgPlayButton.setBackgroundColor(Color.BLACK);
					imgPlayButton.bringToFront();
					// The pattern is anchored at the end, so "clip.m4v" becomes "clip.mp4" while
					// "clip.m4v.bak" stays unchanged.
					String path=ZipFileContentProvider.CONTENT_URI + File.separator + featureVersions.get(verNum).get(thumbNum).video.replaceAll("\\.m4v$", ".mp4");
					featureVideo.setVideoURI(Uri.parse (path));
					featureVideo.setVisibility(View.VISIBLE);
					featureVideo.bringToFront();
					featureVideo.requestFocus();
					featureVideo.start();
					// The matte goes above the video but is made transparent so the video shows
					// through it.
					matte.bringToFront();
					matte.setAlpha(0);
					ftImage.setVisibility(View.GONE);	
				}				
			}
		});
		
		ftImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// once the image is laid out, size and position
        // the image area to match it
        ftImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
            	// The listener is removed first so it runs once; the setLayoutParams below
            	// triggers another layout pass.
            	ftImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Sizes the image area to the measured image and pins it to the bottom-right
                // corner.
                RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                		ftImage.getMeasuredWidth(),
                		ftImage.getMeasuredHeight());
                layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgLayout.setLayoutParams(layParams);
            }
        });
		
		// - hide toggle if versions is 1
		// - switch versions if 2
		// - ignore otherwise
		
		if (versions==1)
		{
			// With a single version there is nothing to toggle, so the switch is hidden but still
			// keeps its space.
			BrochureSwitch toggle=(BrochureSwitch) header.findViewById(R.id.toggle);
			toggle.setVisibility(View.INVISIBLE);
		}
		else if (versions==2)
		{	
			BrochureSwitch toggle=(BrochureSwitch) header.findViewById(R.id.toggle);
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The XOR flips verNum between 0 and 1, which covers the only two versions
					// this branch handles.
					verNum^=1;
					// Resets the selection to the first feature when the new version has fewer
					// features than thumbNum, before crossContent reads it.
					if (thumbNum>=featureVersions.get(verNum).size())
						thumbNum=0;

					// change header image and header text
					crossFadeHeaderTitles();

					// change thumbnails
					CrossFadeThumbs task=new CrossFadeThumbs();
					// Runs on the pool executor so that thumbnail decoding for the new version
					// happens in doInBackground.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					// change feature contents
					crossContent();
				}
			});
		}
		
		// fill the thumbnail row
		loadThumbs(thumbRow);		
		// Puts the highlight over the first thumbnail, which sits at the row's left padding.
		setHighlightPosition(thumbRow.getPaddingLeft());
		// The first display sets the content directly without a fade.
		loadContent();

		// layout onto the page
		page.addView(ftLayout,pageParams);
		
		return page;
	}
	
	@Override
	public void onPause()
	{
		// The null check matters because onDestroy sets the cache to null.
		if (featuresCache!=null)
			featuresCache.evictAll();
		super.onPause();
	}
    @Override
    public void onDestroy() 
    {
    		featuresCache = null;
    	super.onDestroy();
    }      
    //================
	protected void loadThumbs(LinearLayout llThumbRow)
	{
		// thumbTot follows the current version, so a toggle can change the number of thumbnails.
		thumbTot=featureVersions.get(verNum).size();
		llThumbRow.removeAllViews();
		System.gc();
		// A thumbnail that fails to load is logged and skipped, so later thumbnails shift left and
		// no view carries that index as its tag.
		for (int t=0;t<thumbTot;t++)
		{
			try
			{				
				//Load THUMBNAIL from zip file into Bitmap
				ImageView ftThumb=new ImageView(ftLayout.getContext());
				// The tag stores the feature index that the click listener parses back into
				// thumbNum.
				ftThumb.setTag(t);
				InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(featureVersions.get(verNum).get(t).thumb));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bitmap = BitmapFactory.decodeStream(is,null,options);
				// Closed before scaling, which throws on a thumbnail that didn't decode.
				is.close();
				// Every thumbnail is forced to a square of outlineSize pixels, matching the
				// highlight outline.
				bitmap=Bitmap.createScaledBitmap(bitmap, Constants.outlineSize, Constants.outlineSize, false);

				if (hlHeight==0 && hlWidth==0)
				{
					hlHeight=bitmap.getHeight();
					hlWidth=bitmap.getWidth();
					vOutline.setLayoutParams(new RelativeLayout.LayoutParams(Constants.outlineSize,Constants.outlineSize));		
					vOutline.setTranslationX(thumbRow.getPaddingLeft());
					vOutline.bringToFront();
				}


				ftThumb.setImageBitmap(bitmap);
				LinearLayout.LayoutParams ftThumbParams=new LinearLayout.LayoutParams(Constants.outlineSize,Constants.outlineSize);		
				// With outlineSize 100 and left padding 30, the third thumbnail starts at 30 + 2 *
				// (100 + 25) = 280.
				ftThumbParams.rightMargin=25;
				ftThumb.setLayoutParams(ftThumbParams);
				
				ftThumb.setOnClickListener(new View.OnClickListener()
				{

						@Override
						public void onClick(View thumb)
						{
							// Taps are ignored during a running fade and when the thumbnail is
							// already selected.
							if (canClick && (thumbNum!=(Integer.parseInt(thumb.getTag().toString()))))
							{
								// thumbNum must change before crossContent, because crossContent
								// reads the feature at that index.
								thumbNum=Integer.parseInt(thumb.getTag().toString());
								crossContent();
								setHighlightPosition(thumb.getLeft());
							}							
						}
				});

				llThumbRow.addView(ftThumb);		
			}
			catch (Exception e)
			{
				Log.e("brc","loadThumbs: " + e.getMessage());
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Moves the outline by translation; x is a left edge in the row's pixel coordinates, such as a
	 * thumbnail's getLeft.
	 */
	protected void setHighlightPosition(int x)
	{
		vOutline.setVisibility(View.INVISIBLE);
		vOutline.setTranslationX(x);
		vOutline.bringToFront();
		vOutline.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the selected feature without animation; the play button shows only if the video entry
	 * can be opened.
	 */
	protected void loadContent()
	{
		ftTitle.setText(featureVersions.get(verNum).get(thumbNum).title);
		ftDescr.setText(featureVersions.get(verNum).get(thumbNum).descr);

		try
		{
			
			//Load IMAGE from zip into bitmap
			
			loadFeaturesCache(featureVersions.get(verNum).get(thumbNum).image,ftImage);
				
			//Load VIDEO
			
			InputStream is = BrochureActivity.expansionFile.getInputStream(
					featureVersions.get(verNum).get(thumbNum).video.replaceAll("\\.m4v$", ".mp4"));
			
			// A null stream is taken to mean the entry does not exist, so the button is hidden.
			if (is!=null)
			{
				imgPlayButton.setVisibility(View.VISIBLE);
				imgPlayButton.bringToFront();
				is.close();
			}
			else
				imgPlayButton.setVisibility(View.GONE);
			
		}
		catch (Exception e)
		{
			Log.e("brc", e.toString());
		}

	}

	/**
	 * Locks selection and starts all three fades together; only the image fade releases the lock.
	 */
	protected void crossContent()
	{
		if (canClick)
		{
			matte.animate().alpha(1);
			canClick=false;
			crossFeatureTitle();
			crossFeatureDescription();
			crossFeatureImage();
		}
	}

	/**
	 * Builds a hidden copy of the thumbnail row, fills it with the current version's thumbnails,
	 * fades it in over the old row and then replaces it.
	 */
	protected class CrossFadeThumbs extends AsyncTask<Void, Void, Void>
	{
		LinearLayout newRow;
		HorizontalScrollView newScroller;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			newRow=new LinearLayout(ftLayout.getContext());
			newRow.setLayoutParams(thumbRow.getLayoutParams());
			// The copied id keeps the title's BELOW rule pointing at the row after the swap.
			newRow.setId(thumbRow.getId());
			newRow.setOrientation(thumbRow.getOrientation());
			newRow.setAlpha(0);
			newRow.setBackgroundDrawable(thumbRow.getBackground());
			newRow.setPadding(thumbRow.getPaddingLeft(),
					thumbRow.getPaddingTop(), thumbRow.getPaddingRight(), thumbRow.getPaddingBottom());
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			loadThumbs(newRow);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			RelativeLayout.LayoutParams subParams=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			subParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ftLayout.addView(newRow, subParams);
			newRow.bringToFront();
			// Aligns the highlight with the selected thumbnail's left edge.
			setHighlightPosition(thumbRow.getChildAt(thumbNum).getLeft());
			
			newRow.animate().alpha(1).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter()
			{

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// Removes the old row only after the fade and redirects thumbRow so later
					// calls use the new row.
					ftLayout.removeView(thumbRow);
					thumbRow=newRow;
					newRow=null;
				}
				
			});
		}
	}

	/**
	 * Cross-fades the large image; the single parameter is the image path.
	 */
	protected class CrossFadeTask extends AsyncTask<String, Void, Void>
	{
		private ImageView newImage;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Stops a playing video before the new image replaces it.
			if (featureVideo.isPlaying())
				featureVideo.stopPlayback();
			
			// create new ImageView
			newImage = new ImageView(imgLayout.getContext());
			RelativeLayout.LayoutParams subParams=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			newImage.setLayoutParams(subParams);
			newImage.setScaleType(ftImage.getScaleType());
			newImage.setAlpha(0f);			
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// load the new image from zip into our ImageView
			try
			{
				// Decodes into newImage before that view is attached, so the view appears with its
				// bitmap already set.
				loadFeaturesCache(params[0], newImage);
			}
			catch (OutOfMemoryError e) {
				Log.e("brc", "CrossFadeTask.doInBackground: "+e.toString());
				featuresCache.evictAll();
		    }
			catch (Exception e)
			{
				Log.e("brc", "CrossFadeTask.doInBackground: "+e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
					// place the new ImageView on top of the old
					imgLayout.addView(newImage);
					// Places the new image above the old one so that the fade covers it.
					newImage.bringToFront();
				
					//Animate it!
					newImage.animate().alpha(1).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter()
					{

						@Override
						public void onAnimationEnd(Animator animation)
						{
							// clean up the old ImageView
							featureVideo.setVisibility(View.INVISIBLE);
							// Clears the matte that crossContent faded in, so the finished image
							// is not covered.
							matte.setAlpha(0);
							imgPlayButton.setBackgroundColor(Color.TRANSPARENT);
							imgLayout.removeView(ftImage);
							ftImage=newImage;
							newImage=null;
							
							// The title and description fades use the same duration, so they end
							// at about the same time as this one.
							canClick=true;
							// check if video is available, if not, hide button
							try {
								// Re-checks, as loadContent does, whether the new feature's video
								// entry exists.
								InputStream is = BrochureActivity.expansionFile.getInputStream(
										featureVersions.get(verNum).get(thumbNum).video.replaceAll("\\.m4v$", ".mp4"));
								if (is!=null)
								{
									imgPlayButton.setVisibility(View.VISIBLE);
									imgPlayButton.bringToFront();
									is.close();
								}
								else
									imgPlayButton.setVisibility(View.GONE);
							} catch (IOException e) {
								e.printStackTrace();
							}					
						}
						
					});

		}
	}

	/**
	 * The path is read on the UI thread when the fade starts, before doInBackground runs.
	 */
	protected void crossFeatureImage()
	{
		CrossFadeTask task = new CrossFadeTask();
		task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				featureVersions.get(verNum).get(thumbNum).image
				);
	}
	//==================================================================
	public void addToCache(String key, Bitmap bitmap) {
					// An existing entry is kept, not replaced; put is synchronized because
					// background tasks also add entries.
					if (getFromCache(key) == null)
						synchronized (featuresCache) {				
							featuresCache.put(key, bitmap);
						}
	        }
	 
		public Bitmap getFromCache(String key) {	    
	        return featuresCache.get(key);
	    }
	//==================================================================	
	protected void loadFeaturesCache(String imagePath, ImageView imageView)
	{
		Bitmap bitmap=getFromCache(imagePath);	
		if (bitmap==null || bitmap.isRecycled())
		{
			try
			{
				InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(imagePath));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
			    bitmap = BitmapFactory.decodeStream(is,null,options);
			    is.close();
			    
			    // Each dimension goes through scaleSPtoDIP, and only the scaled copy is cached.
			    bitmap=Bitmap.createScaledBitmap(bitmap, Constants.scaleSPtoDIP(bitmap.getWidth()), 
						Constants.scaleSPtoDIP(bitmap.getHeight()), false);
			    addToCache(imagePath,bitmap);
			}
			catch (Exception e)
			{
				bitmap=null;
			}	
		} 

		if (bitmap!=null)
			imageView.setImageBitmap(bitmap);		
	}
	//==================================================================
	protected void crossFeatureTitle()
	{
		// create the new TextView
		newTitle=new TextView(ftLayout.getContext());
		// Built from the feature selected when the fade starts.
		newTitle.setText(featureVersions.get(verNum).get(thumbNum).title);
		// Sharing the id keeps the description's BELOW rule valid after the swap.
		newTitle.setId(ftTitle.getId());
		newTitle.setLayoutParams(ftTitle.getLayoutParams());
		// This is the same LayoutParams object that ftTitle uses, so the added rules apply to both
		// views.
		RelativeLayout.LayoutParams subParams=(RelativeLayout.LayoutParams) ftTitle.getLayoutParams();
		subParams.addRule(RelativeLayout.BELOW, thumbRow.getId());
		subParams.addRule(RelativeLayout.LEFT_OF, R.id.features_feature_area);
		newTitle.setLayoutParams(subParams);
		
		newTitle.setTypeface(ftTitle.getTypeface());
		// getTextSize returns pixels, so the size is copied in pixel units to keep it identical.
		newTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,ftTitle.getTextSize());
		newTitle.setTextColor(ftTitle.getTextColors());
		newTitle.setBackgroundDrawable(ftTitle.getBackground());
		newTitle.setAlpha(0);
		newTitle.setPadding(ftTitle.getPaddingLeft(), ftTitle.getPaddingTop(), 
				ftTitle.getPaddingRight(), ftTitle.getPaddingBottom());
		ftLayout.addView(newTitle);
		newTitle.bringToFront();
		
		//Animate it!
		newTitle.animate().alpha(1).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter()
		{
	
			@Override
			public void onAnimationEnd(Animator animation)
			{	
				ftLayout.removeView(ftTitle);
				ftTitle=newTitle;
				newTitle=null;
			}
		});
	}
	//==================================================================
	protected void crossFeatureDescription()
	{
		// create the new TextView
		newDesc=new TextView(ftLayout.getContext());
		// Built like the title: copied styling, zero alpha, fade in, then replace ftDescr when the
		// fade ends.
		newDesc.setText(featureVersions.get(verNum).get(thumbNum).descr);
		newDesc.setId(ftDescr.getId());
		newDesc.setLayoutParams(ftDescr.getLayoutParams());
		RelativeLayout.LayoutParams subParams=(RelativeLayout.LayoutParams) ftDescr.getLayoutParams();
		// During the fade both titles share this id, so the rule resolves to a title view either
		// way.
		subParams.addRule(RelativeLayout.BELOW, ftTitle.getId());
		subParams.addRule(RelativeLayout.LEFT_OF, R.id.features_feature_area);
		newDesc.setLayoutParams(subParams);
		
		newDesc.setTypeface(ftDescr.getTypeface());
		newDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,ftDescr.getTextSize());
		newDesc.setTextColor(ftDescr.getTextColors());
		newDesc.setBackgroundDrawable(ftDescr.getBackground());
		newDesc.setAlpha(0);
		newDesc.setPadding(ftDescr.getPaddingLeft(), ftDescr.getPaddingTop(), 
				ftDescr.getPaddingRight(), ftDescr.getPaddingBottom());
		ftLayout.addView(newDesc);
		newDesc.bringToFront();
		
		//Animate it!
		newDesc.animate().alpha(1).setDuration(Constants.CROSSFADE_DURATION_MS).setListener(new AnimatorListenerAdapter()
		{
	
			@Override
			public void onAnimationEnd(Animator animation)
			{	
				ftLayout.removeView(ftDescr);
				ftDescr=newDesc;
				newDesc=null;
			}
		});
	}
	// ==================================================================	
}
