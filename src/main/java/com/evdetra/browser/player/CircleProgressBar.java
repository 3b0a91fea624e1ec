/*
 * Draws a circular progress ring as an arc stroked over a background bitmap, with progress held as
 * a sweep offset in degrees. Callers must supply both the bitmap (setBackground) and the arc's
 * bounding oval (constructor or setOvalBound) before anything is drawn. Progress may be given as
 * raw degrees or as a 0–1 fraction, and each setter triggers a redraw.
 */
package com.evdetra.browser.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evdetra.browser.R;

public class CircleProgressBar extends View {

    /**
     * Single stroke paint used for the arc; built once in initPaint and shared by every draw.
     */
    private Paint paint;
    /**
     * Sweep offset in degrees, kept within -90..450; the drawn sweep is 90 plus this value.
     */
    private int progress;
    /**
     * Stays null when built from XML until setOvalBound is called, and onDraw skips drawing while
     * it is null.
     */
    private RectF ovalBounds;
    private Bitmap backgroundBitmap;

    private Context context;

    public CircleProgressBar(Context context, RectF ovalBounds) {
        super(context);
        this.context = context;
        this.ovalBounds = ovalBounds;
        this.initPaint(context, Color.WHITE, context.getResources().getDimensionPixelSize(R.dimen.media_cpb_stroke_width));
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initPaint(context, Color.WHITE, context.getResources().getDimensionPixelSize(R.dimen.media_cpb_stroke_width));
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPaint(context, Color.WHITE, context.getResources().getDimensionPixelSize(R.dimen.media_cpb_stroke_width));
    }


    private void initPaint(Context context, int color, float strokeWidth) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public void setBackground(int drawableId) {
        try {
            backgroundBitmap = ((BitmapDrawable) getResources().getDrawable(drawableId)).getBitmap();
        } catch (Resources.NotFoundException e) {
            // background stays unset; nothing is drawn without it
        }
    }

    public void setOvalBound(RectF rect){
        this.ovalBounds = rect;
    }

    /**
     * Clamps to -90..450 so the drawn sweep (90 + progress) stays between 0 and 540 degrees.
     */
    public void setProgress(int progress) {
        if (progress < -90) {
            progress = -90;
        } else if (progress > 450) {
            progress = 450;
        }
        this.progress = progress;
        this.invalidate();
    }

    /**
     * Maps a fraction to degrees after clamping it to 0..1, e.g. 0 gives -90 (empty ring), 0.5
     * gives 90 (sweep 180, half ring) and 1 gives 270 (sweep 360, full ring).
     */
    public void setProgress(float progress) {
        progress = Math.max(0, Math.min(1, progress));
        setProgress((int) (360 * (progress - 0.25)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a background bitmap and oval bounds are both set.
        if (backgroundBitmap != null && ovalBounds != null && paint != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            // The arc starts at -90 degrees, which is the top of the circle, and runs clockwise.
            canvas.drawArc(ovalBounds, -90, 90 + progress, false, paint);
        }
    }

    /**
     * Measures from backgroundBitmap directly, so setBackground must have succeeded before the
     * view is measured; the measure specs given by the parent are not consulted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square view sized to the background bitmap's width
        setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getWidth());
    }

}
