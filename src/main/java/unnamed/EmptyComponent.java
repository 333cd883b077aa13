/*
 * An invisible scene node whose paint draws nothing, used as a placeholder.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyComponent extends SceneNode {

    public EmptyComponent() {
        visible = false;
    }

    public final void paint(Graphics g) {
    }
}
