package unnamed;

/** Event base class.
 * 
 */
public class Event {
	/** The event type (numeric constant). */
    public final int type;
    
    /** The listener associated with this event. */
    public ResultListener target;
    
    /**
     * Whether the event has been consumed. Once set, the event
     * should not be evaluated further.
     */
    public boolean consumed;

    /**
     * Construct a new event of a given type.
     */
    public Event(final int type, final ResultListener target) {
        // The type is fixed at construction, while target and consumed may change as the event is
        // handled; consumed starts false.
        this.type = type;
        this.target = target;
    }
}
