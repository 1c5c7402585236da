/*
 * Represents a mobile operator parsed from a pipe-separated record, and finds the operator for a
 * phone number in the operator list from Settings. findOperator walks the list line by line, tests
 * each line's trailing range field with matchesRange, and passes the rest of the line to the
 * constructor. toString writes the six fields back in the order the constructor reads them.
 * getLimit and getIcon supply the message length limit and a bundled icon.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Operator {
    public String name;
    private String number;
    /**
     * MessageForm reads mode and enabled: mode 2 skips the picture step, and enabled shows the
     * translit toggle.
     */
    public int mode;
    public boolean enabled;
    private int shortLimit;
    private int longLimit;
    
    public final int getLimit(boolean longMsg) {
        // Passing true, as MessageForm does when translit is on, selects longLimit.
        return longMsg ? longLimit : shortLimit;
    }
    
    public final Image getIcon() {
        // The first prefix that matches wins, so the order of tests matters. An unknown name or an
        // unreadable resource (IOException) returns null, so callers must handle null.
        try {
            if (name.startsWith("BeeLineRU"))
                return Image.createImage("/data/icons/000.gif");
            else if (name.startsWith("BeeLineUZ"))
                return Image.createImage("/data/icons/001.gif");
            else if (name.startsWith("BeeLineUA"))
                return Image.createImage("/data/icons/002.gif");
            else if (name.startsWith("BeeLineKZ"))
                return Image.createImage("/data/icons/003.gif");
            
            else if (name.startsWith("MtsMSK"))
                return Image.createImage("/data/icons/005.gif");
            else if (name.startsWith("MtsUZ"))
                return Image.createImage("/data/icons/006.gif");
            else if (name.startsWith("MtsUA"))
                return Image.createImage("/data/icons/007.gif");
            else if (name.startsWith("LifeUA"))
                return Image.createImage("/data/icons/009.gif");
            else if (name.startsWith("KievStarUA"))
                return Image.createImage("/data/icons/011.gif");
            
            else if (name.startsWith("Megafon"))
                return Image.createImage("/data/icons/013.gif");
            
            // other
            else if (name.startsWith("VelcomBY"))
                return Image.createImage("/data/icons/015.gif");
            else if (name.startsWith("MtsBY"))
                return Image.createImage("/data/icons/017.gif");
            else if (name.startsWith("NccRU"))
                return Image.createImage("/data/icons/019.gif");
            else if (name.startsWith("Smarts"))
                return Image.createImage("/data/icons/020.gif");
            else if (name.startsWith("BaykalWestCom"))
                return Image.createImage("/data/icons/022.gif");
            else if (name.startsWith("Bashcell"))
                return Image.createImage("/data/icons/024.gif");
            else if (name.startsWith("MotivRU"))
                return Image.createImage("/data/icons/026.gif");
            else if (name.startsWith("UtelRU"))
                return Image.createImage("/data/icons/028.gif");
            else if (name.startsWith("PerfectumUZ"))
                return Image.createImage("/data/icons/030.gif");
            else if (name.startsWith("Tele2"))
                return Image.createImage("/data/icons/032.gif");
            else if (name.startsWith("GoldenUA"))
                return Image.createImage("/data/icons/034.gif");
            else if (name.startsWith("AkosRU"))
                return Image.createImage("/data/icons/036.gif");
            else if (name.startsWith("MegaComKG"))
                return Image.createImage("/data/icons/038.gif");
            
            else
                return null;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Expects exactly "name|number|mode|enabled|shortLimit|longLimit". For example,
     * "Op|1234|1|1|70|160" gives mode 1, enabled true, and limits 70 and 160. A missing separator
     * makes indexOf return -1 and substring throw; a non-numeric field throws
     * NumberFormatException.
     */
    public Operator(String operator) {
        int offset = 0;
        int separatorIdx = 0;
        
        // Operator name
        separatorIdx = operator.indexOf('|', offset);
        name = operator.substring(offset, separatorIdx);
        
        offset = separatorIdx + 1;
        separatorIdx = operator.indexOf('|', offset);
        number = operator.substring(offset, separatorIdx);
        
        // Mode
        offset = separatorIdx + 1;
        separatorIdx = operator.indexOf('|', offset);
        mode = Integer.parseInt(operator.substring(offset, separatorIdx));
        
        // Enabled
        offset = separatorIdx + 1;
        separatorIdx = operator.indexOf('|', offset);
        // Enabled only when the field is exactly the number 1; any other number means disabled.
        enabled = Integer.parseInt(operator.substring(offset, separatorIdx)) == 1;
        
        // Short msg limit
        offset = separatorIdx + 1;
        separatorIdx = operator.indexOf('|', offset);
        shortLimit = Integer.parseInt(operator.substring(offset, separatorIdx));
        
        // Long msg limit
        longLimit = Integer.parseInt(operator.substring(separatorIdx + 1, operator.length()));
    }
    
    /**
     * Check if the range defines the specified <code>phone</code>
     * @param range the range of phone numbers
     * @param phone the specified phone number to test
     * @return true if the specified phone number is within the range; false otherwise
     * @throws SimpleAppException if the range's code is not shorter than the <code>phone</code>,
     * or the <code>phone</code> starts with the code but has fewer digits after it than the range
     */
    private static boolean matchesRange(String range, String phone) throws SimpleAppException {
        // Each segment is "code,from,to" followed by one separator character, and the width of
        // from sets how many digits to read. For range "99890,000,499;…" and phone "998901234567",
        // the code is "99890", digits are 3, subphone is "123", and 000 ≤ 123 ≤ 499 gives true.
        // Equal-length digit strings compare the same as numbers.
        int idx0 = range.indexOf(",");
        if (idx0 == -1)
            return false;
        
        String code = range.substring(0, idx0);
        // The length check comes before the prefix test, so a too-short phone throws even for a
        // code it doesn't start with.
        if (code.length() >= phone.length())
            throw new SimpleAppException("\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043a\u043e\u0440\u043e\u0442\u043a\u0438\u0439 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.");
        
        int idx1 = range.indexOf(",", idx0 + 1);
        
        int digitsCount = idx1 - idx0 - 1;

        if (phone.startsWith(code)) {
            int startIdx = code.length();
            if (phone.length() < startIdx + digitsCount)
                throw new SimpleAppException("\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043a\u043e\u0440\u043e\u0442\u043a\u0438\u0439 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.");
                
            String from = range.substring(idx0 + 1, idx1); 
            // to is read by the width of from, not up to the next separator, so from and to must
            // have the same number of digits.
            String to = range.substring(idx1 + 1, idx1 + digitsCount + 1);
            String subphone = phone.substring(startIdx, startIdx + digitsCount);

            if (subphone.compareTo(from) >= 0 && subphone.compareTo(to) <= 0)
                return true;
        }

        // check if there is another range
        if (range.length() > idx1 + digitsCount + 2)
            return matchesRange(range.substring(idx1 + digitsCount + 2, range.length()), phone);
        else
            return false;
    }
    
    /**
     * Find an operator that defines a mobile phone number
     * @return the new operator that defines the specified phone number
     * @param phone the phone number to find an appropriate operator for it
     * @throws SimpleAppException if no operator defines the specified phone number
     */
    public static Operator findOperator(String phone) throws SimpleAppException {
        // Each entry is an operator record, '|', then its ranges, ended by '\n'. Text after the
        // last newline is never checked. The first matching entry wins, and exceptions from
        // matchesRange pass through.
        String composite = Settings.getOperatorList();

        int startIdx = 0;
        int endIdx = composite.indexOf("\n");

        while (endIdx != -1) {
            String item = composite.substring(startIdx, endIdx);

            // lastIndexOf is needed because the operator record itself contains '|' characters.
            int idx = item.lastIndexOf('|');
            String range = item.substring(idx + 1, item.length());
            
            // search data for each operator
            if (matchesRange(range, phone)) {
                return new Operator(item.substring(0, idx));
            }

            startIdx = endIdx + 1;
            endIdx = composite.indexOf("\n", startIdx);
        }
        
        throw new SimpleAppException("\u0414\u0430\u043d\u043d\u044b\u0439 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440 \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f.");
    }
    
    /**
     * Output uses the constructor's field order with enabled written as 1 or 0, so passing it to
     * new Operator gives back the same fields.
     */
    public final String toString() {
        return name + '|' + number
          + '|' + mode
          + '|' + (enabled ? "1" : "0")
          + '|' + shortLimit
          + '|' + longLimit;
    }
}
