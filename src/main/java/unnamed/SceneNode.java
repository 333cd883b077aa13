/*
 * Holds the geometry, visibility, opacity, children and selection that scene nodes share, sets
 * them from record properties through applyProperty, and routes events through onResult. An event
 * without a target goes down the chain of selected children first. A node whose own event types
 * match then posts the paired action records to the task runner, built by createAction. getValueAt
 * walks the children to find the deepest visible node under a point. Subclasses override
 * applyProperty and onResult and call the super version for the keys and events they do not
 * handle.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every component of the scene graph. A node's properties
 * come from its record; its actions are pairs of an event type (-7) and
 * the id of an action record (-8).
 */
public abstract class SceneNode implements ResultListener {

    public SceneNode parent;

    public SceneNode[] children = new SceneNode[0];

    /**
     * Index into children; a value outside the array means no child is selected.
     */
    public int selectedIndex;

    public boolean visible = true;

    /** The opacity the node is drawn with: its parent's times its own. */
    public float scale = 1f;

    /** The opacity the parent hands down. */
    public float baseScale = 1f;

    /**
     * The node's own opacity from key -5, kept so that a key -5 without a value can recompute
     * scale from it.
     */
    private float opacity = 1f;

    public int offsetX;
    public int offsetY;
    public int width;
    public int height;

    /** The id of the node's record. */
    public Integer recordId;

    /**
     * Parallel arrays set by keys -7 and -8: eventTypes[i] fires the action record actionIds[i].
     */
    private Integer[] eventTypes = new Integer[0];
    private Integer[] actionIds = new Integer[0];

    public void applyProperty(final short key, final Object value) {
        switch (key) {
            case -1:
                offsetX = ((Integer) value).intValue();
                break;
            case -2:
                offsetY = ((Integer) value).intValue();
                break;
            case -3:
                width = ((Integer) value).intValue();
                break;
            case -4:
                // A null height is ignored, and the current one is kept.
                if (value != null) {
                    height = ((Integer) value).intValue();
                }
                break;
            case -5:
                // A null value keeps the stored opacity but still recomputes scale from baseScale:
                // a baseScale of 0.5 and an opacity of 0.8 give 0.4.
                if (value != null) {
                    opacity = ((Float) value).floatValue();
                }
                scale = baseScale * opacity;
                onScaleChanged();
                break;
            case -7:
                eventTypes = (Integer[]) value;
                break;
            case -8:
                actionIds = (Integer[]) value;
                break;
            case -10:
                // Subclasses such as ListContainer lay out their children after this call, so it
                // must run before their own handling of key -10.
                Nemo.pageCanvas.rebuild(this, (Integer[]) value);
                break;
            case -11:
                selectedIndex = ((Integer) value).intValue();
                break;
        }
    }

    /** Tells the children that this node's opacity changed. */
    protected void onScaleChanged() {
    }

    public abstract void paint(Graphics g);

    /**
     * An event with no target goes to the selected child first; the node
     * runs the actions paired with the event's type if it is not consumed then.
     */
    public void onResult(final Event event) {
        if (event.target == null) {
            final SceneNode child = getSelectedChild();

            if (child != null) {
                child.onResult(event);

                if (event.consumed) {
                    return;
                }
            }
        }

        // Stops at the shorter of the two arrays; several pairs may match one type, and each one
        // posts its action.
        for (int i = 0; i < eventTypes.length && i < actionIds.length; i++) {
            if (eventTypes[i].intValue() == event.type) {
                try {
                    final PropertyMap record = Nemo.resources.load(actionIds[i]);

                    if (record != null) {
                        // The action is queued on the task runner, not run here.
                        Nemo.taskRunner.postAction(createAction(record));
                    }
                } catch (final IOException e) {
                    Nemo.logger.log("Failed to load action " + actionIds[i] + " due to: " + e, 40000);
                }

                // The event counts as consumed even when the record is missing or failed to load.
                event.consumed = true;
            }
        }
    }

    /** Builds the action that an action record describes. */
    static Action createAction(final PropertyMap record) {
        // The record's type picks the class. Several types share DispatchAction, NavigationAction
        // or ConditionCheck, which receive the type. Any unlisted type, 224 for example, yields
        // NoOpAction.
        final short type = record.type;
        final Action action;

        switch (type) {
            case 202:
                action = new InsertItemAction();
                break;
            case 203:
                action = new RemoveNodeAction();
                break;
            case 204:
                action = new ReorderAction();
                break;
            case 205:
                action = new AddChildAction();
                break;
            case 206:
                action = new SetPreferenceAction();
                break;
            case 207:
                action = new ComparePreferenceAction();
                break;
            case 208:
                action = new IncrementCounterAction();
                break;
            case 209:
                action = new OpenBrowserAction();
                break;
            case 210:
                action = new OpenPageAction();
                break;
            case 211:
                action = new DialAction();
                break;
            case 212:
                action = new SendSmsAction();
                break;
            case 213:
                action = new LaunchAppAction();
                break;
            case 214:
                action = new LogTimeAction();
                break;
            case 215:
                action = new RestartAppTask();
                break;
            case 216:
            case 217:
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
                action = new DispatchAction(type);
                break;
            case 223:
                action = new ResponseAction();
                break;
            case 225:
            case 226:
            case 227:
                action = new NavigationAction(type);
                break;
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
                action = new ConditionCheck(type);
                break;
            default:
                action = new NoOpAction();
                break;
        }

        // Every action gets the whole record as its settings.
        action.settings = record;
        return action;
    }

    /** The id of the deepest visible node at the point, given in this node's own space. */
    public Integer getValueAt(final int x, final int y) {
        // Children are tried from last to first, so a later child wins where siblings overlap. The
        // point is moved into the child's space: x 15 over a child at offsetX 10 becomes 5.
        for (int i = children.length - 1; i >= 0; i--) {
            final SceneNode child = children[i];

            if (child.visible && child.offsetX <= x && x < child.offsetX + child.width
                    && child.offsetY <= y && y < child.offsetY + child.height) {
                return child.getValueAt(x - child.offsetX, y - child.offsetY);
            }
        }

        // No visible child contains the point, so the answer is this node's own id.
        return recordId;
    }

    public final SceneNode getSelectedChild() {
        // Returns null for an index of -1 or one past the end, as happens with no children.
        if (selectedIndex >= 0 && selectedIndex < children.length) {
            return children[selectedIndex];
        }

        return null;
    }

    public final int indexOfChild(final SceneNode child) {
        for (int i = 0; i < children.length; i++) {
            if (children[i] == child) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sets both dimensions directly, without going through applyProperty, so subclass handling of
     * keys -3 and -4 does not run here.
     */
    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
