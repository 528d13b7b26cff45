/*
 * Holds a RecyclerView decoration that leaves a fixed gap below each row.
 */
package app.fragments;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between list rows.
 */
public class ItemSpacing {

    /**
     * The gap is in pixels and set on the bottom only, so n rows get n gaps, the last one below
     * the final row.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
