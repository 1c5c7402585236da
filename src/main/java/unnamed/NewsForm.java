/*
 * Shows a news screen that starts with a running gauge and fetches a text file by GET on a new
 * thread. The gauge is replaced by the text when HttpRequest's action 5 calls showText. The
 * constructor fills the static form and command, so it must run before loadNews or showText.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.uzplat.jSMSnet;

public final class NewsForm implements CommandListener
{
    private static Form form;
    private static Command backCommand;
    
    public NewsForm() {
        this.backCommand = new Command("Назад", Command.BACK, 0);
        this.form = new Form("Новости");
        this.form.append(new Gauge("Загружаются...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        this.form.setCommandListener(this);
    }
    
    public static void showText(final String text) {
        // Removes the gauge at index 0. The back command is added only here, so the screen cannot
        // be left while the news is loading.
        NewsForm.form.delete(0);
        NewsForm.form.append(text);
        NewsForm.form.addCommand(NewsForm.backCommand);
    }
    
    public static synchronized void loadNews() {
        jSMSnet.display.setCurrent(NewsForm.form);
        final HttpRequest httpRequest = new HttpRequest("http://provider.example/SMSnet/Update/jnews.txt", "", true);
        httpRequest.action = 5;
        new Thread(httpRequest).start();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        jSMSnet.show();
    }
}
