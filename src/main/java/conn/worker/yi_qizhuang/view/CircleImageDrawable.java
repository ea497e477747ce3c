/*
 * Holds a bitmap shader whose local matrix is rebuilt on every bounds change. Drawing a circle
 * with the shared paint then shows the bitmap's centre square, scaled into the largest circle the
 * bounds can hold. Alpha and colour filter go onto the same paint, so they apply to the circle as
 * well.
 */
package conn.worker.yi_qizhuang.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle filling the drawable's bounds: the bitmap's centre square, scaled to
 * fit. Intrinsic size is the bitmap's shorter side. A null bitmap draws nothing.
 */
public class CircleImageDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public CircleImageDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        } else {
            // -1 follows the Drawable convention for "no intrinsic size".
            mSize = -1;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Skips the matrix work for a null bitmap and guards the division by mSize.
        if (mBitmap == null || mSize <= 0) {
            return;
        }
        float diameter = Math.min(bounds.width(), bounds.height());
        float scale = diameter / mSize;
        Matrix matrix = new Matrix();
        // Example: a 200x100 bitmap has mSize 100, and bounds 0,0,50,80 give diameter 50 and scale
        // 0.5. Shifting x by -50 puts the centre square at the origin, and scaling makes it 50
        // wide. The last shift moves it down by 15, so it fills 0..50 by 15..65, the square around
        // the circle that draw paints. The steps must come in this order: the first shift is in
        // bitmap pixels, the last in bounds pixels.
        matrix.setTranslate(-(mBitmap.getWidth() - mSize) / 2f, -(mBitmap.getHeight() - mSize) / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - diameter) / 2f, bounds.top + (bounds.height() - diameter) / 2f);
        mPaint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
