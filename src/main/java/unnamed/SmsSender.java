/*
 * Sends one text SMS through the Wireless Messaging API to the stored address, either in the
 * caller's thread with sendSms or as a thread body through run.
 */
package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	private String address;
	private String message;

    public SmsSender(final String address, final String message, final ScreenManager screenManager) {
		this.address = "0";
		this.message = null;
        this.address = address;
        this.message = message;
    }

    /**
     * Returns true only when opening, sending and closing all succeed, and false on any exception;
     * on success it prints the address and text to standard output.
     */
    public final boolean sendSms() {
        MessageConnection messageConnection = null;
        try {
			final String address = this.address;
			messageConnection = (MessageConnection) Connector.open("sms://" + address);
			final TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
			textMessage.setPayloadText(this.message);
			messageConnection.send(textMessage);
			System.out.println(new StringBuffer("Send SMS,Address:").append(this.address).append(",Msg:").append(this.message).toString());
			try {
				messageConnection.close();
				return true;
			}
			catch (Exception ex) {
				return false;
			}
		}
        catch (Exception ex2) {
            return false;
        }
    }

    /**
     * Performs the same send with no result and no log; a failed close is ignored.
     */
    public final void run() {
        MessageConnection messageConnection = null;
        try {
			final String address = this.address;
			messageConnection = (MessageConnection) Connector.open("sms://" + address);
			final TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
			textMessage.setPayloadText(this.message);
			messageConnection.send(textMessage);
        }
        catch (Exception ex) {
            return;
        }
        try {
            messageConnection.close();
        }
		catch (Exception ex2) {}
    }
}
