package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 messaging API: a text message.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}
