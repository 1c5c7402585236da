/*
 * Form for editing the signature added to outgoing messages. Both commands return to the main
 * screen, and save stores the text first.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.uzplat.jSMSnet;

public final class SignatureForm implements CommandListener {
    
    private static Form form;
    private static Command backCommand;
    private static Command saveCommand;

    private static TextField signatureField;
    
    public SignatureForm() {
        
        backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
        saveCommand = new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.SCREEN, 1);
        
        form = new Form("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043f\u043e\u0434\u043f\u0438\u0441\u0438");
        
        // At most 50 characters. MessageForm subtracts the signature's length from the operator
        // limit, so a longer signature shrinks the message field.
        signatureField = new TextField("\u041f\u043e\u0434\u043f\u0438\u0441\u044c:", Settings.getSign(), 50, TextField.ANY);
        form.append(signatureField);
        
        form.addCommand(backCommand);
        form.addCommand(saveCommand);
        form.setCommandListener(this);
    }

    public static synchronized void show() {
        jSMSnet.display.setCurrent(form);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Do nothing
        } else if (command == saveCommand) {
            Settings.setSign(signatureField.getString());
        }
        // Runs after either command, so back just leaves without saving.
        jSMSnet.show();
    }
}
