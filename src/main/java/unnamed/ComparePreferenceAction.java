/*
 * Inserts one of two items depending on whether settings 4 and 5, resolved through the
 * preferences, are equal; a missing setting counts as unequal and picks setting 7.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ComparePreferenceAction extends InsertItemAction {

    public final void execute() {

    String a = settings.getString((short) 4);
    String b = settings.getString((short) 5);

    boolean isEqual;

        if (a==null || b==null) {
            isEqual = false;
        } else {
            a = Nemo.preferences.resolve(a);
            b = Nemo.preferences.resolve(b);

            isEqual = a.equals(b);
        }

    if (isEqual) {
        insertItem(settings.getInteger((short) 6));
    } else {
        insertItem(settings.getInteger((short) 7));
    }

    }

}
