/*
 * An event with code 201 that carries an item index and a progress amount.
 */
package unnamed;

public final class ProgressEvent extends Event {

    public short index;
    public float amount;

    public ProgressEvent(ResultListener target, short index, float amount) {
        super(201, target);
        this.index = index;
        this.amount = amount;
    }

}
