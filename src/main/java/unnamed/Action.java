package unnamed;

/**
 * An Action is a simple operation that is triggered by a specific event.
 */
public abstract class Action {
    /**
     * Whether the action is active.
     */
    public boolean active;

    /**
     * The time of the last reset, plus the trigger delay if one is set.
     */
    public long startTime;

    /**
     * The trigger settings, might be <code>null</code> if there are none.
     */
    public PropertyMap settings;

    /**
     * Reset the action to an inactive state.
     * <p>
     * If a trigger delay is specified, it is added to the start time.
     */
    public void reset() {
        // The delay from setting -1 is added in milliseconds, so a value of 500 makes startTime
        // 500 ms after the reset; with no settings or no value, startTime is the reset moment.
        active = false;
        startTime = System.currentTimeMillis();

        if (settings != null) {
            // add delay time if delay factor is specified
            final Integer time = (Integer) settings.getValue((short) -1);

            if (time != null) {
                startTime += time.longValue();
            }
        }
    }

    /**
     * Invoked when the action should execute its effect.
     */
    public abstract void execute();
}
