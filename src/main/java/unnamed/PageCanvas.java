/*
 * Full-screen canvas that owns the scene tree, maps record IDs to its nodes and turns key and
 * pointer input into dispatcher events. rebuild replaces a node's children with the ones listed by
 * ID: it reuses nodes that are already there, builds new ones from the resource store by type
 * code, and posts events for nodes that are added, removed or newly selected. In landscape with
 * rotation enabled, the tree is laid out in portrait in an offscreen image that is drawn turned,
 * and input is turned back to match. The constructor's reset uses Nemo.taskRunner, so the
 * dispatcher must exist before the canvas is built.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PageCanvas extends Canvas {

    private int width;
    private int height;
    private boolean rotateLandscape;
    private Image buffer;
    private Hashtable keyMap;

    private Hashtable components;
    private Group root;

    public PageCanvas(PropertyMap props) {
        setFullScreenMode(true);

        this.width = props.getInt((short) 1);
        this.height = props.getInt((short) 2);
        this.rotateLandscape = props.getBoolean((short) 10);

        Integer[] keyCodes = (Integer[]) props.getValue((short) 3);
        Integer[] events = (Integer[]) props.getValue((short) 4);

        keyMap = new Hashtable();
        // The two device arrays are read in pairs, so events needs at least as many entries as
        // keyCodes; a repeated key code keeps the last event.
        for (int i = 0; i < keyCodes.length; i++) {
            keyMap.put(keyCodes[i], events[i]);
        }

        reset();
    }

    /**
     * Drops the whole tree and clears the dispatcher's listeners and queued events, leaving root
     * as its only listener.
     */
    public final void reset() {
        root = new Group();
        root.recordId = ObjectStore.ROOT_ID;
        root.setSize(width, height);

        components = new Hashtable();
        components.put(ObjectStore.ROOT_ID, root);

        EventDispatcher dispatcher = Nemo.taskRunner;
        dispatcher.listeners.removeAllElements();
        dispatcher.pending.removeAllElements();
        Nemo.taskRunner.addListener(root);
    }

    public final void rebuild(SceneNode component, Integer[] childIds) {
        SceneNode oldSelected = component.getSelectedChild();

        // Cache list of component IDs
        Integer[] oldIds = new Integer[component.children.length];
        SceneNode children[] = component.children;
        for (int i = 0; i < children.length; i++) {
            oldIds[i] = children[i].recordId;
            // Old children missing from the new ID list are unregistered together with their
            // subtrees before the new array is filled.
            if (indexOf(childIds, oldIds[i]) == -1) {
                removeComponent(oldIds[i]);
            }
        }


        // Load and bind components
        component.children = new SceneNode[childIds.length];
        // The selected index is clamped into the new child range; with no children it ends at -1.
        if (component.selectedIndex < 0) {
            component.selectedIndex = 0;
        }
        if (component.selectedIndex >= childIds.length) {
            component.selectedIndex = childIds.length - 1;
        }

        for (int i = 0; i < component.children.length; i++) {
            int oldIndex = -1;

            // A child whose ID was already present keeps its existing node, state included, and is
            // not reloaded.
            if ((oldIndex =indexOf(oldIds, childIds[i]))!=-1) {
                component.children[i] = children[oldIndex];
                continue;
            }

            try {
                PropertyMap properties = Nemo.resources.load(childIds[i]);
                // A missing map is replaced by an empty one so that the type switch and the key
                // loop still run.
                properties = (properties!=null)?(properties):(new PropertyMap());

                SceneNode obj = null;
                switch (properties.type) {
                    case 101:
                    obj = new Group();break;
                    case 102:
                    obj = new CachedImageView();break;
                    case 103:
                    obj = new TextLabel();break;
                    case 104:
                    obj = new WrappedText();break;
                    case 105:
                    obj = new InputField();break;
                    case 106:
                    obj = new MediaPlayerWidget();break;
                    case 107:
                    obj = new ConditionalImageItem();break;
                    case 108:
                    obj = new BrowserNode();break;
                    case 109:
                    obj = new CircularLayout();break;
                    case 110:
                    obj = new ProgressBar();break;
                    case 111:
                    obj = new BooleanToggleItem();break;
                    case 112:
                    obj = new ScrollPane();break;
                    case 113:
                    obj = new ListItemView();break;
                    case 114:
                    obj = new ListContainer();break;
                    case 115:
                    obj = new HorizontalList();break;

                    default:
                    obj = new EmptyComponent();break;
                }

                obj.recordId = childIds[i];
                // Property -10 is applied first, before the node is registered and before the
                // other keys, which follow in the Hashtable's unspecified order.
                Object ids = properties.getValue((short) -10);
                if (ids != null) {
                    obj.applyProperty((short) -10, ids);
                }
                components.put(childIds[i], obj);

                Nemo.taskRunner.postEvent(new Event(103, obj));

                obj.parent = component;
                Enumeration e = properties.keys();
                while (e.hasMoreElements()) {
                    Short key = (Short) e.nextElement();
                    Object value = properties.get(key);
                    short id = key.shortValue();

                    if (id == -10) {
                        continue;
                    }

                    obj.applyProperty(id, value);
                }

                component.children[i] = obj;
            } catch (IOException e) {
                Nemo.logger.log("Failed to load component  " + i + " due to: " + e.toString(), 40000);
                component.children[i] = new EmptyComponent();
                component.children[i].recordId = childIds[i];
            }
        }

        SceneNode newSelected = component.getSelectedChild();
        // Events are posted only when this node lies on the selected line and its selected child
        // changed: 102 down the old selected line, then 101 down the new one.
        if (isChainInPlace(component)) {
            if (oldSelected != newSelected) {
                SceneNode tmp = oldSelected;
                while (tmp != null) {
                    Nemo.taskRunner.postEvent(new Event(102, tmp));
                    tmp = tmp.getSelectedChild();
                }

                tmp = newSelected;
                while (tmp != null) {
                    Nemo.taskRunner.postEvent(new Event(101, tmp));
                    tmp = tmp.getSelectedChild();
                }
            }
        }
    }

    /**
     * Compares with equals, so items must hold no null; returns -1 when absent.
     */
    private static int indexOf(Integer[] items, Integer item) {
            for (int i = 0; i < items.length; i++) {
                    if (items[i].equals(item)) {
                    return i;
                    }
            }
            return -1;
    }

    private void removeComponent(Integer id) {
        SceneNode obj;
        // An ID that is not in the map ends the walk, so its children are not visited.
        if ((obj = (SceneNode)components.remove(id)) == null) {
            return;
        }
        Nemo.taskRunner.removeListener(obj);
        Nemo.taskRunner.postEvent(new Event(104, obj));

        for (int i = 0; i < obj.children.length; i++) {
            removeComponent((obj.children[i]).recordId);
        }
    }

    /**
     * True for root, and for any node that every ancestor, up to one with no parent, holds on its
     * selected line; a node with no parent that is not root gives false.
     */
    private boolean isChainInPlace(SceneNode obj) {
        if (obj == root) {
            return true;
        }

        if (obj.parent == null) {
            return false;
        }

        while (obj.parent != null) {
            if (obj.parent.getSelectedChild() != obj) {
                return false;
            }

           obj = obj.parent;
        }

        return true;
    }

    public final void sizeChanged(int width, int height) {
        // With a 320 by 240 screen, root is laid out at 240 by 320 in a buffer of that size, which
        // paint turns by 270 degrees to fill the screen; portrait screens paint directly.
        if (width > height && rotateLandscape) {
            root.setSize(height, width);
            buffer = Image.createImage(height, width);
        } else {
            root.setSize(width, height);
            buffer = null;
        }
    }

    public final void paint(Graphics g) {
        try {
            if (buffer != null) {
                Graphics g2 = buffer.getGraphics();
                root.paint(g2);
                int w = buffer.getWidth();
                int h = buffer.getHeight();
                g.drawRegion(buffer, 0, 0, w, h, Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                root.paint(g);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {
        // Every key, mapped or not, goes to the key sequence check first.
        KeySequence.feedKey(keyCode);

        Integer event = (Integer)keyMap.get(new Integer(keyCode));
        if (event == null) {
            return;
        }

        int tmp = event.intValue();
        if (buffer != null) {
            // the rotated screen turns the direction keys by a quarter
            switch (tmp) {
                case 1:
                    tmp = 4; break;
                case 2:
                    tmp = 3; break;
                case 3:
                    tmp = 1; break;
                case 4:
                    tmp = 2; break;
            }
        }
        Nemo.taskRunner.postEvent(new Event(tmp, null));
    }

    public final void keyRepeated(int keyCode) {
        // Repeats are handled as presses, so they also reach the key sequence and the key map.
        keyPressed(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        if (buffer != null) {
            // the buffer is drawn turned by a quarter: its x runs up the screen
            int tmp = x;
            // With a buffer 240 wide, a tap at screen point (10, 50) becomes buffer point (189,
            // 10).
            x = buffer.getWidth() - 1 - y;
            y = tmp;
        }

        // The value found at the point goes to a queued DeleteEntryTask, and event 5 is posted
        // after it.
        Integer value = root.getValueAt(x, y);
        Nemo.taskRunner.postAction(new DeleteEntryTask(value));
        Nemo.taskRunner.postEvent(new Event(5, null));
    }

    public final SceneNode getComponent(Integer id) {
        if (id == null) {
            return null;
        }

        return (SceneNode)components.get(id);
    }

}
