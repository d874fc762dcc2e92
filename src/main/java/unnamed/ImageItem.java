package unnamed;

/**
 * A form image of a page: an image button whose click the server handles.
 */
final class ImageItem extends Widget {
	/**
	 * The number of this image button on its page.
	 */
	int id;
}
