/*
 * Checks placeholder filling and percent-encoding in Preferences, the text round trip of Triplet,
 * and the Md5 and Crc32 helpers against known results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import org.junit.Test;

public class PreferencesTest {

	@Test
	public void resolvePutsValuesInPlaceOfKeys() {
		Preferences preferences = new Preferences(new MemoryStorage());
		assertFalse(preferences.changed);
		preferences.put("name", "Nemo");
		preferences.put(null, "ignored");
		assertTrue(preferences.changed);
		// ${name} becomes Nemo, ${unset} becomes empty, and ${open with no closing brace stays as
		// written.
		assertEquals("Hi Nemo, ! ${open", preferences.resolve("Hi ${name}, ${unset}! ${open"));
		preferences.put("name", null);
		// Putting null removes the key.
		assertNull(preferences.get("name"));
		assertNull(preferences.get(null));
	}

	@Test
	public void encodedTextsSplitIntoTriplets() {
		Preferences preferences = new Preferences(new MemoryStorage());
		preferences.put("text", "50% off\nnow");
		// '%' becomes %25, space %20 and newline %0a, in lower-case hex.
		assertEquals("50%25%20off%0anow", preferences.getEncoded("text"));
		Triplet triplet = new Triplet("name", "a b%c", "x y");
		Triplet read = new Triplet(triplet.toString());
		assertEquals("name", read.getName());
		assertEquals("a b%c", read.getValue());
		assertEquals("x y", read.getNote());
	}

	@Test
	public void hashesMatchKnownValues() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.digestHex(new byte[0]));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6",
				Md5.digestHex("The quick brown fox jumps over the lazy dog".getBytes("US-ASCII")));
		Crc32 crc = new Crc32();
		crc.updateCrc(0x64636261);
		CRC32 expected = new CRC32();
		expected.update("abcd".getBytes("US-ASCII"));
		// The helper keeps its value inverted, so the test complements it and masks it to 32
		// unsigned bits to compare with java.util.zip.CRC32.
		assertEquals(expected.getValue(), ~crc.crc & 0xffffffffL);
	}
}
