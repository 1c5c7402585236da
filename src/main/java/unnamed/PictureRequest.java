package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Класс для отправки HTTP запроса серверу.
 */
public final class PictureRequest implements Runnable {

	private String url;
	private String cookie;
	private boolean useGet;
	// Состояние
	public int state = 0;
	//	Image that is sent to data. If it's not null then we should display
	// 	it to the user.
	public Image image = null;
	//	Exception that is thrown during image creation.
	private Exception error = null;
	//	String that is diplayed instead of error image
	private String errorText;
	//	code that is sent to the screen when error is shown
	private String errorCode;
	//	Параметры запроса.
	private Hashtable params;

	public PictureRequest(String url) {
		this(url, false);
	}

	public PictureRequest(String url, boolean get) {
		this.url = url;
		this.params = new Hashtable();
		this.useGet = get;
	}

	/**
	 * Without a Set-Cookie header this returns a marker string rather than null.
	 */
	public final String getCookie() {
		if (cookie == null) {
			return "error: unknown";
		}
		return cookie;
	}

	//	Определяет текст, который будет выведен пользователю при ошибке.
	private void mapErrorText(String code) {
		// Reset on every call; only four codes produce text, so any other result leaves errorText
		// null.
		this.errorText = null;
		this.errorCode = code;

		if (code.equals("vers")) {
			this.errorText = "Мидлет устарел. Обновите его полностью.";

		} else if (code.equals("ip")) {
			this.errorText = "IP заблокирован. Попробуйте другой прокси.";

		} else if (code.equals("prok")) {
			this.errorText = "Отправка через прокси запрещена.";

		} else if (code.equals("imei")) {
			this.errorText = "Лимит исчерпан.";
		}
	}

	/**
	 * Добавляет в запрос параметр.
	 *
	 * @param paramName String
	 * @param paramValue String
	 */
	public final void addParam(String paramName, String paramValue) {
		// Only the value is encoded; a repeated name replaces the earlier value.
		params.put(paramName, HttpRequest.encode(paramValue));
	}

	/**
	 * Http requesting process.
	 */
	public final void run() {
		// This value remains only if request() throws, and it is appended to the failure message.
		String result = "---error---";
		// Order matters: a server code such as "vers" is not an image, so decoding it also fails
		// and sets error.
		try {
			//	Request the server.
			result = request();
			// transform error code to the text that is to be displayed.
			mapErrorText(result);
			//	Notify the user about progress.
			notifyStep(4);
			//	Retrieve image from the received data.
			image = Image.createImage(result.getBytes("ISO-8859-1"), 0, result.length());
			if (image == null) {
				//We have received broken image.
				throw new Exception("Картинка повреждена.");
			}
		} catch (Exception ex) {
			//Save the error to pass it to the user.
			this.error = ex;
		}
		//Notify the form or the operator selector about the result.
		switch (state) {
		// State 0 reports to MessageForm and 1 to OperatorSelector; any other value reports to
		// nobody.
		case 0:
			// The mapped error text is checked first because those codes always fail image
			// decoding too.
			if (this.errorText != null) {
				MessageForm.showError(this.errorText, this.errorCode);
			}
			else if (this.error == null) {
				MessageForm.showImageLoaded();
			}
			else {
				// The raw body or the marker is appended after the exception text, so an
				// unexpected server reply shows up in the alert.
				MessageForm.showErrorRetry(
						"Изображение не загружено. Возможно проблема с интернетом. Попробуйте снова. " +
						error.toString() + result);
			}
			break;
		case 1:
			// This branch ignores errorText; a mapped server code is reported through the generic
			// failure message.
			if (this.error == null) {
				OperatorSelector.showSupportForm();
			}
			else {
				OperatorSelector.showError(
						"Изображение не загружено. Возможно проблема с интернетом. Попробуйте снова. " +
						error.toString() + result);
			}
			break;
		}
	}

	/**
	 * In addition of sending HTTP-request to the server, this method notify
	 * MessageForm or OperatorSelector  classes about the process progress.
	 *
	 * @see MessageForm#showLoading
	 * @see OperatorSelector#setProgress
	 *
	 * @param stage int - Номер стадии отправки запроса на сервер.
	 */
	private void notifyStep(int stage) {
		// Any state other than 0 or 1 reports no progress.
		switch (state) {
		case 0:
			MessageForm.showLoading(stage);
			break;
		case 1:
			OperatorSelector.setProgress(stage);
			break;
		}
	}

	/**
	 * HTTP request function. Sends data to the server, and calls notifyStep function.
	 * It should als be run in a separate thread as it is blocking method.
	 *
	 * @return String
	 * @throws IOException
	 */
	private String request() throws IOException {
		StringBuffer retval = new StringBuffer();
		OutputStreamWriter out = null;
		InputStreamReader in = null;
		HttpConnection connection = null;

		try {
			notifyStep(1);//Соединение.

			// The third argument false means no timeout exceptions are requested, so a silent
			// server blocks until the connection closes.
			connection = (HttpConnection) Connector.open(this.url,
					Connector.READ_WRITE, false);
			// With GET the added parameters are never sent, since they are written only as a POST
			// body.
			if (this.useGet) {
				connection.setRequestMethod("GET");
			}
			else {
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");

				// The body must be written before openInputStream, because opening the input sends
				// the request and ends the setup phase.
				out = new OutputStreamWriter(connection.openOutputStream(), "UTF-8");

				// send POST parameters

				Enumeration keys = params.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// Pairs follow Hashtable order, not insertion order, and '&' appears only
					// between pairs, e.g. "a=1&b=2".
					out.write(key + "=" + params.get(key) + (keys.hasMoreElements() ? "&" : ""));
				}
				out.flush();
			}

			notifyStep(2);//Установка соединения.

			in = new InputStreamReader(connection.openInputStream(), "ISO-8859-1");

			notifyStep(3);//Соединение установлено.

			// Read after the input stream is opened, so the response headers are available.
			this.cookie = connection.getHeaderField("Set-Cookie");

			int n = -1;
			// The body is read one byte per character (ISO-8859-1) until end of stream, so the
			// picture's bytes come back unchanged from getBytes in run.
			while ((n = in.read()) != -1) {
				retval.append((char) n);
			}

		} finally {
			// The streams close before the connection. Each close runs only for the parts that
			// were opened before a failure.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return retval.toString();
	}

}
