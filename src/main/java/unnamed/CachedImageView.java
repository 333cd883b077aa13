package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene node that draws one image by resource id. Images come from a cache of weak references
 * shared by all instances.
 */
public class CachedImageView extends SceneNode {
	protected Image image = placeholderImage;
	
	/**
	 * A single transparent pixel, shown before any load and whenever loading fails.
	 */
	protected static final Image placeholderImage = Image.createRGBImage(new int[] {0x00000000}, 1, 1, true);
	private static Hashtable imageCache = new Hashtable();
	private static int cacheCounter = 0;
	
	public void applyProperty(short type, Object value) {
		switch (type) {
		// TODO: constants
		case 1:
			image = loadImage((Integer)value);
			break;
		default:
			super.applyProperty(type, value);
			break;
		}
	}
	
	public void paint(Graphics g) {
		final int clip_x = g.getClipX(),
		          clip_y = g.getClipY(),
		          clip_width = g.getClipWidth(),
		          clip_height = g.getClipHeight();
		          
		// Don't render fully transparent images
		if (scale == 0)
			return;
			
		Image i;
		
		// Do not apply transparency if scale is set to 1
		if (scale == 1.0f)
		    i = image;
		else {
	       	// Create a copy with set alpha
	       	final int[] table = new int[256];
			// Maps each source alpha k to k * scale in the top byte. For example, scale 0.5 gives
			// w = 0x800000, so alpha 255 gives 0x7F800000, masked to 0x7F000000.
			for (int k = 0, v = 0, w = (int)(scale * 0x1000000); k < 256; k++, v += w)
				table[k] = v & 0xff000000;
		
	        // A new RGB copy is built on every paint while scale is not 1.
	        final int[] buffer = new int[image.getWidth() * image.getHeight()];
	        image.getRGB(buffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
	        for (int k = buffer.length - 1; k >= 0; k--)
	        	buffer[k] = (buffer[k] & 0xffffff) | table[buffer[k] >>> 24];
	        i = Image.createRGBImage(buffer, image.getWidth(), image.getHeight(), true);
	    }
	    
	    // Clips to the node bounds, then restores the caller's clip saved at the start.
	    g.clipRect(offsetX, offsetY, width, height);
	    g.drawImage(i, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
	    g.setClip(clip_x, clip_y, clip_width, clip_height);
	}
	
	/**
	 * Returns the cached image while it is still reachable, otherwise loads it. It never returns
	 * null: a failed load yields the placeholder.
	 */
	protected static Image loadImage(Integer resourceId) {
		InputStream in = null;
		Image image = null;
		try {
			// Check if our image is in the cache
			Reference reference;
			if ((reference = (WeakReference)imageCache.get(resourceId)) != null)
				image = (Image)reference.get();
		
			// If we got the image, our job is done
			if (image != null)
				return image;
			
			// That was not the case.
			//  From time to time, run a job to purge all references we lost along the way. This
			// only occurs every tenth cache miss.
			if (++cacheCounter == 10) {
				cacheCounter = 0;
				
				Enumeration keys = imageCache.keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					if (((WeakReference)imageCache.get(key)).get() == null)
						imageCache.remove(key);
				}
			}
			
			// Load the image
			image = Image.createImage(in = Nemo.resources.getEntry(resourceId).getData().open());
			
			// Append a new entry to our cache
			imageCache.put(resourceId, new WeakReference(image));
		} catch (Exception e) {
			//  Without an image, the user interface would appear horribly broken. We use a
			// block of transparent color instead.
			image = placeholderImage;
		} finally {
			// A close failure escapes unchecked from here and replaces the image result.
			if (in != null)
				close(in);
		}
		
		return image;
	}
	
	// Closes the stream; a failure to close is passed on unchecked
	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Throws any Throwable without declaring it; the return type lets callers write "throw
	 * rethrow(e)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
