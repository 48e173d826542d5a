/*
 * Draws a dashed gray line under every item of a RecyclerView, including the last. getItemOffsets
 * reserves a gap below each item, and onDraw strokes the dash into that gap across the list's
 * padded width. Both compute the same thickness from the display density, rounded and at least
 * 1px. One Paint and one Path are reused on every draw.
 */
package m.sevenheart.utils;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 虚线分割线：每一项下面画一条 1dp 的灰色虚线。
 */
public class DashlineItemDivider extends RecyclerView.ItemDecoration {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public DashlineItemDivider() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffdddddd);
    }

    private float density(View view) {
        return view.getResources().getDisplayMetrics().density;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Density 2.0 reserves 2px and density 0.75 rounds to 1px, the same value onDraw strokes.
        outRect.set(0, 0, 0, Math.max(1, Math.round(density(parent))));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float density = density(parent);
        float line = Math.max(1, Math.round(density));
        mPaint.setStrokeWidth(line);
        // 线段 4dp，间隔 3dp
        mPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A stroke is centered on its path, so adding half the width keeps the line inside the
            // reserved gap below the bottom margin. translationY makes the line follow items while
            // they animate.
            float y = child.getBottom() + params.bottomMargin + child.getTranslationY() + line / 2;
            // Without reset the path would collect every earlier child's line, and each drawPath
            // would redraw them.
            mPath.reset();
            mPath.moveTo(left, y);
            mPath.lineTo(right, y);
            c.drawPath(mPath, mPaint);
        }
    }
}
