/*
 * Scales its image uniformly so the bitmap width fills the view width, using a MATRIX scale type
 * that keeps the top-left corner in place. The scale is applied by reset once per bitmap, as soon
 * as both the view width and the bitmap width are known, whichever of onMeasure or setImageBitmap
 * supplies the last one.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 欢迎页面
 */
public class WelcomeImageView extends ImageView {

    private boolean inited;
    private int width, imageWidth;

    public WelcomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageResource(int resId) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(bm);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        super.setImageBitmap(bm);

        // Cleared so the next reset computes a scale for the new bitmap.
        inited = false;
        this.imageWidth = bm.getWidth();
        if (width > 0 && imageWidth > 0) {
            reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();

        if (width > 0 && imageWidth > 0) {
            reset();
        }
    }

    private void reset() {

        if (!inited) {
            inited = true;
            Matrix matrix = new Matrix();
            // A 1080px view showing a 720px image gives 1.5, used on both axes to keep the aspect
            // ratio.
            float scaleWidth = ((float) width) / imageWidth;
            matrix.postScale(scaleWidth, scaleWidth);
            setImageMatrix(matrix);
        }
    }
}
