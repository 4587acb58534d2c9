/*
 * Forwards key, touch and focus-move events to the drag controller when one is set, and falls back
 * to normal FrameLayout handling otherwise. The layer acts as its own drag source and accepts only
 * its own drags as a target; its drop callbacks do nothing.
 */
package com.nordano.smart.assistant.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the tabs screen. While a drag runs it hands its touch and key events to the
 * DragController; it is both where the drag starts and where it is dropped.
 */
public class DragLayer extends FrameLayout implements DragSource, DropTarget {
    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDragController(DragController controller) {
        mDragController = controller;
        // getWindowToken returns null until the layer is attached to a window, so this must be
        // called after attachment.
        controller.setWindowToken(getWindowToken());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees keys first; only keys it leaves unhandled reach the children.
        return (mDragController != null && mDragController.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a controller nothing is intercepted, so children receive touches as usual.
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that reach the layer itself are consumed only when the controller takes them.
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return (mDragController != null && mDragController.dispatchUnhandledMove(focused, direction))
                || super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean allowDrag() {
        // Any drag may start from the layer.
        return true;
    }

    // The DragController moves the rows and saves the order itself; the layer only takes the drop.

    @Override
    public void onDropCompleted(View target, boolean success) {
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        // Only drags started by this same layer are accepted.
        return source == this;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }
}
