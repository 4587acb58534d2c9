package com.nordano.smart.assistant.dragdrop;

import android.graphics.Rect;

/**
 * A view that can receive a drop from DragController.
 */
public interface DropTarget {

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Whether a drop at this point is taken.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    // Implemented by View.
    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);

    int getLeft();

    int getTop();
}
