/*
 * Drives the home page of the running Nemo through its canvas: key codes, pointer taps and posted
 * actions go to the dispatcher, and settle waits until their work is done before the test reads
 * nodes, preferences or painted pixels. Before each test the selection returns to node 1100 and
 * group 1010 to the top, so the tests start from the same place. Its static helpers press, pixel
 * and select are also used by the other page tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.DebugTest.current;
import static unnamed.NemoTest.node;
import static unnamed.NemoTest.settle;
import static unnamed.NemoTest.waitFor;

import com.zensavia.nemo.Nemo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The home page, driven with the keys and the pointer of the running Nemo. */
public class PageTest {

	@BeforeClass
	public static void start() throws Exception {
		NemoTest.start();
	}

	@Before
	public void top() throws Exception {
		select(1100);
		waitFor(() -> ((Group) node(1010)).viewY == 0);
	}

	static void key(int code) throws Exception {
		Nemo.pageCanvas.keyPressed(code);
		// Waiting here lets each key be checked straight after the call.
		settle();
	}

	/** Selects a node as the pointer does, without firing it. */
	static void select(int id) throws Exception {
		// Goes through the dispatcher like any other action, so the selection happens in order
		// with work already posted.
		Nemo.taskRunner.postAction(new DeleteEntryTask(new Integer(id)));
		settle();
	}

	static void press(int id) throws Exception {
		select(id);
		// Selecting first makes key code -5 act on that node.
		key(-5);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte so results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	/** Whether some pixel of the box is darker than mid grey. */
	static boolean inked(Image image, int x, int y, int width, int height) {
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				// Only the blue byte is tested: 0xffff40 counts as inked, 0x0000ff does not.
				if ((pixel(image, i, j) & 0xff) < 0x80) {
					return true;
				}
			}
		}
		return false;
	}

	static Image screen() {
		Image image = Image.createImage(176, 220);
		Nemo.pageCanvas.paint(image.getGraphics());
		return image;
	}

	@Test
	public void drawsImagesTextsFocusCircleAndProgress() throws Exception {
		Image image = screen();
		assertEquals(ContentWriter.FOCUS, pixel(image, 2, 22));
		// The mask keeps the high four bits of each channel, so a near red such as 0xf5080c passes
		// as 0xf00000.
		assertEquals(0xf00000, pixel(image, 88, 73) & 0xf0f0f0);
		int faded = pixel(image, 128, 73);
		// A faded image must keep a strong red and nearly full blue; the hex value shows on
		// failure.
		assertTrue(Integer.toHexString(faded), (faded >> 16) > 0x80 && (faded & 0xff) > 0xf0);
		assertTrue(node(1102).height >= 3 * 10);

		Image circle = Image.createImage(176, 70);
		node(1202).paint(circle.getGraphics());
		assertEquals(0xf00000, pixel(circle, 135, 35) & 0xf0f0f0);

		int offset = ((ProgressBar) node(1212)).animOffset;
		// The bar animates on its own, so the offset only has to grow.
		waitFor(() -> ((ProgressBar) node(1212)).animOffset > offset);

		// a labelled bar and a faded text away from the top left corner draw inside their boxes
		SceneNode[] nodes = { new ProgressBar(), new TextLabel() };
		PropertyMap[] records = { ContentWriter.map(0, 5, "Done", 6, 0), ContentWriter.map(0, 1, "Done") };
		for (int n = 0; n < nodes.length; n++) {
			// The values 60, 30, 100 and 14 match the box that inked checks below.
			records[n].putAll(ContentWriter.map(0, -1, 60, -2, 30, -3, 100, -4, 14, -5, 0.6f));
			for (Object key : records[n].keySet()) {
				// Keys are stored as Short and applied one by one as a short.
				nodes[n].applyProperty(((Short) key).shortValue(), records[n].get(key));
			}
			Image drawn = Image.createImage(176, 50);
			nodes[n].paint(drawn.getGraphics());
			assertTrue(nodes[n].toString(), inked(drawn, 60, 30, 100, 14));
		}
	}

	@Test
	public void keysMoveTheSelectionAndTheScrollPaneFollows() throws Exception {
		SceneNode list = node(1020);
		// a selection already in view stops the scroll that the one just before it started
		Nemo.taskRunner.postAction(new DeleteEntryTask(new Integer(1180)));
		select(1100);
		waitFor(() -> ((ScrollPane) node(1010)).scrollY == 0);
		assertEquals(0, ((Group) node(1010)).viewY);
		key(-2);
		assertSame(node(1110), list.getSelectedChild());
		select(1113);
		// From 1113, key -4 moves the row's selection to index 1.
		key(-4);
		assertEquals(1, node(1112).selectedIndex);
		Image image = screen();
		assertEquals(ContentWriter.WHITE, pixel(image, 2, 22));
		// The focus mark has moved from the row at y 22 down to y 66.
		assertEquals(ContentWriter.FOCUS, pixel(image, 2, 66));
		// the list of offers takes the down key while it moves within its items
		for (int i = 0; i < 30 && list.getSelectedChild() != node(1220); i++) {
			key(-2);
		}
		waitFor(() -> ((Group) node(1010)).viewY > 100);
		// One key -1 from 1220 must go back to 1210.
		key(-1);
		assertSame(node(1210), list.getSelectedChild());
	}

	@Test
	public void rotatedScreenTurnsTheDirectionKeys() throws Exception {
		select(1113);
		// Width and height swap; the finally block turns the screen back for later tests.
		Nemo.pageCanvas.sizeChanged(220, 176);
		try {
			// The page keeps its upright width of 176.
			assertEquals(176, node(-2).width);
			key(-1);
			// Key -1 here moves from 1113 to index 1, as key -4 does upright.
			assertEquals(1, node(1112).selectedIndex);
			// a tap selects what is drawn under it: the third image, at (128, 73) upright
			Nemo.pageCanvas.pointerPressed(73, 175 - 128);
			settle();
			assertEquals(2, node(1112).selectedIndex);
		} finally {
			Nemo.pageCanvas.sizeChanged(176, 220);
		}
	}

	@Test
	public void pointerOpensTheInputFieldWhichStoresItsText() throws Exception {
		// tapped while the dispatcher is busy, the field is selected before the tap fires it
		Nemo.taskRunner.postAction(new Action() {
			public void execute() {
				// Keeps the dispatcher busy for 5 ms, and the tap arrives during that time from
				// the dispatcher's own thread.
				long busy = System.currentTimeMillis() + 5;
				while (System.currentTimeMillis() < busy) {
				}
				Nemo.pageCanvas.pointerPressed(100, 91);
			}
		});
		waitFor(() -> current() instanceof EditTextBox);
		EditTextBox box = (EditTextBox) current();
		assertEquals("Name", box.getTitle());
		box.setString("Zed");
		box.commandAction(new Command("Cancel", Command.CANCEL, 0), box);
		// Cancel leaves the stored name untouched.
		assertFalse("Zed".equals(Nemo.preferences.get("name")));
		box.setString("Zed");
		box.commandAction(new Command("OK", Command.OK, 0), box);
		assertEquals("Zed", Nemo.preferences.get("name"));
		waitFor(() -> current() == Nemo.pageCanvas);

		InputField pin = (InputField) node(1132);
		pin.paint(Image.createImage(176, 20).getGraphics());
		// After painting, chars holds four stars in place of the field's text.
		assertEquals("****", new String(pin.chars));
	}

	@Test
	public void toggleFlipsAndChoiceStoresItsValue() throws Exception {
		String sound = Nemo.preferences.get("sound");
		assertNotNull(sound);
		press(1162);
		// The stored value is flipped whichever way it started.
		assertEquals("true".equals(sound) ? "false" : "true", Nemo.preferences.get("sound"));
		assertEquals("small", Nemo.preferences.get("size"));
		press(1174);
		assertEquals("large", Nemo.preferences.get("size"));
		press(1173);
	}

	@Test
	public void actionsOfTheEntries() throws Exception {
		press(1240);
		assertEquals("Nemo", Nemo.preferences.get("name"));
		press(1250);
		assertNotNull("equal", node(6000));
		Integer count = (Integer) Nemo.statistics.counts.get("presses");
		press(1260);
		// A count not yet stored is taken as 0, so the press must raise it by one.
		assertEquals((count == null ? 0 : count.intValue()) + 1, ((Integer) Nemo.statistics.counts.get("presses")).intValue());
		press(1270);
		press(1280);
		assertSame("inserted at index -5, clamped to 0", node(6120), node(1020).children[0]);
		press(1370);
		// Right after the press settles the node is still absent; it appears only later.
		assertNull("held back", node(6140));
		waitFor(() -> node(6140) != null);
		press(1290);
		assertSame(node(1100), node(1020).getSelectedChild());
		waitFor(() -> node(6120) == null);
	}

	@Test
	public void removeNodeTakesTheEntryAway() throws Exception {
		SceneNode entry = node(1300);
		assertNotNull(entry);
		press(1300);
		assertNull(node(1300));
		assertEquals(-1, node(1020).indexOfChild(entry));
	}

	@Test
	public void listViewMovesWithinItemsAndCopiesThePick() throws Exception {
		select(1182);
		ListItemView list = (ListItemView) node(1182);
		// Five items, listed in the comment of conditionsAtTheEdgesOfTheList.
		assertEquals(5, list.items.size());
		assertEquals("offer1", list.keyList.elementAt(1));
		list.selectedIndex = 0;
		key(-2);
		assertEquals(1, list.selectedIndex);
		key(-5);
		// Firing the selected item copies its value and note into pick-value and pick-note.
		assertEquals("10% off", Nemo.preferences.get("pick-value"));
		assertEquals("code A1", Nemo.preferences.get("pick-note"));
		assertNotNull(node(6020));
		key(-1);
		// The second key -1 at the first item leaves the index at 0.
		key(-1);
		assertEquals(0, list.selectedIndex);
	}

	/**
	 * Counter for node ids not used by the page, shared by condition and insertClampsTheIndex and
	 * never reset, so each call gets ids no earlier call used.
	 */
	static int fresh = 90000;

	/** Runs a condition on the list at the given item: whether it takes the first branch. */
	static boolean condition(int code, int index) throws Exception {
		((ListItemView) node(1182)).selectedIndex = index;
		// Two new ids per call: the first call takes 90000 as yes and 90001 as no.
		int yes = fresh++, no = fresh++;
		ConditionCheck check = new ConditionCheck((short) code);
		check.settings = ContentWriter.map(code, 4, 1182, 5, yes, 6, no, 2, 1180, 7, "v", 8, "n");
		Nemo.taskRunner.postAction(check);
		settle();
		// Exactly one of the two nodes must appear; which one gives the result.
		assertTrue(node(yes) != null ^ node(no) != null);
		return node(yes) != null;
	}

	@Test
	public void conditionsAtTheEdgesOfTheList() throws Exception {
		// items: #a (label A), offer1, offer2, -b (label B), news1
		assertFalse("a label A", condition(240, 0));
		assertTrue(condition(240, 1));
		assertFalse("no item above the first", condition(241, 0));
		assertTrue(condition(241, 2));
		assertFalse("label B selected", condition(241, 3));
		assertFalse("label B above", condition(241, 4));
		assertTrue(condition(242, 1));
		assertFalse("label B below", condition(242, 2));
		assertFalse("no item below the last", condition(242, 4));
		assertTrue(condition(243, 2));
		// The check at index 2 also leaves code B2 under the preference n.
		assertEquals("code B2", Nemo.preferences.get("n"));
		assertFalse("not an offer", condition(243, 4));
		assertFalse("out of range", condition(243, 5));
		assertTrue("some key starts with the prefix", condition(239, 0));
	}

	@Test
	public void insertClampsTheIndex() throws Exception {
		SceneNode row = node(1112);
		for (int index : new int[] { 99, -3 }) {
			InsertItemAction insert = new InsertItemAction();
			insert.settings = ContentWriter.map(202, 1, fresh, 2, 1112, 3, index);
			Nemo.taskRunner.postAction(insert);
			settle();
			// Index 99 lands at the end of the children and -3 at the start; fresh is compared
			// first, then raised.
			assertEquals(fresh++, row.children[index < 0 ? 0 : row.children.length - 1].recordId.intValue());
		}
		// Gives the row back its children 1113, 1114 and 1115 for later tests.
		row.applyProperty((short) -10, ContentWriter.ids(1113, 1114, 1115));
	}

	@Test
	public void rebuildKeepsAddsAndRemovesChildrenWithFocusEvents() throws Exception {
		select(1113);
		Group row = (Group) node(1112);
		SceneNode kept = node(1115);
		Nemo.instance.pauseApp();
		// With the dispatcher stopped, events the rebuild posts stay in pending where the test can
		// read them.
		Nemo.taskRunner.thread.join();
		try {
			// Only events after this size belong to the rebuild.
			int before = Nemo.taskRunner.pending.size();
			Nemo.pageCanvas.rebuild(row, ContentWriter.ids(1115, 1116));
			// The kept node is the same object, moved to the front.
			assertSame(kept, row.children[0]);
			assertNull(node(1113));
			assertNull(node(1114));
			assertNotNull(node(1116));
			Vector events = new Vector();
			for (Object entry : Nemo.taskRunner.pending.subList(before, Nemo.taskRunner.pending.size())) {
				Event event = (Event) entry;
				events.addElement(event.type + ":" + ((SceneNode) event.target).recordId);
			}
			// Matched as type:id strings, so their order in the queue does not matter.
			assertTrue(events.toString(), events.contains("104:1113") && events.contains("104:1114"));
			assertTrue(events.toString(), events.contains("103:1116"));
			assertTrue(events.toString(), events.contains("102:1113") && events.contains("101:1115"));

			// a child whose record can't be read stands empty, and a second rebuild keeps it
			ObjectStore resources = Nemo.resources;
			MemoryStorage broken = new MemoryStorage();
			broken.records.put(new Integer(1117), new byte[] { 0, 103, 0, 1, 0, 1, 99 });
			Nemo.resources = new ObjectStore(broken);
			try {
				Nemo.pageCanvas.rebuild(row, ContentWriter.ids(1115, 1116, 1117));
				// The second rebuild with the same ids must neither drop nor double the unreadable
				// child.
				Nemo.pageCanvas.rebuild(row, ContentWriter.ids(1115, 1116, 1117));
			} finally {
				// The real store is put back even if a rebuild throws.
				Nemo.resources = resources;
			}
			assertEquals(3, row.children.length);
		} finally {
			// Restarts the dispatcher, then restores the row's children and lets the queued events
			// run.
			Nemo.instance.startApp();
			row.applyProperty((short) -10, ContentWriter.ids(1113, 1114, 1115));
			settle();
		}
	}
}
