package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.uzplat.jSMSnet;

import gateway.GatewayServer;

/** Test helper: the MIDlet under headless MicroEmulator, the gateway stand-in in-process, and a user's hands. */
final class Phone {

	static GatewayServer server;
	/** Everything written to standard output since the start, the stand-ins' lines among it. */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * Starts the gateway stand-in and the MIDlet, and waits for the main screen. Offline, the proxy
	 * port accepts each connection and closes it a moment later without an answer.
	 */
	static void start(boolean online) throws Exception {
		final PrintStream console = System.out;
		// Standard output is copied to the buffer as well as the console. Writes come from several
		// threads, so the buffer is locked.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (output) {
					output.write(b);
				}
			}
		}, true));
		// Port 0 takes any free port. Offline, the gateway server is built but never started.
		server = new GatewayServer(0, new File("stubs"));
		if (online) {
			server.start();
		}
		// These proxy properties apply to the whole JVM, so every HTTP request from the MIDlet
		// goes to this local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(online ? server.getPort() : silentPort(300)));
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "sms-phonebook.jad",
				"org.uzplat.jSMSnet" });
		// Offline, startup ends on an error alert instead of the list.
		waitFor(() -> current() instanceof List || current() instanceof Alert);
	}

	/** A port that takes each connection and closes it after this many milliseconds, answering nothing. */
	static int silentPort(long millis) throws IOException {
		// The socket listens on loopback only, with a backlog of 50.
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread silent = new Thread(() -> {
			while (true) {
				// Each connection is closed after the wait. Any exception or interrupt ends the
				// loop for good.
				try (Socket connection = socket.accept()) {
					Thread.sleep(millis);
				} catch (IOException | InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon thread it does not keep the JVM alive after the tests.
		silent.setDaemon(true);
		silent.start();
		return socket.getLocalPort();
	}

	static String output() {
		synchronized (output) {
			return new String(output.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The wait is 200 polls of 50 ms, so about 10 seconds before failing with the current
		// screen's description.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out on " + describe(current()));
	}

	/** Waits until the screen with this title is current. */
	static void onScreen(String title) throws InterruptedException {
		waitFor(() -> current() != null && title.equals(current().getTitle()));
	}

	/** Waits until the main screen is current. */
	static void onMain() throws InterruptedException {
		waitFor(() -> current() == jSMSnet.form);
	}

	/** Waits until the current screen shows the text. */
	static void waitForText(String text) throws InterruptedException {
		waitFor(() -> describe(current()).contains(text));
	}

	@SuppressWarnings("unchecked")
	static Vector<Command> commands(Displayable displayable) {
		try {
			// getCommands is not part of the public MIDP API, so it is reached by reflection.
			Method method = Displayable.class.getDeclaredMethod("getCommands");
			method.setAccessible(true);
			return (Vector<Command>) method.invoke(displayable);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String labels(Displayable displayable) {
		StringBuilder labels = new StringBuilder();
		for (Command command : commands(displayable)) {
			labels.append(command.getLabel()).append(';');
		}
		return labels.toString();
	}

	/** Fires the current screen's command with this label. */
	static void press(String label) {
		Displayable screen = current();
		// The first command with the label wins. The same label on another screen does not matter,
		// because only the current screen is searched.
		for (Command command : commands(screen)) {
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				settle();
				return;
			}
		}
		fail("no command " + label + " on " + describe(screen));
	}

	/** Highlights an entry of the current list by its text. */
	static List select(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				// Selecting only highlights the entry. choose adds the select command.
				list.setSelectedIndex(i, true);
				return list;
			}
		}
		throw new AssertionError("no entry " + entry + " on " + describe(list));
	}

	/** Picks an entry of the current list by its text. */
	static void choose(String entry) {
		display().commandAction(List.SELECT_COMMAND, select(entry));
		settle();
	}

	/** Waits until the screen changes asked for so far have been made. */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the screen changes already queued. A timeout after 5 s passes
		// silently.
		display().getDisplay().callSerially(done::countDown);
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Adds a contact from the main screen. */
	static void addContact(String name, String phone) throws InterruptedException {
		press("Добавить");
		type("Имя:", name);
		type("Телефон:", phone);
		press("Добавить");
		// An error alert instead of the list fails this wait after the timeout.
		waitFor(() -> current() instanceof List);
	}

	/** The code drawn on the picture that the SMS form (SendSmsForm) was opened with. */
	@SuppressWarnings("unchecked")
	static String pictureCode() throws ReflectiveOperationException {
		Field codes = GatewayServer.class.getDeclaredField("codes");
		codes.setAccessible(true);
		Field cookie = SendSmsForm.class.getDeclaredField("cookie");
		cookie.setAccessible(true);
		// The server's codes are keyed by the SendSmsForm cookie minus its first four characters.
		return ((Map<String, String>) codes.get(server)).get(((String) cookie.get(null)).substring(4));
	}

	/** The picture command, then send: the code form with the loaded picture, which it returns. */
	static Image loadPicture(String command) throws InterruptedException {
		press(command);
		onScreen("+Картинка загружена");
		press("Отправить");
		onScreen("Отправить СМС");
		// Item 1 of the code form must be the picture.
		assertTrue(((Form) current()).get(1) instanceof ImageItem);
		return ((ImageItem) ((Form) current()).get(1)).getImage();
	}

	/** Types into the current form's text field with this label. */
	static void type(String label, String text) {
		field(label).setString(text);
	}

	static TextField field(String label) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (label.equals(form.get(i).getLabel()) && form.get(i) instanceof TextField) {
				return (TextField) form.get(i);
			}
		}
		throw new AssertionError("no field " + label + " on " + describe(form));
	}

	/** Title, texts, entries and command labels of a screen. */
	static String describe(Displayable screen) {
		// With no current screen, the text is "nothing".
		if (screen == null) {
			return "nothing";
		}
		StringBuilder text = new StringBuilder(screen.getClass().getSimpleName()).append(": ")
				.append(screen.getTitle()).append(" | ");
		if (screen instanceof Alert) {
			text.append(((Alert) screen).getString());
		} else if (screen instanceof List) {
			for (int i = 0; i < ((List) screen).size(); i++) {
				text.append(((List) screen).getString(i)).append(';');
			}
		} else if (screen instanceof Form) {
			for (int i = 0; i < ((Form) screen).size(); i++) {
				Item item = ((Form) screen).get(i);
				text.append(item.getLabel()).append(' ');
				if (item instanceof StringItem) {
					text.append(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					text.append(((TextField) item).getString());
				}
				text.append(';');
			}
		}
		// The format is class, title, texts and commands, e.g. "List: Телефонная книга |
		// Анна;Борис; | Добавить;Удалить;...".
		return text.append(" | ").append(labels(screen)).toString();
	}
}
