package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sending an SMS from the main screen through the SMS form, and the form's toggles. */
public class SendSmsTest {

	/**
	 * Only the prefixes matter here. In these tests Numeric gets a numeric code field, Letters a
	 * four-letter code, NoPicture sends with no picture, and Disabled has no transliteration
	 * command.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start(true);
		Phone.addContact("Numeric", "79031234567");
		Phone.addContact("Letters", "79101234567");
		Phone.addContact("NoPicture", "79201234567");
		Phone.addContact("Disabled", "79501234567");
	}

	/**
	 * Resets to the phone book before each test, whatever screen the last one ended on.
	 */
	@Before
	public void onMain() throws Exception {
		org.uzplat.jSMSnet.show();
		Phone.onMain();
	}

	@Test
	public void numericCodeSendsAfterAWrongOneIsRetried() throws Exception {
		open("Numeric");
		Phone.type("Сообщение:", "Привет");
		Phone.loadPicture("Картинка");
		assertEquals(TextField.NUMERIC, Phone.field("Код:").getConstraints());
		// The wrong code always differs from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		Phone.type("Код:", Phone.pictureCode().equals("0000") ? "1111" : "0000");
		Phone.press("Отправить");
		Phone.waitForText("Неправильный код с картинки.");
		// The typed message survives a rejected code, so retrying doesn't lose it.
		assertEquals("Привет", Settings.getTypedText());
		// Repeat goes back to the SMS form, and a new picture is loaded before the right code is
		// typed.
		Phone.press("Повторить");
		Phone.onScreen("Отправить СМС");
		Phone.loadPicture("Обновить картинку");
		Phone.type("Код:", Phone.pictureCode());
		Phone.press("Отправить");
		Phone.waitForText("Сообщение успешно отправлено!");
		assertTrue(Phone.output().contains("SMS to 79031234567 via BeeLineRU: Привет\n"));
		// A successful send clears the stored draft.
		assertEquals("", Settings.getTypedText());
		Phone.press("Меню");
		Phone.onMain();
	}

	@Test
	public void autoloadedLetterCodeSends() throws Exception {
		open("Letters");
		// The label prefix shows the toggle's state. Pressing "-Автоматически" switches autoload
		// on, and the label then reads "+Автоматически".
		Phone.press("-Автоматически");
		assertTrue(Settings.isAutoload());
		Phone.press("Назад");
		Phone.onMain();
		// With autoload on, opening the form loads the picture without the picture command.
		open("Letters");
		Phone.onScreen("+Картинка загружена");
		Phone.type("Сообщение:", "Код из букв");
		Phone.press("Отправить");
		Phone.onScreen("Отправить СМС");
		assertEquals(TextField.ANY, Phone.field("Код:").getConstraints());
		assertTrue(Phone.pictureCode().matches("[A-Z]{4}"));
		// The letter code is typed in lower case and the send still succeeds.
		Phone.type("Код:", Phone.pictureCode().toLowerCase());
		Phone.press("Отправить");
		Phone.waitForText("Сообщение успешно отправлено!");
		assertTrue(Phone.output().contains("SMS to 79101234567 via MtsMSK: Код из букв\n"));
		Phone.press("Меню");
		open("Letters");
		Phone.onScreen("+Картинка загружена");
		// Autoload is switched back off, and the picture command returns to the form.
		Phone.press("+Автоматически");
		assertFalse(Settings.isAutoload());
		assertTrue(Phone.labels(Phone.current()).contains("Картинка"));
	}

	@Test
	public void signatureIsAddedToTheNextSmsWhenItFits() throws Exception {
		Phone.press("Подпись");
		Phone.onScreen("Установка подписи");
		Phone.type("Подпись:", " -- Ян");
		Phone.press("Сохранить");
		Phone.onMain();
		assertEquals(" -- Ян", Settings.getSign());
		open("NoPicture");
		// The signature " -- Ян" has 6 characters, so the message limit drops from 70 to 64 to
		// leave room for it.
		assertEquals(70 - 6, Phone.field("Сообщение:").getMaxSize());
		Phone.type("Сообщение:", "Без картинки, 2+2");
		Phone.press("Отправить");
		Phone.waitForText("Сообщение успешно отправлено!");
		// The signature is appended straight after the message text.
		assertTrue(Phone.output().contains("SMS to 79201234567 via Megafon: Без картинки, 2+2 -- Ян\n"));
		Phone.press("Меню");
		Phone.press("Подпись");
		// Clearing the signature restores the full limit for the other tests.
		Phone.type("Подпись:", "");
		Phone.press("Сохранить");
	}

	@Test
	public void translitChangesTheLimitAndSendsLatin() throws Exception {
		open("Disabled");
		// This contact's form has no transliteration command.
		assertFalse(Phone.labels(Phone.current()).contains("Транслит"));
		Phone.press("Назад");
		open("NoPicture");
		// 70 without transliteration and 160 with it, the same pair as in the operator list lines.
		assertEquals(70, Phone.field("Сообщение:").getMaxSize());
		Phone.press("-Транслит");
		assertTrue(Settings.isTranslit());
		assertEquals(160, Phone.field("Сообщение:").getMaxSize());
		Phone.type("Сообщение:", "Щука и ёж");
		Phone.press("Отправить");
		Phone.waitForText("Сообщение успешно отправлено!");
		// The typed Cyrillic text "Щука и ёж" reaches the gateway as "Schuka i ezh".
		assertTrue(Phone.output().contains("SMS to 79201234567 via Megafon: Schuka i ezh\n"));
		Phone.press("Меню");
		open("NoPicture");
		Phone.press("+Транслит");
		assertFalse(Settings.isTranslit());
		assertEquals(70, Phone.field("Сообщение:").getMaxSize());
	}

	@Test
	public void typedTextSurvivesLeavingTheFormAndClearEmptiesIt() throws Exception {
		open("Numeric");
		Phone.type("Сообщение:", "Черновик");
		// Leaving with Back keeps the draft in the field. Clear then empties it.
		Phone.press("Назад");
		Phone.onMain();
		open("Numeric");
		assertEquals("Черновик", Phone.field("Сообщение:").getString());
		Phone.press("Стереть");
		assertEquals("", Phone.field("Сообщение:").getString());
	}

	@Test
	public void backLeavesAtOnceWhileThePictureLoadsAndTheLoadStaysUnseen() throws Exception {
		String gateway = System.getProperty("http.proxyPort");
		// The silent port holds each connection for 2 s without answering, so a picture load hangs
		// until then.
		System.setProperty("http.proxyPort", String.valueOf(Phone.silentPort(2000)));
		try {
			open("Numeric");
			Phone.press("Картинка");
			pressAtOnce("Назад");
			Phone.onMain();
			// Waiting 2.5 s outlasts the stuck load. The phone book stays current, so the load's
			// failure is not shown after leaving.
			Thread.sleep(2500);
			assertEquals(org.uzplat.jSMSnet.form, Phone.current());

			// the error's back while a retried load runs: the form, and the load's end over it
			open("Numeric");
			Phone.press("Картинка");
			Phone.waitForText("Изображение не загружено.");
			Phone.press("Повтор");
			pressAtOnce("Назад");
			assertEquals(MessageForm.form, Phone.current());
			Phone.waitForText("Изображение не загружено.");
		} finally {
			// The gateway port is restored even if an assertion fails, so later tests can reach
			// the gateway.
			System.setProperty("http.proxyPort", gateway);
		}
	}

	/**
	 * Fails if the command handler takes 1 s or more, which shows it does not wait for the
	 * network.
	 */
	private static void pressAtOnce(String label) {
		long pressed = System.currentTimeMillis();
		Phone.press(label);
		assertTrue(System.currentTimeMillis() - pressed < 1000);
	}

	/**
	 * Opens a contact's SMS form and waits until it is current.
	 */
	private static void open(String contact) throws Exception {
		Phone.onMain();
		Phone.choose(contact);
		Phone.waitFor(() -> Phone.current() == MessageForm.form);
	}
}
