package com.tortelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortelio.enumerations.PLCubeFaceOrientation;

/**
 * Plain stand-in for the cube-panorama renderer, which is not served: it renders no cube and shows
 * the panorama's front face as a plain image.
 */
public class PLView extends Activity {

	private ImageView faceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		faceView = new ImageView(this);
		faceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		faceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(onContentViewCreated(faceView));
	}

	protected View onContentViewCreated(View contentView) {
		return contentView;
	}

	public void setLocked(boolean locked) {
	}

	public void reset() {
	}

	public void setPanorama(PLCubicPanorama panorama) {
		faceView.setImageBitmap(panorama.getImage(PLCubeFaceOrientation.PLCubeFaceOrientationFront).getBitmap());
	}
}
