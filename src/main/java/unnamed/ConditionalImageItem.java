package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image item that stores its value under a preference key when pressed,
 * and shows the active image while the stored value equals that value.
 */
public final class ConditionalImageItem extends CachedImageView {
    /**
     * Active content, shown if the option is selected.
     */
    private Image onImage;

    /**
     * Inactive content.
     */
    private Image offImage;

    /**
     * Set to <code>true</code> if an unset preference should be
     * initialised to the default value.
     */
    private boolean hasDefault;

    /**
     * The preference key used to store activation.
     */
    private String key;

    /**
     * The value stored under the key when this item is pressed.
     */
    private String defaultValue;

    /**
     * Both images start as the placeholder, so paint always has something to draw even if property
     * 2 or 3 is never applied.
     */
    public ConditionalImageItem() {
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

            // hasDefault, key and value each call applyDefault because any of them may be applied
            // last.
            case 4:
                this.hasDefault = ((Boolean) value).booleanValue();
                applyDefault();
                break;

            case 5:
                this.key = (String) value;
                applyDefault();
                break;

            case 6:
                this.defaultValue = (String) value;
                applyDefault();
                break;

            default:
                super.applyProperty(key, value);
                break;
        }
    }

    /**
     * Stores the value only when nothing is stored yet and hasDefault is set; an existing value is
     * kept.
     */
    private void applyDefault() {
        if (Nemo.preferences.get(key) == null) {
            if (hasDefault) {
                Nemo.preferences.put(key, defaultValue);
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
                // Pressing always stores this item's value rather than toggling, so pressing an
                // active item leaves it active and items sharing the key with other values then
                // paint as off.
                Nemo.preferences.put(key, defaultValue);
                break;
        }
    }

    public final void paint(final Graphics g) {
        final String value = Nemo.preferences.get(key);
        // A missing stored value or a missing item value always shows the off image.
        super.image = (value != null && defaultValue != null && value.equals(defaultValue)) ? onImage : offImage;
        super.paint(g);
    }
}
