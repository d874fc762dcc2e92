package unnamed;

/**
 * Told when a form widget changes, instead of sending the change to the server.
 */
interface ItemListener {
	/**
	 * Called for each change of the item, in place of a request to the server.
	 */
	void itemChanged(Widget item, int change);
}
