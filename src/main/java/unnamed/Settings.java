/*
 * Keeps every setting as a string in a static Hashtable and mirrors each one in a fixed record of
 * the jSMSnet_config record store, numbered 1 to 17. The static block fills defaults, reads the
 * stored configuration version, and wipes the store when that version differs from the build's. It
 * then loads every setting over its default and seeds first-run values. Each setter goes through
 * saveSetting, which updates memory before storage. Contacts live as one "\n"-separated setting,
 * mirrored in a name-keyed table that is rebuilt after each change.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.uzplat.jSMSnet;

// Управляющий сохраняемыми настройками
public final class Settings {
    

	/**
	 * Getters read only this table; the store is read only in the static block.
	 */
	private static Hashtable settings; // настройки
	private static Hashtable contacts; // ключ - имя контакта, значение -
										// объекты класса Contact
	static {
		// Run first so every record id up to 17 exists before any loadSetting or saveSetting opens
		// the store.
		ensureStore();

		settings = new Hashtable();
		
		// Значения настроечных параметров по умолчанию
		settings.put("proxy_list", "");
		settings.put("operator_list", "");
		settings.put("config_version", "");
		settings.put("current_proxy", "");
		settings.put("imei", "");
		settings.put("sign", "");
		settings.put("translit", "0");
		settings.put("user_proxy", "");
		settings.put("contact_list", "");
		settings.put("typed_text", "");
		settings.put("autoload", "0");
		settings.put("midlet_version", "");
		settings.put("s_image_type", "3");
		settings.put("s_image_width", "0");
		settings.put("s_image_quality", "50");
		settings.put("s_image_rotate", "0");
        settings.put("s_image_scale", "0");
		
		// Проверочная версия конфигурации
		loadSetting("config_version", 1);
		// Если версия конфигурации не соответствует сборке, перезаливаем
		// настройки
		if (!settings.get("config_version").equals("")
				&& !settings.get("config_version").equals("18.09.7"))
		{
			// An empty version means a fresh store and is left alone, while any other mismatch
			// drops all records; errors here are swallowed, leaving the defaults in memory.
			try {
			    RecordStore.deleteRecordStore("jSMSnet_config");
			    
			    // Recreates the store with 17 empty records, so the other loads below keep their
			    // defaults.
			    ensureStore();
			    
			    saveSetting("config_version", "18.09.7", 1);
			    
			    //Устанавливаем версию мидлета
			    Settings.setMidletVersion(jSMSnet.Midlet.getAppProperty("MIDlet-Version"));
			    
			} catch (Exception e) {
			}
		}

		// загрузка настроек с устройства хранения
		loadSetting("proxy_list", 3);
		loadSetting("operator_list", 4);
		loadSetting("current_proxy", 5);
		loadSetting("imei", 6);
		loadSetting("sign", 7);
		loadSetting("translit", 8);
		loadSetting("user_proxy", 9);
		loadSetting("contact_list", 10);
		loadSetting("typed_text", 11);
		loadSetting("autoload", 12); // Автозагрузка
		loadSetting("midlet_version", 2); // Версия мидлета
		loadSetting("s_image_type", 13);
		loadSetting("s_image_width", 14); // Ширина формируемого изображения
		loadSetting("s_image_quality", 15); // Качество изображения
		loadSetting("s_image_rotate", 16); // Поворачивать
        loadSetting("s_image_scale", 17); // Масштабировать
        
        // Если версия мидлета изменилась
        if (!Settings.getMidletVersion().equals(jSMSnet.Midlet.getAppProperty("MIDlet-Version"))) {
            // Устанавливаем версию мидлета
        	Settings.setMidletVersion(jSMSnet.Midlet.getAppProperty("MIDlet-Version"));
        }
		
		// Первый запуск? Т.к. операторов и проксиков или настроечных параметров
		// нет или в сборке новые параметры
		if (settings.get("proxy_list").equals("") 
				&& settings.get("operator_list").equals("")) {
		
			// то надо вставить значения по умолчанию
			saveSetting("config_version", "18.09.7", 1);
			// Seeded only when both the proxy and operator lists are empty, which the defaults
			// guarantee on a fresh store.
			saveSetting("current_proxy", "Service.example", 5);
			
			//Устанавливаем версию мидлета
		    setMidletVersion(jSMSnet.Midlet.getAppProperty("MIDlet-Version"));
		}

		contacts = new Hashtable();
		// Built last, after contact_list has been loaded.
		reloadContacts();
	}

	// Соединение с хранилищем
	private static void ensureStore() {
		try {
			// Открываем хранилище и заполняем пустыми записями, чтоб потом не
			// заморачиваться над их наличием или отсутствием
			RecordStore store = RecordStore.openRecordStore("jSMSnet_config",
					true);

			// Record ids start at 1, so padding to 17 records makes ids 1 to 17 valid for
			// setRecord and getRecord.
			while (store.getNumRecords() < 17) {
				store.addRecord(null, 0, 0);
			}

			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// сохранение данных в запись
	private static synchronized void saveSetting(String key, String setting,
			int record) {
		try {
			// Memory is updated first, so even when the store write fails the new value holds
			// until the midlet ends.
			settings.put(key, setting);

			// запись значения в хранилище
			RecordStore store = RecordStore.openRecordStore("jSMSnet_config",
					false);

			ByteArrayOutputStream bistrm = new ByteArrayOutputStream();
			DataOutputStream distrm;
			byte[] record_buffer;
			distrm = new DataOutputStream(bistrm);

			// writeUTF stores a two-byte length and modified UTF-8; text longer than 65535 encoded
			// bytes throws here and is dropped silently, leaving only the memory copy.
			distrm.writeUTF(setting);

			record_buffer = bistrm.toByteArray();
			store.setRecord(record, record_buffer, 0, record_buffer.length);

			bistrm.close();
			distrm.close();

			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// чтение данных из записи
	private static synchronized void loadSetting(String key, int record) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("jSMSnet_config",
					false);

			// A record id beyond the store's count leaves the default in place.
			if (store.getNumRecords() < record) {
				// данных еще нет, выходим
				return;
			}

			byte[] recData = store.getRecord(record);
			ByteArrayInputStream bistrm = new ByteArrayInputStream(recData);
			DataInputStream distrm = new DataInputStream(bistrm);

			// A padded empty record has nothing to read, so the failure is swallowed and the
			// default stays.
			settings.put(key, distrm.readUTF());

			bistrm.close();
			distrm.close();
		} catch (Exception e) {
		} finally {
			// Closed on every path, the early return and a failed read included.
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	private static String getSetting(String key) {
		// Unknown keys yield "" rather than null.
		if (!settings.containsKey(key)) {
			return "";
		}
		return (String) settings.get(key);
	}

	public static String getProxyList() {
		return getSetting("proxy_list");
	}

	public static void setProxyList(String proxyList) {
		saveSetting("proxy_list", proxyList, 3);
	}

	public static String getOperatorList() {
		return getSetting("operator_list");
	}

	public static void setOperatorList(String operatorList) {
		saveSetting("operator_list", operatorList, 4);
	}

	public static String getCurrentProxy() {
		return getSetting("current_proxy");
	}

	public static void setCurrentProxy(String currentProxy) {
		saveSetting("current_proxy", currentProxy, 5);
	}

	public static String getTypedText() {
		return getSetting("typed_text");
	}

	public static void setTypedText(String s) {
		saveSetting("typed_text", s, 11);
	}

	public static String getImei() {
		return getSetting("imei");
	}

	public static void setImei(String imei) {
		saveSetting("imei", imei, 6);
	}

	public static String getSign() {
		return getSetting("sign");
	}

	public static void setSign(String sign) {
		saveSetting("sign", sign, 7);
	}

	public static String getMidletVersion() {
		return getSetting("midlet_version");
	}

	private static void setMidletVersion(String midlet_version) {
		saveSetting("midlet_version", midlet_version, 2);
	}

	public static String getUserProxy() {
		return getSetting("user_proxy");
	}

	public static void setUserProxy(String userProxy) {
		saveSetting("user_proxy", userProxy, 9);
	}

	public static boolean isTranslit() {
		if (getSetting("translit").equals("1")) {
			return true;
		}

		return false;
	}

	public static void setTranslit(boolean translit) {
		saveSetting("translit", translit ? "1" : "0", 8);
	}

	public static boolean isAutoload() {
		if (getSetting("autoload").equals("1")) {
			return true;
		}

		return false;
	}

	public static void setAutoload(boolean autoload) {
		saveSetting("autoload", autoload ? "1" : "0", 12);
	}

    
    public static boolean isImageScale() {
        if (getSetting("s_image_scale").equals("1")) {
            return true;
        }

        return false;
    }

    public static void setImageScale(boolean s) {
        saveSetting("s_image_scale", s ? "1" : "0", 17);
    }

	public static boolean isImageRotate() {
		if (getSetting("s_image_rotate").equals("1")) {
			return true;
		}

		return false;
	}

	public static void setImageRotate(boolean r) {
		saveSetting("s_image_rotate", r ? "1" : "0", 16);
	}

	public static int getImageType() {
		// A stored value that is not a number makes parseInt throw to the caller.
		return Integer.parseInt(getSetting("s_image_type"));
	}

	public static void setImageType(int i) {
		saveSetting("s_image_type", String.valueOf(i), 13);
	}

	public static int getImageWidth() {
		return Integer.parseInt(getSetting("s_image_width"));
	}

	public static void setImageWidth(int width) {
		// Clamped to 10..200, e.g. 5 becomes 10 and 250 becomes 200; the default "0" is never
		// written by this setter.
		if (width < 10) {
			width = 10;
		} else if (width > 200) {
			width = 200;
		}
		saveSetting("s_image_width", String.valueOf(width), 14);
	}

	public static int getImageQuality() {
		return Integer.parseInt(getSetting("s_image_quality"));
	}

	public static void setImageQuality(int quality) {
		// Clamped to 5..95, so 100 is stored as 95 and 2 as 5.
		if (quality < 5) {
			quality = 5;
		} else if (quality > 95) {
			quality = 95;
		}
		saveSetting("s_image_quality", String.valueOf(quality), 15);
	}

	private static String getContactList() {
		return getSetting("contact_list");
	}

	private static void setContactList(String newContactList) {
		saveSetting("contact_list", newContactList, 10);
	}

	public static void addContact(Contact newContact) throws ContactException {
		String name = newContact.name;
		// Names are unique keys, so a repeated name is refused before anything is written.
		if (contacts.containsKey(name)) {
			throw new ContactException("Контакт с таким именем уже существует.",
					newContact);
		} else {
			String newContactList = getContactList();
			// The contact's string form becomes one new "\n"-terminated line, which reloadContacts
			// later hands to the Contact constructor.
			newContactList += newContact.toString();
			newContactList += "\n";

			setContactList(newContactList);

			// перезагрузка контактов из нового списка
			// очистка старого списка
			contacts = new Hashtable();
			reloadContacts();
		}
	}

	private static void reloadContacts() {
		String contactList = getContactList();

		int start = 0, end = 0; // скользящее окно
		String line;
		Contact current_contact;

		end = contactList.indexOf("\n", 0);
		// Only lines ending in "\n" are read; when two lines share a name, the later one replaces
		// the earlier in the table.
		while (end != -1) {
			line = contactList.substring(start, end);
			current_contact = new Contact(line);

			contacts.put(current_contact.name, current_contact);

			// line_break
			start = end + 1;
			end = contactList.indexOf("\n", start);
		}
	}

	public static Contact[] getContacts() {
		// The order follows Hashtable enumeration, not the order in which contacts were added.
		Contact[] contactList = new Contact[contacts.size()];
		Enumeration contactsEnum = contacts.elements();
		for (int i = 0; i < contactList.length; i++) {
			contactList[i] = (Contact) contactsEnum.nextElement();
		}
		return contactList;
	}

	public static void removeContact(String name) {
		String contactList = getContactList();

		int start = 0, end = 0; // скользящее окно
		String line;
		Contact current_contact;

		end = contactList.indexOf("\n", 0);

		StringBuffer newContactList = new StringBuffer();
		while (end != -1) {
			line = contactList.substring(start, end);
			current_contact = new Contact(line);

			// Every line with that name is dropped, and a name that isn't present leaves the text
			// unchanged but still rewrites the setting.
			if (!current_contact.name.equals(name)) {
				// Not our line...
				newContactList.append(line);
				newContactList.append("\n");
			}

			// line_break
			start = end + 1;
			end = contactList.indexOf("\n", start);
		}

		// сохранение контактов
		setContactList(newContactList.toString());

		// перезагрузка контактов из нового списка
		contacts = new Hashtable();
		reloadContacts();
	}
}
