package calrarel.misc;

/**
 * A canvas whose key events pass through the host first: the host hands back the keys it does
 * not consume.
 */
public interface PublicKeys {
	/**
	 * The host calls these with the key code it was given, unchanged.
	 */
	void __keyPressed(int keyCode);

	void __keyRepeated(int keyCode);

	void __keyReleased(int keyCode);
}
