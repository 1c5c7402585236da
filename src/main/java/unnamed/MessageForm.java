/*
 * Builds the SMS composing screen for one contact and takes it through picture loading, error
 * alerts and sending. The constructor fills the static form, commands and text field. show() then
 * displays the form and, based on the operator's mode and the autoload setting, offers a picture
 * command, starts a load at once, or offers send. startRequest() runs a PictureRequest on its own
 * thread, and the public static show* methods change the same form's title and commands to reflect
 * loading, success and failure. commandAction handles every command from both the form and the
 * error alert, so the constructor must run before any static method.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.uzplat.jSMSnet;

/**
 * All state is static, so the most recently constructed instance owns the form, contact and
 * pending request. instance is the listener for the error alerts.
 */
public final class MessageForm implements CommandListener {

    /**
     * Base address for picture requests. startRequest appends the operator's name and ".php", so
     * an operator named X gets this prefix followed by "X.php".
     */
    private static String url = "http://sms-gateway.example/sms/";
    
    private static Command backCommand;
    private static Command sendCommand;
    private static Command clearCommand;
    private static Command pictureCommand;
    private static Command translitCommand;
    private static Command autoCommand;

    private static Command errorBackCommand;
    private static Command retryCommand;
    private static Command proxyCommand;
    
    public static Form form;
    
    // UI
    private static TextField messageField;
    
    
    private static Contact contact;
    private static PictureRequest request;
    private static MessageForm instance;
    
    /** Creates a new instance of MessageForm */
    public MessageForm(Contact contact) {
        this.instance = this;
        this.contact = contact;
        
        // Commands are matched by identity in commandAction, so the objects stored here must be
        // the same ones added to the form and alerts.
        backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
        sendCommand = new Command("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", Command.SCREEN, 1);
        clearCommand = new Command("\u0421\u0442\u0435\u0440\u0435\u0442\u044c", Command.SCREEN, 4);
        pictureCommand = new Command("\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430", Command.SCREEN, 1);
        // The translit and auto commands carry a "+" or "-" prefix showing the current setting.
        // That is why they are rebuilt on each toggle rather than kept.
        translitCommand = createTranslitCommand();
        autoCommand = createAutoCommand();
        
        // This is separate from backCommand so commandAction can tell leaving the alert (back to
        // the form) from leaving the form (back to the main screen).
        errorBackCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
        retryCommand = new Command("\u041f\u043e\u0432\u0442\u043e\u0440", Command.SCREEN, 1);
        proxyCommand = new Command("\u041f\u0440\u043e\u043a\u0441\u0438", Command.SCREEN, 1);
        
        form = new Form("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0421\u041c\u0421");
        // The field's capacity leaves room for the signature. For example, a limit of 160 and a
        // 10-character signature give a 150-character field. The limit used depends on the
        // translit flag.
        int limit = contact.operator.getLimit(Settings.isTranslit());
        int maxSize = limit - Settings.getSign().length();
        // Starts with the draft saved in Settings, which commandAction refreshes on every command.
        messageField = new TextField("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435:", Settings.getTypedText(), maxSize, TextField.ANY);
        form.append(messageField);
        
        form.addCommand(backCommand);
        form.addCommand(clearCommand);
        // The translit toggle is offered only for enabled operators.
        if (contact.operator.enabled) {
            form.addCommand(translitCommand);
        }
        form.setCommandListener(this);
    }
    
    /**
     * Marks the picture as loaded, makes send available and brings the form back to the screen.
     */
    public static void showImageLoaded() {
        form.setTitle("+\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u0430");
        form.addCommand(sendCommand);
        
        jSMSnet.display.setCurrent(form);
    }
    
    /**
     * Appends one dot per unit of length to the loading title, so 3 gives three dots and zero or a
     * negative value gives none.
     */
    public static void showLoading(int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(".");
        }
        form.setTitle("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430" + sb.toString());
    }
    
    /**
     * Resets the title and shows an alert that stays up until a command is chosen. errorType must
     * not be null; "ip" also offers the proxy command. The picture command is put back on the form
     * so a new load can be requested after dismissal.
     */
    public static void showError(String text, String errorType) {
        form.setTitle("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0421\u041c\u0421");
        
        errorAlert = new Alert("\u041e\u0448\u0438\u0431\u043a\u0430!", text, null, AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);
        errorAlert.setCommandListener(instance);
        
        errorAlert.addCommand(errorBackCommand);
        
        if (errorType.equals("ip"))
        	errorAlert.addCommand(proxyCommand);

        jSMSnet.display.setCurrent(errorAlert);
        
        // Show pictureCommand
        form.addCommand(pictureCommand);
    }
    
    private static Alert errorAlert;
    
    /**
     * Like showError, but offers retry instead of proxy. Retry edits this same alert in place, so
     * errorAlert must still refer to the alert on screen.
     */
    public static void showErrorRetry(String text) {
        form.setTitle("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0421\u041c\u0421");
        
        errorAlert = new Alert("\u041e\u0448\u0438\u0431\u043a\u0430!", text, null, AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);
        errorAlert.setCommandListener(instance);
        
        errorAlert.addCommand(errorBackCommand);
        errorAlert.addCommand(retryCommand);
        
        jSMSnet.display.setCurrent(errorAlert);
        
        // Show pictureCommand
        form.addCommand(pictureCommand);
    }
    
    private static Command createTranslitCommand()
    {
        return new Command((Settings.isTranslit() ? "+" : "-") + "\u0422\u0440\u0430\u043d\u0441\u043b\u0438\u0442", Command.SCREEN, 2);
    }
    
    private static Command createAutoCommand()
    {
        return new Command((Settings.isAutoload() ? "+" : "-") + "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438", Command.SCREEN, 3);
    }
    
    /**
     * Mode 2 skips the picture step and offers send right away. For other modes, with autoload off
     * the user must choose the picture command; with it on, a load starts here. Either way the
     * autoload toggle is added.
     */
    public static synchronized void show() {
        jSMSnet.display.setCurrent(form);
        
        if (contact.operator.mode != 2) {
            if (!Settings.isAutoload()) {
                form.addCommand(pictureCommand);
            } else {
                startRequest();
            }
            form.addCommand(autoCommand);
        } else {
            form.addCommand(sendCommand);
        }
    }
    
    /**
     * Restores the default title and withdraws send, so sending needs a fresh load first.
     * ProxyForm calls this before show() after a proxy change.
     */
    public static synchronized void resetForm() {
        form.setTitle("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0421\u041c\u0421");
        form.removeCommand(sendCommand);
    }
    
    /**
     * Parameters are read from Settings at call time, so a changed proxy or image setting applies
     * to the next request. Each call replaces request, the object that back marks and that
     * SendSmsForm receives.
     */
    private static void startRequest() {
        request = new PictureRequest(url + contact.operator.name + ".php");
        request.addParam("proxy", Settings.getCurrentProxy());
        request.addParam("phone", contact.phone);
        request.addParam("x", String.valueOf(Settings.getImageWidth()));
        request.addParam("pictype", String.valueOf(Settings.getImageType()));
        request.addParam("jpg", String.valueOf(Settings.getImageQuality()));
        request.addParam("picbig", (Settings.isImageScale() ? "1" : "0"));
        request.addParam("r", (Settings.isImageRotate() ? "1" : "0"));
        request.addParam("jvers", Settings.getMidletVersion());
        
        // The request runs on its own thread so the UI keeps responding.
        new Thread(request).start();
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        // Stores the draft first on every command, so the text survives leaving the form and a
        // later rebuild.
        Settings.setTypedText(messageField.getString());
        
        if (command == backCommand) {
            // A load still running reports to nobody after leaving the form (state -1).
            if (request != null)
                request.state = -1;
            jSMSnet.show();
        }
        else if (command == clearCommand) {
            // Only the field is emptied. The stored draft is overwritten at the next command.
            messageField.setString("");
        }
        else if (command == errorBackCommand) {
            // A load still running reports to the form when it ends.
            jSMSnet.display.setCurrent(form);
        }
        else if (command == retryCommand) {
            // Retry turns the alert into a waiting notice. The retry command is removed so a
            // second load can't be started from it, and the picture command leaves the form until
            // a later error adds it back.
            form.removeCommand(pictureCommand);
            errorAlert.removeCommand(retryCommand);
            errorAlert.setString("\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u0442\u0441\u044f, \u043f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435...");
            errorAlert.setTitle("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0438");
            
            startRequest();
        }
        else if (command == proxyCommand) {
            // Mode 1 marks the proxy list as opened from this form. ProxyForm in mode 1 returns
            // here through resetForm and show.
            new ProxyListScreen(1);
            ProxyListScreen.show();
        }
        else if (command == pictureCommand) {
            form.removeCommand(pictureCommand);
            // After the first manual load, the command is swapped for a new object with another
            // label and priority 5. The field must hold the new object because matching is by
            // identity.
            pictureCommand = new Command("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0443", Command.SCREEN, 5);
            form.addCommand(pictureCommand);
            
            startRequest();
        }
        else if (command == sendCommand) {
            String message = messageField.getString();
            
            int limit = contact.operator.getLimit(Settings.isTranslit());
            // The signature is added only if the whole text fits. With limit 160 and a
            // 10-character signature, a 150-character message is sent with it (160 ≤ 160), but a
            // 151-character one is sent without it.
            if (message.length() + Settings.getSign().length() <= limit) {
                message += Settings.getSign();
            }
            
            // Mode 2 sends directly with two empty trailing strings. Other modes open a
            // SendSmsForm built around the current picture request.
            if (contact.operator.mode == 2) {
                SendSmsForm.sendSms(contact, message, Settings.getCurrentProxy(), Settings.getImei(), Settings.isTranslit(), "", "");
            } else {
                new SendSmsForm(request, contact, message, Settings.isTranslit());
                SendSmsForm.show();
            }
        }
        else if (command == autoCommand) {
            // Flips the stored setting and rebuilds the toggle so its prefix matches. Turning
            // autoload off adds the picture command for manual loading; turning it on does not
            // start a load now.
            Settings.setAutoload(!Settings.isAutoload());
            
            form.removeCommand(autoCommand);
            autoCommand = createAutoCommand();
            form.addCommand(autoCommand);

            if (!Settings.isAutoload())
                form.addCommand(pictureCommand);
        }
        else if (command == translitCommand) {
            // Switching translit changes the limit used (true selects the long limit). For a limit
            // of 70 and a 10-character signature, the field shrinks to 60, and MIDP truncates
            // existing text that no longer fits.
            Settings.setTranslit(!Settings.isTranslit());
            
            form.removeCommand(translitCommand);
            translitCommand = createTranslitCommand();
            form.addCommand(translitCommand);
            
            int limit = contact.operator.getLimit(Settings.isTranslit());
            int maxSize = limit - Settings.getSign().length();
            messageField.setMaxSize(maxSize);
        }
    }
}
