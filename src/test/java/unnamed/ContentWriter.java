/*
 * Builds Nemo's content as records in memory and writes them out as .ota files. device() or
 * layout() fills the records table with PropertyMaps keyed by id, through put and helpers such as
 * text, entry, notice and dialog. Binary payloads go into an in-memory ObjectStore and are
 * referenced through StreamSource. write then serialises a header, a table and every record in
 * ascending id order. main builds three writers: the device file, written twice with key 8 of
 * record -4 changed in between, then the layout, then an update layout that adds entry 1390 and
 * drops 1270.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes Nemo's content: device.ota and layout.ota into src/main/resources, a device.ota
 * with a file store into src/test/resources/filestore,
 * and the content server's next version, stubs/content/update.ota.
 * Run: mvn -q test-compile && java -cp target/classes:target/test-classes unnamed.ContentWriter
 */
public final class ContentWriter {

	/**
	 * Record types for put and map; each becomes the short type of the PropertyMap.
	 */
	static final int GROUP = 101, IMAGE = 102, TEXT = 103, WRAPPED = 104, INPUT = 105, MEDIA = 106,
			CHOICE = 107, BROWSER = 108, CIRCLE = 109, PROGRESS = 110, TOGGLE = 111, SCROLL = 112,
			LIST_VIEW = 113, LIST = 114, ROW = 115;

	/**
	 * WHITE is the normal background of entries and FOCUS their highlight; entry switches key 1
	 * between the two.
	 */
	static final int WHITE = 0xffffff, FOCUS = 0xcce0ff;

	/**
	 * Records by Integer id. Putting an id that is already present replaces the stored record, so
	 * a later call wins.
	 */
	final Hashtable records = new Hashtable();
	/**
	 * Holds the bytes that bytes() stores, and write uses it to serialise each record.
	 */
	private final ObjectStore data = new ObjectStore(new MemoryStorage());
	/**
	 * Next id handed out by action(); actions are numbered 5000, 5001 and so on, in the order they
	 * are created.
	 */
	private int nextAction = 5000;

	/** A record of the given type from pairs of key and value. */
	PropertyMap put(int id, int type, Object... pairs) {
		PropertyMap record = map(type, pairs);
		records.put(new Integer(id), record);
		return record;
	}

	static PropertyMap map(int type, Object... pairs) {
		PropertyMap record = new PropertyMap((short) type);
		// Pairs alternate key and value. Each key must be an Integer and is narrowed to short; an
		// odd-length array throws on its last key.
		for (int i = 0; i < pairs.length; i += 2) {
			record.setValue(((Integer) pairs[i]).shortValue(), pairs[i + 1]);
		}
		return record;
	}

	int action(int type, Object... pairs) {
		put(nextAction, type, pairs);
		// Returns the id it just used, then advances: the first call stores record 5000 and
		// returns 5000.
		return nextAction++;
	}

	static Integer[] ids(int... values) {
		Integer[] result = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = new Integer(values[i]);
		}
		return result;
	}

	StreamSource bytes(byte[] value) throws IOException {
		// The id is the storage's hash code plus the current record count. Two calls only get
		// different ids if a record is added between them, as the put that follows each bytes()
		// call here does.
		Integer id = new Integer(data.getStorage().hashCode() + records.size());
		java.io.OutputStream out = data.getStorage().openOutput(id);
		out.write(value);
		out.close();
		// The source spans the whole value, from offset 0 for value.length bytes.
		return new StreamSource(data, id, 0, value.length);
	}

	/** A text label. */
	void text(int id, int x, int y, int width, int height, Object text, Object... more) {
		// Keys -1 to -4 take the position and size and key 1 the text, which is a string or a
		// resource id. Key 2 defaults to 0x000000. The pairs in more are merged last, so they
		// override these defaults, as notice does with 2, WHITE.
		put(id, TEXT, -1, x, -2, y, -3, width, -4, height, 1, text, 5, 0, 2, 0x000000).putAll(map(0, more));
	}

	/**
	 * A selectable entry: a group with a label, highlighted while it has the focus,
	 * that runs the given actions on select. Returns the group's record.
	 */
	PropertyMap entry(int id, int width, int height, String label, int... onSelect) {
		// Two slots for the highlight plus one per select action. events and actions are parallel
		// arrays: index i of one pairs with index i of the other.
		int[] events = new int[2 + onSelect.length];
		int[] actions = new int[events.length];
		events[0] = 101;
		// Event 101 gets an action that sets key 1 of this group to FOCUS; event 102 sets it back
		// to WHITE, the group's starting value.
		actions[0] = action(205, 1, id, 2, new Short((short) 1), 3, FOCUS);
		events[1] = 102;
		actions[1] = action(205, 1, id, 2, new Short((short) 1), 3, WHITE);
		for (int i = 0; i < onSelect.length; i++) {
			// Every select action is bound to event 5, each in its own slot.
			events[2 + i] = 5;
			actions[2 + i] = onSelect[i];
		}
		// The label takes id + 1, so an entry uses two ids. Its height is capped at 22, so a tall
		// entry such as a 70-high one still gets a one-line label at its top.
		text(id + 1, 4, 0, width - 4, Math.min(height, 22), label);
		// Key -10 lists the children, -7 the events and -8 the matching actions. Callers that
		// merge their own -10 replace this child list.
		return put(id, GROUP, -3, width, -4, height, 1, WHITE, -10, ids(id + 1), -7, ids(events), -8, ids(actions));
	}

	/** A notice at the foot of the screen that removes itself after 2.5 s. */
	void notice(int id, String text) {
		// A white label at id + 1 on the dark group. The group sits at y 200, the last 20 pixels
		// of the 220-high pages.
		text(id + 1, 4, 0, 168, 20, text, 2, WHITE);
		// The only event, 103, runs an action holding -1 = 2500 and naming this group under key 1.
		put(id, GROUP, -1, 0, -2, 200, -3, 176, -4, 20, 1, 0x333333, -10, ids(id + 1),
				-7, ids(103), -8, ids(action(203, -1, 2500, 1, id)));
	}

	/** A box with a message and an OK button that closes it. */
	void dialog(int id, String message) {
		// The message fills the top of the box. The OK entry at id + 2 also takes id + 3 for its
		// label, so each dialog needs four ids.
		put(id + 1, WRAPPED, -1, 4, -2, 4, -3, 152, -4, 34, 1, message);
		// The merge moves the OK entry to 60, 38 inside the box. Its select action names the
		// dialog id.
		entry(id + 2, 40, 18, "OK", action(203, 1, id)).putAll(map(0, -1, 60, -2, 38));
		put(id, GROUP, -1, 8, -2, 70, -3, 160, -4, 60, 1, 0xffffee, -10, ids(id + 1, id + 2), -11, 1);
	}

	/**
	 * A 16 by 16 PNG on a transparent background: a 13-pixel outline when ring is set, otherwise a
	 * filled 14-pixel disc.
	 */
	static byte[] image(Color color, boolean ring) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		if (ring) {
			g.drawOval(1, 1, 13, 13);
		} else {
			g.fillOval(1, 1, 14, 14);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A MIDI file of a scale, half a second a note. */
	static byte[] tune() throws Exception {
		// Two ticks per quarter note; each note below lasts one tick.
		Sequence sequence = new Sequence(Sequence.PPQ, 2);
		Track track = sequence.createTrack();
		for (int i = 0; i < 16; i++) {
			// Steps of a major scale above MIDI note 60. i % 8 repeats the eight steps, so the 16
			// notes play the octave twice.
			int note = 60 + new int[] { 0, 2, 4, 5, 7, 9, 11, 12 }[i % 8];
			// Note i starts at tick i and stops at tick i + 1, so the notes follow each other
			// without overlap.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 90), i));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), i + 1));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written as a type 0, single-track MIDI file.
		MidiSystem.write(sequence, 0, out);
		return out.toByteArray();
	}

	/** The boot screen and the install progress bar, in both files. */
	void boot() throws IOException {
		// texts as resources: the boot screen stands before the preferences are loaded
		put(103, 0, 3, bytes("Nemo".getBytes("UTF-8")));
		// Key 3 carries the raw bytes; labels 101 and 102 point at 103 and 104 instead of holding
		// strings.
		put(104, 0, 3, bytes("Starting...".getBytes("UTF-8")));
		// Group 100 is the boot screen and holds the two labels.
		put(100, GROUP, -3, 176, -4, 220, 1, 0x003366, -10, ids(101, 102));
		// Key 1 is the resource id 103, not a string, so the label shows the bytes of record 103.
		text(101, 0, 80, 176, 30, 103, 2, WHITE, 4, 1, 6, 0);
		text(102, 0, 110, 176, 20, 104, 2, WHITE, 6, 0);
		// Key 1, Short 3, equals the key of record -3 that names this bar (3 -> 110). The items of
		// the response waiter follow the same pattern.
		put(110, PROGRESS, 1, new Short((short) 3), -1, 8, -2, 190, -3, 160, -4, 10, 3, 0x66aaff, 4, 0x224466);
	}

	void device() throws IOException {
		// Record -4 holds the device settings. main later sets key 8 to TRUE for the file store
		// copy. Key 9 points into root1/nemo/, the folder FileStoreStartTest watches.
		put(-4, 0, 1, 176, 2, 220, 3, ids(-1, -2, -3, -4, -5), 4, ids(1, 2, 3, 4, 5), 5, 0, 6, 512, 7, 16,
				8, Boolean.FALSE, 9, "file:///root1/nemo/", 10, Boolean.TRUE, 11, Boolean.FALSE);
		// Names the boot group (key 2) and the progress bar (key 3). layout() writes a fuller -3
		// with the same two keys.
		put(-3, 0, 2, 100, 3, 110);
		boot();
	}

	void layout(String title) throws Exception {
		// Called first, so layout.ota holds the same boot records as device.ota.
		boot();
		// Record -1 holds settings, among them the local server address. DebugTest expects to find
		// that address in the log.
		put(-1, 0, 4, 5000, 5, "NEMO-0001", 6, "8944000000000000001", 7, "http://localhost:8765",
				8, new String[] { "23410" }, 9, new String[] { "31000" }, 10, 86400, 11, 3, 12, 60,
				13, "1.0", 15, "en");
		// Keys 5 to 8 and 12 to 14 name the waiter items and dialogs built at the end of this
		// method, and key 10 names the home page 1000.
		put(-3, 0, 2, 100, 3, 110, 5, 7050, 6, 7060, 7, 7070, 8, 7080, 10, 1000, 12, 7120, 13, 7130, 14, 7140);

		// Six coloured discs become records 8000 to 8005. The circle's six images use one each.
		Color[] colors = { Color.RED, new Color(0, 160, 0), Color.BLUE, Color.ORANGE, Color.MAGENTA, Color.CYAN };
		for (int i = 0; i < colors.length; i++) {
			put(8000 + i, 0, 3, bytes(image(colors[i], false)));
		}
		// The grey ring 8010 is the second image of the toggle and the choices.
		put(8010, 0, 3, bytes(image(Color.GRAY, true)));
		put(8100, 0, 1, "audio/midi", 3, bytes(tune()));
		put(8200, 0, 3, bytes(("Nemo draws every page from records in its store: "
				+ "this one is wrapped and centred.").getBytes("UTF-8")));

		// the home page
		put(1000, GROUP, -3, 176, -4, 220, 1, WHITE, -10, ids(1001, 1010), -11, 1);
		text(1001, 0, 0, 176, 20, title, 2, 0x003366, 4, 0, 6, 0, -5, 0.7f);
		// The scroll starts at y 20, under the 20-high title.
		put(1010, SCROLL, -2, 20, -3, 172, -4, 200, 4, 4, -10, ids(1020));
		// 29 entries at steps of 10, from 1100 to 1380, one for each entry call below. Each entry
		// keeps its ids inside its own block of 10.
		int[] entries = new int[29];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = 1100 + 10 * i;
		}
		put(1020, LIST, -3, 172, -10, ids(entries));

		// Replaces the child list, so this entry shows paragraph 1102 instead of its empty label
		// 1101. The label record is still written.
		entry(1100, 172, 44, "").putAll(map(0, -10, ids(1102)));
		put(1102, WRAPPED, -1, 4, -3, 164, 1, 8200, 6, 0);

		// The child list now holds both the label and the row of images.
		entry(1110, 172, 18, "Images").putAll(map(0, -10, ids(1111, 1112), -11, 1));
		put(1112, ROW, -1, 80, -3, 90, -4, 18, -10, ids(1113, 1114, 1115));
		put(1113, IMAGE, -2, 1, -3, 20, -4, 16, 1, 8000);
		put(1114, IMAGE, -2, 1, -3, 20, -4, 16, 1, 8001);
		put(1115, IMAGE, -2, 1, -3, 20, -4, 16, 1, 8002, -5, 0.4f);

		inputEntry(1120, "Name", "name", "", 0);
		inputEntry(1130, "PIN", "pin", "1234", 1);
		// A value in the number:port form that SmsSender accepts. Send SMS below reads the keys
		// phone and message.
		inputEntry(1140, "Number", "phone", "5550100:5000", 0);
		inputEntry(1150, "Message", "message", "Hello from Nemo", 0);

		entry(1160, 172, 18, "Sound").putAll(map(0, -10, ids(1161, 1162), -11, 1));
		put(1162, TOGGLE, -1, 150, -2, 1, -3, 16, -4, 16, 2, 8001, 3, 8010, 4, Boolean.TRUE, 5, "sound");

		entry(1170, 172, 18, "Size").putAll(map(0, -10, ids(1171, 1172), -11, 1));
		put(1172, ROW, -1, 110, -3, 40, -4, 18, -10, ids(1173, 1174));
		// Both choices share key 5, "size", and differ in key 6; only the first starts TRUE.
		put(1173, CHOICE, -2, 1, -3, 20, -4, 16, 2, 8002, 3, 8010, 4, Boolean.TRUE, 5, "size", 6, "small");
		put(1174, CHOICE, -2, 1, -3, 20, -4, 16, 2, 8002, 3, 8010, 4, Boolean.FALSE, 5, "size", 6, "large");

		StringBuffer offers = new StringBuffer();
		// The first column starts with '#' or '-' for some rows, matching keys 7 and 8 of list
		// view 1182.
		String[][] items = { { "#a", "Offers", "-" }, { "offer1", "10% off", "code A1" },
				{ "offer2", "Free call", "code B2" }, { "-b", "Other", "-" }, { "news1", "New page", "today" } };
		for (int i = 0; i < items.length; i++) {
			// One line per item: the Triplet's string form followed by a newline.
			offers.append(new Triplet(items[i][0], items[i][1], items[i][2])).append('\n');
		}
		// The placeholders use the names that the pick action stores under keys 7 and 8.
		notice(6020, "Picked ${pick-value} ${pick-note}");
		notice(6030, "Not an offer");
		notice(6040, "Offers found");
		notice(6050, "No offers");
		notice(6060, "An item");
		notice(6070, "A heading");
		notice(6080, "No label near");
		notice(6090, "Label near");
		entry(1180, 172, 70, "Offers").putAll(map(0, -10, ids(1181, 1182), -11, 1));
		// The events 5, 101, 3 and 4 pair in order with the four actions. Each action names this
		// view under key 4 and two notices under keys 5 and 6.
		put(1182, LIST_VIEW, -1, 4, -2, 18, -3, 164, -4, 52, 1, offers.toString(), 7, "#", 8, "-", 9, "offer",
				-7, ids(5, 101, 3, 4), -8, ids(action(243, 4, 1182, 7, "pick-value", 8, "pick-note", 5, 6020, 6, 6030),
						action(239, 4, 1182, 5, 6040, 6, 6050), action(240, 4, 1182, 5, 6060, 6, 6070),
						action(241, 4, 1182, 5, 6080, 6, 6090)));
		notice(6100, "Next is no label");
		notice(6110, "Next is a label");
		entry(1190, 172, 18, "Check next offer", action(242, 4, 1182, 5, 6100, 6, 6110));

		// These pairs replace the ones entry made. 101 and 102 redo the highlight, while 3 and 4
		// set key 2 of circle 1202 to 30 and back to 0.
		entry(1200, 172, 70, "Circle").putAll(map(0, -10, ids(1201, 1202),
				-7, ids(101, 102, 3, 4), -8, ids(action(205, 1, 1200, 2, new Short((short) 1), 3, FOCUS),
						action(205, 1, 1200, 2, new Short((short) 1), 3, WHITE),
						action(205, 1, 1202, 2, new Short((short) 2), 3, 30f),
						action(205, 1, 1202, 2, new Short((short) 2), 3, 0f))));
		put(1202, CIRCLE, -1, 60, -3, 100, -4, 70, 1, 25f, 2, 0f, -10, ids(1203, 1204, 1205, 1206, 1207, 1208));
		for (int i = 0; i < 6; i++) {
			put(1203 + i, IMAGE, -3, 16, -4, 16, 1, 8000 + i);
		}

		entry(1210, 172, 18, "Working").putAll(map(0, -10, ids(1211, 1212), -5, 0.6f));
		put(1212, PROGRESS, 1, new Short((short) 99), 2, -1f, -1, 70, -2, 4, -3, 90, -4, 10, 3, 0x3366cc, 4, 0xdddddd);

		entry(1220, 172, 18, "Media player", action(202, 1, 3000), action(204, 1, 3000));
		entry(1230, 172, 18, "Browser", action(202, 1, 2000), action(204, 1, 2000));
		entry(1240, 172, 18, "Set name to Nemo", action(206, 1, "name", 2, "Nemo"));
		notice(6000, "Equal");
		notice(6010, "Different");
		entry(1250, 172, 18, "Is the name Nemo?", action(207, 4, "${name}", 5, "Nemo", 6, 6000, 7, 6010));
		notice(6130, "Counted");
		entry(1260, 172, 18, "Count presses", action(208, 1, "Presses"), action(202, 1, 6130));
		entry(1270, 172, 18, "Do nothing", action(201));
		notice(6120, "Inserted at the top");
		entry(1280, 172, 18, "Insert at the top", action(202, 1, 6120, 2, 1020, 3, -5));
		entry(1290, 172, 18, "Go to the top", action(204, 1, 1100));
		entry(1300, 172, 18, "Remove me", action(203, 1, 1300));
		entry(1310, 172, 18, "Open web page", action(209, 1, "localhost:8765/index.html"));
		entry(1320, 172, 18, "Ping server", action(210, 1, "http://localhost:8765/"));
		entry(1330, 172, 18, "Call number", action(211, 1, "phone"));
		entry(1340, 172, 18, "Send SMS", action(212, 1, "phone", 2, "message"));
		entry(1350, 172, 18, "Launch app", action(213, 8, "com.example.Viewer,Viewer,Example", 3, "nemo.viewer",
				4, "http://localhost:8765/app.html"));
		entry(1360, 172, 18, "Update now", action(214));
		entry(1370, 172, 18, "Delayed notice", action(202, -1, 1500, 1, 6140));
		notice(6140, "A second and a half later");
		entry(1380, 172, 18, "Factory reset", action(215));

		// the browser page
		put(2000, LIST, -3, 176, 1, WHITE, -10, ids(2001, 2010, 2020), -11, 2);
		text(2001, 0, 0, 176, 18, "Browser (select: send text)", 6, 0);
		put(2010, BROWSER, -3, 176, -4, 180, 1, "http://localhost:8765/index.html");
		// Five 35-wide buttons at odd steps of 2, because each entry also takes its id + 1 for its
		// label.
		put(2020, ROW, -4, 22, -10, ids(2021, 2023, 2025, 2027, 2029));
		entry(2021, 35, 22, "Back", action(225, 1, 2010));
		entry(2023, 35, 22, "Next", action(226, 1, 2010));
		entry(2025, 35, 22, "Load", action(227, 1, 2010));
		// Sets key 1 of browser 2010, the key that holds its starting address.
		entry(2027, 35, 22, "News", action(205, 1, 2010, 2, new Short((short) 1), 3, "http://localhost:8765/news.html"));
		entry(2029, 35, 22, "Close", action(203, 1, 2000));

		// the media page
		put(3000, LIST, -3, 176, 1, WHITE, -10, ids(3001, 3010, 3020, 3030, 3040, 3050, 3060, 3070, 3080, 3090), -11, 2);
		text(3001, 0, 0, 176, 20, "Media player", 6, 0);
		put(3010, MEDIA, -3, 176, -4, 20, 6, 0, 5, 0);
		// Plays record 8100, the MIDI tune, in player 3010.
		entry(3020, 176, 20, "Play", action(216, 1, 3010, 2, 8100));
		entry(3030, 176, 20, "Pause", action(217, 1, 3010));
		entry(3040, 176, 20, "Stop", action(218, 1, 3010));
		entry(3050, 176, 20, "Forward 5 s", action(219, 1, 3010));
		entry(3060, 176, 20, "Rewind 5 s", action(220, 1, 3010));
		entry(3070, 176, 20, "Volume up", action(221, 1, 3010));
		entry(3080, 176, 20, "Volume down", action(222, 1, 3010));
		entry(3090, 176, 20, "Close", action(203, 1, 3000));

		// the items of the response waiter
		put(7050, PROGRESS, 1, new Short((short) 5), -2, 216, -3, 176, -4, 4, 3, 0x3366cc);
		text(7061, 4, 4, 152, 20, "Updating, select cancels");
		put(7062, PROGRESS, 1, new Short((short) 6), -1, 4, -2, 30, -3, 152, -4, 10, 3, 0x3366cc, 4, 0xdddddd);
		// Event 5 runs an action that carries key 6 and "cancel".
		put(7060, GROUP, -1, 8, -2, 70, -3, 160, -4, 50, 1, 0xffffee, -10, ids(7061, 7062), -11, 1,
				-7, ids(5), -8, ids(action(223, 1, new Short((short) 6), 2, "cancel")));
		dialog(7070, "Update failed, it is tried again later");
		dialog(7080, "Update finished");
		put(7121, WRAPPED, -1, 4, -2, 4, -3, 152, -4, 34, 1, "Roaming: update now?");
		put(7122, ROW, -1, 30, -2, 38, -3, 100, -4, 18, -10, ids(7123, 7125));
		// Yes and No differ only in "true" and "false" under the same Short 12. The ids step by 2
		// because of their labels.
		entry(7123, 50, 18, "Yes", action(223, 1, new Short((short) 12), 2, "true"));
		entry(7125, 50, 18, "No", action(223, 1, new Short((short) 12), 2, "false"));
		put(7120, GROUP, -1, 8, -2, 70, -3, 160, -4, 60, 1, 0xffffee, -10, ids(7121, 7122), -11, 1);
		dialog(7130, "Roaming: no update here");
		dialog(7140, "SMS: ${system-sms-notification}");
	}

	void inputEntry(int id, String label, String key, String value, int mode) {
		entry(id, 172, 18, label).putAll(map(0, -10, ids(id + 1, id + 2), -11, 1));
		// The field goes at id + 2, since the entry's label already takes id + 1. Key 10 names the
		// value it holds.
		put(id + 2, INPUT, -1, 60, -3, 110, -4, 18, 5, 0, 10, key, 9, label, 8, "OK", 7, "Cancel", 1, value, 11, mode);
	}

	/**
	 * Layout: short 1, short version, the table's length and ints, the record count, then each
	 * record as id, byte length and bytes.
	 */
	void write(String file, short version, int[] table) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeShort(1);
		out.writeShort(version);
		out.writeInt(table.length);
		for (int i = 0; i < table.length; i++) {
			out.writeInt(table[i]);
		}
		out.writeInt(records.size());
		// A TreeSet sorts the Integer keys ascending, so the settings records with negative ids
		// come first and the output does not depend on Hashtable order.
		for (Object key : new TreeSet(records.keySet())) {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			data.writeStream(record, (PropertyMap) records.get(key));
			out.writeInt(((Integer) key).intValue());
			// The length goes ahead of the bytes, so a reader can find where each record ends.
			out.writeInt(record.size());
			record.writeTo(out);
		}
		out.close();
	}

	public static void main(String[] args) throws Exception {
		ContentWriter device = new ContentWriter();
		device.device();
		device.write("src/main/resources/device.ota", (short) 1, new int[0]);
		// the same phone with a file store, for the test that starts Nemo on it
		((PropertyMap) device.records.get(new Integer(-4))).setValue((short) 8, Boolean.TRUE);
		new java.io.File("src/test/resources/filestore").mkdirs();
		device.write("src/test/resources/filestore/device.ota", (short) 1, new int[0]);
		ContentWriter layout = new ContentWriter();
		layout.layout("Nemo");
		layout.write("src/main/resources/layout.ota", (short) 1, new int[0]);

		// the next version: a new title, an entry added and one dropped
		ContentWriter update = new ContentWriter();
		// A fresh writer, so the update shares no records or action ids with the layout.
		update.layout("Nemo, updated");
		// Adds entry 1390 and its label 1391.
		update.entry(1390, 172, 18, "New in the update", update.action(201));
		Integer[] entries = (Integer[]) ((PropertyMap) update.records.get(new Integer(1020))).getValue((short) -10);
		// Index 17 is 1100 + 10 × 17 = 1270, the "Do nothing" entry, so 1390 takes its place in
		// the list.
		entries[17] = new Integer(1390);
		// Drops entry 1270 and its label 1271.
		update.records.remove(new Integer(1270));
		update.records.remove(new Integer(1271));
		// Version 2 marks this file as the next content.
		update.write("stubs/content/update.ota", (short) 2, new int[0]);
	}
}
