package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 messaging API, which no served package gives: a message.
 */
public interface Message {
}
