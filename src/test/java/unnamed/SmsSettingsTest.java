/*
 * Tests the proxy and picture settings and what reaches the gateway. The response cache records
 * the content type of responses whose path starts with /sms/. Its get always returns null and its
 * put always returns null, so nothing is served from it or stored. Contacts are added once, and
 * before each test the screen is reset to the phone book.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.uzplat.jSMSnet;

/** The proxy and picture settings, and how they reach the gateway. */
public class SmsSettingsTest {

	/** Content type of the last picture that the gateway sent. */
	private static String pictureType;

	@BeforeClass
	public static void start() throws Exception {
		// Installed before the MIDlet starts, so it sees the first picture response.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection) throws IOException {
				if (uri.getPath().startsWith("/sms/")) {
					pictureType = connection.getContentType();
				}
				return null;
			}
		});
		Phone.start(true);
		Phone.addContact("Numeric", "79031234567");
		Phone.addContact("NoPicture", "79201234567");
	}

	@Before
	public void onMain() throws Exception {
		jSMSnet.show();
		Phone.onMain();
	}

	@Test
	public void chosenProxyIsSentAndAnUnknownOneLeadsBackToTheList() throws Exception {
		Phone.press("Прокси");
		// Picking a list entry makes it the current proxy. Ok then returns to the phone book.
		Phone.choose("Proxy.example");
		assertEquals("Proxy.example", Settings.getCurrentProxy());
		Phone.press("Ok");
		Phone.onMain();

		Phone.press("Прокси");
		// This entry opens a form for the user's own proxy. Saving it sets both the user proxy and
		// the current proxy.
		Phone.choose("задать свой...");
		Phone.onScreen("Свой прокси-сервер");
		Phone.type("URL:", "http://my.proxy:3128");
		Phone.press("Сохранить");
		Phone.onMain();
		assertEquals("http://my.proxy:3128", Settings.getUserProxy());
		assertEquals("http://my.proxy:3128", Settings.getCurrentProxy());

		// the picture request: the gateway refuses the proxy, the alert leads to the list and back
		Phone.choose("Numeric");
		Phone.press("Картинка");
		// The gateway refuses this proxy. The alert's Proxy command opens the list, and Back
		// returns to the SMS form.
		Phone.waitForText("IP заблокирован. Попробуйте другой прокси.");
		Phone.press("Прокси");
		Phone.onScreen("Список прокси серверов");
		Phone.press("Назад");
		Phone.waitFor(() -> Phone.current() == MessageForm.form);

		// the send request: the same from the status screen, and the proxy chosen there is used
		Phone.press("Назад");
		Phone.onMain();
		Phone.choose("NoPicture");
		Phone.type("Сообщение:", "Через прокси");
		Phone.press("Отправить");
		Phone.waitForText("IP заблокирован. Попробуйте другой прокси.");
		Phone.press("Прокси");
		// The proxy picked from the send error's list is the one the retried send goes through.
		Phone.choose("Service.example");
		Phone.press("Ok");
		Phone.waitFor(() -> Phone.current() == MessageForm.form);
		Phone.press("Отправить");
		Phone.waitForText("Сообщение успешно отправлено!");
		assertTrue(Phone.output().contains("via Megafon: Через прокси\n"));
	}

	@Test
	public void pictureSettingsAreSavedAndReachTheGateway() throws Exception {
		Phone.press("Настройки");
		Phone.onScreen("Настройки");
		// The width starts at the value the splash measured, and the quality starts at 50.
		assertEquals(SplashCanvas.describeWidth(), Phone.field("Ширина изображения:").getString());
		assertEquals("50", Phone.field("Качество изображения:").getString());
		choice(0).setSelectedIndex(0, true);
		// A selection changed from code does not notify the form's listener, so notifyStateChanged
		// is called to make the form react. With the first picture type, the quality shows "--".
		choice(0).notifyStateChanged();
		assertEquals("--", Phone.field("Качество изображения:").getString());
		Phone.type("Ширина изображения:", "500");
		Phone.press("Сохранить");
		Phone.waitForText("Настройки успешно сохранены!");
		// The quality shown as "--" is not saved, so it stays 50, and a width of 500 is stored as
		// 200.
		assertEquals(1, Settings.getImageType());
		assertEquals(50, Settings.getImageQuality());
		assertEquals(200, Settings.getImageWidth());

		jSMSnet.show();
		Phone.onMain();
		Phone.press("Настройки");
		Phone.onScreen("Настройки");
		assertEquals("200", Phone.field("Ширина изображения:").getString());
		choice(0).setSelectedIndex(1, true);
		Phone.type("Ширина изображения:", "90");
		// Choice groups 3 and 4 hold one option each, switched on here.
		choice(3).setSelectedFlags(new boolean[] { true });
		choice(4).setSelectedFlags(new boolean[] { true });
		Phone.press("Сохранить");
		Phone.waitForText("Настройки успешно сохранены!");

		// Png, 90 pixels wide, twice the size, turned a quarter: 72 x 180
		jSMSnet.show();
		Phone.onMain();
		Phone.choose("Numeric");
		Image picture = Phone.loadPicture("Картинка");
		assertEquals(72, picture.getWidth());
		assertEquals(180, picture.getHeight());
		// The recorded type is set by the response cache above.
		assertEquals("image/png", pictureType);
	}

	@Test
	public void anEmptiedNumberFieldSavesNothing() throws Exception {
		Phone.press("Настройки");
		Phone.onScreen("Настройки");
		Phone.type("Качество изображения:", "77");
		Phone.type("Ширина изображения:", "");
		saveRefused();
		assertEquals(50, Settings.getImageQuality());
		Phone.type("Ширина изображения:", "90");
		Phone.type("Качество изображения:", "");
		saveRefused();
		assertEquals(0, Settings.getImageWidth());
		Phone.press("Назад");
	}

	/**
	 * The error alert sits over the settings form, and OK returns to that same form with the typed
	 * values still in it.
	 */
	private static void saveRefused() throws Exception {
		Displayable form = Phone.current();
		Phone.press("Сохранить");
		Phone.waitForText("Ширина и качество изображения должны быть числами.");
		Phone.press("OK");
		Phone.waitFor(() -> Phone.current() == form);
	}

	/**
	 * The index is the item's position on the current form, and the caller must know which items
	 * are choice groups.
	 */
	private static ChoiceGroup choice(int index) {
		return (ChoiceGroup) ((Form) Phone.current()).get(index);
	}
}
