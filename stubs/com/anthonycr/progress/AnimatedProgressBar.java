// Stand-in for the AnimatedProgressBar library (not served by Maven Central): only the members this app calls.
package com.anthonycr.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A flat bar filled from the left to progress percent of the width, in a fixed colour. */
public class AnimatedProgressBar extends View {

    private final Paint paint = new Paint();
    private int progress;

    public AnimatedProgressBar(Context context) {
        this(context, null);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed colour, unlike the library bar, which reads its colour from XML attributes.
        paint.setColor(0xFF2196F3);
    }

    /** Sets the progress, clamped to 0..100. */
    public void setProgress(int progress) {
        // Jumps at once; the library bar animates.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
