/*
 * Runs the SMS phone book MIDlet. On the first start it builds the phone book list and its menu,
 * then shows a splash. A background thread registers with the server and downloads the operator
 * and proxy lists when stored settings lack them, and then the list appears. The list's entries
 * mirror a sorted copy of the stored contacts held in `contacts`, so an entry's index picks the
 * same contact in commandAction. Each menu command constructs the screen it opens, then calls that
 * screen's static show or load method.
 */
package org.uzplat;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutScreen;
import unnamed.AddContactScreen;
import unnamed.Contact;
import unnamed.ContactSorter;
import unnamed.HttpRequest;
import unnamed.NewsForm;
import unnamed.OperatorSelector;
import unnamed.ProxyListScreen;
import unnamed.MessageForm;
import unnamed.Settings;
import unnamed.SettingsForm;
import unnamed.SignatureForm;
import unnamed.SplashCanvas;
import unnamed.UpdateForm;

// Мидлет: заставка с регистрацией и загрузкой списков, затем главный экран с телефонной книгой
public class jSMSnet extends MIDlet implements CommandListener {

	/**
	 * Base URL; each startup request appends a script or list path to it.
	 */
	private static final String SERVER = "http://provider.example/SMSnet/";

	/**
	 * Set to the running instance in startApp.
	 */
	public static jSMSnet Midlet;

	/**
	 * Null until startApp runs; every other method here uses it.
	 */
	public static Display display;

	// Главный экран: список контактов
	public static List form;

	/**
	 * Replaced by fill; after that, index i matches the list's entry i. It starts empty, so it is
	 * never null.
	 */
	private static Contact[] contacts = new Contact[0];

	private static Command addCommand, deleteCommand, proxyCommand,
			signatureCommand, settingsCommand, updateCommand, newsCommand,
			supportCommand, aboutCommand, exitCommand;

	/**
	 * Under the MIDP lifecycle startApp runs again after a pause. Without this guard the screens
	 * would be rebuilt and the startup requests repeated.
	 */
	private boolean started = false;

	protected void startApp() {
		if (started) {
			return;
		}
		started = true;
		Midlet = this;
		display = Display.getDisplay(this);

		// The priorities follow the order in which the commands are added below, and StartTest
		// expects the menu in that order.
		addCommand = new Command("Добавить", Command.SCREEN, 1);
		deleteCommand = new Command("Удалить", Command.SCREEN, 2);
		proxyCommand = new Command("Прокси", Command.SCREEN, 3);
		signatureCommand = new Command("Подпись", Command.SCREEN, 4);
		settingsCommand = new Command("Настройки", Command.SCREEN, 5);
		updateCommand = new Command("Обновить списки", Command.SCREEN, 6);
		newsCommand = new Command("Новости", Command.SCREEN, 7);
		supportCommand = new Command("Поддержать автора", Command.SCREEN, 8);
		aboutCommand = new Command("О программе", Command.SCREEN, 9);
		exitCommand = new Command("Выход", Command.EXIT, 10);

		// IMPLICIT makes picking an entry fire List.SELECT_COMMAND, which commandAction turns into
		// opening the SMS form.
		form = new List("Телефонная книга", Choice.IMPLICIT);
		form.addCommand(addCommand);
		form.addCommand(deleteCommand);
		form.addCommand(proxyCommand);
		form.addCommand(signatureCommand);
		form.addCommand(settingsCommand);
		form.addCommand(updateCommand);
		form.addCommand(newsCommand);
		form.addCommand(supportCommand);
		form.addCommand(aboutCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);

		// The splash shows before any network work. The blocking requests run on their own thread,
		// so startApp returns without waiting for them.
		final SplashCanvas splash = new SplashCanvas();
		display.setCurrent(splash);
		new Thread(new Runnable() {
			public void run() {
				startUp(splash);
			}
		}).start();
	}

	// Регистрация и первая загрузка списков, пока видна заставка
	private static void startUp(SplashCanvas splash) {
		// Forces the splash to paint once before the first status text is set.
		splash.repaint();
		splash.serviceRepaints();

		Exception error = null;
		// An empty stored IMEI means the phone has never registered, so registration happens only
		// on a first run or after a failed one.
		if (Settings.getImei().equals("")) {
			splash.setStatus("Регистрация...", 20);
			HttpRequest request = new HttpRequest(SERVER + "jSMSnet.php", "");
			request.addParam("op", "imei");
			request.addParam("jvers", Settings.getMidletVersion());
			error = run(request, 1);
		}
		// The lists load only if registration did not fail. The proxy list loads only after the
		// operator list succeeds, so the chain stops at the first failure and that error is the
		// one shown.
		if (error == null && Settings.getOperatorList().equals("")) {
			splash.setStatus("Загрузка списка операторов...", 50);
			error = run(new HttpRequest(SERVER + "Update/oplist.txt", "", true), 3);
			if (error == null) {
				splash.setStatus("Загрузка списка прокси-серверов...", 80);
				error = run(new HttpRequest(SERVER + "Update/proxylist.txt", "", true), 4);
			}
		}
		// The bar reaches 100 on the error path too.
		splash.setStatus("Готово", 100);

		// On failure the list is still filled. A FOREVER alert then sits over it, so dismissing
		// the alert lands on the phone book.
		if (error == null) {
			show();
		} else {
			fill();
			Alert alert = new Alert("Ошибка!", error.getMessage(), null,
					AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, form);
		}
	}

	// Runs the request on this thread; its action stores the answer
	private static Exception run(HttpRequest request, int action) {
		// Calls run directly rather than starting a thread, so the request finishes before this
		// returns. The result is request.error, which is null on success.
		request.action = action;
		request.run();
		return request.error;
	}

	// Обновляет список контактов и показывает главный экран
	public static void show() {
		// Re-reads stored contacts, so additions and deletions made on other screens show up.
		fill();
		display.setCurrent(form);
	}

	/**
	 * Sorting must happen before appending so that indexes match between `contacts` and the list.
	 * For example, Петя, Анна and Борис added in that order list as Анна;Борис;Петя. deleteAll
	 * keeps repeated calls from duplicating entries.
	 */
	private static void fill() {
		contacts = Settings.getContacts();
		ContactSorter.sort(contacts);
		form.deleteAll();
		for (int i = 0; i < contacts.length; i++) {
			form.append(contacts[i].name, contacts[i].operator.getIcon());
		}
	}

	public void commandAction(Command c, Displayable d) {
		// This is -1 when the list is empty, which both guards below check.
		int selected = form.getSelectedIndex();

		if (c == List.SELECT_COMMAND) {
			if (selected != -1) {
				new MessageForm(contacts[selected]);
				MessageForm.show();
			}
		} else if (c == addCommand) {
			new AddContactScreen();
			AddContactScreen.show();
		} else if (c == deleteCommand) {
			if (selected != -1) {
				// Removes by name. The list is rebuilt even when nothing was selected.
				Contact.remove(contacts[selected].name);
			}
			show();
		} else if (c == proxyCommand) {
			new ProxyListScreen(0);
			ProxyListScreen.show();
		} else if (c == signatureCommand) {
			new SignatureForm();
			SignatureForm.show();
		} else if (c == settingsCommand) {
			new SettingsForm();
			SettingsForm.show();
		} else if (c == updateCommand) {
			new UpdateForm();
			UpdateForm.loadOperatorList();
		} else if (c == newsCommand) {
			new NewsForm();
			NewsForm.loadNews();
		} else if (c == supportCommand) {
			new OperatorSelector();
			OperatorSelector.showSmsConfirm();
		} else if (c == aboutCommand) {
			new AboutScreen();
			AboutScreen.show();
		} else if (c == exitCommand) {
			// Ends the MIDlet without calling destroyApp.
			notifyDestroyed();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
