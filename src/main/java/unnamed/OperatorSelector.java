/*
 * Walks the user through choosing a country, an operator and a support amount from one downloaded
 * text, then starts a picture load for the chosen amount. OK on the confirm alert shows a waiting
 * form and starts a background request; setData, given the text, fills the country list and resets
 * the step counter. Each later list selection reaches commandAction, where state picks the step.
 * The country index selects a data line whose remainder is kept in currentLine, and the operator
 * index picks a segment of that line whose pairs fill supportList and supportIds. All screens
 * share static fields, and instance serves as the listener for the static alerts.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

import org.uzplat.jSMSnet;

// Выбор страны, оператора и суммы поддержки автора
public final class OperatorSelector
    implements CommandListener {

	// Структура форм:
	// 1. Список стран
	// 2. Список операторов страны
	// 3. Список сумм поддержки для оператора. При выборе - загрузка
	// картинки
	private static List countryList, operatorList, supportList;
	/**
	 * backCommand and errorBackCommand carry the same label but are separate objects, so
	 * commandAction can tell a return home from a return to the amount list.
	 */
	private static Command backCommand, okCommand, selectCommand, errorBackCommand, retryCommand;

	private static OperatorSelector instance;

	/**
	 * Step read by list selections: 0 is the country list, 1 the operator list, 2 the amount list.
	 */
	private static int state = 0;

	/**
	 * The chosen country's line after its name, e.g. "P:1-5|Q:2-10"; loadOperators writes it and
	 * loadSupports reads it.
	 */
	private static String currentLine;

	// Идентификаторы сумм поддержки выбранного оператора
	private static Vector supportIds;

	private static PictureRequest imageLoader;

	private static Thread loaderThread;

	private static Alert errorAlert;

	private static int selectedIndex;

	private static Gauge progressGauge;

	private static Form loadingForm;

	/**
	 * Raw text given to setData, one record per line in the form
	 * "country|operator:id-amount...|operator:..." ending in "\n".
	 */
	private static String data;

	public OperatorSelector() {
		// Stored statically so the static showSmsConfirm and showError can register this object as
		// their alerts' listener.
		instance = this;

		// Создаем команды и формы
		backCommand = new Command("Назад", Command.BACK, 0);
		selectCommand = new Command("Выбрать", Command.OK, 0);
		okCommand = new Command("Ok", Command.OK, 0);
		errorBackCommand = new Command("Назад", Command.BACK, 0);
		retryCommand = new Command("Повтор", Command.SCREEN, 1);

		countryList = new List("Ваша страна", Choice.IMPLICIT);
		countryList.addCommand(backCommand);
		countryList.setCommandListener(this);

		operatorList = new List("Ваш оператор", Choice.IMPLICIT);
		operatorList.addCommand(backCommand);
		operatorList.setCommandListener(this);

		supportList = new List("Поддержать автора", Choice.IMPLICIT);
		supportList.addCommand(backCommand);
		supportList.addCommand(selectCommand);
		supportList.setCommandListener(this);
	}

	private static void loadCountries() {
		String line;
		int start = 0, end = 0, start_c = 0;

		// Заполняем список стран: название страны стоит до первого "|"
		end = data.indexOf("\n");
		// Each record must end in "\n", because a final line without one is never reached; a line
		// lacking "|" makes substring throw, which setData catches and reports.
		while (end != -1) {
			line = data.substring(start, end);
			start_c = line.indexOf("|");

			// The country name is the text before the first "|", and its list index equals its
			// line number, which loadOperators relies on.
			countryList.append(line.substring(0, start_c), null);

			// line_break
			start = end + 1;
			end = data.indexOf("\n", start);
		}
	}

	/**
	 * Counts countryCode down once per line, so the chosen list index lands on the same line
	 * loadCountries took that name from.
	 */
	private static void loadOperators(int countryCode) {
		int start = 0, end = 0; // скользящее окно
		String line;

		end = data.indexOf("\n");
		while (end != -1) {
			line = data.substring(start, end);

			if (countryCode == 0) {
				// found
				start = line.indexOf("|") + 1;
				end = line.length();
				// Drops the country name, e.g. "X|P:1-5|Q:2-10" gives "P:1-5|Q:2-10". Reusing
				// start and end as offsets into line works only because the method returns below
				// without scanning data further.
				currentLine = line.substring(start, end);

				String op_code;
				int couple_end = 0, op_end = 0;

				couple_end = currentLine.indexOf(":");
				// The first operator has no leading "|", so its code is the text before the first
				// ":", here "P".
				op_code = currentLine.substring(0, couple_end);

				operatorList.append(op_code, null);

				// NEW pair
				int couple_start = 0;
				couple_start = currentLine.indexOf("|", 0);

				// Every later "|" starts another operator whose code runs to the next ":"; in the
				// example, the "|" at offset 5 and the ":" at offset 7 give "Q".
				while (couple_start != -1) {
					op_end = currentLine.indexOf(":", couple_start);
					op_code = currentLine.substring(couple_start + 1, op_end);

					operatorList.append(op_code, null);

					couple_start = currentLine.indexOf("|", couple_start + 1);
				}
				return;
			}
			countryCode--;
			start = end + 1;
			end = data.indexOf("\n", start);
		}
	}

	/**
	 * operatorCode picks the "|"-separated segment of currentLine. supportIds gets ids in the same
	 * order as supportList entries, so a list index maps straight to an id. For "A:1-5:2-10" the
	 * ids are "1" and "2", and the entries are "$5" and "$10".
	 */
	private static void loadSupports(int operatorCode) {
		int start = 0, end = 0; // скользящее окно
		String line;

		// Each "|"-separated segment of currentLine is one operator, counted in the same order in
		// which loadOperators listed them.
		end = currentLine.indexOf("|");
		if (end == -1) { // единственный оператор страны
			end = currentLine.length();
		}
		while (end != -1) {
			line = currentLine.substring(start, end);

			// With "P:1-5|Q:2-10" and operatorCode 1, the first pass skips "P:1-5"; the next finds
			// no "|" after offset 6 and uses the line end, so line becomes "Q:2-10".
			if (operatorCode == 0) {
				// found
				int delimiter_first = 0, delimiter_second = 0, couple_start = 0;

				delimiter_first = line.indexOf(":");
				couple_start = delimiter_first;
				// A pair sits between two ":" or between the last ":" and the end of the segment.
				delimiter_second = line.indexOf(":", couple_start + 1);
				if (delimiter_second == -1) { // Подставим значение
					delimiter_second = line.length();
				}

				supportIds = new Vector();

				while (delimiter_second != -1) {
					// пара вида "идентификатор-сумма"
					String pair = line
							.substring(couple_start + 1, delimiter_second);

					int couple_delim = pair.indexOf("-");
					supportIds.addElement(pair.substring(0, couple_delim));
					supportList.append("$"
							+ pair.substring(couple_delim + 1, pair.length()),
							null);

					couple_start = delimiter_second;
					delimiter_second = line.indexOf(":", couple_start + 1);
					// Once couple_start reaches the line end no pair is left, and the loop stops.
					// In "Q:2-10" the ":" at offset 1 and the end at offset 6 give one pair,
					// "2-10", which yields id "2" and entry "$10".
					if (delimiter_second == -1 && couple_start < line.length()) {
						// судя по всему последняя пара
						delimiter_second = line.length();
					}
				}

				return;
			}
			operatorCode--;
			start = end + 1;
			end = currentLine.indexOf("|", start);
			// The final segment has no trailing "|"; it is still visited, up to the end of the line.
			if (end == -1 && start <= currentLine.length() - 1) { // Отдаем даже
				// в том случае
				// если не
				// ловится |
				// в конце, а
				// данные есть
				end = currentLine.length();
			}
		}
	}

	/**
	 * Entry point of the flow. The alert stays until the user acts; its OK starts the operator
	 * download through commandAction, and its back returns to the main screen.
	 */
	public static synchronized void showSmsConfirm() {
		Alert alert = new Alert("Внимание!",
				"Будет выполнена отправка СМС на выбранную сумму.", null,
				AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(instance);
		alert.addCommand(backCommand);
		alert.addCommand(okCommand);

		jSMSnet.display.setCurrent(alert);
	}

	public static void showSupportForm() {
		// selectedIndex was set in state 2 and indexes supportIds filled by loadSupports.
		new SupportForm(imageLoader, (String) supportIds.elementAt(selectedIndex));
		SupportForm.show();

	}

	public static void setProgress(int progress) {
		// progressGauge exists only after showLoadingForm has run, and its range is 0 to 4.
		progressGauge.setValue(progress);
	}

	public static void showError(String error) {
		// Offers back to the amount list and a retry of the picture load, both handled in
		// commandAction.
		errorAlert = new Alert("Ошибка!", error, null, AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		errorAlert.setCommandListener(instance);
		errorAlert.addCommand(errorBackCommand);
		errorAlert.addCommand(retryCommand);

		jSMSnet.display.setCurrent(errorAlert);
	}

	private static void startImageLoad() {
		// A negative draw is negated, and the remainder by 99999 bounds the number placed in the
		// requested file name; e.g. -12345678 becomes 12345678, giving 45801.
		Random generator = new Random();
		int number = generator.nextInt();
		if (number < 0) {
			number *= -1;
		}

		imageLoader = new PictureRequest("http://sms.example/spam4572_"
				+ (number % 99999) + ".gif", true);

		// The loader's state is set before its thread starts, so run sees it from the beginning.
		imageLoader.state = 1;
		loaderThread = new Thread(imageLoader);
		loaderThread.start();
	}

	private void showLoadingForm() {
		// Создаем форму загрузки
		loadingForm = new Form("Загрузка картинки");
		// Non-interactive gauge created with maximum 3 and value 2, then widened to maximum 4, so
		// it opens half full.
		progressGauge = new Gauge("Подождите, загружается картинка...", false,
				3, 2);
		progressGauge.setMaxValue(4);

		loadingForm.append(progressGauge);
		loadingForm.setCommandListener(this);

		jSMSnet.display.setCurrent(loadingForm);
	}

	private static void fetchSupportData() {
		HttpRequest loader = new HttpRequest(
				"http://service.example/SMSnet/Update/support_express.php", "", true);
		// action is set before start, so the request thread sees it when it runs.
		loader.action = 2;

		new Thread(loader).start();
	}

	private void showOperatorLoading() {
		Form loadingForm = new Form("Загрузка операторов");
		// An indefinite, continuously running gauge, since download progress isn't tracked on this
		// form.
		loadingForm.append(new Gauge(
				"Подождите, загружается список операторов и стран...", false,
				Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));

		loadingForm.setCommandListener(this);

		jSMSnet.display.setCurrent(loadingForm);
		fetchSupportData();
	}

	public static void setData(String data) {
		OperatorSelector.data = data;
		// Parse failures in the text surface here as exceptions and become a load error alert,
		// leaving state and the shown lists unchanged.
		try {
			loadCountries();
		} catch (Exception e) {
			OperatorSelector.showLoadError(e.toString());
			return;
		}

		// Reset to the country step so the next list selection is read as a country.
		state = 0;
		jSMSnet.display.setCurrent(countryList);
	}

	public static void showLoadError(String error) {
		Alert alert = new Alert("Ошибка!", "Данные не получены. Попробуйте позже. "
				+ error, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);

		// The two-argument setCurrent shows the alert and moves to jSMSnet.form once it is
		// dismissed.
		jSMSnet.display.setCurrent(alert, jSMSnet.form);
	}

	public final void commandAction(Command c, Displayable d) {

		// Если нажата кнопка "Назад"
		if (c == backCommand) {
			// Waits for a picture load to finish before leaving; join blocks the event thread
			// until then and returns at once when the thread has already ended.
			if (loaderThread != null) {
				try {
					loaderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			jSMSnet.show();
			return;
		}

		// Если нажата "Назад" в окне ошибки, возвращаемся к списку сумм
		if (c == errorBackCommand) {
			try {
				if (loaderThread != null) {
					loaderThread.join();
				}
			} catch (InterruptedException e) {
				// Do nothing
			}
			// Returns to the amount list so another amount can be picked; state stays 2.
			jSMSnet.display.setCurrent(supportList);
			return;
		}

		// Если ошибка, повтор
		if (c == retryCommand) {
			// Repeats the step 2 action with the same selectedIndex.
			showLoadingForm();
			startImageLoad();
			return;
		}

		// Если нажата ОК, загружаем список операторов и стран
		if (c == okCommand) {
			// okCommand is added only to the confirm alert in this class, so this starts the
			// country and operator flow.
			showOperatorLoading();
			return;
		}

		int index;

		// Any other command, including the IMPLICIT list select and selectCommand on the amount
		// list, lands here and is read according to the current step.
		switch (state) {
		case 0:
			index = countryList.getSelectedIndex();

			// The step moves forward before the list is filled, so the next selection is read as
			// an operator.
			state = 1;
			loadOperators(index);
			jSMSnet.display.setCurrent(operatorList);
			break;

		case 1:
			index = operatorList.getSelectedIndex();

			state = 2;
			loadSupports(index);
			jSMSnet.display.setCurrent(supportList);
			break;

		case 2:
			// Kept for showSupportForm, which maps it to an id in supportIds.
			selectedIndex = supportList.getSelectedIndex();

			showLoadingForm();
			startImageLoad();
			break;
		}
	}
}
