package unnamed;

import javax.microedition.media.Player;

/**
 * A media player of a tab. state 2 marks a stopped player.
 */
final class VideoPlayer {
	Player player;
	/**
	 * 0 until a pause or close, and after a resume; 2 after a pause or close.
	 */
	int state;

	VideoPlayer(Player player) {
		this.player = player;
	}

	/**
	 * Runs a player command; "stop" is the one the app sends.
	 */
	final void command(String name) {
		if ("stop".equals(name)) {
			pause();
		}
	}

	final void pause() {
		// A failed stop leaves state as it was.
		try {
			player.stop();
			state = 2;
		} catch (Exception e) {
		}
	}

	final void resume() {
		try {
			player.start();
			state = 0;
		} catch (Exception e) {
		}
	}

	final void close() {
		// Not guarded: an exception from close propagates.
		player.close();
		state = 2;
	}
}
