package unnamed;

public final class ProgressEvent extends Event {

    public short index;
    public float amount;

    public ProgressEvent(ResultListener cameraListener, short index, float amount) {
        super(201, cameraListener);
        this.index = index;
        this.amount = amount;
    }

}
