/*
 * Gives each grid column the same total horizontal spacing, so all items keep equal widths.
 * getItemOffsets takes the adapter position and may remap it through the Interpolator. It then
 * finds the column as position % spanCount and splits spacing between left and right. includeEdge
 * adds outer margins and bottom gaps; without it, only the gaps between items get spacing.
 */
package com.lzy.imagepicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 等宽度的recyclerView适配器分割线绘制
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Maps an adapter position to a grid index, for example to skip header rows. A negative result
     * gets no offsets.
     */
    public interface Interpolator{
        int onValue(int position);
    }

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    /**
     * With includeEdge, the first row gets top spacing only when this flag is true.
     */
    private boolean isUseHeadDecoration=false;
    private  Interpolator interpolator;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }
    public void setUseHeadDecoration(boolean isUseHeadDecoration){
        this.isUseHeadDecoration=isUseHeadDecoration;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        if(interpolator!=null){
            position=interpolator.onValue(position);
        }
        if(position<0){
            return;
        }
        int column = position % spanCount; // item column
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: the columns get left/right 30/10, 20/20 and
            // 10/30. Each column uses 40 in total, and the gap between neighbours is 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
                if(!isUseHeadDecoration){
                    outRect.top=0;
                }
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0. Each column uses 20 in
            // total, and the gap between neighbours is still 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
