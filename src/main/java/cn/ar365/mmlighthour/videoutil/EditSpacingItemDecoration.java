/*
 * Adds a left offset to the item at adapter position 0 and a right offset to the one at
 * thumbnailsCount - 1; every other item keeps no offset.
 */
package cn.ar365.mmlighthour.videoutil;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space before the first of thumbnailsCount items and after the last, so the strip lines
 * up with the seek bar.
 */
public class EditSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int thumbnailsCount;

    public EditSpacingItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = space;
        }
        // With one thumbnail both ifs match and the item gets space on each side; thumbnailsCount
        // must match the adapter's count or the right space lands on the wrong item.
        if (position == thumbnailsCount - 1) {
            outRect.right = space;
        }
    }
}
