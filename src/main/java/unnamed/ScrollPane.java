package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

public final class ScrollPane extends Group {

    int scrollStep = 20;
    int scrollLimit = 250;
    private int barWidth = 0;
    private int thumbColor = 7368816;
    private int trackColor = 16777215;
    int scrollX = 0;
    int scrollY = 0;
    private AnimationAction scroller = new AnimationAction(this);

    public final void applyProperty(short id, Object value) {
        switch (id) {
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
        int _minX = this.viewX;
        int _maxX = this.viewX + width;
        int _minY = this.viewY;
        int _maxY = this.viewY + height;

        int i = 0;
        while (i < children.length) {
            SceneNode child;
            if ((child = children[i]).offsetX < _minX) _minX = child.offsetX;
            if (child.offsetX + child.width > _maxX) _maxX = child.offsetX + child.width;
            if (child.offsetY < _minY) _minY = child.offsetY;
            if (child.offsetY + child.height > _maxY) _maxY = child.offsetY + child.height;
            ++i;
        }

        int _contentW = _maxX - _minX;
        int _contentH = _maxY - _minY;
        int _x1 = g.getClipX();
        int _y1 = g.getClipY();
        int _x2 = g.getClipWidth();
        int _y2 = g.getClipHeight();
        g.clipRect(offsetX, offsetY, width + barWidth, height + barWidth);
        g.translate(offsetX, offsetY);

        if (_contentW > width) {
            int _byW  = roundToInt((float) width * width / _contentW);
            int _byX  = roundToInt((float) width * (this.viewX - _minX) / _contentW);
            g.setColor(trackColor);
            g.fillRoundRect(0, height, width, barWidth, barWidth / 2, barWidth / 2);
            g.setColor(thumbColor);
            g.fillRoundRect(_byX, height, _byW, barWidth, barWidth / 2, barWidth / 2);
        }

        if (_contentH > height) {
            int _byH  = roundToInt((float) height * height / _contentH);
            int _byY  = roundToInt((float) height * (this.viewY - _minY) / _contentH);
            g.setColor(trackColor);
            g.fillRoundRect(width, 0, barWidth, height, barWidth / 2, barWidth / 2);
            g.setColor(thumbColor);
            g.fillRoundRect(width, _byY, barWidth, _byH, barWidth / 2, barWidth / 2);
        }

        g.translate(-offsetX, -offsetY);
        g.setClip(_x1, _y1, _x2, _y2);
    }

    private static int roundToInt(float f) {
        return (int) Math.floor(f + 0.5);
    }

    public final void onResult(Event event) {
        super.onResult(event);
        if (event.consumed) return;

        switch (event.type) {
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
        if (scrollX != 0 || scrollY != 0) {
            event.consumed = true;
            if (!this.scroller.active) Nemo.taskRunner.postAction(this.scroller);
        }
    }

    private void updateScroll(boolean topDown) {
        if (children.length == 0) return;

        int _minX = Integer.MAX_VALUE;
        int _maxX = Integer.MIN_VALUE;
        int _minY = Integer.MAX_VALUE;
        int _maxY = Integer.MIN_VALUE;
        int i = 0;

        while (i < children.length) {
            SceneNode child;
            if ((child = children[i]).offsetX < _minX) _minX = child.offsetX;
            if (child.offsetX + child.width > _maxX) _maxX = child.offsetX + child.width;
            if (child.offsetY < _minY) _minY = child.offsetY;
            if (child.offsetY + child.height > _maxY) _maxY = child.offsetY + child.height;
            ++i;
        }

        if (this.viewX + width > _maxX) this.viewX = _maxX - width;
        if (this.viewX < _minX) this.viewX = _minX;
        if (this.viewY + height > _maxY) this.viewY = _maxY - height;
        if (this.viewY < _minY) this.viewY = _minY;

        if (topDown) {
            int I;
            int J;
            int K;
            int L = K = J = I = 0;
            // the scroll is measured from the current offset: a selection already in view needs none
            this.scrollX = this.scrollY = 0;

            // follow the selection chain down to the first node that fits the view or is itself scrollable
            SceneNode child;
            for (child = getSelectedChild(); child != null; child = child.getSelectedChild()) {
                I += child.offsetX;
                J += child.offsetY;
                K = child.width;
                L = child.height;
                if ((K > width || L > height) && !(child instanceof ScrollPane)) continue;
                break;
            }

            if (I >= this.viewX) {
                if (I + K > this.viewX + width) {
                    if (K < width) this.scrollX = I + K - (this.viewX + width);
                    else this.scrollX = I - this.viewX;
                }
            } else {
                this.scrollX = I - this.viewX;
            }

            if (J >= this.viewY) {
                if (J + L > this.viewY + height) {
                    if (L < height) this.scrollY = J + L - (this.viewY + height);
                    else this.scrollY = J - this.viewY;
                }
            } else {
                this.scrollY = J - this.viewY;
            }
        }

        if (this.viewX + width + scrollX > _maxX) scrollX = _maxX - this.viewX - width;
        if (this.viewX + scrollX < _minX) scrollX = _minX - this.viewX;
        if (this.viewY + height + scrollY > _maxY) scrollY = _maxY - this.viewY - height;
        if (this.viewY + scrollY < _minY) scrollY = _minY - this.viewY;
    }

    public final Integer getValueAt(int x, int y) {
        return super.getValueAt(x + this.viewX, y + this.viewY);
    }
}
