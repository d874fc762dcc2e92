package unnamed;

/**
 * Handles a URL that DeferredCall hands on later.
 */
interface ActionHandler {
	/**
	 * Implementations get only the URL; any other context must be held by the handler itself.
	 */
	void handle(String url);
}
