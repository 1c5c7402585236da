/*
 * Holds a contact's name, phone and operator. A contact is built either from user input or from
 * the name|phone|operator text that toString writes, and removal by name is handed to Settings.
 */
package unnamed;

public final class Contact
{
    public String phone;
    public String name;
    public Operator operator;
    
    /**
     * A leading + is dropped, so "+12345" is stored as "12345", and an empty phone skips that test
     * and then fails checkPhone. Both fields are set before the checks because each check's
     * exception reports the other field. The operator is looked up only after both checks pass.
     */
    public Contact(final String name, String phone) throws ContactException, SimpleAppException {
        if (phone.length() > 0 && phone.charAt(0) == '+') {
            phone = phone.substring(1, phone.length());
        }
        this.phone = phone;
        this.name = name;
        this.checkName(name);
        this.checkPhone(phone);
        this.operator = Operator.findOperator(phone);
    }
    
    // Parses the "name|phone|operator" form produced by toString()
    public Contact(final String s) {
        // Names must not contain |, since the split uses the first two | characters. For example
        // "Ann|123|x" gives name Ann, phone 123 and operator text x. No checks run on this path.
        final int nameEnd = s.indexOf("|");
        this.name = s.substring(0, nameEnd);
        final int phoneEnd = s.indexOf("|", nameEnd + 1);
        this.phone = s.substring(nameEnd + 1, phoneEnd);
        this.operator = new Operator(s.substring(phoneEnd + 1, s.length()));
    }
    
    public static void remove(final String name) {
        Settings.removeContact(name);
    }
    
    private void checkName(final String str) throws ContactException {
        if (str.trim().length() == 0) {
            throw new ContactException("Имя контакта не должно быть пустым.", this.phone, str);
        }
    }
    
    private void checkPhone(final String str) throws ContactException {
        if (str.trim().length() == 0) {
            throw new ContactException("Неверный номер телефона.", str, this.name);
        }
    }
    
    public final String toString() {
        return this.name + "|" + this.phone + "|" + this.operator.toString();
    }
}
