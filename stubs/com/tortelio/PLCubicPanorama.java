package com.tortelio;

import com.tortelio.enumerations.PLCubeFaceOrientation;

import java.util.EnumMap;
import java.util.Map;

/**
 * Plain stand-in for the cube-panorama renderer, which is not served: holds the six face images; its
 * camera does not turn.
 */
public class PLCubicPanorama {

	private final Map<PLCubeFaceOrientation, PLImage> faces = new EnumMap<PLCubeFaceOrientation, PLImage>(PLCubeFaceOrientation.class);
	private final Camera camera = new Camera();

	public void setImage(PLImage image, PLCubeFaceOrientation face) {
		faces.put(face, image);
	}

	public PLImage getImage(PLCubeFaceOrientation face) {
		return faces.get(face);
	}

	public Camera getCamera() {
		return camera;
	}

	public static class Camera {
		public void lookAt(float pitch, float yaw) {
		}
	}
}
