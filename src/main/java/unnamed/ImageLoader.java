package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * An image of a page, and the loader of the images that ship with the app.
 */
final class ImageLoader extends Widget {
	int id;
	Image image;

	/**
	 * The image at the resource path, or null when there is none.
	 */
	static Image load(String path) {
		try {
			// Any failure to read the image, not only a missing resource, gives null.
			return CalraRel.createImage(path, "THJava");
		} catch (Exception e) {
			return null;
		}
	}

	void invalidate() {
		if (image != null) {
			// Drawn at its page position less the parent's origin.
			Canvas2.graphics.drawImage(image, left - parent.getX(), top - parent.getY(), 0);
		}
	}
}
