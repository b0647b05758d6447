package com.zennelia.chinaunicom.wxh.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The dial pad: a three-column grid that takes the full height of its items instead of scrolling.
 */
public class TagsGridView extends GridView {

    public TagsGridView(Context context) {
        super(context);
        setNumColumns(3);
    }

    public TagsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
    }

    public TagsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNumColumns(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
