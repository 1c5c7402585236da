/*
 * Builds a form that collects a name and a phone number, saves them as a Contact through Settings
 * and returns to the main screen, or shows an error alert when saving throws AppException. The
 * constructor fills the static fields that show and commandAction read, so one instance must be
 * created before show is called.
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

public final class AddContactScreen implements CommandListener {

	private static Command backCommand;
	private static Command addCommand;
	private static Form form;
	private static TextField nameField;
	private static TextField phoneField;

	public AddContactScreen() {
		backCommand = new Command("Назад", Command.BACK, 0);
		addCommand = new Command("Добавить", Command.OK, 1);

		form = new Form("Добавить новый телефон");
		nameField = new TextField("Имя:", null, 20, TextField.ANY);
		phoneField = new TextField("Телефон:", null, 13, TextField.PHONENUMBER);

		form.append(nameField);
		form.append(phoneField);

		form.addCommand(backCommand);
		form.addCommand(addCommand);

		form.setCommandListener(this);
	}

	public static void show() {
		jSMSnet.display.setCurrent(form);
	}

	public final void commandAction(Command cmd, Displayable arg1) {
		if (cmd == backCommand) {
			jSMSnet.show();

		} else if (cmd == addCommand) {
			try {
				Contact contact = new Contact(nameField.getString(),
											  phoneField.getString());
				Settings.addContact(contact);
				jSMSnet.show();

			} catch (AppException ex) {
				Alert alert = new Alert("Ошибка!", ex.getMessage(), null,
										AlertType.ERROR);
				// The alert is followed by arg1, so once it is dismissed the form comes back with
				// the typed values still in place.
				jSMSnet.display.setCurrent(alert, arg1);
			}
		}

	}

}
