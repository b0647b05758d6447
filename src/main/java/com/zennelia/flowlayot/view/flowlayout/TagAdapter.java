/*
 * Holds the list of tag items and builds one view per item. TagFlowLayout registers as the
 * OnDataChangedListener, and notifyDataChanged calls it so the layout rebuilds every tag.
 */
package com.zennelia.flowlayot.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list. notifyDataChanged rebuilds the tags.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> datas;
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    public int getCount() {
        // A null list counts as empty, so no views are requested.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Has no effect until the adapter is attached to a layout.
     */
    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    /**
     * The returned view is added directly as a child of parent, so it must not already have a
     * parent.
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
