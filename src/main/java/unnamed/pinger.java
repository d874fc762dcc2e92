/*
 * Builds a form where the user enters a host, port, interval and options, then pings that host
 * over and over. Ok chooses the check by port: 80 uses HTTP, 443 uses HTTPS and any other port
 * uses a plain socket. Each choice clears the form, swaps Ok for Stop and schedules its task on a
 * new Timer, first at once and then every interval seconds. The tasks read the package-visible
 * fields and append their results to the same form. Stop cancels the timer and rebuilds the entry
 * screen; Exit and destroyApp cancel it and end the app. Commands are told apart by their label
 * text.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class pinger extends FakeMIDlet implements CommandListener {
	/**
	 * Assigned in startApp, so flash and the vibrate calls in the tasks need startApp to have run
	 * first.
	 */
	FakeDisplay display;

	Form form = new Form("Pinger");

	TextField host;

	TextField port;

	private TextField interval;
	
	private Command ok;

	private Command exit;

	private Command stop;

	private Timer timer;

	/**
	 * Passed to vibrate by the tasks on each alive result; nothing here changes it from 1.
	 */
	int vInterval = 1;

	ChoiceGroup options = new ChoiceGroup("Options", Choice.MULTIPLE);

	static {
		CalraRel.classLoaded("pinger");
	}

	public pinger() {
		options.append("Flash on alive", null);
		options.append("Vibrate on alive", null);
		host = new TextField("Host", "000.000.000.000", 50, TextField.URL);
		port = new TextField("Port", "0000", 10, TextField.NUMERIC);
		interval = new TextField("Interval", "5", 5, TextField.NUMERIC);
		ok = new Command("Ok", Command.OK, 1);
		exit = new Command("Exit", Command.EXIT, 2);
		stop = new Command("Stop", Command.STOP, 1);
	}

	public void flash() {
		// Requests four 250 ms backlight flashes in a row, each after the last has ended: a request
		// replaces one still running.
		for (int i = 0; i < 4; i++) {
			display.flashBacklight(250);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}

	public void mainScreen() {
		form.deleteAll();
		// Removing Stop first means that coming back from a ping leaves only Exit and Ok on the
		// form.
		form.removeCommand(stop);
		form.append(host);
		form.append(port);
		form.append(interval);
		form.append(options);
		form.addCommand(exit);
		form.addCommand(ok);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void ping() {
		form.deleteAll();
		// Exit stays on the form, so the app can be closed while pinging.
		form.removeCommand(ok);
		form.addCommand(stop);
		// Each start makes a new Timer; the previous one was cancelled by Stop before the entry
		// screen came back.
		timer = new Timer();
		SocketPingTask pingtask = new SocketPingTask(this);
		// The interval is given in seconds: "5" gives a 5000 ms period. An empty field makes
		// parseInt throw NumberFormatException, and "0" gives a zero period, which Timer.schedule
		// rejects with IllegalArgumentException.
		timer.schedule(pingtask, 0, 1000 * Integer.parseInt(interval.getString()));
	}

	public void pingHTTP() {
		form.deleteAll();
		form.removeCommand(ok);
		form.addCommand(stop);
		timer = new Timer();
		HttpPingTask pingtask = new HttpPingTask(this);
		timer.schedule(pingtask, 0, 1000 * Integer.parseInt(interval.getString()));
	}

	public void pingHTTPs() {
		form.deleteAll();
		form.removeCommand(ok);
		form.addCommand(stop);
		timer = new Timer();
		HttpsPingTask pingtask = new HttpsPingTask(this);
		timer.schedule(pingtask, 0, 1000 * Integer.parseInt(interval.getString()));
	}

	public void startApp() {
		display = FakeDisplay.getDisplay(this);
		mainScreen();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		// The pings end with the app, as Stop ends them.
		if (timer != null) {
			// Null until the first ping starts, hence the check.
			timer.cancel();
		}
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable s) {
		if(!CalraRel.previewCommandAction(this, c, s)) {
			String label = c.getLabel();
			// Dispatch depends on the exact label text, so renaming a Command breaks its handling.
			if (label.equals("Exit")) {
				destroyApp(true);
			} else if (label.equals("Stop")) {
				// Stop is only on the form after a ping method has set timer, so timer is not null
				// here.
				timer.cancel();
				mainScreen();
			} else if (label.equals("Ok")) {
				// An empty port field makes parseInt throw NumberFormatException, and no ping
				// starts.
				if (Integer.parseInt(port.getString()) == 80) {
					pingHTTP();
				} else if (Integer.parseInt(port.getString()) == 443) {
					pingHTTPs();
				} else {
					ping();
				}
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("pinger");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
