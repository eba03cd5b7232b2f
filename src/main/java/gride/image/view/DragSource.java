/*
 * Declares what a draggable view offers to a drag controller.
 */
package gride.image.view;

import android.view.View;

public interface DragSource {
    void setDragController(DragController dragger);
    void onDropCompleted(View target, boolean success);
    boolean allowDrag();
}
