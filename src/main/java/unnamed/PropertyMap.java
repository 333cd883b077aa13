/*
 * Maps short codes, boxed as Short, to values, with typed getters that cast and unbox directly. A
 * missing key or a value of another type therefore throws instead of giving a default. getType
 * reads key 2, not the type field.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyMap extends Hashtable {
	public short type;
	
	public PropertyMap() {
		this((short)0);
	}
	
	public PropertyMap(short type) {
		this.type = type;
	}
	
	public final void setValue(short key, Object value) {
		// Null is skipped because a Hashtable rejects null values; any existing entry for the key
		// stays.
		if (value != null)
			put(new Short(key), value);
	}
	
	public final Object getValue(short key) {
		return get(new Short(key));
	}
	
	public final boolean getBoolean(short key) {
		return ((Boolean)getValue(key)).booleanValue();
	}
	
	public final short getType() {
		return ((Short)getValue((short)2)).shortValue();
	}
	
	public final int getInt(short key) {
		return ((Integer)getValue(key)).intValue();
	}
	
	public final float getFloat(short key) {
		return ((Float)getValue(key)).floatValue();
	}
	
	public final String getString(short key) {
		return (String)getValue(key);
	}
	
	public final StreamSource getData() {
		return (StreamSource)getValue((short)3);
	}
	
	public final Integer getInteger(short key) {
		return (Integer)getValue(key);
	}
	
	public final String toString() {
		final StringBuffer buffer = new StringBuffer("{ ");
		Object key,
		       value;
		int n = 0;
		for (final Enumeration e = keys(); e.hasMoreElements(); n ++) {
			if ((value = get(key = e.nextElement())) instanceof Object[]) {
				buffer.append(key).append("=[ ");
				final Object[] values = (Object[])value;
				for (int i = 0; i < values.length; i ++) {
					buffer.append(values[i]);
					if (i + 1 < values.length)
						buffer.append(", ");
				}
				buffer.append(" ]");
			} else
				buffer.append(key).append("=").append(value);
			// n counts the entries already written, so with three entries commas follow only n=0
			// and n=1.
			if (n + 1 < size())
				buffer.append(", ");
		}
		
		return buffer.append(" }").toString();
	}
}
