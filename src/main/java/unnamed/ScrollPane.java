/*
 * A container node that pans its children in content coordinates. viewX and viewY give the visible
 * top-left corner, while scrollX and scrollY hold a pending distance for the scroller animation.
 * Key events and property changes route into updateScroll, which clamps the view and scroll to the
 * children's bounding box and, in top-down mode, scrolls to bring the selected descendant into
 * view. paint draws proportional scroll bars in an extra strip barWidth wide, to the right of and
 * below the view.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

public final class ScrollPane extends Group {

    int scrollStep = 20;
    int scrollLimit = 250;
    /**
     * Zero by default, so no bar is visible until property 4 sets a thickness.
     */
    private int barWidth = 0;
    private int thumbColor = 7368816;
    private int trackColor = 16777215;
    /**
     * Pending horizontal distance from viewX. A non-zero value makes onResult post the scroller.
     */
    int scrollX = 0;
    int scrollY = 0;
    private AnimationAction scroller = new AnimationAction(this);

    public final void applyProperty(short id, Object value) {
        switch (id) {
            // Properties 2 to 6 only store settings and do not recompute the scroll. Every other
            // id does recompute it.
            case 2 -> scrollStep = ((Integer) value).intValue();
            case 3 -> scrollLimit = ((Integer) value).intValue();
            case 4 -> barWidth = ((Integer) value).intValue();
            case 5 -> thumbColor = ((Integer) value).intValue();
            case 6 -> trackColor = ((Integer) value).intValue();
            default -> {
                super.applyProperty(id, value);
                updateScroll(true);
            }
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The content extent is the union of the view rectangle and every child, so the bars also
        // reflect a view that lies outside the children.
        int minX = this.viewX;
        int maxX = this.viewX + width;
        int minY = this.viewY;
        int maxY = this.viewY + height;

        int i = 0;
        while (i < children.length) {
            SceneNode child;
            if ((child = children[i]).offsetX < minX) minX = child.offsetX;
            if (child.offsetX + child.width > maxX) maxX = child.offsetX + child.width;
            if (child.offsetY < minY) minY = child.offsetY;
            if (child.offsetY + child.height > maxY) maxY = child.offsetY + child.height;
            ++i;
        }

        int contentWidth = maxX - minX;
        int contentHeight = maxY - minY;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The clip is widened by barWidth so the bars drawn past width and height stay visible.
        // The caller's clip is saved first and restored at the end.
        g.clipRect(offsetX, offsetY, width + barWidth, height + barWidth);
        g.translate(offsetX, offsetY);

        if (contentWidth > width) {
            // Example: width 100 with contentWidth 400 gives a thumb 25 wide. A viewX 200 past
            // minX puts the thumb at x = 50.
            int thumbWidth  = roundToInt((float) width * width / contentWidth);
            int thumbX  = roundToInt((float) width * (this.viewX - minX) / contentWidth);
            g.setColor(trackColor);
            g.fillRoundRect(0, height, width, barWidth, barWidth / 2, barWidth / 2);
            g.setColor(thumbColor);
            g.fillRoundRect(thumbX, height, thumbWidth, barWidth, barWidth / 2, barWidth / 2);
        }

        if (contentHeight > height) {
            int thumbHeight  = roundToInt((float) height * height / contentHeight);
            int thumbY  = roundToInt((float) height * (this.viewY - minY) / contentHeight);
            g.setColor(trackColor);
            g.fillRoundRect(width, 0, barWidth, height, barWidth / 2, barWidth / 2);
            g.setColor(thumbColor);
            g.fillRoundRect(width, thumbY, barWidth, thumbHeight, barWidth / 2, barWidth / 2);
        }

        g.translate(-offsetX, -offsetY);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Rounds halves upward: 2.5 becomes 3 and -2.5 becomes -2.
     */
    private static int roundToInt(float f) {
        return (int) Math.floor(f + 0.5);
    }

    /**
     * Runs only when the children have not consumed the event. Types 1 to 4 shift the pending
     * scroll by scrollStep, then clamp it.
     */
    public final void onResult(Event event) {
        super.onResult(event);
        if (event.consumed) return;

        switch (event.type) {
            // Other event types return here, leaving the event and the pending scroll unchanged.
            default -> {
                return;
            }
            case 1 -> {
                scrollY -= this.scrollStep;
                updateScroll(false);
            }
            case 2 -> {
                scrollY += this.scrollStep;
                updateScroll(false);
            }
            case 3 -> {
                scrollX -= this.scrollStep;
                updateScroll(false);
            }
            case 4 -> {
                scrollX += this.scrollStep;
                updateScroll(false);
            }
            case 202 -> updateScroll(true);
        }
        // Any scroll still pending consumes the event, and the animation is posted only if it is
        // not already running.
        if (scrollX != 0 || scrollY != 0) {
            event.consumed = true;
            if (!this.scroller.active) Nemo.taskRunner.postAction(this.scroller);
        }
    }

    /**
     * Without children there are no bounds, so the view and the pending scroll stay as they are.
     */
    private void updateScroll(boolean topDown) {
        if (children.length == 0) return;

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int i = 0;

        while (i < children.length) {
            SceneNode child;
            if ((child = children[i]).offsetX < minX) minX = child.offsetX;
            if (child.offsetX + child.width > maxX) maxX = child.offsetX + child.width;
            if (child.offsetY < minY) minY = child.offsetY;
            if (child.offsetY + child.height > maxY) maxY = child.offsetY + child.height;
            ++i;
        }

        // The right and bottom edges are clamped before the left and top ones. When the content is
        // smaller than the view, the view snaps to minX and minY.
        if (this.viewX + width > maxX) this.viewX = maxX - width;
        if (this.viewX < minX) this.viewX = minX;
        if (this.viewY + height > maxY) this.viewY = maxY - height;
        if (this.viewY < minY) this.viewY = minY;

        if (topDown) {
            int selectedX;
            int selectedY;
            int selectedWidth;
            int selectedHeight = selectedWidth = selectedY = selectedX = 0;
            // the scroll is measured from the current offset: a selection already in view needs none
            this.scrollX = this.scrollY = 0;

            // follow the selection chain down to the first node that fits the view or is itself scrollable
            SceneNode child;
            for (child = getSelectedChild(); child != null; child = child.getSelectedChild()) {
                selectedX += child.offsetX;
                selectedY += child.offsetY;
                selectedWidth = child.width;
                selectedHeight = child.height;
                if ((selectedWidth > width || selectedHeight > height) && !(child instanceof ScrollPane)) continue;
                break;
            }

            // Example: viewX 0, width 100, and a selection at x 150 that is 40 wide give scrollX =
            // 190 - 100 = 90. A selection wider than the view aligns its left edge instead.
            if (selectedX >= this.viewX) {
                if (selectedX + selectedWidth > this.viewX + width) {
                    if (selectedWidth < width) this.scrollX = selectedX + selectedWidth - (this.viewX + width);
                    else this.scrollX = selectedX - this.viewX;
                }
            } else {
                this.scrollX = selectedX - this.viewX;
            }

            if (selectedY >= this.viewY) {
                if (selectedY + selectedHeight > this.viewY + height) {
                    if (selectedHeight < height) this.scrollY = selectedY + selectedHeight - (this.viewY + height);
                    else this.scrollY = selectedY - this.viewY;
                }
            } else {
                this.scrollY = selectedY - this.viewY;
            }
        }

        // The pending scroll is clamped so the target view stays inside the children's bounds.
        // With maxX 180, the 90 above becomes 80.
        if (this.viewX + width + scrollX > maxX) scrollX = maxX - this.viewX - width;
        if (this.viewX + scrollX < minX) scrollX = minX - this.viewX;
        if (this.viewY + height + scrollY > maxY) scrollY = maxY - this.viewY - height;
        if (this.viewY + scrollY < minY) scrollY = minY - this.viewY;
    }

    /**
     * Converts view coordinates into content coordinates before the lookup.
     */
    public final Integer getValueAt(int x, int y) {
        return super.getValueAt(x + this.viewX, y + this.viewY);
    }
}
