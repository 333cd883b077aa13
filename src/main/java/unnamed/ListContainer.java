package unnamed;

/**
 * A group that lists its children top to bottom and moves the selection
 * with the up and down keys.
 */
public class ListContainer extends Group {

    /** The key events that select the previous and the next child. */
    private final int previousKey;
    private final int nextKey;

    /** The record's size across the list: the children may only widen it. */
    private int crossSize;

    public ListContainer() {
        // Previous key 1 and next key 2. Every branch treats nextKey 2 as a vertical list and any
        // other value as a horizontal one.
        this(1, 2);
    }

    protected ListContainer(final int previousKey, final int nextKey) {
        this.previousKey = previousKey;
        this.nextKey = nextKey;
    }

    public void applyProperty(final short key, final Object value) {
        super.applyProperty(key, value);

        // Key -3 is the width and -4 the height, applied by the super class first. The cross size
        // is taken from it as the least size the layout starts from.
        if (key == (nextKey == 2 ? -3 : -4)) {
            crossSize = nextKey == 2 ? width : height;
        }
        // Key -10 replaces the children, so they are placed again.
        if (key == -10) {
            layout();
        }
    }

    /** Places each child after the one before it, and takes the size they fill. */
    private void layout() {
        // Example, vertical, cross size 110: children 20 and 30 high, 100 and 120 wide get offsets
        // 0 and 20, a height of 50 and a width of 120.
        int position = 0;
        if (nextKey == 2) {
            width = crossSize;
        } else {
            height = crossSize;
        }

        for (int i = 0; i < children.length; i++) {
            if (nextKey == 2) {
                children[i].offsetY = position;
                position += children[i].height;
                width = Math.max(width, children[i].width);
            } else {
                children[i].offsetX = position;
                position += children[i].width;
                height = Math.max(height, children[i].height);
            }
        }

        if (nextKey == 2) {
            height = position;
        } else {
            width = position;
        }
    }

    public void onResult(final Event event) {
        super.onResult(event);

        // The selected child or this node's own actions may already have taken the event.
        if (event.consumed) {
            return;
        }

        if (event.type == 202) {
            layout();
        } else if (event.target == null && (event.type == previousKey || event.type == nextKey)) {
            final int step = event.type == nextKey ? 1 : -1;

            // Hidden children are skipped. At either end nothing is selected and the event stays
            // unconsumed, so an outer node can still handle it.
            for (int i = selectedIndex + step; i >= 0 && i < children.length; i += step) {
                if (children[i].visible) {
                    ReorderAction.select(children[i].recordId);
                    event.consumed = true;
                    return;
                }
            }
        }
    }
}
