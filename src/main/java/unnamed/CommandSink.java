package unnamed;

/**
 * Takes the numeric commands of the canvas's soft keys and menus.
 */
interface CommandSink {
	/**
	 * Both arguments are plain ints; nothing goes back to the caller.
	 */
	void handleCommand(int slot, int command);
}
