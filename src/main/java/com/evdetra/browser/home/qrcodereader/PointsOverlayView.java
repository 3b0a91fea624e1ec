/*
 * Draws a filled yellow dot of radius 10 at each given point on top of the view's normal content;
 * setPoints replaces the array and triggers a redraw.
 */
package com.evdetra.browser.home.qrcodereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class PointsOverlayView extends View {

    private Paint paint;
    PointF[] points;

    public PointsOverlayView(Context context) {
        super(context);
        initPaint();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        // invalidate schedules a new draw so the new points appear; passing null removes all dots.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (points != null) {
            for (PointF p : points) {
                // Points are drawn exactly as given, in this view's pixel coordinates, with no
                // scaling.
                canvas.drawCircle(p.x, p.y, 10, paint);
            }
        }
    }
}
