package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Plain stand-in for the phone's SMS device, which MicroEmulator opens for "sms:" addresses (its
 * connections are looked up as org.microemu.cldc.<scheme>.Connection). A message sent is kept
 * in the outbox, as "number: text", and printed; nothing leaves the machine. As in the messaging API,
 * a message with no number is refused. The connections opened and not yet closed are counted.
 */
public final class Connection implements ConnectionImplementation {
	/** The messages sent, oldest first. */
	public static final Vector outbox = new Vector();
	/** The connections open now. */
	public static int open;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		final String number = name.substring(name.indexOf("//") + 2);
		open++;
		return new MessageConnection() {
			public Message newMessage(String type) {
				return new Text();
			}

			public void send(Message message) throws IOException {
				if (number.length() == 0) {
					throw new IllegalArgumentException("no address");
				}
				String sent = number + ": " + ((Text) message).text;
				outbox.addElement(sent);
				System.out.println("SMS to " + sent);
			}

			public void close() {
				open--;
			}
		};
	}

	private static final class Text implements TextMessage {
		String text = "";

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
