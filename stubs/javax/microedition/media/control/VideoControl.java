package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the video control of the phone's camera (JSR-135), which MicroEmulator's MIDP does
 * not have: only the members that the app calls. javax.microedition.media.Camera implements it.
 */
public interface VideoControl extends Control {
	/**
	 * The video is drawn straight onto the Canvas that initDisplayMode is given.
	 */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	/**
	 * A picture of what the camera sees, in the form asked for ("encoding=png&width=160&height=120";
	 * null for the default).
	 */
	byte[] getSnapshot(String imageType) throws MediaException;
}
