/*
 * Moves the selection to a given component: each ancestor is set to select the path down to it,
 * then events are posted for the nodes that leave and join the selected line.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Vector;

public class ReorderAction extends Action {

    public void execute() {
		Integer componentId = settings.getInteger((short) 1);
        select(componentId);
    }

    public static void select(Integer componentId) {
            SceneNode leaf = Nemo.pageCanvas.getComponent(componentId);
            if (leaf == null) {
                    return;
            }

            // Nothing happens when the component is unknown or when it or any ancestor is
            // invisible.
            SceneNode obj = leaf;
            while (obj != null) {
                    if (obj.visible == false) {
                            return;
                    }
                    obj = obj.parent;
            }

            Vector oldChain = new Vector();
            obj = Nemo.pageCanvas.getComponent(ObjectStore.ROOT_ID);
            do {
                    oldChain.addElement(obj);
                    obj = obj.getSelectedChild();
            } while (obj != null);

            Vector newChain = new Vector();
            obj = leaf;
            while (obj != null) {
                    newChain.addElement(obj);
                    obj = obj.getSelectedChild();
            }

            // Each ancestor gets property -11 set to the index of the child on the path and goes
            // to the front of the new chain.
            obj = leaf;
            while (obj.parent != null) {
                    obj.parent.applyProperty((short) -11, new Integer(obj.parent.indexOfChild(obj)));
                    newChain.insertElementAt(obj.parent, 0);
                    obj = obj.parent;
            }

            // length of the part both chains share
            int i=0;
            while (i < oldChain.size() && i < newChain.size()) {
                    if (oldChain.elementAt(i) == newChain.elementAt(i)) {i = i + 1; continue; }
                    break;
            }

            // If the old line is root, A, B and the new one is root, A, C, D, two nodes are
            // shared: B gets 102, C and D get 101, then A and root get 202, deepest first.
            for (int j=i; j < oldChain.size(); j=j+1)
                    Nemo.taskRunner.postEvent(new Event(102, (SceneNode)oldChain.elementAt(j)));
            for (int j=i; j < newChain.size(); j=j+1)
                    Nemo.taskRunner.postEvent(new Event(101, (SceneNode)newChain.elementAt(j)));
            for (int j=i-1; j >= 0; j=j-1)
                    Nemo.taskRunner.postEvent(new Event(202, (SceneNode)oldChain.elementAt(j)));
			}

}
