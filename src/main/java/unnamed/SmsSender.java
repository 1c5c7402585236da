/*
 * Sends one text message to the stored number through the wireless messaging API and reports
 * "sent", or the exception's message, to SendStatusForm.showResult; sending blocks, so the work
 * sits in a Runnable.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Класс для отправки сообщений через шлюз оператора.
 */
public final class SmsSender implements Runnable {

	private String address;
	private String text;

	public SmsSender(String number, String text) {
		this.address = number;
		this.text = text;
	}

	public final void run() {
		MessageConnection mc = null;
		try {
			mc = (MessageConnection) Connector.open("sms://"
					+ address + ":5000");
			TextMessage txt = (TextMessage) mc.newMessage(
					MessageConnection.TEXT_MESSAGE);
			txt.setPayloadText(text);
			mc.send(txt);
			SendStatusForm.showResult("sent");
		} catch (Exception ex) {
			SendStatusForm.showResult(ex.getMessage());
		} finally {
			if (mc != null) {
				try {
					// A failure to close is ignored, since the result has already been reported.
					mc.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
