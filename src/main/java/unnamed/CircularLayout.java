/*
 * Places child nodes evenly around a circle centred in this node's box, using one placement
 * formula for both painting and hit testing. applyProperty sets the radius (property 1) and the
 * starting angle (property 2, given in degrees), and scale changes are passed down to every child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CircularLayout extends SceneNode {
	private double angle;
	private double radius;
	
	public CircularLayout() {
	}

	public final void applyProperty(short name, Object value) {
		switch (name) {
		case 1:
			radius = (Float)value;
			break;
		case 2:
			// Converts degrees to radians, so 90 becomes PI/2.
			angle = (Float)value*Math.PI*2D/360D;
			break;
		default:
			super.applyProperty(name, value);
		}
	}
	
	protected final void onScaleChanged() {
		for (int i = 0; i < children.length; i++) {
			SceneNode child = children[i];
			// Each child takes this layout's scale as its base scale, then gets property -5
			// applied with a null value.
			child.baseScale = scale;
			child.applyProperty((short)-5, null);
		}
	}
	
    public final void paint(Graphics g) {
    	if (scale > 0) {
    		// The incoming clip is saved so it can be restored after drawing is narrowed to this
    		// node's box.
    		int cx = g.getClipX();
    		int cy = g.getClipY();
    		int cw = g.getClipWidth();
    		int ch = g.getClipHeight();
    		
    		g.clipRect(offsetX, offsetY, width, height);
    		g.translate(offsetX, offsetY);
    		
    		for (int i = 0; i < children.length; i++) {
    			SceneNode child = children[i];
    			
    			// Child i sits at the start angle plus 2πi/n, so four children at start angle 0
    			// land at 0, 90, 180 and 270 degrees.
    			double cangle = angle+Math.PI*2D*i/children.length;
    			// The child's box is centred on its circle point, less its own offset, which its
    			// paint adds back.
    			int childX = (int)(radius*Math.cos(cangle)+(width-child.width)/2D-child.offsetX);
    			int childY = (int)(radius*Math.sin(cangle)+(height-child.height)/2D-child.offsetY);
    			
    			g.translate(childX, childY);
    			child.paint(g);
    			g.translate(-childX, -childY);
    		}
    		
    		g.translate(-offsetX, -offsetY);
    		g.setClip(cx, cy, cw, ch);
    	}
    }
    
	public final Integer getValueAt(int centerX, int centerY) {
		// Walks children in reverse paint order so the one drawn on top wins an overlap.
		for (int i = children.length-1; i >= 0; i--) {
			SceneNode child = children[i];
		
			double cangle = angle+Math.PI*2D*i/children.length;
			int childX = (int)(radius*Math.cos(cangle)+(width-child.width)/2D-child.offsetX);
			int childY = (int)(radius*Math.sin(cangle)+(height-child.height)/2D-child.offsetY);
			
			if (childX <= centerX && centerX < childX+child.width && childY <= centerY && centerY < childY+child.height) {
				return child.getValueAt(centerX-childX, centerY-childY);
			}
		}
		
		// A point that hits no child yields this node's own recordId.
		return recordId;
	}
}
