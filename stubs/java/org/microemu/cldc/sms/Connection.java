// Plain stand-in for the phone's SMS device (JSR 120): MicroEmulator opens "sms://..." through this class.
// Nothing is sent over a network: each message is written as one line to standard output.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.PrintStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		// "sms://+79031234567:5000" is addressed to +79031234567
		String address = name.substring("sms://".length());
		int port = address.indexOf(':');
		connection.address = port == -1 ? address : address.substring(0, port);
		return connection;
	}

	/**
	 * Any type gives a text message; JSR 120 rejects unknown types.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		out.println("SMS to " + address + ": " + ((Text) message).text);
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		private String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
