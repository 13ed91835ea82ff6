/*
 * Shows a cube panorama picked from two image sets that another screen passes in through intent
 * extras. onCreate parses the "version0" and "version1" strings into Content records, and the
 * "verNum" extra chooses which of them loadPanorama shows. Each face image is read from the
 * brochure's expansion file and flattened onto white before it reaches the panorama.
 * onContentViewCreated wraps the panorama view in a layout that has a close button.
 */
package com.melneren.brochure.auris.sb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortelio.PLCubicPanorama;
import com.tortelio.PLImage;
import com.tortelio.PLView;
import com.tortelio.enumerations.PLCubeFaceOrientation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PanoActivity extends PLView {
	
	/**
	 * Index into versions. Only 0 and 1 match an entry, and any other value makes loadPanorama
	 * fail into its error toast.
	 */
	protected int verNum = 0;
	
	protected List<Content> versions;
	
	protected String expPath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        expPath = ZipFileContentProvider.CONTENT_URI + File.separator;
        verNum = getIntent().getExtras().getInt("verNum");
		
		versions = new ArrayList<Content>();
		// The list order sets the meaning of verNum: index 0 is "version0" and index 1 is
		// "version1".
		versions.add(loadObject(getIntent().getExtras().getString("version0")));
		versions.add(loadObject(getIntent().getExtras().getString("version1")));
		
    	loadPanorama();
    }
    
    /**
     * Unknown face names are skipped, and a repeated name overwrites the earlier value. For
     * example, "front:a.png,left:b.png" sets front to "a.png" and left to "b.png", and the other
     * four faces stay null.
     */
    protected Content loadObject(String data) {
		Content retObject = new Content();
		// Entries are comma-separated "face:path" pairs.
		String[] info = data.split(",");
		for (int i = 0;i < info.length;i++) {
			String[] kv = info[i].split(":");	
			if (kv[0].equals("front")) retObject.front = kv[1];
			else if (kv[0].equals("back")) retObject.back = kv[1];
			else if (kv[0].equals("right")) retObject.right = kv[1];
			else if (kv[0].equals("left")) retObject.left = kv[1];
			else if (kv[0].equals("roof")) retObject.roof = kv[1];
			else if (kv[0].equals("floor")) retObject.floor = kv[1];
		}
		return retObject;
	}
    
    /**
     * Holds one expansion-file path per cube face.
     */
    protected class Content {
		public String front,back,right,left,roof,floor;
	}
    
    @Override
    protected View onContentViewCreated(View contentView)
    {
    	ViewGroup panoLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_pano, null);
    	
    	ImageView closeBtn = (ImageView) panoLayout.findViewById(R.id.pano_close);
    	closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
    	// Inserting at index 0 puts the panorama behind the layout's other children, so the close
    	// button draws on top of it.
    	panoLayout.addView(contentView, 0);
    	
        return super.onContentViewCreated(panoLayout);
    }
    
    /**
     * If decoding yields null, getWidth throws and the method returns null. If a later step fails,
     * it returns the decoded bitmap without the white backing.
     */
    protected Bitmap getBitmapFromExpansion(String path) {
		Bitmap mBitmap= null;
		
		try (InputStream is = new BufferedInputStream(BrochureActivity.expansionFile.getInputStream(path))) {
			mBitmap = BitmapFactory.decodeStream(is);
			
			// Copy the decoded image onto a fresh white-filled bitmap of the same size.
			Bitmap newBitmap = Bitmap.createBitmap(mBitmap.getWidth(), 
					mBitmap.getHeight(), mBitmap.getConfig());
			// The white fill is there so that transparent source pixels come out white in the
			// copy.
			newBitmap.eraseColor(Color.WHITE);
			new Canvas(newBitmap).drawBitmap(mBitmap, 0f, 0f, null);
			// Only the copy is returned, so the decoded original's pixels are released here.
			mBitmap.recycle();
			return newBitmap;
		}
		catch (Exception ex) {
			Log.e("brc",ex.toString());
		}
		
		return mBitmap;
	}
    
    private void loadPanorama()
    {
        try
        {
            //lock
            setLocked(true);
            
             //create panorama
            PLCubicPanorama panorama = new PLCubicPanorama();
  
            // Load the six face images into the cube pano.
            panorama.setImage(new PLImage(getBitmapFromExpansion(versions.get(verNum).front),false), PLCubeFaceOrientation.PLCubeFaceOrientationFront);
            panorama.setImage(new PLImage(getBitmapFromExpansion(versions.get(verNum).back),false), PLCubeFaceOrientation.PLCubeFaceOrientationBack);
            panorama.setImage(new PLImage(getBitmapFromExpansion(versions.get(verNum).left),false), PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
            panorama.setImage(new PLImage(getBitmapFromExpansion(versions.get(verNum).right),false), PLCubeFaceOrientation.PLCubeFaceOrientationRight);
            // The roof and floor paths map to the cube's Up and Down faces.
            panorama.setImage(new PLImage(getBitmapFromExpansion(versions.get(verNum).roof),false), PLCubeFaceOrientation.PLCubeFaceOrientationUp);
            panorama.setImage(new PLImage(getBitmapFromExpansion(versions.get(verNum).floor),false), PLCubeFaceOrientation.PLCubeFaceOrientationDown);
              
            //update camera
            panorama.getCamera().lookAt(0f, 0f);
  
            //initialize panorama
            reset();
            // The panorama is installed only after all six faces load, so a failed face never
            // leaves a half-built cube on screen.
            setPanorama(panorama);
  
          //unlock
            setLocked(false);
        }
        catch(Throwable ex)
        {
            // This catches Throwable, so errors such as running out of memory on six bitmaps show
            // a toast instead of crashing, and the view is unlocked again.
            setLocked(false);
            // The toast shows the exception's toString, so the user sees its class and message.
            Toast.makeText(getApplicationContext(), "Error: " + ex, Toast.LENGTH_SHORT).show();
        }
    }
}
