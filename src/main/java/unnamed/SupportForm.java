/*
 * Lets the user type the code from a picture and a comment, then sends them on a new thread and
 * shows SendStatusForm. The constructor fills static fields, which commandAction reads later.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.uzplat.jSMSnet;

public final class SupportForm implements CommandListener
{
    private static Form form;
    private static Command backCommand;
    private static Command sendCommand;
    private static TextField codeField;
    private static TextField commentField;
    private static String sender;
    
    public SupportForm(final PictureRequest pictureRequest, final String sender) {
        this.sender = sender;
        this.backCommand = new Command("Назад", Command.BACK, 0);
        this.sendCommand = new Command("Отправить", Command.OK, 1);
        this.form = new Form("Поддержать автора");
        // The code field takes up to 5 digits and the comment field up to 60 characters.
        this.codeField = new TextField("Код:", null, 5, TextField.NUMERIC);
        this.form.append(this.codeField);
        this.form.append(pictureRequest.image);
        this.commentField = new TextField("Комментарий:", null, 60, TextField.ANY);
        this.form.append(this.commentField);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.sendCommand);
        this.form.setCommandListener(this);
    }
    
    public static synchronized void show() {
        jSMSnet.display.setCurrent(SupportForm.form);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == SupportForm.backCommand) {
            jSMSnet.show();
        }
        else if (command == SupportForm.sendCommand) {
            // A fresh SendStatusForm is built before the thread starts, so its gauge screen is in
            // place before show is called and before any result arrives.
            new SendStatusForm();
            // Composes the text as EXP+, the code, then j: and the comment, so code 1234 and
            // comment hi give "EXP+1234 j:hi". That text is run through SmsSender together with
            // the stored sender.
            new Thread(new SmsSender(SupportForm.sender, "EXP+" + SupportForm.codeField.getString() + " j:" + SupportForm.commentField.getString())).start();
            SendStatusForm.show();
        }
    }
}
