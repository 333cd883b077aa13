package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * EditTextBox provides a simple TextBox-based editor for the preference
 * value named by an input field.
 */
final class EditTextBox extends TextBox implements CommandListener {
    /**
     * The configuration of the field being edited.
     */
    private final InputField config;

    public EditTextBox(final InputField config) {
        // The editor opens on the stored value, holds at most 1024 characters and takes its
        // constraints from inputMode.
        super(config.placeholder, Nemo.preferences.get(config.key), 1024, config.inputMode);
        this.config = config;

        super.addCommand(new Command(config.caption, Command.OK, 0));
        super.addCommand(new Command(config.hint, Command.CANCEL, 0));
        super.setCommandListener(this);
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Only the OK command stores the text; cancel discards the edit, and both return to the
        // page canvas.
        if (c.getCommandType() == Command.OK) {
            Nemo.preferences.put(config.key, super.getString());
        }

        Display.getDisplay(Nemo.instance).setCurrent(Nemo.pageCanvas);
    }
}
