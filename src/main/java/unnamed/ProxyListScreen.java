/*
 * Lists proxies from the stored proxy setting plus a last entry for entering one's own, and
 * remembers the one chosen. show rebuilds the name and description tables from the setting each
 * time. A selection either opens ProxyForm for the last entry or saves the picked name through
 * Settings.setCurrentProxy and shows its description. mode decides where back and the alert's OK
 * lead.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.uzplat.jSMSnet;

// Выбор проксика для текущего аккаунта
public final class ProxyListScreen
    implements CommandListener {

	/**
	 * 0 when opened from the main menu, 1 from the message form; it is passed on to ProxyForm.
	 */
	private int mode;

	private static List proxyList;

	private static Command backCommand, okCommand;

	private static Hashtable proxyNames, proxyDescriptions;

	public ProxyListScreen(int mode) {
		this.mode = mode;

		backCommand = new Command("Назад", Command.BACK, 0);
		okCommand = new Command("Ok", Command.OK, 0);

		proxyList = new List("Список прокси серверов", Choice.IMPLICIT);
		proxyList.addCommand(backCommand);
		proxyList.setCommandListener(this);
	}

	private static void loadProxies() {
		String proxyListStr = Settings.getProxyList();

		proxyNames = new Hashtable();
		proxyDescriptions = new Hashtable();

		int start = 0;
		int divider, end = proxyListStr.indexOf("\n", start);
		String name, line;

		int counter = 0;

		// Each "\n"-terminated line is "name|description", and the row counter as a string keys
		// both tables, so a list index finds its entry; a line without "|" makes substring throw.
		while (end != -1) {
			line = proxyListStr.substring(start, end);
			divider = line.indexOf("|");
			name = line.substring(0, divider);
			proxyNames.put(String.valueOf(counter), name);
			proxyDescriptions.put(String.valueOf(counter), line.substring(
					divider + 1, line.length()));
			proxyList.append(name, null);
			counter++;

			// line_break
			start = end + 1;
			end = proxyListStr.indexOf("\n", start);
		}
		// Always appended last, so commandAction recognises it by the index size() - 1.
		proxyList.append("задать свой...", null);
	}

	public static synchronized void show() {
		loadProxies();
		jSMSnet.display.setCurrent(proxyList);
	}

	public final void commandAction(Command c, Displayable s) {
		// Если нажата кнопка "назад"
		if (c == backCommand) {
			switch (mode) {
				// открыт из главного меню
				case 0:
					jSMSnet.show();
					break;

				// открыт из формы отправки СМС
				case 1:
					MessageForm.resetForm();
					MessageForm.show();

					break;
			}

			return;
		}

		// Если нажата кнопка "OK"
		if (c == okCommand) {
			// okCommand comes only from the description alert, and it leads to the same screens as
			// back.
			switch (mode) {
				case 0:
					jSMSnet.show();
					break;

				case 1:
					MessageForm.resetForm();
					MessageForm.show();

					break;
			}

			return;
		}

		int selected = proxyList.getSelectedIndex();

		// "задать свой - последний элемент списка"
		if (selected == (proxyList.size() - 1)) {

			// Открываем форму для редактирования своих параметров
			new ProxyForm(mode);
			ProxyForm.show();
			return;
		}

		// Обрисовываем сообщение
		String proxy = (String) proxyNames.get(String.valueOf(selected)), description = (String) proxyDescriptions
				.get(String.valueOf(selected));

		// Saved as soon as the item is selected, before the alert is read.
		Settings.setCurrentProxy(proxy);
		Alert alert = new Alert(proxy, description, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(this);
		alert.addCommand(okCommand);

		jSMSnet.display.setCurrent(alert);
	}
}
