package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import calrarel.CalraRel;

final class SmsSender implements Runnable {
    private String phoneNumber;
    private String message;

    static {
        CalraRel.classLoaded("cx");
    }

    public SmsSender(final String phoneNumber, final String message) {
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    public final void run() {
        MessageConnection messageConnection = null;
        try {
            // The connection is assigned before newMessage is called, so the finally block can
            // close it even if creating or sending the message throws.
            final TextMessage textMessage = (TextMessage) (messageConnection = (MessageConnection) Connector.open("sms://" + phoneNumber)).newMessage("text");
            textMessage.setPayloadText(message);
            messageConnection.send(textMessage);
            Alert.show(Strings.get(58), Strings.get(212), 1, 0, 0, THJava.activeSlot);
        }
        catch (Exception ex) {
            Alert.show(Strings.get(52), Strings.get(213), 1, 0, 0, THJava.activeSlot);
        }
        catch (OutOfMemoryError e) {
            // Running out of memory shows no alert; it calls reclaimMemory with memoryThreshold
            // instead.
            THJava.reclaimMemory(THJava.memoryThreshold, null);
        }
        finally {
            // The connection is closed whether the message went or not.
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cx");
    }

    public static void staticSuperCleaningRoutine() {}
}
