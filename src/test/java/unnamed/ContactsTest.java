package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Adding and deleting contacts from the main screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(true);
	}

	@Test
	public void addedContactsAreListedByNameAndStored() throws Exception {
		Phone.addContact("Петя", "+79031234567");
		Phone.addContact("Анна", "79101234567");
		Phone.addContact("Борис", "79201234567");
		// The surrounding "| … |" makes this an exact match of the whole list: the three names,
		// sorted whatever order they were added in. That holds only because this test runs first.
		assertTrue(Phone.describe(Phone.current()).contains("| Анна;Борис;Петя; |"));
		Contact petya = Settings.getContacts()[indexOf("Петя")];
		// The leading + is dropped when storing: "+79031234567" is kept as "79031234567".
		assertEquals("79031234567", petya.phone);
		// The operator comes from the number's prefix. 7903 is listed for BeeLineRU in the
		// operator list that StartTest checks.
		assertEquals("BeeLineRU", petya.operator.name);
		// what a restart reads back from the record store
		RecordStore store = RecordStore.openRecordStore("jSMSnet_config", false);
		String stored = new DataInputStream(new ByteArrayInputStream(store.getRecord(10))).readUTF();
		store.closeRecordStore();
		// Each stored line is the name and phone followed by the operator's fields from the
		// operator list, one contact per line.
		assertTrue(stored.contains("Петя|79031234567|BeeLineRU|0611|0|1|70|160\n"));
		assertTrue(stored.contains("Борис|79201234567|Megafon|0500|2|1|70|160\n"));
	}

	@Test
	public void badInputIsShownOverTheFormAndNothingIsSaved() throws Exception {
		// Вера is added first so the duplicate-name case has a name to clash with. The count is
		// taken after adding her.
		Phone.addContact("Вера", "79051112233");
		int count = Settings.getContacts().length;
		Phone.press("Добавить");
		Phone.onScreen("Добавить новый телефон");
		// Each case refills both fields, so a bad value never carries over. The cases are an empty
		// name, a prefix of no known operator, numbers of 3 and 6 digits, and an existing name.
		check("", "79031234567", "Имя контакта не должно быть пустым.");
		check("Иван", "71234567890", "Данный оператор не поддерживается.");
		check("Иван", "790", "Слишком короткий номер телефона.");
		check("Иван", "790312", "Слишком короткий номер телефона.");
		check("Вера", "79031234567", "Контакт с таким именем уже существует.");
		// No refused input added a contact.
		assertEquals(count, Settings.getContacts().length);
		Phone.press("Назад");
		Phone.onMain();
	}

	@Test
	public void deleteRemovesTheSelectedContact() throws Exception {
		Phone.addContact("Гена", "79161234567");
		Phone.addContact("Дина", "79161234568");
		Phone.select("Гена");
		Phone.press("Удалить");
		// The list is rebuilt after press returns, so the test waits for the name to vanish rather
		// than checking at once.
		Phone.waitFor(() -> !Phone.describe(Phone.current()).contains("Гена;"));
		assertTrue(Phone.describe(Phone.current()).contains("Дина;"));
		assertEquals(-1, indexOf("Гена"));
	}

	/**
	 * The error alert goes over the add form, and OK returns to that same form. That is why the
	 * next case can type into the same fields.
	 */
	private static void check(String name, String phone, String error) throws Exception {
		Displayable form = Phone.current();
		Phone.type("Имя:", name);
		Phone.type("Телефон:", phone);
		Phone.press("Добавить");
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		assertEquals(error, ((Alert) Phone.current()).getString());
		Phone.press("OK");
		Phone.waitFor(() -> Phone.current() == form);
	}

	/**
	 * Searches stored contacts, not the list. Returns -1 when the name is absent.
	 */
	private static int indexOf(String name) {
		Contact[] contacts = Settings.getContacts();
		for (int i = 0; i < contacts.length; i++) {
			if (contacts[i].name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
