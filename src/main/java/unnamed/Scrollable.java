package unnamed;

/**
 * A block of a page that scrolls on its own; the page passes on its scale and depth.
 */
interface Scrollable {
	/**
	 * Blocks take the scale and depth that their page passes to them.
	 */
	void setScale(int scale);

	void setDepth(int depth);
}
