/*
 * Edits the image settings sent with picture requests: type, width, quality, scaling and rotation.
 * The constructor fills the fields from Settings. itemStateChanged keeps quality locked to "--"
 * unless Jpeg is chosen. Save checks that the numbers parse before writing anything, then shows a
 * confirmation followed by the main form.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import org.uzplat.jSMSnet;

public final class SettingsForm implements CommandListener, ItemStateListener {
    
    private static Form form;
    private static Command backCommand;
    private static Command saveCommand;

    private ChoiceGroup imageTypeGroup;
    private TextField qualityField;
    private TextField widthField;
    private ChoiceGroup scaleGroup;
    private ChoiceGroup rotateGroup;
    
    public SettingsForm() {
        
        backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
        saveCommand = new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.SCREEN, 1);
        
        form = new Form("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");

        imageTypeGroup = new ChoiceGroup("\u0422\u0438\u043f \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f:", Choice.EXCLUSIVE,
                new String[] { "Gif", "Png", "Jpeg" }, null);
        // The stored type is 1-based and the group index is 0-based, so type 3 selects index 2,
        // and save adds 1 back.
        imageTypeGroup.setSelectedIndex(Settings.getImageType() - 1, true);
        boolean[] array = new boolean[3];
        array[imageTypeGroup.getSelectedIndex()] = true;
        imageTypeGroup.setSelectedFlags(array);
        form.append(imageTypeGroup);

        int imageWidth = Settings.getImageWidth();
        // A stored width of 0 shows SplashCanvas.describeWidth() instead of a number. The field
        // accepts at most 3 digits.
        widthField = new TextField("\u0428\u0438\u0440\u0438\u043d\u0430 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f:", (imageWidth == 0 ? SplashCanvas.describeWidth() : String.valueOf(imageWidth)), 3, TextField.NUMERIC);
        form.append(widthField);

        // Two digits limit quality to 0–99.
        qualityField = new TextField("\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f:", String.valueOf(Settings.getImageQuality()), 2, TextField.NUMERIC);
        form.append(qualityField);

        scaleGroup = new ChoiceGroup("\u041c\u0430\u0441\u0448\u0442\u0430\u0431\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435:", Choice.MULTIPLE,
                                     new String[] { "\u0414\u0430/\u041d\u0435\u0442" }, null);
        // Each group has one checkbox, so a one-element flag array holds its state.
        scaleGroup.setSelectedFlags(new boolean[] { Settings.isImageScale() });
        form.append(scaleGroup);

        rotateGroup = new ChoiceGroup("\u041f\u043e\u0432\u043e\u0440\u0430\u0447\u0438\u0432\u0430\u0442\u044c \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435:", Choice.MULTIPLE,
                                     new String[] { "\u0414\u0430/\u041d\u0435\u0442" }, null);
        rotateGroup.setSelectedFlags(new boolean[] { Settings.isImageRotate() });
        form.append(rotateGroup);

        form.addCommand(backCommand);
        form.addCommand(saveCommand);

        form.setCommandListener(this);
        form.setItemStateListener(this);

        // Try to set (--) for quality
        itemStateChanged(imageTypeGroup);
    }

    public static synchronized void show() {
        jSMSnet.display.setCurrent(form);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            int width;
            // An emptied number field saves nothing: width is read first, before anything is stored.
            try {
                // If width or quality fails to parse, nothing is stored and the alert returns to
                // this form. For example, an empty width field shows the error and keeps the
                // edits.
                width = Integer.parseInt(widthField.getString());
                if (!qualityField.getString().equals("--"))
                    // Quality (--) isn't a number
                    Settings.setImageQuality(Integer.parseInt(qualityField.getString()));
            } catch (NumberFormatException e) {
                Alert alert = new Alert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u0428\u0438\u0440\u0438\u043d\u0430 \u0438 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u0447\u0438\u0441\u043b\u0430\u043c\u0438.", null, AlertType.ERROR);
                jSMSnet.display.setCurrent(alert, form);
                return;
            }

            // One array serves both groups because each fills only index 0.
            boolean[] array = new boolean[1];
            scaleGroup.getSelectedFlags(array);
            Settings.setImageScale(array[0]);

            rotateGroup.getSelectedFlags(array);
            Settings.setImageRotate(array[0]);

            Settings.setImageType(imageTypeGroup.getSelectedIndex() + 1);
            Settings.setImageWidth(width);

            Alert alert = new Alert("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b!", null, AlertType.INFO);
            // The confirmation is followed by the application's main form.
            jSMSnet.display.setCurrent(alert, jSMSnet.form);
        } else {
            // Back, the only other command, discards unsaved edits.
            jSMSnet.show();
        }
    }

    public final void itemStateChanged(Item item) {
        if (item == imageTypeGroup) {
            boolean[] array = new boolean[3];
            imageTypeGroup.getSelectedFlags(array);
            // Index 2 is Jpeg. Switching away and back reloads quality from Settings, so an
            // unsaved quality value is lost.
            if (!array[2]) {
                // Gif or Png
                qualityField.setConstraints(TextField.UNEDITABLE);
                qualityField.setString("--");
            } else {
                // Jpeg
                qualityField.setConstraints(TextField.NUMERIC);
                qualityField.setString(String.valueOf(Settings.getImageQuality()));
            }
        }
    }
}
