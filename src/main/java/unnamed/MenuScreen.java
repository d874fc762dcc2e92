package unnamed;

/**
 * The page of a local screen and the form of values it edits.
 */
final class MenuScreen {
	Document document;
	/**
	 * Final, so the form stays with the screen while its document is replaced.
	 */
	final MenuForm form = new MenuForm();
}
