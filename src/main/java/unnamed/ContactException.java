/*
 * Carries an error text together with the phone and name of the contact involved, and toString
 * joins all three into one line for display.
 */
package unnamed;

// Исключение для возможных ошибок при работе с контактами
public final class ContactException extends AppException {
	private String phone;

	private String contactName;

	private String message;

	public ContactException(String error, String phone, String contactName) {
		super(error);
		this.phone = phone;
		this.contactName = contactName;
		this.message = error;
	}

	public ContactException(String error, Contact contact) {
		super(error);
		this.message = error;
		// A null contact makes these field reads throw a NullPointerException while the exception
		// is being built.
		this.phone = contact.phone;
		this.contactName = contact.name;
	}

	public final String toString() {
		return "Ошибка: " + message + " тел.: " + phone + ", имя: "
				+ contactName;
	}
}
