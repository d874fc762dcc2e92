package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

/**
 * Plain stand-in for the phone's camera (Manager.createPlayer("capture://video")): a player that
 * goes through the player states and whose video control takes a picture. There is no picture
 * source on this machine, so every picture is blank (black), of the size asked for, or of the
 * Canvas the video is shown on.
 */
final class Camera implements Player, VideoControl {
	private int state = UNREALIZED;

	private Canvas canvas;

	public void realize() throws MediaException {
		checkOpen();
		if (state < REALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state < PREFETCHED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	public void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		if (state == PREFETCHED || state == STARTED) {
			state = REALIZED;
		}
	}

	public void close() {
		state = CLOSED;
		canvas = null;
	}

	public long setMediaTime(long now) throws MediaException {
		checkOpen();
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/png";
	}

	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are ignored, so no events come, unlike a JSR-135 player, which reports start, stop
	 * and close.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		// Empty when unrealized or closed, where JSR-135 throws IllegalStateException.
		return state == UNREALIZED || state == CLOSED ? new Control[0] : new Control[] { this };
	}

	public Control getControl(String type) {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException();
		}
		return type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
			throw new IllegalArgumentException("the camera draws on a Canvas");
		}
		canvas = (Canvas) arg;
		return null;
	}

	/**
	 * There is no picture to show over the Canvas.
	 */
	public void setVisible(boolean visible) {
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (state != STARTED || canvas == null) {
			throw new IllegalStateException("the camera is not running");
		}
		String encoding = value(imageType, "encoding", "png");
		int width = Integer.parseInt(value(imageType, "width", String.valueOf(canvas.getWidth())));
		int height = Integer.parseInt(value(imageType, "height", String.valueOf(canvas.getHeight())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), encoding, out)) {
				throw new MediaException("no encoding " + encoding);
			}
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * The value of the key in "key=value&key=value", or the default when it is not there.
	 */
	private static String value(String imageType, String key, String defaultValue) {
		if (imageType != null) {
			String[] pairs = imageType.split("&");
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].startsWith(key + "=")) {
					return pairs[i].substring(key.length() + 1);
				}
			}
		}
		return defaultValue;
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}
}
