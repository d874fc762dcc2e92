package javax.microedition.media;

import java.io.IOException;

import org.microemu.midp.media.audio.PCTone;

/**
 * Replacement of MicroEmulator's Manager, whose createPlayer gives no player for an address: this
 * one gives the camera stand-in (Camera) for "capture://video". The other members that the suite
 * and MicroEmulator call do what MicroEmulator's do: no content types or protocols are listed, and
 * tones are played by MicroEmulator's PCTone.
 */
public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone tone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://video")) {
			return new Camera();
		}
		// A null locator ends here too, where JSR-135 throws IllegalArgumentException.
		throw new MediaException("no player for " + locator);
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		tone.play(note, duration, volume);
	}
}
