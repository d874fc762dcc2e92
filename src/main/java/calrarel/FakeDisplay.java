package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The display of an app: the suite's real Display, which an app cannot ask for itself because it
 * is not a MIDlet.
 */
public class FakeDisplay {
	private final Display display;

	private FakeDisplay(Display display) {
		this.display = display;
	}

	/**
	 * m is not consulted: every call wraps the host's one Display anew, so all wrappers act on the
	 * same screen.
	 */
	public static FakeDisplay getDisplay(FakeMIDlet m) {
		return new FakeDisplay(Display.getDisplay(CalraRel.host));
	}

	public void setCurrent(Displayable d) {
		display.setCurrent(d);
	}

	public Displayable getCurrent() {
		return display.getCurrent();
	}

	public void callSerially(Runnable r) {
		display.callSerially(r);
	}

	public boolean flashBacklight(int duration) {
		return display.flashBacklight(duration);
	}

	public boolean vibrate(int duration) {
		return display.vibrate(duration);
	}

	public int numAlphaLevels() {
		return display.numAlphaLevels();
	}
}
