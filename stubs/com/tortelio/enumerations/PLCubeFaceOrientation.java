package com.tortelio.enumerations;

/**
 * Plain stand-in for the cube-panorama renderer, which is not served: the six faces of the cube.
 */
public enum PLCubeFaceOrientation {
	PLCubeFaceOrientationFront, PLCubeFaceOrientationBack, PLCubeFaceOrientationLeft,
	PLCubeFaceOrientationRight, PLCubeFaceOrientationUp, PLCubeFaceOrientationDown
}
