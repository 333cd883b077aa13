/*
 * Draws a scene node showing either a fill level or a moving block, with an optional background,
 * frame and vertically centred label. Progress comes from property 2 or from a ProgressEvent aimed
 * at this bar or carrying its id, and event type 104 resets it to zero. Turning endless starts a
 * chain of ProgressAnimation actions on the task runner, and each step posts the next only while
 * progress stays -1.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends SceneNode {

	private short id;
	// A progress of -1 shows an endlessly moving block instead of a fill level.
	private float progress = 0f;

	private Integer barColor = null;
	private Integer backgroundColor = null;

	private String label = null;
	private int textColor = 0x888888;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Block position in pixels, grown by 3 per animation step and taken modulo the width when
	 * painted.
	 */
	int animOffset;

	public final void applyProperty(short id, Object value) {
		switch (id) {
			case 1:
				this.id = ((Short)value).shortValue();
				break;
			case 2:
				this.setProgress(((Float)value).floatValue());
				break;
			case 3:
				this.barColor = (Integer)value;
				break;
			case 4:
				this.backgroundColor = (Integer)value;
				break;
			case 5:
				this.label = (String)value;
				break;
			case 6:
				this.textColor = ((Integer)value).intValue();
				break;
			case 8:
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
			default:
				super.applyProperty(id, value);
				break;
		}
	}

	public final void onResult(Event event) {
		super.onResult(event);
		if (event.type == 104)
			this.progress = 0;
		else if ((event instanceof ProgressEvent) && (event.target == this || ((ProgressEvent)event).index == this.id)) {
			this.setProgress(((ProgressEvent)event).amount);
			// Consumed so that other handlers and the dispatcher see the event was handled.
			event.consumed = true;
		}
	}
	
	public final void paint(Graphics graphics) {
		// A scale of zero or less draws nothing.
		if (this.scale <= 0) return;
		// clipRect only narrows the clip, so the caller's clip is saved here and restored at the
		// end.
		int savedX = graphics.getClipX(), savedY = graphics.getClipY(), savedWidth = graphics.getClipWidth(), savedHeight = graphics.getClipHeight();
		graphics.clipRect(this.offsetX, this.offsetY, this.width, this.height);
		if (this.backgroundColor != null) {
			graphics.setColor(this.backgroundColor.intValue());
			graphics.fillRect(this.offsetX, this.offsetY, this.width, this.height);
		}
		if (this.progress == -1f) {
			if (this.barColor != null) {
				// Width 100 and animOffset 150 give offset 50 and a 20-pixel block covering x
				// 50–69; a block past the right edge is cut by the clip.
				int offset = this.animOffset % this.width;
				int barWidth = (int)(0.2f * this.width);
				int color = this.barColor.intValue();
				graphics.setColor(color);
				graphics.drawRect(this.offsetX + offset, this.offsetY, barWidth - 1, this.height - 1);
				graphics.fillRect(this.offsetX + offset, this.offsetY, barWidth, this.height);
			}
		} else if (this.barColor != null) {
			graphics.setColor(this.barColor.intValue());
			graphics.drawRect(this.offsetX, this.offsetY, this.width - 1, this.height - 1);
			// Fill width scales with progress: 0.35 on a width of 80 fills 28 pixels.
			graphics.fillRect(this.offsetX, this.offsetY, (int)(this.progress * this.width), this.height);
		}
		if (this.label != null) {
			graphics.setColor(this.textColor);
			graphics.setFont(this.font);
			// Height 20 and a 14-pixel font give textY 3, centring the label.
			int textY = (this.height - this.font.getHeight()) / 2;
			graphics.drawString(this.label, this.offsetX + 1, this.offsetY + textY, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(savedX, savedY, savedWidth, savedHeight);
	}

	// an endless bar already runs its animation: only a bar that turns endless starts one
	private void setProgress(float progress) {
		boolean endless = this.progress == -1f;
		this.progress = progress;
		if (this.progress == -1f && !endless) {
			this.animOffset = 0;
			this.startAnimation();
		}
	}

	final void startAnimation() {
		// Posting only while endless is what ends the animation chain once progress changes.
		if (this.progress == -1f)
			Nemo.taskRunner.postAction(new ProgressAnimation(this));
	}
}
