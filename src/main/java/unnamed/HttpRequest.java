/*
 * Runs one HTTP exchange on its own thread and hands the reply to the screen or setting chosen by
 * the action code. A caller builds the request, sets action, adds parameters with addParam, then
 * starts a Thread with it. run opens the connection, exchange writes the form body for POST and
 * reads the whole reply, and the switch at the end routes it. The outcome is left in the public
 * response and error fields for the handlers and callers to read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest implements Runnable
{
    private String url;
    private String cookie;
    private Hashtable params;
    private HttpConnection connection;
    private InputStreamReader reader;
    private OutputStreamWriter writer;
    /**
     * Routing code read by the switch in run. It is 0 unless set, and 0 sends the reply to the SMS
     * status screen.
     */
    public int action;
    private boolean useGet;
    /**
     * Holds the exception from the exchange, or one set by a handler when the reply fails its
     * check; null means none.
     */
    public Exception error;
    public String response;
    
    /**
     * Writes the parameters (POST only), then reads the reply one char at a time until end of
     * stream, with both directions using UTF-8.
     */
    private String exchange() throws IOException {
        final StringBuffer sb = new StringBuffer();
        try {
            if (!this.useGet) {
                this.writer = new OutputStreamWriter(this.connection.openOutputStream(), "UTF-8");
                // Pairs are written as key=value with & between them. Hashtable gives no fixed key
                // order, and keys go out unencoded while values were already encoded in addParam.
                final Enumeration<String> keys = (Enumeration<String>)this.params.keys();
                while (keys.hasMoreElements()) {
                    final String s = keys.nextElement();
                    this.writer.write(s + "=" + this.params.get(s) + (keys.hasMoreElements() ? "&" : ""));
                }
                this.writer.flush();
            }
            this.reader = new InputStreamReader(this.connection.openInputStream(), "UTF-8");
            int read;
            while ((read = this.reader.read()) != -1) {
                sb.append((char)read);
            }
        }
        finally {
            // Closes the streams and the connection even when writing or reading throws; the
            // exception still propagates to run.
            if (this.reader != null) {
                this.reader.close();
            }
            if (this.writer != null) {
                this.writer.close();
            }
            if (this.connection != null) {
                this.connection.close();
            }
        }
        return sb.toString();
    }
    
    // Percent-encodes the characters that would break the form body
    static String encode(final String s) {
        // Only the nine listed characters are escaped, so "a b&c" becomes "a%20b%26c". Other
        // characters, non-ASCII included, pass through unchanged and are later written as UTF-8.
        final StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            switch (c) {
                case '&': {
                    sb.append("%26");
                    break;
                }
                case '+': {
                    sb.append("%2B");
                    break;
                }
                case ',': {
                    sb.append("%2C");
                    break;
                }
                case '=': {
                    sb.append("%3D");
                    break;
                }
                case '?': {
                    sb.append("%3F");
                    break;
                }
                case '%': {
                    sb.append("%25");
                    break;
                }
                case ' ': {
                    sb.append("%20");
                    break;
                }
                case '\r': {
                    sb.append("%0D");
                    break;
                }
                case '\n': {
                    sb.append("%0A");
                    break;
                }
                default: {
                    sb.append(c);
                    break;
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Defaults to POST.
     */
    public HttpRequest(final String url, final String cookie) {
        this(url, cookie, false);
    }
    
    /**
     * cookie must not be null, since run calls equals on it; an empty string means no Cookie
     * header is sent.
     */
    public HttpRequest(final String url, final String cookie, final boolean useGet) {
        this.error = null;
        this.params = new Hashtable();
        this.url = url;
        this.cookie = cookie;
        this.useGet = useGet;
    }
    
    /**
     * The value must not be null because encode reads its length. A repeated key replaces the
     * earlier value.
     */
    public final void addParam(final String key, final String value) {
        this.params.put(key, encode(value));
    }
    
    public final void run() {
        // Preset so the handlers see this marker when opening or reading fails before a reply is
        // stored.
        this.response = "---error---";
        try {
            // The true argument requests timeout exceptions from the connection.
            this.connection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE, true);
            if (this.useGet) {
                this.connection.setRequestMethod("GET");
            }
            else {
                this.connection.setRequestMethod("POST");
                this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            }
            if (!this.cookie.equals("")) {
                this.connection.setRequestProperty("Cookie", this.cookie);
            }
            this.response = this.exchange();
        }
        catch (Exception ex) {
            // The switch still runs after a failure, so each handler receives the marker text and
            // can report the error.
            this.error = ex;
        }
        // The action code selects who handles the response
        switch (this.action) {
            // Proxy-list step of the update. It accepts only a non-blank reply ending in
            // ###end###, stores the text before the first marker and reports success on
            // UpdateForm.
            case 7: {
                if (this.response.trim().length() != 0 && this.response.endsWith("###end###")) {
                    Settings.setProxyList(this.response.substring(0, this.response.indexOf("###end###")));
                    UpdateForm.showUpdateDone();
                    break;
                }
                UpdateForm.showError("Получены неверные данные для списка прокси-серверов." + this.response);
                break;
            }
            // Operator-list step. On a valid reply it stores the list and starts the proxy-list
            // request, whose handler is case 7, so one update chains both downloads.
            case 6: {
                if (this.response.trim().length() != 0 && this.response.endsWith("###end###")) {
                    Settings.setOperatorList(this.response.substring(0, this.response.indexOf("###end###")));
                    UpdateForm.loadProxyList();
                    break;
                }
                UpdateForm.showError("Получены неверные данные для списка операторов." + this.response);
                break;
            }
            // Shows the news text, with the exception appended when there is one.
            case 5: {
                if (this.error == null) {
                    NewsForm.showText(this.response);
                    break;
                }
                NewsForm.showText(this.response + this.error.toString());
                break;
            }
            // Cases 4 and 3 store the proxy or operator list the same way as 7 and 6, but show
            // nothing. A bad reply only sets error for the caller to read.
            case 4: {
                if (this.response.trim().length() != 0 && this.response.endsWith("###end###")) {
                    Settings.setProxyList(this.response.substring(0, this.response.indexOf("###end###")));
                    break;
                }
                this.error = new Exception("Получены неверные данные.");
                break;
            }
            case 3: {
                if (this.response.trim().length() != 0 && this.response.endsWith("###end###")) {
                    Settings.setOperatorList(this.response.substring(0, this.response.indexOf("###end###")));
                    break;
                }
                this.error = new Exception("Получены неверные данные.");
                break;
            }
            // Operator data goes to OperatorSelector; on failure the reply and the exception are
            // shown there instead.
            case 2: {
                if (this.error == null) {
                    OperatorSelector.setData(this.response);
                    break;
                }
                OperatorSelector.showLoadError(this.response + this.error.toString());
                break;
            }
            // A reply starting with j is stored through Settings.setImei. Anything else, including
            // the error marker, becomes an exception.
            case 1: {
                if (this.response.startsWith("j")) {
                    Settings.setImei(this.response);
                    break;
                }
                this.error = new Exception("Возможно проблема с интернетом или сайт не доступен, попробуйте позже.\n" + this.response);
                break;
            }
            // SMS send result: the reply, plus the exception text if there is one, goes to
            // SendStatusScreen.
            case 0: {
                SendStatusScreen.showResult(this.response + ((this.error == null) ? "" : this.error.toString()));
                break;
            }
        }
    }
}
