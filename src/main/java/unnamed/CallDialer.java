/*
 * Starts a phone call or a text message to a number. When an SMS is wanted and the messaging API
 * is present, dial shows a form with a number field and a text field, and the shared static
 * instance listens for its commands. On OK, commandAction reads both fields and sends them on a
 * new SmsSender thread. In every other case dial builds a "sms:" or "tel:" URL and passes it to
 * platformRequest, and dialState stops a second URL request from starting while one is running.
 * The two static routines clear and rebuild the static fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

final class CallDialer implements Runnable, CommandListener, ItemCommandListener {

    static {
        CalraRel.classLoaded("cz");
    }

    // Static fields
    private static boolean isNokia = Clock.platform != null
            && (Clock.platform.indexOf("Nokia6600") >= 0 ||
            Clock.platform.indexOf("Nokia6630") >= 0 || Clock.platform
            .indexOf("Nokia6260") >= 0);
    /**
     * 1 means idle: dial opens a URL only when it is 1, raises it to 2 during the request, and
     * sets it back to 1 after success or any exception; the 0 set by the cleaning routine blocks
     * URL dialling until the static setup runs again.
     */
    private static int dialState = 1;
    private static CallDialer instance = new CallDialer();

    public final void commandAction(Command command, Displayable displayable) {
        if (CalraRel.previewCommandAction(this, command, displayable))
            return;
        // Only an OK from the SMS form, recognised by its title, sends a message; Cancel and other
        // commands skip to the lines below.
        if (displayable instanceof Form
                && command.getCommandType() == Command.OK
                && displayable.getTitle().equals(Strings.get(117))) {
            Painter.setCurrent(THJava.instance.getCanvas());
            Painter.busy = false;
            try {
                // Field 0 is the number and field 1 the message text, in the order dial appends
                // them.
                String number = ((TextField) ((Form) displayable).get(0))
                        .getString();
                String text = ((TextField) ((Form) displayable).get(1))
                        .getString();
                // Sending runs on its own thread, so the command callback returns at once.
                new Thread(new SmsSender(number, text)).start();
            } catch (Error error) {
                // An Error, such as a failure to start the thread, is shown as an alert with the
                // error's text.
                Alert.show(
                        Strings.get(217),
                        (new StringBuffer(String.valueOf(error)))
                                .toString(), 1, 0, 0, THJava.activeSlot);
            }
        }
        // Runs for every command, so Cancel also returns to the canvas and clears the busy flag.
        Painter.setCurrent(THJava.instance.getCanvas());
        Painter.busy = false;
    }

    public static void dial(String telOrSmsNumber, boolean isSms) {
        try {
            if (isSms && THJava.hasMessagingApi) {
                Form form = new Form(Strings.get(117));
                TextField textfield = new TextField(Strings.get(184),
                        telOrSmsNumber, 64, isNokia ? TextField.DECIMAL : TextField.PHONENUMBER);
                form.append(textfield);
                form.append(new TextField((new StringBuffer(String
                        .valueOf(Strings.get(251)))).append(":")
                        .toString(), "", 512, 0));
                form
                        .addCommand(new Command(Strings.get(128),
                                Command.OK, 1));
                form.addCommand(THJava.cmdCancel);
                form.setCommandListener(instance);
                Painter.setCurrent(form);
                Painter.busy = false;
            } else if (dialState == 1) {
                dialState++;
                StringBuffer stringbuffer = new StringBuffer();
                String url = isSms ? "sms:" : "tel:";
                url = stringbuffer.append(url).append(telOrSmsNumber).toString();
                // An exception from the request goes to the catch below, which also puts dialState
                // back to 1.
                THJava.instance.platformRequest(url);
                dialState = 1;
            }
        } catch (Exception e) {
            dialState = 1;
        }
    }

    /**
     * Waits 500 ms on the thread that runs it, then sets the current display to null.
     */
    public final void run() {
        Clock.sleep(500);
        Painter.setCurrent(null);
    }

    /**
     * The clear command empties the text field it is attached to.
     */
    public final void commandAction(Command command, Item item) {
        if (command == THJava.cmdClear)
            ((TextField) item).setString("");
    }

    public static void staticSuperCleaningRoutine() {
        isNokia = false;
        dialState = 0;
        instance = null;
    }

    /**
     * Repeats the static initialisation, recomputing isNokia from Clock.platform and creating a
     * new listener instance.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cz");
        isNokia = Clock.platform != null
                && (Clock.platform.indexOf("Nokia6600") >= 0 ||
                Clock.platform.indexOf("Nokia6630") >= 0 || Clock.platform
                .indexOf("Nokia6260") >= 0);
        dialState = 1;
        instance = new CallDialer();
    }
}
