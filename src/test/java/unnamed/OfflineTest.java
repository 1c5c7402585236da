/*
 * Tests the error paths with no server answering. Phone.start(false) points the proxy at a port
 * that closes each connection without an answer, so every request fails. With NAME_ASCENDING, the
 * startup test runs first and is the only one that sees the startup alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.uzplat.jSMSnet;

/** The error paths when no server answers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(false);
	}

	@Test
	public void startShowsTheRegistrationErrorOverTheMainScreen() throws Exception {
		// Registration fails, so the IMEI stays empty and the alert waits over the phone book.
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		assertTrue(Phone.describe(Phone.current()).contains("Возможно проблема с интернетом или сайт не доступен"));
		assertEquals("", Settings.getImei());
		// The alert has no timeout, so the test dismisses it by setting the phone book current.
		Phone.display().setCurrent(jSMSnet.form);
		Phone.onMain();
	}

	@Test
	public void updateShowsTheError() throws Exception {
		// Resets the screen in case the previous test left another one current.
		jSMSnet.show();
		Phone.onMain();
		Phone.press("Обновить списки");
		Phone.onScreen("Ошибка!");
		Phone.waitForText("Получены неверные данные для списка операторов.");
		// The failed update stores nothing, so the operator list stays empty.
		assertEquals("", Settings.getOperatorList());
		Phone.press("Назад");
		Phone.onMain();
	}

	@Test
	public void supportShowsTheLoadError() throws Exception {
		jSMSnet.show();
		Phone.onMain();
		Phone.press("Поддержать автора");
		Phone.onScreen("Внимание!");
		Phone.press("Ok");
		Phone.waitForText("Данные не получены. Попробуйте позже.");
		// Either outcome is accepted here: back on the phone book, or another alert.
		Phone.waitFor(() -> Phone.current() == jSMSnet.form || Phone.current() instanceof Alert);
	}
}
