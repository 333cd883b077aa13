package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group paints its child nodes as one unit, optionally on a solid
 * fill colour and blended with the group's opacity.
 */
public class Group extends SceneNode {

    /**
     * The RGB value to fill all elements with when alpha blending them.
     */
    private Integer fillColor;

    /**
     * Horizontal offset of the children's content within this group.
     */
    protected int viewX;

    /**
     * Vertical offset of the children's content within this group.
     */
    protected int viewY;

    public void applyProperty(final short key, final Object value) {
        switch (key) {
            case 1:
                fillColor = (Integer) value;
                onScaleChanged();
                break;

            default:
                super.applyProperty(key, value);
                break;
        }
    }

    /**
     * With a fill colour, children render at scale 1 and the group's scale becomes the opacity of
     * the whole blended image; without one, each child uses the group's scale directly.
     */
    protected final void onScaleChanged() {
        for (int i = 0; i < children.length; ++i) {
            final SceneNode node = children[i];

            if (fillColor == null) {
                // use group scale to render each subitem
                node.baseScale = super.scale;
            } else {
                // group scale will be applied to whole image
                node.baseScale = 1.0f;
            }

            // must invalidate to re-layout entire group
            node.applyProperty((short) -5, null);
        }
    }

    /* (non-Javadoc)
     * @see unnamed.SceneNode#paint(javax.microedition.lcdui.Graphics)
     */
    public void paint(final Graphics g) {
        // this group is invisible
        if (super.scale == 0f) {
            // A scale of exactly 0 skips the group and all its children.
            return;
        }

        // solid filling is needed and opacity is less, then we need to render into
        // temporary buffer and blit it with given opacity to screen
        if (super.scale != 1.0f && fillColor != null) {
            // The offscreen buffer is the group's size and is created anew on every paint.
            final Image img = Image.createImage(width, height);
            final Graphics ig = img.getGraphics();
            // The buffer's origin is the group's top-left corner, so only the view offset is
            // applied, unlike the on-screen path.
            ig.translate(-viewX, -viewY);

            paintChildren(ig);

            // alpha-blend whole image
            final int opacity = (int) (super.scale * 255);

            final int[] rgb = new int[img.getWidth() * img.getHeight()];
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

            for (int i = rgb.length - 1; i >= 0; --i) {
                // Every pixel gets the same alpha and its own alpha is dropped; the fill colour
                // has covered the whole buffer beforehand.
                rgb[i] = (opacity << 24) | (0xffffff & rgb[i]);
            }

            g.drawImage(Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true), offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            // save clip values
            final int cx = g.getClipX();
            // The clip is saved because clipRect only narrows it and setClip is the only way back.
            final int cy = g.getClipY();
            final int cw = g.getClipWidth();
            final int ch = g.getClipHeight();

            // Intersects with the current clip so children cannot draw outside the group's bounds.
            g.clipRect(offsetX, offsetY, width, height);
            g.translate(offsetX - viewX, offsetY - viewY);

            paintChildren(g);

            // Undoes the translation exactly so the caller's coordinates are unchanged.
            g.translate(viewX - offsetX, viewY - offsetY);

            // restore original
            g.setClip(cx, cy, cw, ch);
        }
    }

    private void paintChildren(final Graphics g) {
        if (fillColor != null) {
            // fill background with pure color before drawing subitems
            g.setColor(fillColor.intValue());
            // Drawn at the view offset because the graphics is translated by its negative, so this
            // covers the group's visible area.
            g.fillRect(viewX, viewY, width, height);
        }

        // The clip is read after translation, so it is in the children's coordinates, the same
        // ones the cull test uses.
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();

        for (int i = 0; i < children.length; ++i) {
            final SceneNode node = children[i];

            // skip elements outside the clip area
            if (node.offsetX < cx + cw && node.offsetX + node.width >= cx && node.offsetY < cy + ch && node.offsetY + node.height >= cy) {
                node.paint(g);
            }
        }
    }
}
