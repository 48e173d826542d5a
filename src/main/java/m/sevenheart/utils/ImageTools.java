/*
 * Scales a bitmap to an exact pixel size, using separate x and y factors.
 */
package m.sevenheart.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class ImageTools {

    /**
     * 把图片缩放到 width × height（像素）
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, double width, double height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // A 200×100 image scaled to 100×100 gets factors 0.5 and 1.0, so the aspect ratio changes.
        matrix.postScale((float) (width / w), (float) (height / h));
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
