/*
 * Holds the live particles, a shared paint, the unit curve they follow and an optional screenshot
 * they sample. emitParticles adds particles from an emitter rectangle; each onDraw advances and
 * draws every particle, removing the ones that have finished. Each particle invalidates the view
 * while moving, so redrawing continues until the list drains.
 */
package com.evdetra.browser.cleaner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedList;

public class ParticleEffectView extends ImageView {

    /**
     * Particle sizes in dp; each particle picks one of the three at random.
     */
    final static int[] particleSizes = {
            15,
            10,
            8
    };
    final Paint paint = new Paint();
    final Path path = new Path();
    final LinkedList particles = new LinkedList();

    public ParticleEffectView(Context context) {
        super(context);
        initPaint();
    }

    public ParticleEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.parseColor("#343EfF"));
        paint.setStyle(Paint.Style.FILL);
        // The unit curve from (0,0) through control point (1,0) to (1,1), which each particle
        // scales and places.
        path.moveTo(0, 0);
        path.quadTo(1, 0, 1, 1);
    }

    public Bitmap screenShot = null;

    /**
     * Recycles the bitmap currently held, if not already recycled, before replacing it; passing
     * null releases it.
     */
    public void setScreenShot(Bitmap bitmap) {
        if(this.screenShot != null && !this.screenShot.isRecycled()) {
            this.screenShot.recycle();
        }
        this.screenShot = bitmap;
    }

    /**
     * Creates count particles, each with its own random start inside the given rectangle.
     */
    public void emitParticles(float x, float width, float y, float height, int count) {
        for (int i=0; i<count; i++) {
            particles.add(new Particle(this, x, width, y, height));
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        Iterator<Particle> p = particles.iterator();
        while (p.hasNext()) {
            Particle particle = p.next();
            if (particle.isFinished()) {
                // Removal goes through the iterator so the list can shrink during the loop.
                p.remove();
            } else {
                particle.draw(c);
            }
        }
    }
}
