/*
 * Shows a text label whose text is the preference stored under its key, with setting the default
 * value or the key seeding that preference only when it is absent. In password mode each character
 * is painted as an asterisk. An event of type 5 that the label itself leaves unconsumed opens an
 * EditTextBox for this field on the display.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InputField extends TextLabel {

	protected String hint = "";
	protected String caption = "";
	protected String placeholder = "";
	protected int inputMode = TextField.ANY;

	protected String key;
	
	private String defaultValue;
	
	public final void applyProperty(short id, Object value) {
		switch (id) {
			case 1:
				this.defaultValue = (String)value;
				// Ids 1 and 10 both seed the preference, so the default is stored whichever
				// arrives second; the earlier call runs with the other still null.
				this.storeDefaultValue();
				break;
			case 7:
				this.hint = (String)value;
				break;
			case 8:
				this.caption = (String)value;
				break;
			case 9:
				this.placeholder = (String)value;
				break;
			case 10:
				this.key = (String)value;
				this.storeDefaultValue();
				break;
			case 11:
				// Boolean form: true selects PASSWORD, false ANY.
				if (value instanceof Boolean) {
					this.inputMode = ((Boolean)value).booleanValue() ? TextField.PASSWORD : TextField.ANY;
					return;
				}
				// Integer codes outside 0–3 leave inputMode unchanged.
				switch (((Integer)value).intValue()) {
					case 0:
						this.inputMode = TextField.ANY;
						break;
					case 1:
						this.inputMode = TextField.PASSWORD;
						break;
					case 2:
						this.inputMode = TextField.PHONENUMBER;
						break;
					case 3:
						this.inputMode = TextField.DECIMAL;
						break;
				}
				break;
			default:
				super.applyProperty(id, value);
		}
	}

	private void storeDefaultValue() {
		if (Nemo.preferences.get(this.key) == null)
			Nemo.preferences.put(this.key, this.defaultValue);
	}

	public final void paint(Graphics graphics) {
		String value = Nemo.preferences.get(this.key);
		// Text is rebuilt from the preferences on each paint, so an edit shows at the next
		// repaint; a missing value paints as empty.
		this.chars = value != null ? value.toCharArray() : new char[0];
		if (this.inputMode == TextField.PASSWORD)
			for (int i = 0; i < this.chars.length; i++) this.chars[i] = '*';
		super.paint(graphics);
	}
	
	public final void onResult(Event event) {
		super.onResult(event);
		if (event.consumed) return;
		if (event.type == 5) {
			event.consumed = true;
			Display.getDisplay(Nemo.instance).setCurrent(new EditTextBox(this));
		}
	}
}
