package unnamed;

import com.zensavia.nemo.Nemo;

public class InsertItemAction extends Action {
	public void execute() {
		insertItem(settings.getInteger((short) 1));
	}
	
	public final void insertItem(final Integer newItemId) {
        if (newItemId == null) {
            return;
        }

        // An id already on the canvas is left alone, so firing this action again does not add a
        // duplicate.
        if (Nemo.pageCanvas.getComponent(newItemId) != null) {
            // item is already present
            return;
        }

        Integer targetId = settings.getInteger((short) 2);

        if (targetId == null) {
            // insert into canvas by default
            targetId = ObjectStore.ROOT_ID;
        }

        // find insertion location
        final SceneNode targetGroup = Nemo.pageCanvas.getComponent(targetId);

        if (targetGroup == null) {
            // location not found, discard command
            return;
        }

        // find current indices and create new row
        final SceneNode[] children = targetGroup.children;
        final Integer[] newLayout = new Integer[children.length + 1];

        // resolve insertion index, clamp index into accepted range
        int insertionIndex = settings.getValue((short) 3) == null ? children.length : settings.getInt((short) 3);

        if (insertionIndex < 0) {
            insertionIndex = 0;
        }

        if (insertionIndex > children.length) {
            insertionIndex = children.length;
        }

        // For children [7, 8, 9] and item 5 at index 1, the result is [7, 5, 8, 9].
        for (int i = 0; i < newLayout.length; ++i) {
            if (i < insertionIndex) {
                // idx < insert range, just copy id
                newLayout[i] = children[i].recordId;
            } else if (i == insertionIndex) {
                newLayout[i] = newItemId;
            } else {
                // idx > insert index, original is one before due to offset
                newLayout[i] = children[i - 1].recordId;
            }
        }

        // The complete new order of record ids is applied to the target group as property -10.
        targetGroup.applyProperty((short) -10, newLayout);
    }
}
