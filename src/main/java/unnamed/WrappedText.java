/*
 * Word-wraps label text to the node's width, keeps the line ranges until a layout property
 * changes, and draws only the lines inside the clip. charWidths[i+1] holds the width of character
 * i, while each line's start slot is overwritten with that line's alignment indent. Drawing adds
 * charWidths[c] before drawing character c, so each character lands at the indent plus the widths
 * before it on its line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends TextLabel {
	private boolean heightFixed;

	/**
	 * Vector of IntPair instances indicating the start and end character positions of lines.
	 */
	private Vector lines;
	private int[] charWidths;
	 
	public WrappedText() {
	}
	
	public final void applyProperty(short name, Object value) {
		super.applyProperty(name, value);
		
		switch (name) {
		case -4:
			// Any non-null value fixes the height for good; nothing here clears the flag.
			if (value != null) heightFixed = true;
			break;
		case -3:
		case 1:
		case 4:
		case 6:
			// Dropping the cached lines makes the next draw wrap the text again.
			lines = null;
		}
	}
	
	protected final void drawText(Graphics g) {
		if (lines == null) {
			charWidths = new int[chars.length+1];
			lines = new Vector();
			
			int lineStart = 0;
			int lastBreak = -1;
			int lineWidth = 0;
			
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				int charWidth = font.charWidth(c);
				
				charWidths[i+1] = charWidth;
				lineWidth += charWidth;
				
				if (c == ' ') {
					lastBreak = i;
				}
				
				if (c == '\n') {
					lastBreak = i;
					// A newline fills the line so it breaks right here.
					lineWidth = width;
				}
				
				// Breaks only at a space or newline inside the current line; a word wider than the
				// line with no break keeps growing it. The break character is left out of the
				// line's range.
				if (lineWidth >= width && lastBreak >= lineStart) {
					lines.addElement(new IntPair(lineStart, lastBreak));
					layoutLine(lineStart, lastBreak, false);
					
					// The loop's increment resumes at the character after the break, measuring
					// those characters again.
					i = lastBreak;
					lineStart = lastBreak+1;
					lineWidth = 0;
				}
			}
			
			if (lineStart < chars.length) {
				lines.addElement(new IntPair(lineStart, chars.length));
				layoutLine(lineStart, chars.length, true);
			}
			
			if (!heightFixed) {
				height = font.getHeight()*lines.size();
			}
		}
		
		int lineHeight = font.getHeight();
		
		int delta = 0;
		switch (verticalAlignment) {
		case 0:
			delta += (height-lineHeight*lines.size())/2;
			break;
		case 1:
			delta += height-lineHeight*lines.size();
			break;
		}
		
		g.setFont(font);
		g.setColor(color);
		g.clipRect(offsetX, offsetY, width, height);
		
		int y = offsetY+delta;
		int lineIndex = (g.getClipY()-y)/lineHeight;
		
		if (lineIndex < 0) lineIndex = 0;
		if (lineIndex >= lines.size()) return;
		
		int endIndex = (g.getClipY()+g.getClipHeight()-y)/lineHeight;
		if (endIndex < lineIndex) endIndex = lineIndex;
		if (endIndex >= lines.size()) endIndex = lines.size()-1;
		
		y += lineIndex*lineHeight;
		
		for (int i = lineIndex; i <= endIndex; i++) {
			IntPair pair = (IntPair)lines.elementAt(i);
			
			int x = offsetX;
			for (int c = pair.start; c < pair.end; c++) {
				x += charWidths[c];
				g.drawChar(chars[c], x, y, Graphics.TOP|Graphics.LEFT);
			}
			
			y += lineHeight;
		}
	}
	
	private void layoutLine(int start, int end, boolean last) {
		int spaceCount = 0;
		int totalWidth = 0;
		
		for (int i = start; i < end; i++) {
			if (chars[i] == ' ') spaceCount++;
			totalWidth += charWidths[i+1];
		}
		
		switch (horizontalAlignment) {
		case 0:
			// Alignment 0 centres the line, 1 right-aligns it, and any other value, justify
			// included, starts at the left edge.
			charWidths[start] = (width-totalWidth)/2;
			break;
		case 1:
			charWidths[start] = width-totalWidth;
			break;
		default:
			charWidths[start] = 0;
			break;
		}
		
		if (horizontalAlignment == 2 && spaceCount > 0 && !last) {
			// Justify spreads the spare width over the spaces, dropping the remainder: width 100,
			// text 90 and 3 spaces add 3 to each and leave 1 pixel. The last line is never
			// stretched.
			int delta = (width-totalWidth)/spaceCount;
			for (int i = start; i < end; i++) {
				if (chars[i] == ' ') {
					charWidths[i+1] += delta;
				}
			}
		}
	}
}
