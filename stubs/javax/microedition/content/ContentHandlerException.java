/*
 * Stand-in for the JSR-211 content handler API, which MicroEmulator lacks:
 * the error of a request that no handler takes.
 */
package javax.microedition.content;

import java.io.IOException;

/**
 * Takes only a reason here, unlike JSR-211, whose constructor also takes an error code.
 */
public class ContentHandlerException extends IOException {

    public ContentHandlerException(String reason) {
        super(reason);
    }
}
