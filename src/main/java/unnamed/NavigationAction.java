/*
 * Sends back, forward or reload to the shared browser's engine for commands 225, 226 and 227, but
 * only when the component named by setting 1 is a BrowserNode; other commands do nothing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class NavigationAction extends Action {

    private short command;

    public NavigationAction(short command) {
        this.command = command;
    }

    public final void execute() {
        if (!(Nemo.pageCanvas.getComponent(settings.getInteger((short) 1)) instanceof BrowserNode)) {
            return;
        }

        switch (command) {
            case 225:
                // The type check is made on that component, while the call goes to the static
                // BrowserNode.browser, which is tested for null separately.
                if (BrowserNode.browser != null) {
                    BrowserNode.browser.bolt.back();
                }
                break;
            case 226:
                if (BrowserNode.browser != null) {
                    BrowserNode.browser.bolt.forward();
                }
                break;
            case 227:
                if (BrowserNode.browser != null) {
                    BrowserNode.browser.bolt.reload();
                }
                break;
        }
    }

}
