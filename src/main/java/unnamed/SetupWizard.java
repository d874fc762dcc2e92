package unnamed;

/**
 * The first-run setup; it starts over from the settings screen.
 */
final class SetupWizard {
	/**
	 * Opens menu screen 3 every time; no setup progress is kept here.
	 */
	static void show() {
		new MenuController(3).open();
	}
}
