package gride.image.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * Carries one drag at a time across a grid: a DragSource cell starts it, the touch events that
 * follow are fed to onTouchEvent, and lifting the finger over another cell's place reports the move
 * to the DropListener and tells the source where the drop ended.
 */
public class DragController {

    public interface DropListener {
        void onDrop(int from, int to);
    }

    private final AbsListView grid;
    private final DropListener listener;
    private DragSource source;
    private int from;

    public DragController(AbsListView grid, DropListener listener) {
        this.grid = grid;
        this.listener = listener;
    }

    /**
     * Starts a drag from the given cell if its source allows it.
     */
    public boolean startDrag(View cell) {
        DragSource dragSource = (DragSource) cell;
        if (!dragSource.allowDrag()) {
            return false;
        }
        source = dragSource;
        from = grid.getPositionForView(cell);
        return true;
    }

    /**
     * Takes every touch event while a drag is on; returns false when there is none.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (source == null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int to = AdapterView.INVALID_POSITION;
            if (action == MotionEvent.ACTION_UP) {
                int[] origin = new int[2];
                grid.getLocationOnScreen(origin);
                to = grid.pointToPosition((int) ev.getRawX() - origin[0], (int) ev.getRawY() - origin[1]);
            }
            View target = to == AdapterView.INVALID_POSITION ? null : grid.getChildAt(to - grid.getFirstVisiblePosition());
            boolean moved = target != null && to != from;
            DragSource dropped = source;
            source = null;
            if (moved) {
                listener.onDrop(from, to);
            }
            dropped.onDropCompleted(target, moved);
        }
        return true;
    }
}
