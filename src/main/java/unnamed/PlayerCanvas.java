/*
 * Draws a full-screen canvas for a media player flow, steered by a byte state that is shared by
 * the UI thread, this canvas's own polling thread and PlayerWorker threads. The constructor starts
 * the polling loop in run and PlayerWorker 0. Commands and key presses then change the state, and
 * the loop acts on the state every 300 ms. paint shows a centered message for states 11, 13 and
 * 22, and four wrapped texts for state 24. Photo or the 5/FIRE key moves state 12 to 21, and the
 * loop then sets 22 and starts PlayerWorker 1. Quit sets -10, which makes the loop leave through
 * exitApp, while 23 returns to Browser2.returnScreen. The active canvas is held in
 * Browser2.playerCanvas, and closeActivePlayer releases it and clears that reference.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class PlayerCanvas extends Canvas implements Runnable, CommandListener, PublicKeys { 
	/**
	 * Starts at 11, so paint shows the text at dialogTexts index 105 until something changes the
	 * state.
	 */
	byte state = 11;

	Player player = null;

	VideoControl videoControl = null;

	private Command photoCommand = new Command(WebClient.softkeyLabels[12], Command.OK, 1);

	public Command quitCommand = new Command(WebClient.softkeyLabels[1], Command.CANCEL, 1);

	private int width = 0;

	private int height = 0;

	static {
		CalraRel.classLoaded("r");
	}
	
	/**
	 * Releases whichever canvas Browser2.playerCanvas refers to, which need not be this one, then
	 * clears the reference so a second call does nothing.
	 */
	private static void closeActivePlayer() {
		if (Browser2.playerCanvas != null) {
			((PlayerCanvas) Browser2.playerCanvas).releasePlayer();
			Browser2.playerCanvas = null;
		}
	}

	/**
	 * Releases the player first, then tells Browser2 the player is closed, then resumes the
	 * WebClient session.
	 */
	private static void exitApp() {
		closeActivePlayer();
		Browser2.onPlayerClosed();
		WebClient.session.resume();
	}
	
	/**
	 * Width and height are read once here, and paint uses these cached values rather than asking
	 * the canvas each time.
	 */
	PlayerCanvas() {
		width = getWidth();
		height = getHeight();
		new Thread(this).start();
		new PlayerWorker(0, this).start();
		setCommandListener(this);
	}

	/**
	 * Hides the video, stops the player only when it is STARTED, then closes it; any Throwable is
	 * ignored and both fields are nulled in finally, so repeated calls are harmless.
	 */
	public final void releasePlayer() {
		try {
			if (videoControl != null) {
				videoControl.setVisible(false);
			}
			if (player != null) {
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
				player.close();
			}
		} catch (final Throwable e) {
		} finally {
			videoControl = null;
			player = null;
		}
	}
	
	protected final void paint(final Graphics graphics) {
		final byte state = this.state;
		final int fontId = WebClient.session.fontId;
		final Font font = AppConfig.getFont(fontId);

		graphics.setFont(font);
		graphics.setColor(0);
		// Fills the canvas black (0) and then draws text in white (16777215 is 0xFFFFFF).
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(16777215);

		String messageText = null;
		switch (state) {
			case 11:
				messageText = WebClient.dialogTexts[105];
				break;
			case 13:
				messageText = WebClient.dialogTexts[108];
				break;
			case 22:
				messageText = WebClient.dialogTexts[109];
				break;
		}

		if (state == 11 || state == 22 || state == 13) {
			final int textWidth = AppConfig.stringWidth(fontId, messageText);
			// Subtraction binds tighter than >>, so this is (width - textWidth) / 2: with a width
			// of 176 and text 100 wide, x is 38.
			final int centeredX = width - textWidth >> 1;
			final int centeredY = height - AppConfig.fontHeight(fontId) >> 1;
			graphics.drawString(messageText, centeredX, centeredY, 20);
			return;
		}
	
		if (state == 24) {
			final int lineHeight = font.getHeight();
			int yPos = 4;
			// Draws dialogTexts 110 to 113, the first in red (16711680 is 0xFF0000), each wrapped
			// to width - 4. y starts at 4 and grows by the font height plus 4 for each wrapped
			// line.
			for (int j = 0; j < 4; j++) {
				if (j == 0) {
					graphics.setColor(16711680);
				} else {
					graphics.setColor(16777215);
				}
				char[][] lines = AppConfig.wrapText(WebClient.dialogTexts[110 + j], width - 4, font);
				for (int k = 0; k < lines.length; k++) {
					graphics.drawString(new String(lines[k]), 4, yPos, 20);
					yPos += lineHeight + 4;
				}
			}
		}
	}
	
	public final void commandAction(Command c, Displayable s) {
		// When CalraRel's preview consumes the command, this canvas does not act on it.
		if (CalraRel.previewCommandAction(this, c, s)) {
			return;
		}
		if (c == photoCommand) {
			// Photo only takes effect in state 12, moving it to state 21.
			if (state == 12) {
				state = 21;
			}
		} else if (c == quitCommand) {
			// Only marks the state; the exit itself happens on the polling thread within about 300
			// ms.
			state = -10;
		}
	}
	
	/**
	 * Routes the key through CalraRel.globalKeyPressed; this canvas's own key handling is in
	 * __keyPressed.
	 */
	public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
	}
	
	public final void run() {
		try {
			while (true) {
				try {
					// An interrupt only cuts the pause short; the loop goes on.
					Thread.sleep(300);
				} catch (final InterruptedException e) {}
				// Here -10 exits the app, 23 returns to the browser, and 21 becomes 22 while
				// worker 1 starts; state 24 removes Photo and falls through to repaint.
				switch (state) {
				case -10:
					exitApp();
					return;
				case 23:
					// -11 matches no case here, so any later reader of the state sees that the
					// canvas has been left.
					state = -11;
					closeActivePlayer();
					WebClient.session.display.setCurrent(Browser2.returnScreen);
					return;
				case 21:
					state = 22;
					// Setting 22 before the worker starts means the next pass does not start a
					// second worker.
					new PlayerWorker(1, this).start();
					break;
				case 12:
					addCommand(photoCommand);
					break;
				case 24:
					removeCommand(photoCommand);
				case 13:
					repaint();
				}
				// Runs on every pass, so states 13 and 24 ask for two repaints in the same pass.
				repaint();
			}
		} catch (final Throwable t) {
			// Any Throwable inside the loop leaves the app the same way Quit does.
			exitApp();
		} finally {
			// Runs after each return as well, so after exitApp or case 23 this second call finds
			// the reference already cleared and does nothing.
			closeActivePlayer();
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("r");
	}

	public void __keyPressed( final int keyCode )
	{
		// Key 5 or FIRE acts like Photo in state 12.
		final boolean confirmKey = (keyCode == KEY_NUM5) || (getGameAction(keyCode) == FIRE);
		// Matches the Photo command: the key only counts in state 12.
		if (confirmKey && state == 12)
		{
			state = 21;
		}
	}

	public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated( final int keyCode )
	{

	}

	public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased( final int keyCode )
	{

	}

	public static void staticSuperCleaningRoutine() {}
	
}
