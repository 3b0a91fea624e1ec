/*
 * Draws one rectangle interpolated between a start and an end rectangle. In rectangle mode it is a
 * white rounded box over a translucent fill; in bitmap mode it is a white box with a bitmap scaled
 * into it. setStartAndEndRects must come before setProgress, which recomputes the rectangle,
 * corner radius and fill alpha and then redraws.
 */
package com.evdetra.browser.tab_switch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class ZoomAnimatorView extends View {
    private final RectF startRect = new RectF();
    private final RectF endRect = new RectF();
    private RectF currentRect = new RectF();

    private float cornerRadius = 0;
    private int backgroundColor = 0;
    private Paint backgroundPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Bitmap bitmap = null;

    private ThumbnailStyle contentMode = ThumbnailStyle.Rectangle;

    public ZoomAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.WHITE);
    }

    public void setStartAndEndRects(RectF start, RectF end) {
        startRect.set(start);
        endRect.set(end);
        // The radius is half the start width, so a square start rectangle is drawn as a circle.
        cornerRadius = startRect.width() / 2;
        currentRect.set(startRect);
    }

    /**
     * Switches to bitmap drawing; nothing here switches back.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.contentMode = ThumbnailStyle.Bitmap;
    }

    public void setProgress(float progress) {
        // Replaces only the top alpha byte with 125 times progress and keeps the RGB; progress 1
        // gives 125 and 0.5 gives 62. The RGB starts at 0, so the fill is a translucent black.
        backgroundColor = ((int) (125 * progress)) << 24 | (backgroundColor & 0x00FFFFFF);
        cornerRadius = (startRect.width() / 2) * (1.0f - progress);

        // Each edge is interpolated linearly: a left edge going from 100 to 0 is 75 at progress
        // 0.25.
        currentRect.left = startRect.left * (1.0f - progress) + endRect.left * progress;
        currentRect.top = startRect.top * (1.0f - progress) + endRect.top * progress;
        currentRect.right = startRect.right * (1.0f - progress) + endRect.right * progress;
        currentRect.bottom = startRect.bottom * (1.0f - progress) + endRect.bottom * progress;

        invalidate();
    }

    public void setContentAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rectangle mode fills the whole canvas with the fill colour before drawing the rounded
        // box. Bitmap mode scales the whole bitmap into the rectangle, using the alpha set by
        // setContentAlpha.
        if (this.contentMode == ThumbnailStyle.Rectangle) {
            canvas.drawColor(backgroundColor);
            canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, backgroundPaint);
        } else {
            canvas.drawRect(currentRect, backgroundPaint);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), currentRect, bitmapPaint);
            }
        }
    }
}
