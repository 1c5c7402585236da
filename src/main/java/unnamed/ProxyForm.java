/*
 * Form for editing the user's own proxy address. Saving stores the text as both the user proxy and
 * the current proxy, then goes to the screen chosen by mode. Back returns to the proxy list with
 * the same mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.uzplat.jSMSnet;

public final class ProxyForm implements CommandListener {
    
    private static Form form;
    private static Command backCommand;
    private static Command saveCommand;

    private static TextField urlField;

    /**
     * Mode 0 returns to the main screen and 1 to MessageForm. Any other mode saves and stays on
     * this form.
     */
    private int mode;
    
    public ProxyForm(int mode) {
        this.mode = mode;
                
        backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
        saveCommand = new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.SCREEN, 1);

        form = new Form("\u0421\u0432\u043e\u0439 \u043f\u0440\u043e\u043a\u0441\u0438-\u0441\u0435\u0440\u0432\u0435\u0440");

        // Prefilled with the saved user proxy, up to 250 characters, with URL input.
        urlField = new TextField("URL:", Settings.getUserProxy(), 250, TextField.URL);
        form.append(urlField);

        form.addCommand(backCommand);
        form.addCommand(saveCommand);

        form.setCommandListener(this);
    }

    public static synchronized void show() {
        jSMSnet.display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            new ProxyListScreen(mode);
            ProxyListScreen.show();
        } else if (command == saveCommand) {
            Settings.setUserProxy(urlField.getString());
            // Becoming the current proxy means MessageForm's next picture request sends this
            // value.
            Settings.setCurrentProxy(urlField.getString());

            switch (mode) {
                case 0:
                    jSMSnet.show();
                    break;
                case 1:
                    // resetForm withdraws send and resets the title before show() runs the picture
                    // or autoload logic again.
                    MessageForm.resetForm();
                    MessageForm.show();
                    break;
            }
        }
    }

}
