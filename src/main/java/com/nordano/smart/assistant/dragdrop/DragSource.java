/*
 * Contract a draggable view keeps: take a controller, allow or refuse drags, and hear how a drop
 * ended.
 */
package com.nordano.smart.assistant.dragdrop;

import android.view.View;

public interface DragSource {

    void setDragController(DragController dragger);

    void onDropCompleted(View target, boolean success);
    
    boolean allowDrag();

}
