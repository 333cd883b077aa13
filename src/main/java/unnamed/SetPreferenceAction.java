/*
 * Stores the preference named by setting 1 with the value of setting 2.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class SetPreferenceAction extends Action {

    public final void execute() {
     Nemo.preferences.put(settings.getString((short) 1), settings.getString((short) 2));
    }

}
