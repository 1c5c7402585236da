package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.uzplat.jSMSnet;

/** Supporting the author by SMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SupportTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(true);
	}

	@Before
	public void onMain() throws Exception {
		jSMSnet.show();
		Phone.onMain();
	}

	@Test
	public void backOnTheConfirmationReturnsToTheMainScreen() throws Exception {
		Phone.press("Поддержать автора");
		Phone.onScreen("Внимание!");
		Phone.press("Назад");
		Phone.onMain();
	}

	@Test
	public void chosenAmountGetsTheSmsWithCodeAndComment() throws Exception {
		openCountries();
		assertTrue(Phone.describe(Phone.current()).contains("| Россия;Украина; |"));
		Phone.choose("Россия");
		assertTrue(Phone.describe(Phone.current()).contains("| MtsMSK;BeeLineRU; |"));
		Phone.choose("BeeLineRU");
		assertTrue(Phone.describe(Phone.current()).contains("| $10; |"));
		Phone.choose("$10");
		Phone.onScreen("Поддержать автора");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		// The picture is the form's second item.
		assertTrue(((Form) Phone.current()).get(1) instanceof ImageItem);
		Phone.type("Код:", "4321");
		Phone.type("Комментарий:", "спасибо");
		Phone.press("Отправить");
		Phone.waitForText("СМС отправлена. Спасибо!");
		// The gateway's line shows the short number, the typed code and the comment.
		assertTrue(Phone.output().contains("SMS to 8002: EXP+4321 j:спасибо\n"));
		Phone.press("Меню");
		Phone.onMain();
	}

	@Test
	public void countryWithOneOperatorListsItsAmounts() throws Exception {
		openCountries();
		Phone.choose("Украина");
		Phone.choose("KievStarUA");
		assertTrue(Phone.describe(Phone.current()).contains("| $15; |"));
	}

	@Test
	public void pictureErrorGoesBackToTheAmountsOrRetries() throws Exception {
		openCountries();
		Phone.choose("Россия");
		Phone.choose("MtsMSK");
		assertTrue(Phone.describe(Phone.current()).contains("| $20;$50; |"));
		// Stops the gateway so the picture load fails. This test runs last by name.
		Phone.server.stop();
		Phone.choose("$50");
		Phone.waitForText("Изображение не загружено.");
		// Back on the picture error returns to the amounts list. Retry fails again and shows the
		// same error alert.
		Phone.press("Назад");
		Phone.onScreen("Поддержать автора");
		Phone.choose("$50");
		Phone.waitForText("Изображение не загружено.");
		Phone.press("Повтор");
		Phone.waitForText("Изображение не загружено.");
		assertEquals("Ошибка!", Phone.current().getTitle());
	}

	/**
	 * Opens the country list through the confirmation's Ok.
	 */
	private static void openCountries() throws Exception {
		Phone.press("Поддержать автора");
		Phone.onScreen("Внимание!");
		Phone.press("Ok");
		Phone.onScreen("Ваша страна");
	}
}
