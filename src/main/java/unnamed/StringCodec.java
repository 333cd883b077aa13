package unnamed;

/**
 * A reversible escape that writes '%', spaces and line breaks as %XX,
 * so that an encoded text holds no space.
 */
public final class StringCodec {

	private StringCodec() {
	}

	public static String encode(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' || c == ' ' || c == '\n' || c == '\r') {
				buffer.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	public static String decode(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length()) {
				buffer.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
