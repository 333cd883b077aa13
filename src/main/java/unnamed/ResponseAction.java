package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * Answers a question that waits on the response waiter: settings key 1
 * (a Short) is the question's key, key 2 the answer.
 */
public final class ResponseAction extends Action {

    public final void execute() {
        // Key 1 must be stored as a Short; any other type makes the cast throw.
        Nemo.responseWaiter.putResponse((Short) settings.getValue((short) 1), settings.getString((short) 2));
    }
}
