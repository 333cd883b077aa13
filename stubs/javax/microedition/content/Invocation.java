/*
 * Stand-in for the JSR-211 content handler API, which MicroEmulator lacks:
 * a request to run a handler.
 */
package javax.microedition.content;

public class Invocation {

    private String id;
    private boolean responseRequired = true;

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }
}
