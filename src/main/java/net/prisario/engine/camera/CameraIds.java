package net.prisario.engine.camera;

/** The ids of the back- and front-facing cameras, -1 for none; CameraEngine finds them. */
public class CameraIds {
	/**
	 * When two cameras share a facing, the lowest id is kept, as CameraEngine scans downwards.
	 */
	public static int back = -1;
	public static int front = -1;
}
