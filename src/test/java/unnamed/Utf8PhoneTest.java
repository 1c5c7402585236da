package unnamed;

import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/** The picture on a phone whose default encoding is UTF-8 (the pom runs this class so). */
public class Utf8PhoneTest {

	@Test
	public void pictureLoads() throws Exception {
		assertTrue(Charset.defaultCharset().equals(StandardCharsets.UTF_8));
		Phone.start(true);
		Phone.addContact("Numeric", "79031234567");
		Phone.choose("Numeric");
		Phone.press("Картинка");
		Phone.onScreen("+Картинка загружена");
		Phone.press("Отправить");
		Phone.onScreen("Отправить СМС");
		assertTrue(((Form) Phone.current()).get(1) instanceof ImageItem);
	}
}
