/*
 * Stand-in for the callback interface of Bitstream's BOLT browser engine,
 * which can't be had: only the calls that the BOLT stand-in makes.
 */
package com.bitstream.bolt;

public interface BOLTCallbackHandler {

    /** Fetches the URL, posting the body, and hands the answer to BOLT.loadPage. */
    void sendRequest(String url, byte[] body);

    /** How far the page is read, 0 to 100. */
    void parseProgress(int percent);

    /** The page wants to be drawn again. */
    void repaint(boolean onlyPeriodic);
}
