/*
 * Draws the letter index as equal rows down the view and maps each touch's y to one of those rows.
 * onTouchEvent highlights the row through setChoose, writes the letter into the overlay TextView,
 * shows it and calls the listener. Release or cancel only hides the overlay and leaves the
 * highlight in place. The choose field is shared by both paths: onDraw colours and bolds that row,
 * and touch handling uses it to skip repeat reports of the same letter.
 */
package com.zennelia.chinaunicom.wxh.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index "#", "A" … "Z". Touching or dragging reports the letter under the finger,
 * shows it in the overlay TextView and highlights it. setChoose(i) highlights index i (-1: none).
 */
public class Sidebar extends View {

    /**
     * There are 27 entries, and both the row height and the touch mapping divide by this length.
     */
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setTextViewVisible(boolean visible) {
        if (textView != null) {
            textView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The view redraws only on a change; a value outside 0..26 highlights no row.
     */
    public void setChoose(int choose) {
        if (this.choose != choose) {
            this.choose = choose;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is integer division: a height of 540 gives 20 px rows and 14 px text, and any
        // leftover pixels stay empty at the bottom.
        int itemHeight = getHeight() / LETTERS.length;
        // max keeps the text size positive when the height is under 27 and the rows are 0 px.
        paint.setTextSize(Math.max(1, itemHeight * 0.7f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.DKGRAY);
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // y is the text baseline: the bottom of row i minus half the spare space. With 20 px
            // rows and 14 px text, row 0 draws at 20 - 3 = 17.
            float y = itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        // The full height maps onto the letters: y 270 of 540 gives 13.5, which becomes 13, "M".
        // The cast truncates toward zero, so a y up to one row above the top still gives 0. A
        // height of 0 gives -1, which the range check below ignores.
        int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTextViewVisible(false);
                return true;
            default:
                if (index >= 0 && index < LETTERS.length) {
                    // && binds before ||. A letter fires only when it changes, or when the overlay
                    // exists but is hidden, as after a release. With no TextView set, touching the
                    // same letter again reports nothing.
                    if (index != choose || textView != null && textView.getVisibility() != View.VISIBLE) {
                        setChoose(index);
                        if (textView != null) {
                            textView.setText(LETTERS[index]);
                        }
                        setTextViewVisible(true);
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[index]);
                        }
                    }
                }
                // Returning true for every action keeps the gesture, so the moves and the release
                // arrive here.
                return true;
        }
    }
}
