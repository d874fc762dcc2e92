package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 messaging API: a connection to a message address, which
 * Connector.open("sms://number") gives (org.microemu.cldc.sms.Connection).
 */
public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
