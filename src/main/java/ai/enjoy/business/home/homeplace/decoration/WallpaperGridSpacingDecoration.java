/*
 * Sets per-item offsets for a grid so the horizontal gap between columns is split evenly and the
 * outer left and right edges get no spacing. Every row except the first gets vertical spacing
 * above it. The column is derived as position % spanCount, which holds when each item takes one
 * span.
 */
package ai.enjoy.business.home.homeplace.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** 固定间距网格装饰。 */
class WallpaperGridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int spanCount;

    WallpaperGridSpacingDecoration(int horizontalSpacing, int verticalSpacing, int spanCount) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as those being removed, keep the offsets they were
        // given.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Example with spacing 30 and spanCount 2: column 0 gets left 0 and right 30 - 15 = 15,
        // and column 1 gets left 15 and right 30 - 30 = 0. The gap between them is 15 + 15 = 30,
        // and each item gives up the same 15px of width.
        int column = position % spanCount;
        outRect.left = horizontalSpacing * column / spanCount;
        outRect.right = horizontalSpacing - horizontalSpacing * (column + 1) / spanCount;
        // The first spanCount positions form the top row, so they get no top offset.
        if (position >= spanCount) {
            outRect.top = verticalSpacing;
        }
    }
}
