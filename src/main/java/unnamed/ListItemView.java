/*
 * Parses the label's text into a list of items and draws a scrolling window of them, one item per
 * row, with the selected row highlighted. Setting the text (key 1) re-parses it through
 * parseItems, which also clamps the selection. onResult moves the selection on untargeted up and
 * down events. drawText scrolls so the selected row stays in view, with each item's value on the
 * left of its row and its note on the right.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of items, one per line of its text ("name value note", the value
 * and the note StringCodec-encoded). Up and down move the selection
 * within the items.
 */
public final class ListItemView extends TextLabel {

	/** The items, as Triplets. */
	Vector items = new Vector();

	/** The names of the items. */
	Vector keyList = new Vector();

	String labelA = "";
	String labelB = "";
	String filterPrefix = "";

	public final void applyProperty(short id, Object value) {
		switch (id) {
			case 7:
				labelA = (String) value;
				break;
			case 8:
				labelB = (String) value;
				break;
			case 9:
				filterPrefix = (String) value;
				break;
			default:
				super.applyProperty(id, value);
				// Key 1 goes to the superclass first, so parseItems reads the chars it has just
				// set.
				if (id == 1) {
					parseItems();
				}
		}
	}

	private void parseItems() {
		items.removeAllElements();
		keyList.removeAllElements();
		String text = new String(chars);
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end);
			// A line without a space is skipped, so blank lines and bare names make no item.
			if (line.indexOf(' ') != -1) {
				Triplet item = new Triplet(line);
				items.addElement(item);
				keyList.addElement(item.getName());
			}
			start = end + 1;
		}
		// Clamps the selection into the new list; an empty list leaves it at 0.
		if (selectedIndex >= items.size()) {
			selectedIndex = items.size() - 1;
		}
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
	}

	public final void onResult(Event event) {
		super.onResult(event);
		if (event.consumed || event.target != null) {
			return;
		}
		// At either end the event stays unconsumed, so an enclosing node can handle the same key.
		if (event.type == 1 && selectedIndex > 0) {
			selectedIndex--;
			event.consumed = true;
		} else if (event.type == 2 && selectedIndex < items.size() - 1) {
			selectedIndex++;
			event.consumed = true;
		}
	}

	protected final void drawText(Graphics g) {
		int lineHeight = font.getHeight();
		int rows = Math.max(1, height / lineHeight);
		// Scrolls just far enough for the selection to sit on the last row: with 4 rows, 10 items
		// and selection 6, first is min(3, 6) = 3, so items 3 to 6 are shown.
		int first = Math.max(0, Math.min(selectedIndex - rows + 1, items.size() - rows));
		g.setFont(font);
		g.clipRect(offsetX, offsetY, width, height);
		for (int i = first; i < items.size() && i < first + rows; i++) {
			Triplet item = (Triplet) items.elementAt(i);
			int y = offsetY + (i - first) * lineHeight;
			g.setColor(color);
			if (i == selectedIndex) {
				g.fillRect(offsetX, y, width, lineHeight);
				g.setColor(0xffffff);
			}
			g.drawString(item.getValue(), offsetX + 2, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(item.getNote(), offsetX + width - 2, y, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
