/*
 * Builds a fixed text page about the program and lets the user leave it. The constructor fills the
 * static form and wires the back command, and show only displays that form, so a constructor call
 * must come first. The back command hands control to jSMSnet.show.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.uzplat.jSMSnet;

// Информация о программе
public final class AboutScreen
    implements CommandListener {

	private static Form aboutForm;

	private static Command backCommand;
	
	public AboutScreen() {
		backCommand = new Command("Назад", Command.BACK, 0);

		aboutForm = new Form("О программе");

		// Build about a info string
		StringBuffer buffer = new StringBuffer();

		// The version text comes from Settings, whose static setup writes the MIDlet-Version
		// property into that setting whenever it differs from the stored one.
		buffer.append("jSMSnet v" + Settings.getMidletVersion());
		buffer.append("\n");
		buffer.append("www.service.example");
		buffer.append("\n\n");

		buffer.append("Автор мидлета - Morrow");
		buffer.append("\n");
		buffer.append("Отдельное спасибо Tinker");
		buffer.append("\n\n");

		buffer.append("Поддержите проект:");
		buffer.append("\n");
		buffer.append("WMZ 000000000000");
		buffer.append("\n");
		buffer.append("WMR 000000000000");

		StringItem info = new StringItem(null, buffer.toString());
		info.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);

		aboutForm.append(info);
		aboutForm.addCommand(backCommand);
		// This instance becomes the listener, so commandAction below receives the back command.
		aboutForm.setCommandListener(this);
	}

	public static synchronized void show() {
		jSMSnet.display.setCurrent(aboutForm);
	}

	public final void commandAction(Command c, Displayable s) {
		// Если нажата кнопка "назад"
		if (c == backCommand) {
			jSMSnet.show();
		}
	}
}
