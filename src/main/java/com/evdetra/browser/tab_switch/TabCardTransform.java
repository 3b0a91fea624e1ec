/*
 * Holds the geometry of one tab card. From the card's target rectangle it builds a matrix that
 * places the card horizontally centred, rotates it about the origin by an angle that grows with
 * the card's horizontal centre, then shifts it down by the rotation radius. An inverse rotation
 * serves the hit tests. setTargetRect rebuilds the matrices, then the thumb and visible
 * rectangles; rotationRadius should be set first, because setRotationRadius does not rebuild them.
 * Alpha values are clamped to 0 to 255.
 */
package com.evdetra.browser.tab_switch;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class TabCardTransform {
    private RectF visibleRect = new RectF();
    private RectF transformedRect = new RectF();
    private RectF targetRect = new RectF();
    private Matrix matrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private boolean rotationEnabled = true;
    private int alpha = 255;
    private int secondaryAlpha = 255;
    private RectF thumbRect = new RectF();
    private RectF originalRect = new RectF();
    private float rotationRadius = 0.0f;
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;

    public TabCardTransform(Rect original, Rect thumb, float pivotX, float pivotY) {
        this.originalRect.set(original);
        this.thumbRect.set(thumb);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public void setTargetRect(RectF rect) {
        this.targetRect.set(rect);
        updateMatrices();
        updateThumbAndVisibleRect();
    }

    public final RectF getVisibleRect() {
        return visibleRect;
    }

    public final RectF getTargetRect() {
        return targetRect;
    }

    public final Matrix getMatrix() {
        return matrix;
    }

    public void setRotationEnabled(boolean enabled) {
        if (this.rotationEnabled != enabled) {
            this.rotationEnabled = enabled;
            updateMatrices();
        }
    }

    public void setRotationRadius(float rotationRadius) {
        this.rotationRadius = rotationRadius;
    }

    /**
     * Clamps to 0 to 255: 300 becomes 255 and -5 becomes 0.
     */
    public void setAlpha(int value) {
        this.alpha = Math.min(Math.max(value, 0), 255);
    }

    public void setSecondaryAlpha(int value) {
        this.secondaryAlpha = Math.min(Math.max(value, 0), 255);
    }

    public int getAlpha() {
        return alpha;
    }

    public int getSecondaryAlpha() {
        return secondaryAlpha;
    }

    /**
     * Shifts the point by the pivot, then undoes only the card's rotation about the origin before
     * testing the visible rectangle.
     */
    public boolean containsVisiblePoint(float x, float y) {
        float[] mappedPoint = new float[]{x - this.pivotX, y - this.pivotY};
        this.inverseMatrix.mapPoints(mappedPoint);
        return visibleRect.contains(mappedPoint[0], mappedPoint[1]);
    }

    public boolean containsThumbPoint(float x, float y) {
        float[] mappedPoint = new float[]{x - this.pivotX, y - this.pivotY};
        this.inverseMatrix.mapPoints(mappedPoint);
        return thumbRect.contains(mappedPoint[0], mappedPoint[1]);
    }

    public float getRotationDegrees() {
        // Treats centerX / rotationRadius as radians, e.g. 100 / 1000 = 0.1 rad ≈ 5.73°.
        float degrees = (float) (((this.targetRect.centerX() / this.rotationRadius) * 180.0f) / Math.PI);
        return !this.rotationEnabled ? 0.0f : degrees;
    }

    /**
     * Moves the thumb, keeping its size, to the target's top-right corner. The visible rectangle
     * is the target clipped to the box from (-pivotX, -pivotY) to (original width - pivotX, 0),
     * and it is empty when they do not overlap. For example, pivot (0, 500) and width 1080 give x
     * from 0 to 1080 and y from -500 to 0.
     */
    private void updateThumbAndVisibleRect() {
        this.thumbRect.offsetTo(targetRect.right - thumbRect.width(), targetRect.top);
        visibleRect.set(targetRect);
        if (!visibleRect.intersect(-pivotX, -pivotY, (this.originalRect.width() - pivotX), 0.0f)) {
            visibleRect.setEmpty();
        }
    }

    /**
     * With rotation, the card is centred on x = 0; without it, the left edge is kept and the angle
     * is 0. For example, width 400, top 100 and radius 1000 translate by (-200, -900), rotate,
     * then add 1000 to y.
     */
    private void updateMatrices() {
        float pivotPointX = (-targetRect.width()) / 2.0f;
        float pivotPointY = targetRect.top - rotationRadius;
        float width = targetRect.width();
        float height = targetRect.height();
        if (!rotationEnabled) {
            pivotPointX = targetRect.left;
            pivotPointY = targetRect.top - rotationRadius;
        }
        transformedRect.set(pivotPointX, pivotPointY, width + pivotPointX, height + pivotPointY);
        matrix.setTranslate(pivotPointX, pivotPointY);
        matrix.postRotate(getRotationDegrees());
        matrix.postTranslate(0.0f, rotationRadius);
        inverseMatrix.setRotate(-getRotationDegrees(), 0.0f, 0.0f);
    }
}
