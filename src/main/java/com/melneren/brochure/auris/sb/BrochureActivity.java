/*
 * Shows a paged brochure whose page list, per-page JSON and logo are all read from the app's main
 * expansion zip. onCreate stores screen metrics and typefaces and inflates the layout. Only when
 * the static expansionFile is already set does it go on: it reads pages.json into brochurePages,
 * starts one background task per page to fill brochureJson, and sets up the bitmap cache, logo and
 * ViewPager. MyAdapter builds each page's fragment from its template name and records where the
 * splash and gallery pages sit, which the page-change listener and onBackPressed then rely on.
 * Most of this state is static, so other classes reach the page data, the cache and the pager
 * through this class.
 */
package com.melneren.brochure.auris.sb;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.melneren.brochure.auris.sb.extra.BrochureOBBDownloaderService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrochureActivity extends FragmentActivity {
	/**
	 * Divisor applied to the heap limit in kilobytes to size mMemoryCache; a 262144 KB heap gives
	 * a 32768 KB cache.
	 */
	public static final int MEMCACHE_PARTITION = 8;
	/**
	 * Maps a cache key to the page index that uses it. entryRemoved reads it, and a bitmap whose
	 * key is absent here is never recycled when it leaves the cache.
	 */
	public static HashMap<String, Integer> imageMap = new HashMap<String, Integer>();
	/**
	 * Page id to parsed page JSON, written on the main thread by each task's onPostExecute. An id
	 * is absent until its task finishes, and its value is null if the file could not be read or
	 * parsed.
	 */
	public static HashMap<String, JSONObject> brochureJson;
	public static ArrayList<TableLayout> specTables;
	/**
	 * Assigned from BuildSpecTables' background thread, and left unset if the specification JSON
	 * fails to parse.
	 */
	public static List<SpecificationsVersion> specVersions;
    public static List<Pagedata> brochurePages;
	public static ViewPager pager;
	/**
	 * Null until getExpansionMain opens the main expansion zip; getBrochureJSON and loadLogo read
	 * every entry through it.
	 */
	public static ZipResourceFile expansionFile;
	/**
	 * Built in onCreate, so the static cache methods below need onCreate to have run past the
	 * expansion check first.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	protected SplashFragment splash;
	protected GalleryFragment gallery;
	/**
	 * -1 means the adapter has not built a splash (or gallery) page yet; getItem sets these to the
	 * page's position.
	 */
	protected int splashPos = -1;
	protected int galleryPos = -1;
	/**
	 * Page count returned by getCount; set only after pages.json is parsed, so it stays 0 without
	 * an expansion file.
	 */
	static int totSlides;
	static int maxMemory;
	/**
	 * Pages kept alive on each side of the current one, the same plus-or-minus 1 window
	 * entryRemoved uses to decide recycling.
	 */
	static final int OFF_SCREEN_SLIDES = 1; 
    private MyAdapter adapter;
	public BrochureFragment mCurrentFragment;
	/**
	 * Main expansion file version passed to getAPKExpansionZipFile; the patch version is passed as
	 * 0.
	 */
	private static final int OBB_VERSION_NUMBER = 19;
	public static Typeface tfDisplay;
	public static Typeface tfDisplayBold;
	public static Typeface tfText;
	public static Typeface tfTextBold;
	public static Typeface tfTextItalic;
	public static Typeface tfTextBoldItalic;
	
	/**
	 * One entry per page object in pages.json, with fields copied from the keys id, menu_label,
	 * thumbnail, template and content; content is a path inside the expansion zip.
	 */
	public class Pagedata {
		public String id;
		public String menuLabel;
		public String thumbnail;
		public String template;
		public String content;
	}
	
	/**
	 * A page's template string, upper-cased, must equal one of these names exactly, or valueOf in
	 * getItem throws IllegalArgumentException.
	 */
	public enum FragmentTemplates {
	    SPLASHPAGE, INSTRUCTIONSPAGE, PULLDOWNMOVIEDRAWERPAGE, PULLDOWNTEXTDRAWERPAGE, EXTERIOR360SPINPAGE, OTHERFEATURESPAGE, INTERIOR360SPINPAGE, MODELVARIANTSPAGE, SPECIFICATIONSPAGE, IMAGEGALLERYPAGE
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set the application wide resolution 
		
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		Constants.setScreenResolution(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
		
		//setup fonts, before the nav fragment inflated below reads them
		
		tfDisplay = Typeface.createFromAsset(getAssets(), "ToyotaDisplay_Rg.ttf");
		tfDisplayBold = Typeface.createFromAsset(getAssets(), "ToyotaDisplay_Bd.ttf");
		tfText = Typeface.createFromAsset(getAssets(), "ToyotaText_Rg.ttf");
		tfTextBold = Typeface.createFromAsset(getAssets(), "ToyotaText_Bd.ttf");
		tfTextItalic = Typeface.createFromAsset(getAssets(), "ToyotaText_It.ttf");
		tfTextBoldItalic = Typeface.createFromAsset(getAssets(), "ToyotaText_BdIt.ttf");
		
		setContentView(R.layout.activity_brochure);
		
		// The nav fragment, inflated above, has already tried the expansion file. Without it, its
		// download dialog is all there is to show.
		if (expansionFile == null) return;
		
		// loadPagesJSON calls getExpansionMain again before reading pages.json and launching the
		// per-page tasks.
		loadPagesJSON();
		
		//add logo		
		
		Bitmap bm = loadLogo();
		
		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setImageBitmap(bm);
		logo.setPadding(Constants.padding, 0, Constants.padding, Constants.padding);
		
		//click listener to reveal the version number
		
		logo.setOnClickListener(new View.OnClickListener() {
	        // Worked sequence: the first tap (or any tap over 2500 ms after the series began)
	        // resets the count to 0. The next three quick taps raise it to 1, 2 and 3, so the
	        // dialog appears on the fourth tap. A fifth tap makes it 4, and the sixth resets.
	        private static final int NUM_CLICKS = 3;
	        long startClick = 0;
	        int numClicks = 0;
	        
	        @Override
	        public void onClick(View v) {
	            long currentTime = new Date().getTime();
	            
	            if ((currentTime - startClick > 2500) || (numClicks > NUM_CLICKS)) {
	                numClicks = 0;
	                startClick = currentTime;
	            } else {
	                numClicks++;
	                if (numClicks == NUM_CLICKS) {
	                    try {
	                        // getPackageInfo on the app's own package name; its checked
	                        // NameNotFoundException is only printed.
	                        new AlertDialog.Builder(BrochureActivity.this)
	                                .setMessage("Brochure version number: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
	                                .setPositiveButton("OK", null)
	                                .show();
	                    } catch (PackageManager.NameNotFoundException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }
	    });
		
		//setup memory cache
		
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		Log.v("brc", "maxMemory: " + Integer.toString(maxMemory));

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / MEMCACHE_PARTITION;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		    @Override
		    protected int sizeOf(String key, Bitmap bitmap) {
		        // The cache size will be measured in kilobytes rather than
		        // number of items.
		        return bitmap.getByteCount() / 1024;
		    }

			// Runs whenever an entry leaves the cache, by eviction, replacement or removal. The
			// bitmap is recycled only if its mapped page is outside the current page plus or minus
			// 1. With the pager on page 5, an image mapped to page 3 or 7 is recycled, while one
			// mapped to 4, 5 or 6 is kept.
			@Override
		    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				Integer imagePage = imageMap.get(key);
				
				if (imagePage != null) {
					// if the imageMap does not equal the current pager +- 1 then recycle the image
					
					Integer pagerPage = pager.getCurrentItem();
					
					if ((imagePage < pagerPage - 1) || (imagePage > pagerPage + 1))
					{
						Log.e("brc", "Recycled: " + key + " Map: " + Integer.toString(imagePage) + ", Cur: " + Integer.toString(pager.getCurrentItem()));
						oldValue.recycle();
					}
				}
				
				super.entryRemoved(evicted, key, oldValue, newValue);
		    }
		};
		
		//disable the bottom navigation until the fragments have been loaded
		
		RelativeLayout bn = (RelativeLayout) findViewById(R.id.bottom_nav);
		// Stays invisible until the first onPageSelected call makes it visible.
		bn.setVisibility(View.INVISIBLE);

		//setup the slides scroller
		
	    adapter = new MyAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		
		pager.setOffscreenPageLimit(OFF_SCREEN_SLIDES);		
		pager.setAdapter(adapter);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	          @Override
	          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	          ;}

	          @Override
	          public void onPageSelected(int pos) {
            	  // The nav fragment is looked up again on every selection rather than held in a
            	  // field.
            	  SlidingNavFragment navFrag = (SlidingNavFragment) getSupportFragmentManager().findFragmentById(R.id.list);
      			  RelativeLayout bottomNav = (RelativeLayout) findViewById(R.id.bottom_nav);
      			  
      			  if (bottomNav.getVisibility() == View.INVISIBLE) {
      				  bottomNav.setVisibility(View.VISIBLE);
      			  }
      			  
      			  // Splash is checked before gallery; each check only applies once the adapter has
      			  // built that page and set its position.
      			  if ((splashPos > -1) && (splashPos == pos)) {
      			     // splash page - hide the brochure nav and start the movie
            		  navFrag.hideNav();
            		  splash.startMovie();
      			  } else if ((galleryPos > -1) && (galleryPos == pos)) {
      				  // gallery page hide the brochure nav and show gallery row
      				  navFrag.collapseNav();
      				  gallery.showRows();
      				  // also stop the movie
      				  if (splash != null) { splash.resetMovie(); }
      			  } else {
      				  // start by resetting the movie and gallery and then work in any on page actions below
      				  if (splash != null) { splash.resetMovie(); }
      				  if (gallery != null) { gallery.hideRows(); }
      				  
            		  LinearLayout rl = (LinearLayout) findViewById(R.id.nav_cell_row);
            		  // Child i of the nav cell row is taken as the cell for page i, so the row
            		  // must list one cell per page in pager order.
            		  LinearLayout nc = (LinearLayout) rl.getChildAt(pos);
            		  
            		  navFrag.setCellSelected(nc);
          			
            		  // On ordinary pages a hidden nav is brought back in collapsed form.
            		  if (navFrag.getNavState() == navFrag.NAV_HIDDEN) {
            			  navFrag.collapseNav();
            		  }
            		  
            		  // Checked after the collapse above, so this only acts on a nav that was
            		  // already expanded: on pages 0, 4 and 13 it is collapsed, and on all others
            		  // it stays expanded.
            		  if (navFrag.getNavState() == navFrag.NAV_EXPANDED) {
            			  
            			  switch (pos) {
            			  	case 0:
            			  	case 4:
            			  	case 13:
            			  		navFrag.collapseNav();
            			  		break;
            			  	default:
            			  		break;
            			  }
            		  }
      			  }
	          }

	          @Override
	          public void onPageScrollStateChanged(int state) {
	          ;}
	     });
		
	}

	/**
	 * Sets the static expansionFile as a side effect and reports whether it is non-null. If the
	 * call throws, the exception is logged, false is returned and expansionFile keeps its previous
	 * value.
	 */
	public boolean getExpansionMain() {
		boolean r = false;
		
		try {
			
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), OBB_VERSION_NUMBER, 0);
			
			if (expansionFile != null) { r = true; }

			
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("brc", "getExpansionMain:: " + e.getMessage());			
		}

		return r;
	}
	
	/**
	 * Static so the background tasks can call it. Any failure, including a missing entry, a null
	 * expansionFile or bad JSON, is logged and yields null, so every caller must check the result.
	 */
	public static JSONObject getBrochureJSON(String path) {
		
		JSONObject r = null;
		
		try (InputStream is = expansionFile.getInputStream(path)) {
			
	        // The entry is read to its end, as available() undercounts a compressed one, then
	        // decoded as UTF-8. The stream is closed on every path.
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        byte[] chunk = new byte[8192];
	        for (int n; (n = is.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
	        r = new JSONObject(buffer.toString("UTF-8"));
	        
		} catch (JSONException e) {
			Log.e("brc", "getJSONObject:JSONException:" + path + ":" + e.getMessage());	
			r = null;
		} catch (Exception e) {
			Log.e("brc", "getJSONObject:Exception:" + path + ":" + e.getMessage());	
			r = null;
		}
		
		return r;
	}
	
	/**
	 * If the expansion zip can't be opened, the user is offered a download. Otherwise the page
	 * list is rebuilt from pages.json.
	 */
	public void loadPagesJSON(){
		
		boolean success = getExpansionMain();
		
		if (!success){
			
		     new AlertDialog.Builder(this)
			    .setMessage("The app expansion file was not found. Press OK to start downloading it.")
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    
						 // try to get these files immediately
						 
						 Intent notifierIntent = new Intent(BrochureActivity.this, BrochureActivity.class);
					     notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					     | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					     PendingIntent pendingIntent = PendingIntent.getActivity(BrochureActivity.this, 0,
					     notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					     
					     try 
					     {
					       // Starts the downloader service only if the expansion files are missing
					       // or out of date. The download screen opens only when a download was
					       // started; otherwise nothing further happens here.
					       int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(BrochureActivity.this,
					       pendingIntent, BrochureOBBDownloaderService.class);
					
					       if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
					       {      
					      	// a download is needed, show the download screen
					    	
						    Intent intent = new Intent(BrochureActivity.this, BrochureDownloadActivity.class);
						    startActivity(intent);
					       }
					
					     }
					     catch (PackageManager.NameNotFoundException e) 
					     {
					       e.printStackTrace();
					     }
					}
			    }).show();			
		}
		else{
			
			try {
				
				JSONArray arrSecs;
				int totSecs;
				
				// The lists are made first, so an unreadable pages.json leaves them empty.
			    brochurePages = new ArrayList<Pagedata>();
			    brochureJson = new HashMap<String, JSONObject>();
			    
				// get the pages information
				
			    arrSecs = getBrochureJSON("pages.json").getJSONArray("sections");
			         
			    totSecs = arrSecs.length();
			    
				    JSONArray arrPages;
				    int iPages;
			    for (int i=0; i < totSecs; i++) 
			    {
			    	arrPages = ((JSONObject) arrSecs.get(i)).getJSONArray("pages");

			    	iPages = arrPages.length();
				    
			    	for (int j=0; j < iPages; j++)
			    	{
	        			JSONObject tmpObj = arrPages.getJSONObject(j);

	        			Pagedata data = new Pagedata();
	        			// getString throws on a missing key, which ends the whole loop; pages
	        			// added before that point stay in the list.
	        			data.id = tmpObj.getString("id");
	        			data.menuLabel = tmpObj.getString("menu_label");
	        			data.thumbnail = tmpObj.getString("thumbnail");
	        			data.template = tmpObj.getString("template");
	        			data.content = tmpObj.getString("content"); 
	        			
	        			brochurePages.add(data);
	        			
	        			// if the page is the spec page then build the masters data structure
	        			
	        			if (data.id.equals("specification")) {
							BuildSpecTables buildTablesTask = new BuildSpecTables(data.id);
							// Launch the thread asynchronously
					        buildTablesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.content);
	        			} else {
	        				
		        			// fetch this file asynchronously, to allow files to be
		        			// loaded concurrently
		        			
		        			FetchFragmentJson bgJSONTask = new FetchFragmentJson(data.id);
		        			
		        			// Launch the thread asynchronously
		        			bgJSONTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.content);
		        		}
			    	}
			    }
			} catch (Exception e) {
				
				Log.e("brc", "loadPagesJSON:: " + e.getMessage());
				}
			
			// need to set the total slides as pages for the view are variable
			
			totSlides = brochurePages.size();
		}		
	}
	
	/**
	 * Only the first bitmap stored under a key is kept; a later call with the same key is ignored.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    if (getBitmapFromMemCache(key) == null) {
	    	synchronized (mMemoryCache) {
	    		mMemoryCache.put(key, bitmap);
	    	}
	    }
	}

	/**
	 * LruCache.get also marks the entry as most recently used, which delays its eviction.
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
    	return mMemoryCache.get(key);
	}

	public class MyAdapter extends FragmentStatePagerAdapter {
		
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
        	
            // Must match brochurePages.size(), since getItem indexes brochurePages by position.
            return totSlides;
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            // The cast assumes every page fragment is a BrochureFragment; onBackPressed compares
            // this field to the gallery.
            if (mCurrentFragment != object) {
                mCurrentFragment = ((BrochureFragment) object);
            }

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int pos) {

        	// get the template name matching the selected position and determine the actual fragment
        	// to return
        	
        	String templateName = brochurePages.get(pos).template;
        	String id = brochurePages.get(pos).id;
        	String dataPath = brochurePages.get(pos).content;
        	// Upper-casing with Locale.ENGLISH keeps the result independent of the device
        	// language, so "imageGalleryPage" always becomes IMAGEGALLERYPAGE.
        	FragmentTemplates fragTemplate = FragmentTemplates.valueOf(templateName.toUpperCase(Locale.ENGLISH));
        	Fragment slide;
        	
        	switch (fragTemplate) {
		        case SPLASHPAGE:
		        	slide = SplashFragment.getSlide(pos, id, dataPath);
		        	// Both the reference and the position are refreshed each time the adapter
		        	// builds this page, because FragmentStatePagerAdapter can destroy fragments
		        	// and ask for them again.
		        	splash = (SplashFragment) slide;
		        	splashPos = pos;
		        	break;
		        case INSTRUCTIONSPAGE:
		        	slide = InstructionsFragment.getSlide(pos, id, dataPath);
		        	break;
		        case PULLDOWNMOVIEDRAWERPAGE:
		        	slide = MovieDropdownPagerFragment.getSlide(pos, id, dataPath);
		        	break;
		        case PULLDOWNTEXTDRAWERPAGE:
		        	slide = TextDropdownFragment.getSlide(pos, id, dataPath);
		        	break;
		        case EXTERIOR360SPINPAGE:
		        	slide = Exterior360Fragment.getSlide(pos, id, dataPath);
		        	break;
		        case INTERIOR360SPINPAGE:
		        	slide = Interior360Fragment.getSlide(pos, id, dataPath);
		        	break;
		        case OTHERFEATURESPAGE:
		        	slide = OtherFeaturesFragment.getSlide(pos, id, dataPath);
		        	break;
		        case MODELVARIANTSPAGE:
		        	slide = ModelVariantScrollerFragment.getSlide(pos, id, dataPath);
		        	break;
		        case SPECIFICATIONSPAGE:
		        	slide = SpecificationsFragment.getSlide(pos, id, dataPath);
		        	break;
        		case IMAGEGALLERYPAGE:
        			slide = GalleryFragment.getSlide(pos, id, dataPath);
        			gallery = (GalleryFragment) slide;
        			galleryPos = pos;
        			break;
        		// Every constant has its own case; the default is what lets the compiler treat
        		// slide as always assigned.
        		default:
        			slide = BrochureFragment.getSlide(pos, id, dataPath);
	        }
        	
            return slide;
        }

    }
	
	 @Override
	 public void onBackPressed () {
		 
	   boolean handled = false;
		 
	   // The gallery gets the back press first, but only while it is the current page; if it
	   // reports the press as handled, the activity stays open.
	   if (gallery == mCurrentFragment) handled = gallery.backButtonWasPressed();
	     
	   if (!handled) super.onBackPressed();
	 }
	 
	 public void setNavigatorVisible(boolean vis) {
		 
		SlidingNavFragment navFrag = (SlidingNavFragment) getSupportFragmentManager().findFragmentById(R.id.list);
		 
		if (vis) {
			navFrag.expandNav();
		}
		else{
			navFrag.hideNav();
		}
		 
	 }
	 
	 /**
	  * The logo path comes from the "logo" key of pages.json. A failure at either the path step or
	  * the decode step is printed, and bm stays null.
	  */
	 public Bitmap loadLogo() {
		 
		 JSONObject pagesJson = getBrochureJSON("pages.json");
		 String logoPath = null;
		 
		// pagesJson is null when pages.json can't be read.
		try {
			 logoPath = pagesJson.getString("logo");
		} catch (Exception e) {
			  e.printStackTrace();
		}
			 
		 Bitmap bm = null;
		 
		try (InputStream is = expansionFile.getInputStream(logoPath)) {
			 bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			 e.printStackTrace();
		} 

		 	// Without a readable logo, the logo view stays empty.
		 	if (bm != null) {
		 		bm = resizeImage(bm);
		 		bm = addDropShadow(bm);
		 	}

		 return bm;
	 }
	 
	 /**
	  * Scales to the configured logo width while keeping the aspect ratio. A 400x100 source with a
	  * target width of 200 gives a ratio of 0.5 and a 200x50 result; fractional heights are
	  * truncated.
	  */
	 public Bitmap resizeImage(Bitmap src) {
		 
		int width = src.getWidth();
		int height = src.getHeight();
		
		int newWidth = Constants.toyotaLogoWidth;
		
		float ratio = (float) newWidth / (float) width;
		
		int newHeight = (int) (height * ratio);
		
		// create the bitmap
		
		Bitmap bmOut = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		
		// Create a Matrix object
		Matrix matrix = new Matrix();
		  
		// Scale the matrix
		matrix.setScale(ratio, ratio, 0, 0);
		  
		// Create a canvas to draw onto the new Bitmap
		Canvas c = new Canvas(bmOut);
		  
		  // Align the input Bitmap with the current Matrix
		c.setMatrix(matrix);
		  
		// Draw the input Bitmap onto the output Bitmap, 
		// using the Matrix.
		
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		c.drawBitmap(src, 0, 0, p);
		
		return bmOut;
	 }
	 
	 /**
	  * Output is 6 px wider and taller than the source. The blurred alpha mask is drawn in dark
	  * grey at the offset extractAlpha reports, the source is drawn unshadowed on top at 0,0, and
	  * a light line is drawn down the left edge.
	  */
	 public Bitmap addDropShadow(Bitmap src) {
		    // extract the alpha from the source and blur it
		    Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 6, src.getHeight() + 6, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bmOut);
		    canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		    Paint ptBlur = new Paint();
		    ptBlur.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));
		    int[] offsetXY = new int[2];
		    Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
		    
		    // draw the blurred bitmap to the canvas and add a shadow
		    Paint ptAlphaColor = new Paint();
		    ptAlphaColor.setColor(0xFF444444);
		    canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
		    // The blurred mask is only needed for that single draw, so its memory is released
		    // right away.
		    bmAlpha.recycle();

		    
		    // draw the original bitmap on top
		    
		    canvas.drawBitmap(src, 0, 0, null);
		    
		    // add border
		    
		    Paint ptBorderColor = new Paint();
		    ptBorderColor.setColor(0xFFCCCCCC);
		    canvas.drawLine(0, 0, 1, src.getHeight(), ptBorderColor);
		    
		    // return the completed bitmap
		    return bmOut;
		}
	 
	 /**
	  * Reads the specification page's JSON in the background and parses its "versions" array
	  * through a SpecificationsFragment instance that is never shown. The result is published to
	  * specVersions, and the page JSON is stored in brochureJson like any other page.
	  */
	 protected class BuildSpecTables extends AsyncTask<String, Void, String> {
			
		private String id;
		private JSONObject pageData;
		
		public BuildSpecTables (String id) {
			this.id = id;
		}
			
		@Override
	    protected String doInBackground(String... params) {
			// A null result makes getJSONArray throw, and the catch below logs it, so specVersions
			// is left unset.
			pageData = getBrochureJSON(params[0]);
			
			SpecificationsFragment specFrag = new SpecificationsFragment();
			try {
				specFrag.setVersionsData(pageData.getJSONArray("versions"));
				specFrag.parseJSON();
				specVersions = specFrag.specVersions;

			} catch (Exception e) {
				Log.e("brc", "BuildSpecTables: " + e.toString());
			}
			
			return "done";
	    }
		
	    @Override
	    protected void onPostExecute(String done) {
	    	// Stored on the main thread, as FetchFragmentJson does, so the map is never written from
	    	// two threads at once. The entry exists (possibly null) even if parsing threw.
	    	brochureJson.put(id, pageData);
	    }
	}
		
	/**
	 * Reads one page's JSON off the main thread and stores it under the page id once done, null
	 * included.
	 */
	protected class FetchFragmentJson extends AsyncTask<String, Void, JSONObject> {
		
		private String id;
		
		public FetchFragmentJson (String id) {
			this.id = id;
		}
		
		@Override
	    protected JSONObject doInBackground(String... params) {
			return getBrochureJSON(params[0]);
	    }
		
	    @Override
	    protected void onPostExecute(JSONObject pageData) {
	    	brochureJson.put(id, pageData);
	    }
	}
}
