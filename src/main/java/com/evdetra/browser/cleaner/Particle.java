/*
 * One particle of the sweep effect. It starts at a random x in the left or right half of the
 * emitter rectangle's bottom edge and follows the view's shared unit curve, scaled, possibly
 * mirrored, rotated by -90 degrees and moved to the start point. Each draw call advances one of 21
 * steps along that curve; after the last step the particle reports finished. It paints a random
 * crop of the view's screenshot when one fits, otherwise a randomly coloured square.
 */
package com.evdetra.browser.cleaner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evdetra.browser.util.DensityUtils;

import java.util.Random;

public class Particle {


    /**
     * Each is 0 or 1 at random: orientation picks which axis gets 150dp and which 300dp, flip
     * picks the half of the emitter and whether the curve is mirrored.
     */
    private int orientation = (int) (Math.random() * 2);
    private int flip = (int) (Math.random() * 2);

    private RectF bounds = new RectF();
    private boolean finished = false;
    private int step = 0;
    private Path path = new Path();

    private Matrix matrix = new Matrix();
    private PathMeasure pathMeasure = new PathMeasure();

    final ParticleEffectView view;

    private Rect bitmap_rect;

    private float startX;
    private float startY;

    private RectF sizeRect;

    public Particle(ParticleEffectView view, float emitLeft, float emitWidth, float emitTop, float emitHeight) {
        this.view = view;
        // Example: left 100, width 40 gives x in [100, 121), moved to [120, 141) when flip is 1.
        this.startX = (float)(emitLeft + (Math.random() * (emitWidth / 2 + 1)));
        if(flip == 1) {
            startX += emitWidth / 2;
        }
        this.startY = emitTop + emitHeight;
        int particleSizeDP = ParticleEffectView.particleSizes[(int) (Math.random() * 3)];
        int particleSize = DensityUtils.dpToPx(particleSizeDP);
        // A square of the chosen size at the origin; each step maps it through the path-position
        // matrix into bounds.
        sizeRect = new RectF(0, particleSize, particleSize, 0);

        // bitmap_rect stays null when there is no screenshot or it is smaller than the particle,
        // and draw then falls back to a coloured square.
        if(view.screenShot == null || view.screenShot.getHeight() < particleSize || view.screenShot.getWidth() < particleSize) {

        } else {
            // The crop origin is chosen so the whole square lies inside the screenshot.
            int top = (int) (((float)Math.random()) * (view.screenShot.getHeight() - particleSize));
            int left = (int) (((float)Math.random()) * (view.screenShot.getWidth() - particleSize));
            bitmap_rect = new Rect(left, top, left + particleSize, top + particleSize);
        }
    }

    /**
     * Rebuilds the transformed path on every call: mirror in y when flip is 0, scale, rotate, then
     * translate to the start point.
     */
    private void advance() {
        path.set(view.path);
        if(flip == 0) {
            matrix.reset();
            matrix.preScale(1, -1);
            path.transform(matrix);
        }

        matrix.reset();
        if(orientation == 0) {
            matrix.setScale(DensityUtils.dpToPxRounded(150.0F), DensityUtils.dpToPxRounded(300.0F));
        } else if(orientation == 1) {
            matrix.setScale(DensityUtils.dpToPxRounded(300.0F), DensityUtils.dpToPxRounded(150.0F));
        }


        matrix.postRotate(-90);

        matrix.postTranslate(startX, startY);
        path.transform(matrix);

        pathMeasure.setPath(path, false);

        // A twentieth of the length per step, so steps 0 to 20 give 21 positions including both
        // ends.
        float step_dist = pathMeasure.getLength() / 20;

        matrix.reset();

        if (step <= 20) {
            // POSITION_MATRIX_FLAG yields only a translation, so bounds is the square moved to the
            // point on the path.
            pathMeasure.getMatrix(step * step_dist, matrix, PathMeasure.POSITION_MATRIX_FLAG);
            bounds.setEmpty();
            matrix.mapRect(bounds, sizeRect);
            step++;
            // Invalidating asks for another onDraw, which advances the particle again; the effect
            // keeps redrawing while any particle is unfinished.
            view.invalidate();
        } else {
            finished = true;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void draw(Canvas c) {
        advance();
        // On the call that sets finished nothing is drawn; the view drops the particle on its next
        // onDraw.
        if (!finished && bounds != null) {
            if(view.screenShot == null || view.screenShot.isRecycled() || bitmap_rect == null) {
                if (view.paint != null) {
                    Random rand = new Random();
                    // Each channel falls in 127 to 254, and the colour is picked afresh on every
                    // frame.
                    view.paint.setColor(Color.rgb(127 + rand.nextInt(128), 127 + rand.nextInt(128), 127 + rand.nextInt(128)));
                    c.drawRect(bounds, view.paint);
                }
            } else {
                c.drawBitmap(view.screenShot, bitmap_rect, bounds, null);
            }
        }
    }

}
