/*
 * Tests the first run and the jobs that only read from the server. All share one MIDlet started
 * online. NAME_ASCENDING runs the about test before the first-run test, so it must end on the
 * phone book, which the first-run test expects to be current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.uzplat.jSMSnet;

/** The start on a first run, and the jobs that only read from the server: update lists, news, about. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(true);
	}

	@Test
	public void firstRunRegistersLoadsBothListsAndEndsOnMainScreen() {
		assertSame(jSMSnet.form, Phone.current());
		// Registration stored an IMEI of "j" followed by digits.
		assertTrue(Settings.getImei().matches("j[0-9]+"));
		assertTrue(Settings.getOperatorList().startsWith("BeeLineRU|0611|0|1|70|160|7903,"));
		assertTrue(Settings.getProxyList().startsWith("Service.example|"));
		// After the lists load, the current proxy is the first entry of the proxy list.
		assertEquals("Service.example", Settings.getCurrentProxy());
		// The labels come in the order startApp added them.
		assertEquals("Добавить;Удалить;Прокси;Подпись;Настройки;Обновить списки;Новости;Поддержать автора;О программе;Выход;",
				Phone.labels(Phone.current()));
		// the splash was painted: its width is the screen's
		assertNotEquals("---width-error---", SplashCanvas.describeWidth());
	}

	@Test
	public void updateStoresBothLists() throws Exception {
		// The lists are emptied first, so the assertions prove the update wrote them again.
		Settings.setOperatorList("");
		Settings.setProxyList("");
		Phone.press("Обновить списки");
		Phone.waitForText("Обновление успешно завершено!");
		// The leading newline shows that Megafon is not the first line of the stored list.
		assertTrue(Settings.getOperatorList().contains("\nMegafon|0500|2|1|70|160|7920,"));
		assertTrue(Settings.getProxyList().contains("\nProxy.example|"));
		Phone.press("Назад");
		Phone.onMain();
	}

	@Test
	public void newsShowsTheServersText() throws Exception {
		Phone.press("Новости");
		Phone.waitForText("Добавлены операторы Tele2 и Megafon.");
		Phone.press("Назад");
		Phone.onMain();
	}

	@Test
	public void aboutShowsTheVersionFromTheJad() throws Exception {
		Phone.press("О программе");
		Phone.onScreen("О программе");
		// The version comes from the JAD the emulator was started with.
		assertTrue(Phone.describe(Phone.current()).contains("v1.0.0\n"));
		Phone.press("Назад");
		Phone.onMain();
	}
}
