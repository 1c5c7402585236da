/*
 * Shows a sending screen with a running gauge, then the outcome passed to showResult. The
 * constructor rebuilds the static form, gauge and command, so it must run before show or
 * showResult. The menu command is added only together with the result, and choosing it returns to
 * the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.uzplat.jSMSnet;

public final class SendStatusForm implements CommandListener
{
    private static Form form;
    private static Command menuCommand;
    private static Gauge progressGauge;
    
    public SendStatusForm() {
        this.menuCommand = new Command("Меню", Command.CANCEL, 1);
        this.form = new Form("Поддержать автора");
        this.progressGauge = new Gauge("Отправляется...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        this.form.append(this.progressGauge);
        this.form.setCommandListener(this);
    }
    
    public static void showResult(final String s) {
        SendStatusForm.form.delete(0);
        // Only the exact text sent counts as success; any other text is shown as it is, under an
        // error title.
        if (s.equals("sent")) {
            SendStatusForm.form.append("СМС отправлена. Спасибо!");
        }
        else {
            SendStatusForm.form.setTitle("Ошибка!");
            SendStatusForm.form.append(s);
        }
        SendStatusForm.form.addCommand(SendStatusForm.menuCommand);
    }
    
    public static synchronized void show() {
        jSMSnet.display.setCurrent(SendStatusForm.form);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == SendStatusForm.menuCommand) {
            jSMSnet.show();
        }
    }
}
