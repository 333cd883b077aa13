/*
 * Draws a scene node showing one line of characters with a set font, colour and alignment. Text
 * comes from property 1, either as a string resolved through the preferences or as a resource id
 * whose bytes are decoded as UTF-8. At scale 1 the text is drawn directly, and at scale 0 nothing
 * is drawn. Other scales draw the text offscreen and remap each pixel through a 256-entry palette
 * into a translucent image, while drawText lays out the text and limits the clip to the node's
 * bounds.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLabel extends SceneNode {

	protected char[] chars = new char[0];

	protected int color = 0x000000;
	protected Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected int verticalAlignment = -1;
	protected int horizontalAlignment = -1;

	public void applyProperty(short id, Object value) {
		switch (id) {
			case 1:
				if (value instanceof String) {
					this.chars = Nemo.preferences.resolve(value.toString()).toCharArray();
				} else {
					try {
						// The resource stream is read to its end one byte at a time before
						// decoding.
						InputStream source = Nemo.resources.load(((Integer)value).intValue()).getData().open();
						ByteArrayOutputStream dest = new ByteArrayOutputStream();
						int b;
						while ((b = source.read()) != -1) dest.write(b);
						source.close();
						this.chars = new String(dest.toByteArray(), "UTF-8").toCharArray();
					} catch (Exception e0) {
						// The original failure, checked or not, reaches the caller unchanged.
						throw rethrow(e0);
					}
				}
				break;
			case 2:
				this.color = ((Integer)value).intValue();
				break;
			case 4:
				// Codes -1, 0 and 1 pick small, medium and large; any other code keeps the current
				// font.
				switch (((Integer)value).intValue()) {
					case -1:
						this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
						break;
					case 1:
						this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
						break;
					case 0:
						this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
						break;
				}
				break;
			case 6:
				// Used by drawText: 0 centres, 1 aligns right, and any other value aligns left.
				this.horizontalAlignment = ((Integer)value).intValue();
				break;
			case 5:
				// Used by drawText: 0 centres, 1 aligns to the bottom, and any other value aligns
				// to the top.
				this.verticalAlignment = ((Integer)value).intValue();
				break;
			default:
				super.applyProperty(id, value);
		}
	}

	public void paint(Graphics graphics) {
		if (this.scale == 0)
			return;

		if (this.scale == 1) {
			// drawText narrows the clip to the node, so the caller's clip is saved and restored
			// around it.
			int savedX = graphics.getClipX(), savedY = graphics.getClipY(),
					savedWidth = graphics.getClipWidth(), savedHeight = graphics.getClipHeight();
			this.drawText(graphics);
			graphics.setClip(savedX, savedY, savedWidth, savedHeight);
			return;
		}

		// Partly faded: render the text offscreen and map each pixel's blue channel to a translucent text colour.
		int background;
		int alpha;

		int alphaMin;
		int alphaMax;
		int delta;
		// The text colour's blue channel picks the offscreen background: dark-blue text goes on
		// white and light-blue text on black, so text and background pixels differ in blue.
		if ((this.color & 0xff) < 127) {
			alphaMin = this.color & 0xff;
			alphaMax = 255;
			// Going through long keeps the low 32 bits instead of saturating at the int maximum:
			// scale 0.5 gives 0x7FFFFFFF, top byte 0x7F, and scale 0.9 wraps to a top byte of
			// 0xE6.
			alpha = (int)(long)(4294967295.0 * this.scale);
			// Negative step: the alpha falls from the scaled maximum at the text's blue value to
			// about zero at 255, the background.
			delta = (int)(4294967295.0 * this.scale / (alphaMin - alphaMax));
			background = 0xffffff;
		} else {
			alphaMin = 0;
			alphaMax = this.color & 0xff;
			alpha = 0;
			// Positive step: the alpha rises from zero at blue 0, the background, to the scaled
			// maximum at the text's blue value.
			delta = (int)(4294967295.0 * this.scale / (alphaMax));
			background = 0;
		}

		int[] palette = new int[256];
		int index;
		for (index = alphaMin; index <= alphaMax; index++) {
			// Only the top byte of the running value becomes alpha; the lower bits carry the
			// fractional part of each step. Entries outside alphaMin..alphaMax stay 0, fully
			// transparent.
			palette[index] = (this.color & 0xffffff) | ((alpha) & 0xff000000);
			alpha += delta;
		}

		Image image = Image.createImage(this.width, this.height);
		Graphics imageGraphics = image.getGraphics();
		imageGraphics.setColor(background);
		imageGraphics.fillRect(0, 0, this.width, this.height);
		// drawText places the text at the node's offset: the image starts there
		imageGraphics.translate(-this.offsetX, -this.offsetY);
		this.drawText(imageGraphics);

		int[] pixels = new int[this.width * this.height];
		image.getRGB(pixels, 0, this.width, 0, 0, this.width, this.height);

		for (index = pixels.length - 1; index >= 0; index--) {
			// Blue values between background and text, as on smoothed edges, map to the matching
			// partial alpha.
			pixels[index] = palette[pixels[index] & 0xff];
		}

		graphics.drawImage(Image.createRGBImage(pixels, this.width, this.height, true),
				this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
	}

	protected void drawText(Graphics graphics) {
		int offsetX = 0;
		switch (this.horizontalAlignment) {
			case 0:
				// Width 100 and text 40 pixels wide give an offset of 30.
				offsetX = (this.width - this.font.charsWidth(this.chars, 0, this.chars.length)) / 2;
				break;
			case 1:
				offsetX = this.width - this.font.charsWidth(this.chars, 0, this.chars.length);
				break;
		}

		int offsetY = 0;
		switch (this.verticalAlignment) {
			case 0:
				offsetY = (this.height - this.font.getHeight()) / 2;
				break;
			case 1:
				offsetY = this.height - this.font.getHeight();
				break;
		}

		graphics.setFont(this.font);
		graphics.setColor(this.color);
		// Every draw is cut to the node's bounds, on screen and in the offscreen image alike.
		graphics.clipRect(this.offsetX, this.offsetY, this.width, this.height);
		graphics.drawChars(this.chars, 0, this.chars.length, this.offsetX + offsetX, this.offsetY + offsetY, Graphics.TOP | Graphics.LEFT);
	}

	// Passes checked exceptions on to the caller without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
