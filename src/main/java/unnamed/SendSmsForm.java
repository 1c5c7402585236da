/*
 * Asks for the code shown in a picture, then sends an SMS request to the web service. The
 * constructor keeps the contact, message, translit flag and the picture request's cookie in static
 * fields, and commandAction later passes them to sendSms. sendSms posts them with action 0, so the
 * reply reaches SendStatusScreen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.uzplat.jSMSnet;

public final class SendSmsForm implements CommandListener
{
    private static Command sendCommand;
    private static Command backCommand;
    private static Form form;
    private static TextField codeField;
    private static Contact contact;
    private static String message;
    private static boolean translit;
    private static String cookie;
    
    public SendSmsForm(final PictureRequest pictureRequest, final Contact contact, final String message, final boolean translit) {
        this.contact = contact;
        this.message = message;
        this.translit = translit;
        this.cookie = pictureRequest.getCookie();
        this.backCommand = new Command("Назад", Command.CANCEL, 0);
        this.sendCommand = new Command("Отправить", Command.OK, 1);
        this.form = new Form("Отправить СМС");
        int constraints = TextField.ANY;
        // Operators with mode 0 get a digits-only code field; other operators accept any text, up
        // to 10 characters.
        if (contact.operator.mode == 0) {
            constraints = TextField.NUMERIC;
        }
        this.codeField = new TextField("Код:", null, 10, constraints);
        this.form.append(this.codeField);
        this.form.append(pictureRequest.image);
        // The code field is item 0, so the picture is item 1.
        this.form.get(1).setLayout(Item.LAYOUT_CENTER);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.sendCommand);
        this.form.setCommandListener(this);
    }
    
    public static void show() {
        jSMSnet.display.setCurrent(SendSmsForm.form);
    }
    
    /**
     * Every value must be non-null because addParam encodes it. SendStatusScreen is constructed
     * before the request thread starts and is shown right after it.
     */
    public static void sendSms(final Contact contact, final String message, final String proxy, final String imei, final boolean translit, final String secret, final String cookie) {
        final HttpRequest httpRequest = new HttpRequest("http://provider.example/SMSnet/jSMSnet.php", cookie);
        httpRequest.action = 0;
        httpRequest.addParam("op", "send");
        httpRequest.addParam("proxy", proxy);
        httpRequest.addParam("phone", contact.phone);
        httpRequest.addParam("operator", contact.operator.name);
        httpRequest.addParam("trans", translit ? "1" : "0");
        httpRequest.addParam("imei", imei);
        httpRequest.addParam("message", message);
        httpRequest.addParam("secret", secret);
        httpRequest.addParam("jvers", Settings.getMidletVersion());
        new SendStatusScreen();
        new Thread(httpRequest).start();
        SendStatusScreen.showForm();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == SendSmsForm.backCommand) {
            // Back returns to the message screen without sending anything.
            jSMSnet.display.setCurrent(MessageForm.form);
        }
        else if (command == SendSmsForm.sendCommand) {
            // Sends the typed code as secret, together with the cookie that came with the picture,
            // plus the current proxy and the value from Settings.getImei.
            sendSms(SendSmsForm.contact, SendSmsForm.message, Settings.getCurrentProxy(), Settings.getImei(), SendSmsForm.translit, SendSmsForm.codeField.getString(), SendSmsForm.cookie);
        }
    }
}
