package com.zennelia.chinaunicom.wxh.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways: a swipe to the left marks the row (its adapter then
 * shows the row's delete button), a swipe to the right unmarks it. The adapter takes part by
 * implementing {@link FlingAdapter}.
 */
public class ItemFlingListView extends ListView {

    /**
     * Implemented by adapters whose rows can be marked by a swipe.
     */
    public interface FlingAdapter {
        void setMarked(int position, boolean marked);
    }

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public ItemFlingListView(Context context) {
        this(context, null);
    }

    public ItemFlingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION
                        && Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(ev.getY() - downY) * 2) {
                    swiping = true;
                    // The rows must not take the swipe as a tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    ListAdapter adapter = getAdapter();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && adapter instanceof FlingAdapter) {
                        ((FlingAdapter) adapter).setMarked(downPosition, ev.getX() < downX);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
