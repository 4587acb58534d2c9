/*
 * Reorders the rows of a ListView of contacts by drag and drop, and also feeds a generic
 * drop-target protocol. startDrag snapshots the pressed row into a bitmap, records the row's
 * screen position, hides the row and shows a floating DragView; touch events are then expected at
 * onInterceptTouchEvent and onTouchEvent. Each move that crosses one row boundary rebinds the
 * neighbouring row into the dragged slot on screen and reports it to FavouriteData.addItemDrag,
 * while the slot the dragged item now occupies stays invisible. On release, registered DropTargets
 * get the drop, the dragged contact's name fills the hidden slot, and its final position goes to
 * FavouriteData.addItemAfterDragDrop. endDrag then removes the floating view and notifies the
 * DragListener. The swap bookkeeping lives in shared fields (topDragItem, nextTopCoordItem,
 * prevCoordItem and the pos* indices) that startDrag seeds and each swap updates.
 */
package com.nordano.smart.assistant.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one drag at a time; startDrag reseeds the row geometry fields, while motionY,
 * upDragItem and downDragItem keep their values from earlier drags.
 */
public class DragController {

    /**
     * Indicates the drag is a move.
     */
    public static int DRAG_ACTION_MOVE = 0;

    /**
     * Indicates the drag is a copy.
     */
    public static int DRAG_ACTION_COPY = 1;

    /**
     * Debugging tag used by the android logger.
     */
    private final static String TAG = "DragController";

    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_VERTICAL = 0;

    /**
     * Indicates drag is currently in progress
     */
    private boolean mDragging;

    /**
     * The window token used as the parent for the DragView.
     */
    private IBinder mWindowToken;

    /**
     * The view that moves around while you drag.
     */
    private DragView mDragView;

    /**
     * The view that the drag is originating from.
     */
    private View mOriginator;

    /**
     * X coordinate of the down event.
     */
    private float mMotionDownX;

    /**
     * Y coordinate of the down event.
     */
    private float mMotionDownY;

    /**
     * Info about the screen for clamping.
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * Original view that is being dragged.
     */
    private View mView;

    /**
     * X offset from the upper-left corner of the cell to where we touched.
     */
    private float mTouchOffsetX;

    /**
     * Y offset from the upper-left corner of the cell to where we touched.
     */
    private float mTouchOffsetY;

    /**
     * Where the drag originated
     */
    private DragSource mDragSource;

    /**
     * The data associated with the object being dragged
     */
    private Object mDragInfo;

    /**
     * Who can receive drop events
     */
    private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

    /**
     * Who gets notified on (drag) events
     */
    private DragListener mListener;

    /**
     * The drop target that is currently under the drag point.
     */
    private DropTarget mLastDropTarget;

    /**
     * Fetched lazily on the first startDrag and kept for later drags.
     */
    private InputMethodManager mInputMethodManager;

    /**
     * Scratch rectangle reused by findDropTarget for every hit test, so no allocation happens per
     * move event.
     */
    private Rect mRectTemp = new Rect();
    /**
     * Shared scratch array: startDrag reads the row's screen location into it, and findDropTarget
     * writes target-relative drop coordinates into it.
     */
    private final int[] mCoordinatesTemp = new int[2];

    private Context mContext;
    /**
     * Obtained once in the constructor; startDrag uses it for the short buzz that marks the start
     * of a drag.
     */
    private Vibrator mVibrator;

    /**
     * Passed to Vibrator.vibrate, whose unit is milliseconds.
     */
    private static final int VIBRATE_DURATION = 35;

    private static final boolean PROFILE_DRAWING_DURING_DRAG = false;

    /**
     * View that receives focus moves nobody else handled, via dispatchUnhandledMove.
     */
    private View mMoveTarget;
    /**
     * List whose visible children are rebound and hidden during a drag.
     */
    private ListView dragList;

    /**
     * Contact being dragged; its ID and name are written into the list on release.
     */
    private ContactItem dragItem;

    int posDrag;

    /**
     * Height of child 0 at drag start, used to step both swap thresholds by one row plus one
     * pixel.
     */
    private int heightDragItem;

    /**
     * Screen Y above which the pointer triggers an upward swap; it starts at the pressed row's
     * top.
     */
    private int prevCoordItem;
    /**
     * Screen Y below which the pointer triggers a downward swap: the top of the row after the
     * dragged slot.
     */
    private int nextTopCoordItem;

    /**
     * Screen top of the pressed row at drag start, used to rebase mTouchOffsetY on the first move.
     */
    private int startY;

    /**
     * Checkbox of the row most recently looked up by defineFavIndicator.
     */
    private CheckBox favIndicator;

    /**
     * List position computed by the position lookups; swaps and the release code add or subtract
     * one from it.
     */
    private int posDragItem;
    /**
     * Child index of the dragged slot as found by getNextPosAfterDragItem.
     */
    private int posNextInList;
    /**
     * Child index two rows above the dragged slot as found by getPrevPosAfterDragItem.
     */
    private int posPrevInList;

    /**
     * Screen top of the slot that currently holds the dragged item; each swap moves it by one row
     * plus one pixel.
     */
    private int topDragItem;

    /**
     * Set by an upward swap and cleared by a downward one; upDragItem is the opposite, and the
     * release code reads it to pick the hidden slot.
     */
    private boolean downDragItem;
    private boolean upDragItem;

    /**
     * Finger's offset below the dragged row's top, fixed on the first move while it is still 0.
     */
    private int motionY = 0;

    private SharedPreferences preferences;
    /**
     * Theme preference string read at drag start; "4" selects yellow drawables, and
     * defineFavIndicator parses it as a number.
     */
    private String theme;

    /**
     * Static, so it is shared by all instances; every swap and every release set it true, and
     * nothing in this class clears it.
     */
    public static boolean isDrop = false;
    /**
     * 0 from startDrag until the first swap sets it to 1.
     */
    int dropState;

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    interface DragListener {

        /**
         * A drag has begun
         * 
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE}
         *        or {@link #DRAG_ACTION_COPY}
         */
        void onDragStart(DragSource source, Object info, int dragAction);

        /**
         * The drag has ended
         */
        void onDragEnd();

    }

    /**
     * Creates a drag controller for the given context.
     * 
     * @param context The application's context.
     */
    public DragController(Context context) {
        mContext = context;
        // The system service is cast directly to Vibrator and kept for the controller's lifetime.
        mVibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * Starts a drag.
     * 
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction,
            View dragView, int topItem, ListView listView, ContactItem item) {
        // A source that refuses leaves every field untouched, and no drag starts.
        if (source.allowDrag() == false)
            return;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read anew at each drag start, so a theme change takes effect on the next drag.
        theme = preferences.getString("pref_theme", "4");
        dragList = listView;
        dragItem = item;
        mDisplayMetrics = new DisplayMetrics();
        // Allocated and filled here; both touch handlers clamp against its heightPixels.
        recordScreenSize();

        mOriginator = dragView;
        mView = v;
        // Child 0's height stands for every row; the list must have at least one child at this
        // point.
        heightDragItem = dragList.getChildAt(0).getHeight();
        Bitmap b = getViewBitmap(dragView);

        // A null snapshot aborts after the list fields above were set, leaving mDragging false and
        // no floating view.
        if (b == null) {
            return;
        }
        // Reset per drag; the swap code later sets it to 1.
        dropState = 0;
        int[] loc = mCoordinatesTemp;
        // Screen position of the pressed row; its top becomes startY and the first upward
        // threshold.
        v.getLocationOnScreen(loc);
        int screenX = loc[0];
        int screenY = loc[1];

        topDragItem = topItem;
        // Example: topItem 300 with rows 100 px high gives 401, so the first downward swap fires
        // once the pointer goes below 401; prevCoordItem starts at the row's own screen top, so
        // moving above it fires the first upward swap.
        nextTopCoordItem = topDragItem + heightDragItem + 1;
        prevCoordItem = screenY;

        startY = screenY;

        // The whole bitmap is used as texture and is anchored at the row's screen corner.
        startDrag(b, screenX, screenY, 0, 0, b.getWidth(), b.getHeight(), source, dragInfo,
                dragView, dragAction);

        // Recycled right after the new DragView has been built from it.
        b.recycle();

        if (dragAction == DRAG_ACTION_MOVE) {
            // For a move, v keeps its layout space as INVISIBLE while dragView leaves layout with
            // GONE; ACTION_UP or ACTION_CANCEL make v visible again.
            v.setVisibility(android.view.View.INVISIBLE);
            dragView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Starts a drag.
     * 
     * @param b The bitmap to display as the drag image.
     * @param dragLayerX The x position on screen of the left-top of the bitmap.
     * @param dragLayerY The y position on screen of the left-top of the bitmap.
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, int textureLeft,
            int textureTop, int textureWidth, int textureHeight, DragSource source, Object dragInfo,
            Object viewObj, int dragAction) {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager)mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hides any soft keyboard open on the window given to setWindowToken.
        mInputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);

        if (mListener != null) {
            // Listeners receive dragInfo, whereas mDragInfo below stores viewObj, so drop targets
            // receive the view object instead.
            mListener.onDragStart(source, dragInfo, dragAction);
        }

        // Registration offsets are the touch point relative to the bitmap's corner; e.g. touch Y
        // 420 with the row at 380 gives 40, so the image keeps the same grip under the finger.
        final int registrationX = ((int)mMotionDownX) - dragLayerX;
        final int registrationY = ((int)mMotionDownY) - dragLayerY;

        // Same vertical offset, handed to drop targets; onTouchEvent rebases it on startY at the
        // first move.
        mTouchOffsetY = mMotionDownY - dragLayerY;

        // From here both touch handlers report the gesture as theirs, and endDrag has work to do.
        mDragging = true;

        mDragSource = source;
        mDragInfo = viewObj;

        mVibrator.vibrate(VIBRATE_DURATION);

        final DragView dragView = mDragView = new DragView(mContext, b, registrationX, registrationY,
                textureLeft, textureTop, textureWidth, textureHeight);
        // Shown at the last recorded touch point under mWindowToken; endDrag removes it.
        dragView.show(mWindowToken, (int)mMotionDownX, (int)mMotionDownY);
    }

    /**
     * Copies the view's drawing cache into a standalone bitmap, forcing caching on with a
     * transparent background for the duration and putting both settings back afterwards; returns
     * null when no cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        // Clearing focus and pressed state keeps highlight drawables out of the snapshot.
        v.clearFocus();
        v.setPressed(false);

        final boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        final int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built over a nonzero background carries that color, so it is discarded and
        // rebuilt over transparent.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // A copy is needed because the cache bitmap is destroyed just below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Stop dragging without dropping.
     */
    public void cancelDrag() {
        endDrag();
    }

    /**
     * Runs at most once per drag, since the mDragging guard makes repeat calls do nothing; it
     * hides the originating drag view with GONE, tells the listener, then detaches and forgets the
     * floating view.
     */
    private void endDrag() {
        if (mDragging) {
            mDragging = false;
            if (mOriginator != null) {
                mOriginator.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onDragEnd();
            }
            if (mDragView != null) {
                mDragView.remove();
                mDragView = null;
            }
        }
    }

    /**
     * Consumes key events while a drag is in progress.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    /**
     * Clamps each event's raw Y to the screen and stores it in mMotionDownY, which startDrag then
     * uses as the touch point; the return value tells the caller whether a drag is active, so it
     * can claim the gesture once startDrag has run.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // Refreshed on every down so the clamp follows the current display size.
            recordScreenSize();
        }

        // Example: with heightPixels 1280, a raw Y of 1300 becomes 1279 and -4 becomes 0.
        final int screenY = clamp((int)ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        mMotionDownY = screenY;

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mMotionDownY = screenY;
                mLastDropTarget = null;
                break;

            case MotionEvent.ACTION_UP:
                // Release delivers a drop to any target under the point, but rewrites no list rows
                // on this path; mView is shown and endDrag runs even when no drag is active.
                if (mDragging) {
                    drop(0, screenY);
                    isDrop = true;
                }
                mView.setVisibility(android.view.View.VISIBLE);
                endDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel only restores mView; the drag itself stays active here.
                mView.setVisibility(android.view.View.VISIBLE);
        }

        return mDragging;
    }

    void setMoveTarget(View view) {
        mMoveTarget = view;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        // False when no move target has been set.
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Call this from a drag source view.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        // Outside a drag the event is declined so the caller can handle it.
        if (!mDragging) {
            return false;
        }

        final int action = ev.getAction();
        // Same clamp as in onInterceptTouchEvent; all thresholds below compare against this
        // clamped value.
        final int screenY = clamp((int)ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        mMotionDownY = screenY;

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mMotionDownY = screenY;
                break;

            case MotionEvent.ACTION_MOVE:

                // Only on a move seen while motionY is still 0: motionY becomes the finger's
                // distance below the dragged row's top, e.g. raw Y 340 with topDragItem 300 gives
                // 40, and mTouchOffsetY is rebased on startY.
                if (motionY == 0) {
                    motionY = (int)(ev.getRawY() - topDragItem);
                    mTouchOffsetY = mMotionDownY - startY;
                }
                // The DragView gets the fixed offset together with the current raw Y.
                mDragView.move(motionY, (int)ev.getRawY());
                int[] loc = new int[2];

                // Downward swap: the pointer has gone below the top of the row after the dragged
                // slot.
                if (mMotionDownY > nextTopCoordItem) {
                    // When the list is shorter than the screen height minus 162 pixels, the swap
                    // also needs the pointer above the bottom of the child at index
                    // getLastVisiblePosition(); otherwise only the threshold applies.
                    if (dragList.getHeight() < mDisplayMetrics.heightPixels - 162) {
                        dragList.getChildAt(dragList.getLastVisiblePosition()).getLocationOnScreen(
                                loc);
                        if (mMotionDownY < loc[1] + heightDragItem) {

                            // Advance the threshold by one row, then locate the slots; the lookup
                            // sets posNextInList to the dragged slot's child index and posDragItem
                            // to its list position.
                            nextTopCoordItem = nextTopCoordItem + heightDragItem + 1;
                            getNextPosAfterDragItem();

                            int heightItem = dragList.getChildAt(0).getHeight();

                            // The item just after the dragged slot in FavouriteData is the one
                            // that moves up into it.
                            ContactItem newItem = FavouriteData.getInstance().searchItem(
                                    posDragItem + 1);

                            View tempView = dragList.getChildAt(posNextInList + 1);

                            // The row below becomes the dragged item's new slot and stays hidden
                            // until release or the next swap.
                            tempView.setVisibility(android.view.View.INVISIBLE);

                            // The old dragged slot is rebound to show the neighbour: name,
                            // placeholder picture and favourite icon.
                            ImageView image = (ImageView)dragList.getChildAt(posNextInList)
                                    .findViewById(R.id.contact_picture);

                            TextView nameItem = (TextView)dragList.getChildAt(posNextInList)
                                    .findViewById(R.id.name_entry);
                            nameItem.setText(newItem.getName());

                            // Items described as phone_book_contact get the empty-photo drawable
                            // tagged "empty", all others the question drawable tagged "notempty";
                            // theme "4" picks the yellow variant of either.
                            if (newItem.getDescription().equals("phone_book_contact")) {
                                if (theme.equals("4")){
                                    image.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
                                } else {
                                    image.setBackgroundResource(R.drawable.contact_photo_empty);
                                }
                                image.setTag("empty");
                            } else {
                                if (theme.equals("4")){
                                    image.setBackgroundResource(R.drawable.question_yellow);
                                } else {
                                    image.setBackgroundResource(R.drawable.question);
                                }
                                image.setTag("notempty");
                            }

                            defineFavIndicator(posNextInList, newItem);

                            dragList.getChildAt(posNextInList).setVisibility(
                                    android.view.View.VISIBLE);

                            // The neighbour's new position is stored in the data set before the
                            // row geometry advances.
                            FavouriteData.getInstance().addItemDrag(newItem.getID(),
                                    posDragItem);
                            isDrop = true;
                            dropState = 1;
                            // The dragged slot now starts one row lower, e.g. topDragItem 300 with
                            // 100 px rows becomes 401, which is also the new upward threshold;
                            // upDragItem marks the last swap as downward for the release code.
                            prevCoordItem = topDragItem + heightItem + 1;
                            topDragItem = topDragItem + heightItem + 1;
                            upDragItem = true;
                            downDragItem = false;
                        }
                    } else {
                        // Same swap as above, without the bottom-of-list check.
                        nextTopCoordItem = nextTopCoordItem + heightDragItem + 1;
                        getNextPosAfterDragItem();

                        int heightItem = dragList.getChildAt(0).getHeight();

                        ContactItem newItem = FavouriteData.getInstance().searchItem(
                                posDragItem + 1);

                        View tempView = dragList.getChildAt(posNextInList + 1);

                        tempView.setVisibility(android.view.View.INVISIBLE);

                        ImageView image = (ImageView)dragList.getChildAt(posNextInList)
                                .findViewById(R.id.contact_picture);

                        TextView nameItem = (TextView)dragList.getChildAt(posNextInList)
                                .findViewById(R.id.name_entry);
                        nameItem.setText(newItem.getName());

                        if (newItem.getDescription().equals("phone_book_contact")) {
                            if (theme.equals("4")){
                                image.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
                            } else {
                                image.setBackgroundResource(R.drawable.contact_photo_empty);
                            }
                            image.setTag("empty");
                        } else {
                            if (theme.equals("4")){
                                image.setBackgroundResource(R.drawable.question_yellow);
                            } else {
                                image.setBackgroundResource(R.drawable.question);
                            }
                            image.setTag("notempty");
                        }

                        defineFavIndicator(posNextInList, newItem);

                        favIndicator = (CheckBox)dragList.getChildAt(posNextInList).findViewById(
                                R.id.fav_indicator);

                        dragList.getChildAt(posNextInList).setVisibility(
                                android.view.View.VISIBLE);

                        FavouriteData.getInstance().addItemDrag(newItem.getID(),
                                posDragItem);
                        isDrop = true;
                        dropState = 1;
                        prevCoordItem = topDragItem + heightItem + 1;
                        topDragItem = topDragItem + heightItem + 1;
                        upDragItem = true;
                        downDragItem = false;
                    }
                }
                DebugLog.w(TAG, "-----prevCoordItem-------" + prevCoordItem);

                // Upward swap: the pointer is above the dragged slot's top.
                if (mMotionDownY < prevCoordItem) {
                    int heightItem = dragList.getChildAt(0).getHeight();

                    DebugLog.v(TAG,
                            "--------------------------heightItem------------------------------"
                                    + heightItem);

                    int[] locDown = new int[2];
                    dragList.getChildAt(0).getLocationOnScreen(locDown);
                    // No swap while the pointer is above the first visible child's top.
                    if (!(mMotionDownY < locDown[1])) {
                        // Step the threshold up one row; the lookup then sets posPrevInList two
                        // children above the dragged slot and posDragItem to the dragged slot's
                        // list position.
                        prevCoordItem = prevCoordItem - heightDragItem - 1;
                        getPrevPosAfterDragItem();

                        // The item just before the dragged slot moves down into it.
                        ContactItem newItem = FavouriteData.getInstance().searchItem(
                                posDragItem - 1);

                        // posDragItem 1 means the row above is child 0 with first visible position
                        // 0; there the lookup's loop breaks before assigning posPrevInList, so it
                        // keeps its earlier value, and this branch hides child posPrevInList and
                        // rebinds child posPrevInList + 1.
                        if (posDragItem == 1) {
                            View tempView = dragList.getChildAt(posPrevInList);
                            tempView.setVisibility(android.view.View.INVISIBLE);
                            ImageView image = (ImageView)dragList.getChildAt(posPrevInList + 1)
                                    .findViewById(R.id.contact_picture);

                            TextView nameItem = (TextView)dragList.getChildAt(posPrevInList + 1)
                                    .findViewById(R.id.name_entry);
                            nameItem.setText(newItem.getName());

                            if (newItem.getDescription().equals("phone_book_contact")) {
                                if (theme.equals("4")){
                                    image.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
                                } else {
                                    image.setBackgroundResource(R.drawable.contact_photo_empty);
                                }
                                image.setTag("empty");
                            } else {
                                if (theme.equals("4")){
                                    image.setBackgroundResource(R.drawable.question_yellow);
                                } else {
                                    image.setBackgroundResource(R.drawable.question);
                                }
                                image.setTag("notempty");
                            }

                            defineFavIndicator(posPrevInList + 1, newItem);

                            dragList.getChildAt(posPrevInList + 1).setVisibility(
                                    android.view.View.VISIBLE);
                        } else {
                            // General case: hide the row above (posPrevInList + 1), which becomes
                            // the dragged item's slot, and rebind the old slot (posPrevInList + 2)
                            // with the neighbour.
                            View tempView = dragList.getChildAt(posPrevInList + 1);
                            tempView.setVisibility(android.view.View.INVISIBLE);
                            ImageView image = (ImageView)dragList.getChildAt(posPrevInList + 2)
                                    .findViewById(R.id.contact_picture);

                            TextView nameItem = (TextView)dragList.getChildAt(posPrevInList + 2)
                                    .findViewById(R.id.name_entry);
                            nameItem.setText(newItem.getName());

                            if (newItem.getDescription().equals("phone_book_contact")) {
                                if (theme.equals("4")){
                                    image.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
                                } else {
                                    image.setBackgroundResource(R.drawable.contact_photo_empty);
                                }
                                image.setTag("empty");
                            } else {
                                if (theme.equals("4")){
                                    image.setBackgroundResource(R.drawable.question_yellow);
                                } else {
                                    image.setBackgroundResource(R.drawable.question);
                                }
                                image.setTag("notempty");
                            }

                            defineFavIndicator(posPrevInList + 2, newItem);

                            dragList.getChildAt(posPrevInList + 2).setVisibility(
                                    android.view.View.VISIBLE);
                        }

                        // Record the move, then shift the geometry one row up, e.g. topDragItem
                        // 401 with 100 px rows back to 300 and nextTopCoordItem 502 to 401;
                        // downDragItem marks the last swap as upward.
                        FavouriteData.getInstance().addItemDrag(newItem.getID(),
                                posDragItem);
                        isDrop = true;
                        dropState = 1;
                        nextTopCoordItem = nextTopCoordItem - heightItem - 1;
                        topDragItem = topDragItem - heightItem - 1;
                        upDragItem = false;
                        downDragItem = true;

                    }
                }

                // Drop on someone?
                final int[] coordinates = mCoordinatesTemp;
                // Hit testing always uses x 0 with the clamped Y, so only a target whose screen
                // rect covers the left edge at that height can match.
                DropTarget dropTarget = findDropTarget(0, screenY, coordinates);
                if (dropTarget != null) {
                    // The same target as on the last move gets onDragOver; a new one gets
                    // onDragEnter, after the previous target, if any, gets onDragExit.
                    if (mLastDropTarget == dropTarget) {
                        dropTarget.onDragOver(mDragSource, coordinates[0], coordinates[1],
                                (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo);
                    } else {
                        if (mLastDropTarget != null) {
                            mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                                    (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo);
                        }
                        dropTarget.onDragEnter(mDragSource, coordinates[0], coordinates[1],
                                (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo);
                    }
                } else {
                    if (mLastDropTarget != null) {
                        // Leaving every target sends onDragExit with x 0 and the Y left in the
                        // shared scratch array by the failed search.
                        mLastDropTarget.onDragExit(mDragSource, 0, coordinates[1],
                                (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo);
                    }
                }
                // Remembered for the enter, over or exit choice on the next move.
                mLastDropTarget = dropTarget;

                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Targets get the drop first; the dragged contact is then placed into the
                    // hidden slot.
                    drop(0, screenY);
                    isDrop = true;

                    // With a single visible row, the item goes to position 0 and child 0 is shown.
                    if (dragList.getFirstVisiblePosition() == dragList.getLastVisiblePosition()) {
                        dragList.getChildAt(0).setVisibility(android.view.View.VISIBLE);
                        FavouriteData.getInstance().addItemAfterDragDrop(dragItem.getID(), 0);
                    } else {
                        // Last swap was downward: the hidden slot is child posNextInList + 1, and
                        // the final position is posDragItem + 1.
                        if (upDragItem) {
                            TextView nameItem = (TextView)dragList.getChildAt(posNextInList + 1)
                                    .findViewById(R.id.name_entry);
                            nameItem.setText(dragItem.getName());

                            dragList.getChildAt(posNextInList + 1).setVisibility(
                                    android.view.View.VISIBLE);
                            FavouriteData.getInstance().addItemAfterDragDrop(dragItem.getID(),
                                    posDragItem + 1);
                        } else {
                            // Last swap was upward, or upDragItem is otherwise false: the hidden
                            // slot is the child the upward swap hid, and the final position is
                            // posDragItem - 1.
                            if (posDragItem == 1) {
                                TextView nameItem = (TextView)dragList.getChildAt(posPrevInList)
                                        .findViewById(R.id.name_entry);
                                nameItem.setText(dragItem.getName());

                                dragList.getChildAt(posPrevInList).setVisibility(
                                        android.view.View.VISIBLE);
                                FavouriteData.getInstance().addItemAfterDragDrop(dragItem.getID(),
                                        posDragItem - 1);
                            } else {
                                TextView nameItem = (TextView)dragList
                                        .getChildAt(posPrevInList + 1)
                                        .findViewById(R.id.name_entry);
                                nameItem.setText(dragItem.getName());

                                dragList.getChildAt(posPrevInList + 1).setVisibility(
                                        android.view.View.VISIBLE);
                                FavouriteData.getInstance().addItemAfterDragDrop(dragItem.getID(),
                                        posDragItem - 1);
                            }
                        }
                    }
                    // v, hidden since startDrag, is shown again.
                    mView.setVisibility(android.view.View.VISIBLE);
                }
                endDrag();
                // After endDrag has removed the floating view, the data change is announced
                // through FavouriteData.
                FavouriteData.notifyFavsChanged();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag with no drop and no row rewrite, then shows v again.
                cancelDrag();
                mView.setVisibility(android.view.View.VISIBLE);
        }

        // Every event that reaches here during a drag is reported as handled.
        return true;
    }

    /**
     * Picks the checkbox icon for the row at childIndex: the settings icon for a custom USSD,
     * else the theme's star. An empty custom USSD list leaves the icon as it was.
     */
    private void defineFavIndicator(int childIndex, ContactItem newItem) {
        // The checkbox found here also stays in favIndicator after the call.
        favIndicator = (CheckBox)dragList.getChildAt(childIndex).findViewById(
                R.id.fav_indicator);
        List<ContactItem> customDialerItems = CustomUssdData.getInstance().getUssds();
        // Each custom USSD entry before a match sets the theme star again; a matching ID sets the
        // settings icon and stops, so a match anywhere wins.
        for (ContactItem customDialerItem : customDialerItems) {
            if (newItem.getID().equals(customDialerItem.getID())) {
                favIndicator.setButtonDrawable(mContext.getResources()
                        .getDrawable(R.drawable.settings));
                break;
            } else {
                // Integer.parseInt throws NumberFormatException for a non-numeric theme; a number
                // outside 0 to 4 falls to default and leaves the icon as it was.
                int themeId = Integer.parseInt(theme);
                switch (themeId) {
                    case 0:
                        favIndicator.setButtonDrawable(mContext
                                .getResources().getDrawable(
                                        R.drawable.fav_icon));
                        break;

                    case 1:
                        favIndicator.setButtonDrawable(mContext
                                .getResources().getDrawable(
                                        R.drawable.fav_icon_brown));
                        break;

                    case 2:
                        favIndicator.setButtonDrawable(mContext
                                .getResources().getDrawable(
                                        R.drawable.fav_icon_green));
                        break;

                    case 3:
                        favIndicator.setButtonDrawable(mContext
                                .getResources().getDrawable(
                                        R.drawable.fav_icon_red));
                        break;

                    case 4:
                        favIndicator.setButtonDrawable(mContext
                                .getResources().getDrawable(
                                        R.drawable.fav_icon_yellow));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Finds the visible child whose screen top equals topDragItem + row height + 1, the row after
     * the dragged slot. Example with first visible position 0 and a match at child 3: children 0
     * to 2 each bump posItem, reaching 3, and set posNextInList, ending at 2, so posDragItem
     * becomes 2. Without a match both end at the last visible row; a match at child 0 leaves
     * posNextInList unchanged.
     */
    private void getNextPosAfterDragItem() {

        int[] coordY = new int[dragList.getLastVisiblePosition() - dragList.getFirstVisiblePosition()
                + 1];

        int[] locTop = new int[2];

        // Row height here comes from child 1, unlike the child 0 height used elsewhere.
        int heightItem = dragList.getChildAt(1).getHeight();

        int posItem = dragList.getFirstVisiblePosition();

        // Records each visible child's screen top; child i sits at list position firstVisible + i.
        for (int i = 0; i < dragList.getLastVisiblePosition() - dragList.getFirstVisiblePosition()
                + 1; i++) {
            View viewItem = dragList.getChildAt(i);
            viewItem.getLocationOnScreen(locTop);
            coordY[i] = locTop[1];

        }

        for (int i = 0; i < coordY.length; i++) {

            if (topDragItem + heightItem + 1 == coordY[i]) {
                break;
            }
            posItem = posItem + 1;
            posNextInList = i;
        }
        posDragItem = posItem - 1;
    }

    /**
     * Mirror of getNextPosAfterDragItem, matching the child whose top equals topDragItem - row
     * height - 1, the row before the dragged slot. Example with first visible position 0 and a
     * match at child 2: posItem reaches 2 and posPrevInList 1, so posDragItem becomes 3, the
     * dragged slot. A match at child 0 leaves posPrevInList at its earlier value.
     */
    private void getPrevPosAfterDragItem() {

        int[] coordY = new int[dragList.getLastVisiblePosition() - dragList.getFirstVisiblePosition()
                + 1];

        int[] locTop = new int[2];

        int heightItem = dragList.getChildAt(1).getHeight();

        int posItem = dragList.getFirstVisiblePosition();

        for (int i = 0; i < dragList.getLastVisiblePosition() - dragList.getFirstVisiblePosition()
                + 1; i++) {
            View viewItem = dragList.getChildAt(i);
            viewItem.getLocationOnScreen(locTop);
            coordY[i] = locTop[1];

        }

        for (int i = 0; i < coordY.length; i++) {

            if (topDragItem - heightItem - 1 == coordY[i]) {
                break;
            }
            posItem = posItem + 1;
            posPrevInList = i;
        }
        posDragItem = posItem + 1;

    }

    /**
     * Does the drop action.
     * 
     * @param x the x position on screen
     * @param y the y position on screen
     * @return true if a drop target was found under the given position, otherwise false
     */
    private boolean drop(float x, float y) {

        final int[] coordinates = mCoordinatesTemp;
        // Uses the same scratch array as the move hit test; on a hit, coordinates come back
        // relative to the target.
        final DropTarget dropTarget = findDropTarget((int)x, (int)y, coordinates);

        if (dropTarget != null) {
            // The target under the point first gets onDragExit, closing the enter, over and exit
            // sequence from moves, and only then is asked to accept.
            dropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                    (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo);

            // Either way the source learns the outcome and true is returned; false comes back only
            // when no target lies under the point.
            if (dropTarget.acceptDrop(mDragSource, coordinates[0], coordinates[1],
                    (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo)) {

                dropTarget.onDrop(mDragSource, coordinates[0], coordinates[1],
                        (int)mTouchOffsetX, (int)mTouchOffsetY, mDragView, mDragInfo);
                mDragSource.onDropCompleted((View)dropTarget, true);
                return true;
            } else {
                mDragSource.onDropCompleted((View)dropTarget, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the drop target beneath the specified coordinates.
     * 
     * @param x X coordinate on screen
     * @param y Y coordinate on screen
     * @param dropCoordinates The drop coordinates that need to be translated to be relative to the
     *        drop target
     */
    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {

        final Rect r = mRectTemp;

        final ArrayList<DropTarget> dropTargets = mDropTargets;

        final int count = dropTargets.size();
        // Targets are tested from the last added to the first, so a later registration wins where
        // hit rects overlap.
        for (int i = count - 1; i >= 0; i--) {
            final DropTarget target = dropTargets.get(i);
            target.getHitRect(r);
            target.getLocationOnScreen(dropCoordinates);
            // The hit rect is in parent coordinates; shifting it by screen location minus
            // getLeft/getTop puts it in screen coordinates, e.g. left 10 and screen X 110 move it
            // 100 to the right.
            r.offset(dropCoordinates[0] - target.getLeft(), dropCoordinates[1] - target.getTop());
            if (r.contains(x, y)) {
                // On a hit, the array is rewritten to the point relative to the target's top-left
                // on screen.
                dropCoordinates[0] = x - dropCoordinates[0];
                dropCoordinates[1] = y - dropCoordinates[1];
                return target;
            }
        }

        // On a miss, the array holds the screen location of the first-registered target, which is
        // tested last, or its prior content when none are registered.
        return null;
    }

    /**
     * Get the screen size so we can clamp events to the screen
     */
    private void recordScreenSize() {
        final Display display = ((WindowManager)mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Fills the existing mDisplayMetrics, which startDrag allocates first.
        display.getMetrics(mDisplayMetrics);
    }

    /**
     * Clamp val to be &gt;= min and &lt; max.
     * 
     * @param val the value to be clamped
     * @param min the minimum value (inclusive)
     * @param max the maximum value (exclusive)
     * @return value clamped between min and max-1
     */
    private static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        } else if (val >= max) {
            return max - 1;
        }
        return val;
    }

    /**
     * Set the window token used as the parent for the DragView.
     */
    public void setWindowToken(IBinder token) {
        // Read in startDrag, both to hide the soft keyboard and as the parent window of the
        // DragView.
        mWindowToken = token;
    }

    /**
     * Set who is notified on various dragging events.
     */
    public void setDragListener(DragListener l) {
        mListener = l;
    }

    /**
     * Remove a previously installed drag listener.
     */
    public void removeDragListener(DragListener l) {
        // Clears the listener whatever argument is passed.
        mListener = null;
    }

    /**
     * Add a DropTarget to the list of potential places to receive drop events.
     */
    public void addDropTarget(DropTarget target) {
        // Duplicates are allowed; a target added twice is tested twice.
        mDropTargets.add(target);
    }

    /*
     * Remove a previously installed DropTarget from the list of potential places to receive drop
     * events.
     */
    public void removeDropTarget(DropTarget target) {
        // ArrayList.remove(Object) drops only the first equal entry.
        mDropTargets.remove(target);
    }
}
