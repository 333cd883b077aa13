package unnamed;

/**
 * A group that lists its children left to right and moves the selection
 * with the left and right keys.
 */
public final class HorizontalList extends ListContainer {

    public HorizontalList() {
        super(3, 4);
    }
}
