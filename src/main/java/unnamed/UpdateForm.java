/*
 * Runs the two-step list update. loadOperatorList shows the form and fetches the operator list by
 * GET with action 6. HttpRequest stores the list and calls loadProxyList, which relabels the gauge
 * and fetches the proxy list with action 7, ending in showUpdateDone or showError. The constructor
 * fills the static fields and must run first.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.uzplat.jSMSnet;

public final class UpdateForm implements CommandListener
{
    private static Form form;
    private static Command backCommand;
    private static Gauge progressGauge;
    
    public UpdateForm() {
        this.backCommand = new Command("Назад", Command.BACK, 0);
        this.form = new Form("Обновление");
        this.progressGauge = new Gauge("Обновление списка операторов...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        this.form.append(this.progressGauge);
        this.form.setCommandListener(this);
    }
    
    public static void loadProxyList() {
        UpdateForm.progressGauge.setLabel("Обновление списка прокси-серверов...");
        final HttpRequest httpRequest = new HttpRequest("http://provider.example/SMSnet/Update/proxylist.txt", "", true);
        httpRequest.action = 7;
        new Thread(httpRequest).start();
    }
    
    public static void showUpdateDone() {
        // Both endings replace the gauge at index 0 and only then add Back, so the screen stays up
        // until the update finishes.
        UpdateForm.form.delete(0);
        UpdateForm.form.append("Обновление успешно завершено!");
        UpdateForm.form.addCommand(UpdateForm.backCommand);
    }
    
    public static void showError(final String text) {
        UpdateForm.form.delete(0);
        UpdateForm.form.setTitle("Ошибка!");
        UpdateForm.form.append(text);
        UpdateForm.form.addCommand(UpdateForm.backCommand);
    }
    
    public static synchronized void loadOperatorList() {
        jSMSnet.display.setCurrent(UpdateForm.form);
        final HttpRequest httpRequest = new HttpRequest("http://provider.example/SMSnet/Update/oplist.txt", "", true);
        httpRequest.action = 6;
        new Thread(httpRequest).start();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // Back is the only command ever added, so any command returns to the main screen.
        jSMSnet.show();
    }
}
