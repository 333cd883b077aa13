/*
 * Moves a scroll pane's view toward its pending scroll offset, by a step that grows with the time
 * since the action started.
 */
package unnamed;

final class AnimationAction extends Action {

    private final ScrollPane pane;

    AnimationAction(ScrollPane pane) {
        this.pane = pane;
    }

    public final void execute() {
        long time = System.currentTimeMillis() - startTime;
        int scrollDiff;

        // The allowed step is the elapsed milliseconds times scrollStep divided by scrollLimit:
        // 200 ms with step 30 and limit 100 gives 60, clamped to what is left; a limit of zero or
        // less finishes at once.
        if (pane.scrollLimit > 0) {
                scrollDiff = (int) (time * pane.scrollStep) / pane.scrollLimit;
        } else {
                scrollDiff = Integer.MAX_VALUE;
        }
        int scrollStepX = (pane.scrollX > 0 ? Math.min(pane.scrollX, scrollDiff) : Math.max(pane.scrollX, -scrollDiff));
        int scrollStepY = (pane.scrollY > 0 ? Math.min(pane.scrollY, scrollDiff) : Math.max(pane.scrollY, -scrollDiff));

        pane.viewX += scrollStepX;
        pane.viewY += scrollStepY;
        pane.scrollX -= scrollStepX;
        pane.scrollY -= scrollStepY;
        active = (pane.scrollX != 0 || pane.scrollY != 0);
    }

}
