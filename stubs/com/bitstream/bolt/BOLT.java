/*
 * Stand-in for Bitstream's BOLT browser engine, which can't be had. It keeps
 * a history of URLs, asks its handler to fetch each page, reads the answer
 * as lines of text (tags dropped) and draws them wrapped to its size.
 */
package com.bitstream.bolt;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BOLT {

    private BOLTCallbackHandler handler;
    private final Vector history = new Vector();
    private int current = -1;
    private Vector text = new Vector();
    private Vector lines = new Vector();
    private int width = 176;
    private volatile boolean stopped;
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public void setCallbackHandler(BOLTCallbackHandler handler) {
        this.handler = handler;
    }

    public synchronized void open(String url) {
        while (history.size() > current + 1) {
            history.removeElementAt(current + 1);
        }
        history.addElement(url);
        current++;
        reload();
    }

    public synchronized String getUrl() {
        return current < 0 ? null : (String) history.elementAt(current);
    }

    public synchronized void back() {
        if (current > 0) {
            current--;
            reload();
        }
    }

    public synchronized void forward() {
        if (current < history.size() - 1) {
            current++;
            reload();
        }
    }

    public synchronized void reload() {
        if (current >= 0) {
            handler.sendRequest(getUrl(), new byte[0]);
        }
    }

    /** Posts the text typed into a form to the current page. */
    public void setTextInput(String input) {
        try {
            handler.sendRequest(getUrl(), input.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void stop() {
        stopped = true;
    }

    /** Reads a page; the tags of an HTML page are dropped. */
    public void loadPage(InputStream in) throws IOException {
        stopped = false;
        handler.parseProgress(0);
        Reader reader = new InputStreamReader(in, "UTF-8");
        Vector read = new Vector();
        StringBuffer line = new StringBuffer();
        boolean tag = false;
        for (int c; !stopped && (c = reader.read()) != -1;) {
            if (c == '<') {
                tag = true;
            } else if (c == '>') {
                tag = false;
            } else if (c == '\n') {
                if (line.toString().trim().length() > 0) {
                    read.addElement(line.toString().trim());
                }
                line.setLength(0);
            } else if (!tag && c != '\r') {
                line.append((char) c);
            }
        }
        if (line.toString().trim().length() > 0) {
            read.addElement(line.toString().trim());
        }
        if (!stopped) {
            synchronized (this) {
                text = read;
                layout();
            }
            handler.parseProgress(100);
            handler.repaint(false);
        }
    }

    /** The lines of the page as drawn, wrapped to the width. */
    public synchronized Vector getLines() {
        return lines;
    }

    public synchronized void setSize(int width, int height) {
        if (width > 0 && width != this.width) {
            this.width = width;
            layout();
        }
    }

    private void layout() {
        lines = new Vector();
        for (int i = 0; i < text.size(); i++) {
            String rest = (String) text.elementAt(i);
            while (font.stringWidth(rest) > width) {
                int end = rest.length() - 1;
                while (end > 1 && font.stringWidth(rest.substring(0, end)) > width) {
                    end--;
                }
                int space = rest.lastIndexOf(' ', end);
                end = space > 0 ? space : end;
                lines.addElement(rest.substring(0, end));
                rest = rest.substring(end).trim();
            }
            lines.addElement(rest);
        }
    }

    public synchronized void paint(Graphics g, int x, int y) {
        g.setFont(font);
        g.setColor(0x000000);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x + 2, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
