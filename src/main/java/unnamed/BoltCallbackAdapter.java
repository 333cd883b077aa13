/*
 * Connects the BOLT browser engine's callbacks to this MIDlet: it reports display colors and alpha
 * levels, runs engine work on the UI thread, turns parse progress and repaint requests into waiter
 * progress and dispatcher events, shows a text box for text input and sends posts on background
 * threads. Callbacks it does not handle return null or false, or do nothing.
 */
package unnamed;

import com.bitstream.bolt.BOLT;
import com.bitstream.bolt.BOLTCallbackHandler;
import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;

final class BoltCallbackAdapter implements BOLTCallbackHandler, ResultListener {
    BOLT bolt;
    private BrowserNode listener;
    HttpPostTask pending;

    public BoltCallbackAdapter(BOLT bolt, BrowserNode parent) {
        this.bolt = bolt;
        this.listener = parent;
    }

    public void getAuthenticationData(String href) {
    }

    public String getTextInput(String value, boolean password) {
     Display.getDisplay( Nemo.instance ).setCurrent( new InputTextBox( value, password, bolt ) );
     return null;
    }

    public void showAlert(String warnings, boolean serv) {
    }

    public void getListItem(String[] listBrowserItem, int x) {
    }

    public String getApplicationProperty(String arg) {
        return null;
    }

    public int getNumColor() {
        return Display.getDisplay( Nemo.instance ).numColors();
    }

    public int getNumAlphaLevels() {
        return Display.getDisplay( Nemo.instance ).numAlphaLevels();
    }

    public boolean getPlatformRequest(String url) {
        return false;
    }

    public void callSerially(Runnable instance) {
        Display.getDisplay(Nemo.instance).callSerially(instance);
    }

    public void parseProgress(int percent) {
        // Percent becomes a fraction for progress item 5, so 40 becomes 0.4; at 100 the browser
        // node refreshes its metrics.
        Nemo.responseWaiter.sendProgress((short) 5, percent / 100f);
        if (percent == 100) {
            listener.refreshMetrics();
        }
    }

    public void error(int code, String message) {
    }

    public void repaint(boolean onlyPeriodic) {
        // The repaint is not drawn here; it becomes event 105 with this adapter as its target.
        Nemo.taskRunner.postEvent(new Event(105, this));
    }

    public void onResult(Event event) {
        event.consumed = true;
     }

    public synchronized void sendRequest(String url, byte[] c) {
            // Each request gets its own new thread, so the engine's caller is not held up by the
            // post.
            new Thread(new PostRequestTask(this, url, c)).start();
    }

}
