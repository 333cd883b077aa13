package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image item that toggles a boolean preference between "true" and
 * "false" on a single press.
 */
public final class BooleanToggleItem extends CachedImageView {
    /**
     * Active content, shown if the option is selected.
     */
    private Image onImage;

    /**
     * Inactive content.
     */
    private Image offImage;

    /**
     * The default state to store if no value is present yet, or
     * <code>null</code> if no default should be stored.
     */
    private Boolean defaultState;

    /**
     * The preference key used to store activation.
     */
    private String key;

    /**
     * Both images start as the placeholder, so paint always has something to draw even if property
     * 2 or 3 is never applied.
     */
    public BooleanToggleItem() {
        onImage = offImage = placeholderImage;
    }

    public final void applyProperty(final short key, final Object value) {
        switch (key) {
            // Key 1 is swallowed here and never reaches the superclass.
            case 1:
                break;

            case 2:
                onImage = loadImage((Integer) value);
                break;

            case 3:
                offImage = loadImage((Integer) value);
                break;

            // applyDefault runs from both the default and the key setter because either may be
            // applied last.
            case 4:
                this.defaultState = (Boolean) value;
                applyDefault();
                break;

            case 5:
                this.key = (String) value;
                applyDefault();
                break;

            default:
                super.applyProperty(key, value);
                break;
        }
    }

    /**
     * A default is written only when nothing is stored yet, so an existing stored choice is never
     * overwritten.
     */
    private void applyDefault() {
        String value = Nemo.preferences.get(key);

        if (value == null) {
            if (defaultState != null) {
                value = defaultState.booleanValue() ? "true" : "false";
                Nemo.preferences.put(key, value);
            }
        }
    }

    public final void onResult(final Event event) {
        super.onResult(event);

        if (event.consumed) {
            return;
        }

        switch (event.type) {
            case 5:
                event.consumed = true;

                // toggle on/off
                final String value = "true".equals(Nemo.preferences.get(key)) ? "false" : "true";
                Nemo.preferences.put(key, value);
                break;
        }
    }

    public final void paint(final Graphics g) {
        // Only the exact string "true" shows the on image; a missing or other value shows the off
        // image.
        super.image = "true".equals(Nemo.preferences.get(key)) ? onImage : offImage;
        super.paint(g);
    }
}
