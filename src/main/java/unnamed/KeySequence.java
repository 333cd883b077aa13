/*
 * Watches key presses for a fixed seven-key sequence and opens the debug menu when the whole
 * sequence has been typed.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;

public final class KeySequence {

        private static final int[] keySequence = {'2','4','2','3','6','4','9'};
        private static int sequencePosition;

        public static void feedKey(int keyCode) {
            // A wrong key restarts the count without being tested as a first key, and a complete
            // match also resets it.
            if (keyCode == keySequence[sequencePosition]) {
                if (++sequencePosition == keySequence.length) {
                    new DebugMenu(Display.getDisplay(Nemo.instance));
                } else {
                    return;
                }
            }
            sequencePosition = 0;
        }

}
