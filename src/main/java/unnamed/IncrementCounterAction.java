package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * IncrementCounter is used to count the number of times an action has been performed.
 */
public final class IncrementCounterAction extends Action {
    public final void execute() {
        final Statistics statistics = Nemo.statistics;
        final String key = settings.getString((short) 1);

        if (key != null) {
            // Names are lower-cased, so keys differing only in case share one count.
            final String name = key.toLowerCase();
            final Integer current = (Integer) statistics.counts.get(name);
            // A name with no count yet starts at 1.
            final int count = current == null ? 1 : 1 + current.intValue();
            // Marking dirty makes the next save write the new count.
            statistics.dirty = true;
            statistics.counts.put(name, new Integer(count));
        }
    }
}
