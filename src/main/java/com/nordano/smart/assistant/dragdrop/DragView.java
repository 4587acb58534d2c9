package com.nordano.smart.assistant.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The dragged row's picture, shown in a window of its own above the list and following the finger.
 */
public class DragView extends View {
    private final Bitmap mBitmap;
    private final int mRegistrationX;
    private final int mRegistrationY;
    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * registrationX/Y: the touch point's offset from the bitmap's top-left corner.
     */
    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top,
            int width, int height) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // a copy of its own: the caller recycles the bitmap it hands in
        mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height).copy(Bitmap.Config.ARGB_8888, false);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Adds the window under the parent window of windowToken, with the touch point at touchX/Y.
     */
    public void show(IBinder windowToken, int touchX, int touchY) {
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, touchX - mRegistrationX, touchY - mRegistrationY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.token = windowToken;
        mWindowManager.addView(this, mLayoutParams);
    }

    /**
     * Moves the picture so that its top stays touchOffsetY above the finger at touchY.
     */
    public void move(int touchOffsetY, int touchY) {
        mLayoutParams.y = touchY - touchOffsetY;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    public void remove() {
        mWindowManager.removeView(this);
        mBitmap.recycle();
    }
}
