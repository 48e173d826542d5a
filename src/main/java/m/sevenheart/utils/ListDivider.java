/*
 * Reserves a gap after every item except the last and draws the given drawable in it. A VERTICAL
 * orientation uses a bottom gap; any other value is treated as horizontal and uses a right gap.
 * getItemOffsets and onDraw both use thickness(), so the drawable exactly fills the gap.
 * setDivider must be called before the list lays out, because both methods read mDivider.
 */
package m.sevenheart.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线：在相邻两项之间画 setDivider 给的 drawable。
 * orientation 为 LinearLayoutManager.VERTICAL 时画横线，HORIZONTAL 时画竖线。
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private Context mContext;
    private int mOrientation;
    private Drawable mDivider;

    public ListDivider(Context context, int orientation) {
        mContext = context;
        mOrientation = orientation;
    }

    public void setDivider(int drawableRes) {
        mDivider = ContextCompat.getDrawable(mContext, drawableRes);
    }

    /**
     * drawable 没有固有尺寸（如不带 size 的 shape）时按 1px 画
     */
    private int thickness() {
        int size = mOrientation == LinearLayoutManager.VERTICAL
                ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A shape without a size reports -1, which becomes 1px.
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION is returned for a view no longer bound to an adapter item, e.g. one being
        // removed. It gets no gap.
        int position = parent.getChildAdapterPosition(view);
        // 最后一项后面不留分割线
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, thickness());
        } else {
            outRect.set(0, 0, thickness(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = thickness();
        // With no items, last is -1, so no child is skipped as the last.
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The divider starts right after the bottom margin, inside the gap getItemOffsets
                // reserved. It is shifted by the rounded translation so it moves with animated
                // items.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                // A vertical strip spanning the list's padded height.
                mDivider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
