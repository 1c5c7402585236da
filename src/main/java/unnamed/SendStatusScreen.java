/*
 * Shows the progress and then the outcome of sending an SMS, turning a result code into a message
 * and choosing which follow-up commands to offer. The constructor sets the static form and gauge,
 * showForm puts the form on the display, and showResult later replaces the first item with the
 * outcome text. The listener then leads to the main menu, back to the message form or to the proxy
 * list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.uzplat.jSMSnet;

public final class SendStatusScreen implements CommandListener {

	private static Form form;

	private static Command menuCommand;
	private static Command retryCommand;
	private static Command proxyCommand;

	private static Gauge progressGauge;

	public SendStatusScreen() {
		menuCommand = new Command("Меню", Command.CANCEL, 1);
		retryCommand = new Command("Повторить", Command.SCREEN, 0);
		proxyCommand = new Command("Прокси", Command.SCREEN, 0);

		form = new Form("Отправить СМС");
		progressGauge = new Gauge("Отправляется...", false, Gauge.INDEFINITE,
				Gauge.CONTINUOUS_RUNNING);
		form.append(progressGauge);
		form.setCommandListener(this);
	}

	public static void showResult(String msg) {
		// Removes the item at index 0, which after construction is the gauge; Form.delete throws
		// if the form is empty, so an item must be present here.
		form.delete(0);

		// For "sent" the saved typed text is cleared and the title is left as it was; every other
		// code sets the title to an error.
		if (msg.equals("sent")) {
			Settings.setTypedText("");
			form.append("Сообщение успешно отправлено!");

		} else if (msg.equals("image")) {
			form.setTitle("Ошибка!");
			form.append("Неправильный код с картинки.");
			form.addCommand(retryCommand);

		} else if (msg.equals("vers")) {
			form.setTitle("Ошибка!");
			form.append("Мидлет устарел. Обновите его полностью.");

		} else if (msg.equals("imei")) {
			form.setTitle("Ошибка!");
			form.append("Лимит исчерпан.");

		} else if (msg.equals("connect")) {
			form.setTitle("Ошибка!");
			form.append("Ошибка соединения.");
			form.addCommand(retryCommand);

		} else if (msg.equals("error")) {
			form.setTitle("Ошибка!");
			form.append("СМС не отправлено.");
			form.addCommand(retryCommand);

		} else if (msg.equals("time")) {
			form.setTitle("Ошибка!");
			form.append("Отправляете слишком часто.");
			form.addCommand(retryCommand);

		} else if (msg.equals("ip")) {
			form.setTitle("Ошибка!");
			form.append("IP заблокирован. Попробуйте другой прокси.");
			form.addCommand(proxyCommand);

		} else if (msg.equals("number")) {
			form.setTitle("Ошибка!");
			form.append("Для номера услуга не включена.");

		} else if (msg.equals("prok")) {
			form.setTitle("Ошибка!");
			form.append("Отправка через прокси запрещена.");

		} else {
			form.setTitle("Ошибка!");
			form.append("Неизвестная ошибка: " + msg);
			form.addCommand(retryCommand);
		}

		// Added for every outcome; MIDP ignores addCommand for a command already on the form, so
		// repeat calls do not duplicate it.
		form.addCommand(menuCommand);
	}

	public static synchronized void showForm() {
		jSMSnet.display.setCurrent(form);
	}

	public final void commandAction(Command cmd, Displayable arg1) {
		if (cmd == menuCommand) {
			//Переход в главное меню.
			jSMSnet.show();

		} else if (cmd == retryCommand) {
			//Повторить загрузку/отправку СМС.
			MessageForm.resetForm();
			MessageForm.show();

		} else if (cmd == proxyCommand) {
			//Переходим к настройке прокси.
			new ProxyListScreen(1);
			ProxyListScreen.show();
		}
	}

}
