package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scroll bar: a track from (startX, startY) to (endX, endY) and a thumb in bounds.
 */
final class ProgressBar {
	int startX;
	int startY;
	int endX;
	int endY;
	final LayoutInfo bounds = new LayoutInfo();
	/** The thumb position along the track, and where a scroll in progress heads. */
	int position;
	int target;
	/** The scroll offset that the position stands for. */
	int offset;
	private Image image;

	ProgressBar(int x, int y, int w, int h) {
		startX = x;
		startY = y;
		endX = x + w;
		endY = y + h;
		// The thumb starts as large as the whole track.
		bounds.setBounds(x, y, w, h);
	}

	/**
	 * The thumb is filled with this image, repeated down its height.
	 */
	final void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Sets the thumb rectangle.
	 */
	final void setBounds(int x, int y, int w, int h) {
		bounds.setBounds(x, y, w, h);
	}

	final int getLength() {
		// The track runs downwards, so its length is its height.
		return endY - startY;
	}

	final void setPosition(int position) {
		// Keeps the thumb inside the track: with track 100 and thumb 20, 0..80. The target
		// follows, which stops a scroll in progress.
		this.position = Math.max(0, Math.min(position, getLength() - bounds.height()));
		this.target = this.position;
		int h = bounds.height();
		bounds.top = startY + this.position;
		bounds.bottom = bounds.top + h;
	}

	final void paint(Graphics g, int dx, int dy) {
		g.setColor(0xd0d0d0);
		g.fillRect(startX + dx, startY + dy, endX - startX, endY - startY);
		if (image != null) {
			// Only the image's top pixel row is drawn, once per thumb line, cut to the thumb's
			// width.
			for (int y = bounds.top; y < bounds.bottom; y++) {
				g.drawRegion(image, 0, 0, Math.min(image.getWidth(), bounds.width()), 1, 0, bounds.left + dx, y + dy, 0);
			}
		} else {
			g.setColor(0x606060);
			g.fillRect(bounds.left + dx, bounds.top + dy, bounds.width(), bounds.height());
		}
	}
}
