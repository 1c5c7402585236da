package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The picture on a phone whose default encoding is UTF-8 (the pom runs this class so). */
public class Utf8PhoneTest {

	@Test
	public void pictureLoads() throws Exception {
		// This fails early if the class was not run with UTF-8 as the default encoding, since
		// otherwise the test would prove nothing.
		assertEquals(StandardCharsets.UTF_8, Charset.defaultCharset());
		Phone.start(true);
		Phone.addContact("Numeric", "79031234567");
		Phone.choose("Numeric");
		// Passes only if the picture loads under the UTF-8 default.
		Phone.loadPicture("Картинка");
	}
}
