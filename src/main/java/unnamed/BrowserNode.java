package unnamed;

import com.bitstream.bolt.BOLT;
import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a web page through the BOLT engine: key 1 is the URL to open
 * (preferences resolved). Select asks for text and posts it to the page.
 */
public final class BrowserNode extends SceneNode {

    /** The adapter of the browser that stands on the page, if any. */
    static BoltCallbackAdapter browser;

    private final BOLT bolt = new BOLT();
    private final BoltCallbackAdapter adapter = new BoltCallbackAdapter(bolt, this);

    public BrowserNode() {
        bolt.setCallbackHandler(adapter);
    }

    public final void applyProperty(final short key, final Object value) {
        switch (key) {
            case 1:
                browser = adapter;
                bolt.open(Nemo.preferences.resolve((String) value));
                break;
            default:
                super.applyProperty(key, value);
                refreshMetrics();
                break;
        }
    }

    /** Lays the page out anew for the node's size. */
    final void refreshMetrics() {
        bolt.setSize(width, height);
    }

    public final void onResult(final Event event) {
        super.onResult(event);

        if (event.consumed) {
            return;
        }

        if (event.type == 5 && event.target == null) {
            event.consumed = true;
            adapter.getTextInput("", false);
        } else if (event.type == 104) {
            bolt.stop();
            if (browser == adapter) {
                browser = null;
            }
        }
    }

    public final void paint(final Graphics g) {
        if (scale == 0) {
            return;
        }

        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();

        g.clipRect(offsetX, offsetY, width, height);
        bolt.paint(g, offsetX, offsetY);
        g.setClip(cx, cy, cw, ch);
    }
}
