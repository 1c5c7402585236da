// Stand-in for the phone's JSR 120 API (javax.wireless.messaging), served by no registry: only what SmsSender uses.
package javax.wireless.messaging;

/**
 * Has no getPayloadText, unlike JSR 120.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}
