/*
 * Adds equal gaps between the cells of a RecyclerView grid, and optionally along its outer edges,
 * by setting each item's offsets from its column and row.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // itemView 的 position
        int column = position % spanCount; // itemView 的 column

        // Example with spanCount 3 and spacing 30. With edges, columns 0, 1 and 2 get left/right
        // 30/10, 20/20 and 10/30, so neighbouring gaps are 10+20=30 and the outer edges are 30.
        // Without edges they get 0/20, 10/10 and 20/0. Integer division truncates when spacing is
        // not a multiple of spanCount.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) { // top edge 距离顶部的距离要加一个spacing
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
