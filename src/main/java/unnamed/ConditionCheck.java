/*
 * Runs one of several tests against a list view found by setting 4 and inserts the item id from
 * setting 5 when the test passes, or from setting 6 when it fails. The code given at construction
 * chooses the test. Most tests compare the names of the selected item and its neighbour with the
 * view's prefixes; one scans the key list instead. One test also copies the selected item's value
 * and note into preferences. An unknown code, or a node that is not a list view, inserts nothing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ConditionCheck extends InsertItemAction {

	private short code;

	public ConditionCheck(short code) {
		this.code = code;
	}

	public void execute() {
		SceneNode node = Nemo.pageCanvas.getComponent(settings
				.getInteger((short) 4));
		if (!(node instanceof ListItemView)) {
			return;
		}
		ListItemView listView = (ListItemView) node;
		boolean conditionOutcome = false;
		switch (code) {
		case 240:
			Triplet triplet;
			// An out-of-range selection, including none (a negative index), counts as failing
			// rather than throwing.
			if ((listView.selectedIndex < 0)
					|| (listView.selectedIndex >= listView.items.size())) {
				conditionOutcome = false;
			} else {
				triplet = (Triplet) listView.items
						.elementAt(listView.selectedIndex);
				conditionOutcome = !triplet.getName().startsWith(
						listView.labelA);
			}
			break;
		case 241:
			// A previous item is needed, so index 0 fails; with selection 3, the test passes only
			// if neither item 2 nor item 3 starts with labelB.
			if ((listView.selectedIndex < 1)
					|| (listView.selectedIndex >= listView.items.size())) {
				conditionOutcome = false;
			} else {
				triplet = (Triplet) listView.items
						.elementAt(listView.selectedIndex - 1);
				Triplet oneBelow = (Triplet) listView.items
						.elementAt(listView.selectedIndex);
				conditionOutcome = !(triplet.getName()
						.startsWith(listView.labelB)
						|| oneBelow.getName().startsWith(listView.labelB));
			}
			break;
		case 242:
			if ((listView.selectedIndex < 0)
					|| (listView.selectedIndex >= (listView.items.size() - 1))) {
				conditionOutcome = false;
			} else {
				triplet = (Triplet) listView.items
						.elementAt(listView.selectedIndex);
				Triplet oneBelow = (Triplet) listView.items
						.elementAt(listView.selectedIndex + 1);
				conditionOutcome = !(triplet.getName()
						.startsWith(listView.labelB)
						|| oneBelow.getName().startsWith(listView.labelB));

			}
			break;
		case 243:
			String valueKey = settings.getString((short) 7);
			String noteKey = settings.getString((short) 8);
			if ((listView.selectedIndex < 0)
					|| (listView.selectedIndex >= listView.items.size())) {
				conditionOutcome = false;
				break;
			}
			triplet = (Triplet) listView.items
					.elementAt(listView.selectedIndex);
			if (!triplet.getName().startsWith(listView.filterPrefix)) {
				conditionOutcome = false;
				break;
			}
			// Preferences are written only when the test passes; a failing selection leaves them
			// unchanged.
			Nemo.preferences.put(valueKey, triplet.getValue());
			Nemo.preferences.put(noteKey, triplet.getNote());
			conditionOutcome = true;
			break;
		case 239:
			conditionOutcome = false;
			// The test passes as soon as any non-null key starts with filterPrefix; an empty list
			// fails.
			for (int i = 0; i < listView.keyList.size(); i++) {
				String current = (String) listView.keyList.elementAt(i);
				if ((current == null)
						|| !current.startsWith(listView.filterPrefix)) {
					continue;
				}
				conditionOutcome = true;
				break;
			}
			break;
		default:
			return;
		}
		if (conditionOutcome) {
			insertItem(settings.getInteger((short) 5));
		} else {
			insertItem(settings.getInteger((short) 6));
		}
	}
}
