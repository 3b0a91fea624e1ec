/*
 * Plays a bookmark animation over a screenshot bitmap. The bitmap is split into two halves that
 * shrink and then fold together, a top and bottom pair of panels folds down to show a star, and
 * the star shrinks while it travels along a cubic curve. Each stage starts the next one from an
 * end listener, and the last stage resets every child and tells the listener. setupBookmarkImage
 * must run before startAnimation, because it fills the offset and bitmap-size fields that every
 * stage reads.
 */
package com.evdetra.browser.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evdetra.browser.R;

import java.util.ArrayList;
import java.util.Collection;

public class BookmarkAnimationView extends ViewGroup{

	/**
	 * Callbacks for the whole sequence. onAnimationStart fires once the first stage has been
	 * started, and onAnimationEnd fires after the views have been reset.
	 */
	public static interface BookmarkAnimationListener {
		public void onAnimationStart();

		public void onAnimationEnd();
	}

	private BookmarkAnimationListener listener;
	private ImageView leftHalf;
	private ImageView rightHalf;
	private ImageView topView;
	private ImageView bottomView;
	/**
	 * Both offsets are set in computeOffsets. The X offset slides the two halves during the fold,
	 * and the Y offset moves the top and bottom panels and is the start point of the star's path.
	 */
	private int leftOffsetX = 0;
	private int leftOffsetY = 0;
	/**
	 * Size of the last bitmap passed in, kept after it is recycled so that animateButtonPath can
	 * place the end of the star's path.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private LinearInterpolator interpolator = new LinearInterpolator();
	private float density = 1.0f;

	/**
	 * Pixels reserved above all children by onLayout.
	 */
	private int topMargin;

	public BookmarkAnimationView(Context context) {
		super(context);
		leftHalf = new ImageView(context);
		rightHalf = new ImageView(context);

		topView = new ImageView(context);
		topView.setBackgroundResource(R.drawable.kui_bookmark_anim_top_bg);
		topView.setVisibility(View.GONE);

		bottomView = new ImageView(context);
		bottomView.setScaleType(ImageView.ScaleType.CENTER);
		bottomView.setBackgroundResource(R.drawable.kui_bookmark_anim_bottom_bg);
		bottomView.setVisibility(View.GONE);

		// The order in which the children are added fixes their indexes (left 0, right 1, top 2,
		// bottom 3), and getChildDrawingOrder relies on those indexes.
		addView(leftHalf);
		addView(rightHalf);
		addView(topView);
		addView(bottomView);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;

		// Without this, the framework ignores the getChildDrawingOrder override.
		this.setChildrenDrawingOrderEnabled(true);
		topMargin = context.getResources().getDimensionPixelSize(R.dimen.bookmark_anim_top_margin);
	}

	/**
	 * The stage animations run asynchronously, so onAnimationStart fires right after the first
	 * stage is started, not after it finishes.
	 */
	public void startAnimation() {
		animateOpen();
		if (listener != null) {
			listener.onAnimationStart();
		}
	}

	/**
	 * Splits bmp into a left and right half of width / 2 each, then recycles bmp. The caller must
	 * not use bmp afterwards. With an odd width, such as 401, both halves are 200 wide and the
	 * last column is dropped.
	 */
	public void setupBookmarkImage(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		bitmapWidth = width;
		bitmapHeight = height;

		try {
			leftBitmap = Bitmap.createBitmap(bmp, 0, 0, width / 2, height);
			rightBitmap = Bitmap.createBitmap(bmp, width / 2, 0, width / 2, height);

			leftHalf.setBackgroundDrawable(new BitmapDrawable(leftBitmap));
			rightHalf.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
		} catch (Throwable t) {
			// If creating or setting either half fails, both halves fall back to a flat gray so
			// that the sequence can still run.
			leftHalf.setBackgroundColor(Color.parseColor("#888888"));
			rightHalf.setBackgroundColor(Color.parseColor("#888888"));
		}

		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}

		setPivots(width, height);
		computeOffsets(width, height);
	}

	/**
	 * Uses the children's current sizes, not the arguments. The halves pivot on their shared seam
	 * and the panels pivot on the line between them, so each rotation folds about that edge.
	 * Before layout the sizes are zero, which is why onLayout calls this again.
	 */
	private void setPivots(int width, int height) {
		leftHalf.setPivotX(leftHalf.getWidth());
		leftHalf.setPivotY(leftHalf.getHeight() / 2);
		rightHalf.setPivotX(0);
		rightHalf.setPivotY(rightHalf.getHeight() / 2);

		topView.setPivotX(topView.getWidth() / 2);
		topView.setPivotY(topView.getHeight());
		bottomView.setPivotX(bottomView.getWidth() / 2);
		bottomView.setPivotY(0);
	}

	/**
	 * Integer division happens before scaling. For 400x600 the X offset is (int)(-100 * 0.7) = -70
	 * and the Y offset is (int)(150 * 0.7) = 105. The 0.7 is the same factor as the scale used in
	 * every stage.
	 */
	private void computeOffsets(int width, int height) {
		float ratio = 0.7f;

		leftOffsetX = (int) (-(width / 4) * ratio);
		leftOffsetY = (int) ((height / 4) * ratio);

	}

	/**
	 * Frees the two half bitmaps. Their drawables are still attached, so the view must not be
	 * drawn again after detaching.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (leftBitmap != null && !leftBitmap.isRecycled()) {
			leftBitmap.recycle();
		}
		if (rightBitmap != null && !rightBitmap.isRecycled()) {
			rightBitmap.recycle();
		}
	}

	/**
	 * Hides every child and clears the transforms that the stages set. It also removes the star
	 * image and restores the bottom background so that the panel can be reused.
	 */
	private void resetViews() {
		leftHalf.setVisibility(View.INVISIBLE);
		leftHalf.setScaleX(1);
		leftHalf.setScaleY(1);
		leftHalf.setTranslationX(0);
		leftHalf.setRotationY(0);

		rightHalf.setVisibility(View.INVISIBLE);
		rightHalf.setScaleX(1);
		rightHalf.setScaleY(1);
		rightHalf.setTranslationX(0);

		topView.setVisibility(View.INVISIBLE);
		topView.setScaleX(1);
		topView.setScaleY(1);
		topView.setTranslationX(0);
		topView.setTranslationY(0);

		bottomView.setVisibility(View.INVISIBLE);
		bottomView.setScaleX(1);
		bottomView.setScaleY(1);
		bottomView.setRotationX(0);
		bottomView.setRotationY(0);
		bottomView.setTranslationX(0);
		bottomView.setTranslationY(0);
		bottomView.setImageDrawable(null);
		bottomView.setBackgroundResource(R.drawable.kui_bookmark_anim_bottom_bg);
	}

	/**
	 * Increases the camera distance so that 3D rotations look flatter. Before Jelly Bean the
	 * current distance cannot be read, so 1280 scaled by density is used as the base; for example,
	 * density 2 and factor 4 give 10240.
	 */
	private void scaleCameraDistance(View v, float scaleFactor) {

		float factor = 1280;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			factor = v.getCameraDistance();
		} else {
			factor *= this.density;
		}
		v.setCameraDistance(factor * scaleFactor);
	}

	//	1  2  3  4  5  6
	//	1     2  3  4  5
	//	2        3  4  5
	//		^^^^^^---------animateButtonPath (button, with curve path )
	//	3           4  5
	private void animateOpen() {
		//	1  2  3  4  5  6
		leftHalf.setVisibility(View.VISIBLE);
		// Stage one scales both halves to 0.7 over 300 ms. Only the left half's listener moves on
		// to the next stage, which is enough because both animations have the same duration.
		rightHalf.setVisibility(View.VISIBLE);

		ViewPropertyAnimator a1 = leftHalf.animate();
		a1.setInterpolator(interpolator);
		a1.scaleX(0.7f);
		a1.scaleY(0.7f);
		a1.setDuration(300);

		a1.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animateLeftRotate();
			}
		});

		ViewPropertyAnimator a2 = rightHalf.animate();
		a2.setInterpolator(interpolator);
		a2.scaleX(0.7f);
		a2.scaleY(0.7f);
		a2.setDuration(300);

		a1.start();
		a2.start();
	}

	//	1  2  3  4  5  6
	//	1     2  3  4  5
	//	2        3  4  5
	private void animateLeftRotate() {
		// The left half rotates to 90 degrees, edge-on, while both halves slide by half the X
		// offset, for example -35. At that point its background is swapped to the back-face
		// drawable, which cannot be seen while edge-on, and it rotates on to 180 as both slide to
		// the full offset.
		scaleCameraDistance(leftHalf, 4);

		ViewPropertyAnimator a1 = leftHalf.animate();
		a1.setInterpolator(interpolator);
		a1.translationX(leftOffsetX / 2);
		a1.rotationY(90);
		a1.setDuration(150);

		a1.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				leftHalf.setBackgroundResource(R.drawable.kui_bookmark_anim_left_bg);
				
				ViewPropertyAnimator a1 = leftHalf.animate();
				// A ViewPropertyAnimator keeps its listener across animations. Clearing it here
				// stops this callback from firing again when the second half of the rotation ends.
				a1.setListener(null);
				a1.cancel();
				a1.setInterpolator(interpolator);
				a1.translationX(leftOffsetX);
				a1.rotationY(180);
				a1.setDuration(150);

				// The next stage is chained from the right half's animator, which ends at the same
				// time as the left half's rotation.
				ViewPropertyAnimator a2 = rightHalf.animate();
				a2.cancel();
				a2.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animateStarRotate();
					}
				});
				a2.setInterpolator(interpolator);
				a2.translationX(leftOffsetX);
				a2.setDuration(150);

				a1.start();
				a2.start();
			}
		});

		ViewPropertyAnimator a2 = rightHalf.animate();
		a2.setInterpolator(interpolator);
		a2.translationX(leftOffsetX / 2);
		a2.setDuration(150);

		a1.start();
		a2.start();
	}

	//	1  2  3  4  5  6
	//	          3
	//	2        3     5
	//	1        3     5
	private void animateStarRotate() {
		// The halves are replaced by the two panels. Their listeners are cleared so that later
		// animations on them do not restart the fold.
		leftHalf.setVisibility(View.INVISIBLE);
		rightHalf.setVisibility(View.INVISIBLE);

		leftHalf.animate().setListener(null);
		rightHalf.animate().setListener(null);

		// The panels start at 0.7 scale, matching the size the halves reached.
		topView.setScaleX(0.7f);
		topView.setScaleY(0.7f);
		bottomView.setScaleX(0.7f);
		bottomView.setScaleY(0.7f);

		topView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);

		// The bottom panel flips about its top edge, pivot Y of 0, using rotationX. It goes
		// edge-on at 90 degrees while moving down by half the Y offset.
		scaleCameraDistance(bottomView, 4);

		ViewPropertyAnimator a1 = bottomView.animate();
		a1.setInterpolator(interpolator);
		a1.translationY(leftOffsetY / 2);
		a1.rotationX(90);
		a1.setDuration(150);

		a1.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// These swaps happen while the panel is edge-on, so the change to the star image
				// is never seen.
				bottomView.setImageResource(R.drawable.kui_bookmark_ani_star);
				bottomView.setBackgroundResource(R.drawable.kui_bookmark_anim_star_bg);
				bottomView.setRotationY(180);

				ViewPropertyAnimator a1 = bottomView.animate();
				a1.setListener(null);
				a1.cancel();
				a1.setInterpolator(interpolator);
				a1.translationY(leftOffsetY);
				a1.rotationX(180);
				a1.setDuration(150);

				ViewPropertyAnimator a2 = topView.animate();
				a2.cancel();
				a2.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animateStarShrink();
					}
				});
				a2.setInterpolator(interpolator);
				a2.translationY(leftOffsetY);
				a2.setDuration(150);

				a1.start();
				a2.start();
			}
		});

		ViewPropertyAnimator a2 = topView.animate();
		a2.cancel();
		a2.setInterpolator(interpolator);
		a2.translationY(leftOffsetY / 2);
		a2.setDuration(150);

		a1.start();
		a2.start();
	}

	/**
	 * The star shrinks to 0.08 scale in 300 ms, while animateButtonPath moves it over the same 300
	 * ms. The top panel's listener is cleared so that it cannot start this stage a second time.
	 */
	private void animateStarShrink() {
		topView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.VISIBLE);

		topView.animate().setListener(null);

		ViewPropertyAnimator a1 = bottomView.animate();
		a1.cancel();
		// This listener ends the whole sequence. It must stay on the last animation, or resetViews
		// and onAnimationEnd run too early.
		a1.setListener(new ReturnAnimationListener(this, a1));
		a1.setDuration(300);
		a1.scaleX(0.08f);
		a1.scaleY(0.08f);
		a1.start();

		animateButtonPath();
	}

	//	          3
	//	        3     5
	//	-----   3     5-------- animateButtonPath
	//	        3        6
	//	 2         4     6
	//	 1         4
	//	4
	private void animateButtonPath() {

		// Both path points are translations of bottomView. The start point is where the previous
		// stage left it: X translation 0 and Y translation equal to the Y offset.
		PathBuilder path = new PathBuilder();

		float startX = 0, startY = leftOffsetY;
		// Integer math on the bitmap size. For a 400x600 bitmap at density 2, endX = -200 - 60 =
		// -260 and endY = 300 - 10 = 290, so the control points are (-100, -100) and (-160, 190).
		float endX = -bitmapWidth / 2 - 30 * density;
		float endY = bitmapHeight / 2 - 5 * density;

		path.addPoint(startX, startY);
		// The control points are absolute translations, not offsets from the start point. The
		// start value is startX, startY.
		path.addCubicPoint(-100, -100, endX + 100, endY - 100, endX, endY);

		// ObjectAnimator finds setButtonLoc by reflection from the name "buttonLoc", so the method
		// and this string must stay in step. The array gives two values, the plain start point and
		// the cubic end point.
		ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc", new BezierEvaluator(), path.getPoints().toArray());
		anim.setInterpolator(interpolator);
		anim.setDuration(300);
		anim.start();
	}

	/**
	 * Called on each animation frame with the point from BezierEvaluator, and applies it as
	 * bottomView's translation.
	 */
	public void setButtonLoc(PathPoint newLoc) {
		bottomView.setTranslationX(newLoc.x);
		bottomView.setTranslationY(newLoc.y);
	}

	/**
	 * Swaps the drawing order of the first two children. The right half is drawn first and the
	 * left half on top, so the folded left half covers the right half. Children 2 and 3 keep their
	 * order.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (i == 0) {
			i = 1;
		} else if (i == 1) {
			i = 0;
		}
		return i;
	}

	public void setBookMarkAnimationViewListener(BookmarkAnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * For 400x600 with a top margin of 40, the halves cover 0-200 and 200-400 by 40-600. The
	 * panels are 200 wide at x 100-300, with the top panel at y 40-320 and the bottom panel at y
	 * 320-600.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Children are placed in this view's own coordinates.
		l = 0;
		t = 0;
		r = width;
		b = height;
		int hwidth = width / 2;
		int hheight = (height - topMargin) / 2;

		t += topMargin;

		leftHalf.layout(l, t, l + hwidth, b);
		rightHalf.layout(l + hwidth, t, r, b);

		l = l + (width - hwidth) / 2;
		topView.layout(l, t, l + hwidth, t + hheight);
		bottomView.layout(l, t + hheight, l + hwidth, t + hheight + hheight);

		setPivots(width, height);
	}

	/**
	 * Ends the sequence. It clears itself from the bottom animator first so that later animations
	 * on bottomView do not reset the view again.
	 */
	class ReturnAnimationListener extends AnimatorListenerAdapter {
		final BookmarkAnimationView owner;
		final ViewPropertyAnimator animator;

		ReturnAnimationListener(BookmarkAnimationView owner, ViewPropertyAnimator animator) {
			this.owner = owner;
			this.animator = animator;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			animator.setListener(null);
			owner.resetViews();
			if (owner.listener != null) {
				owner.listener.onAnimationEnd();
			}
		}
	}

	/**
	 * Kind 0 is a plain point. Kind 2 is a cubic segment that ends at x, y and carries two control
	 * points.
	 */
	public static class PathPoint {
		float x, y;
		float control1X, control1Y, control2X, control2Y;
		int kind;

		private PathPoint(int type, float x, float y) {
			this.kind = type;
			this.x = x;
			this.y = y;
		}

		private PathPoint(float c1X, float c1Y, float c2X, float c2Y, float x1, float y1) {
			this.control1X = c1X;
			this.control1Y = c1Y;
			this.control2X = c2X;
			this.control2Y = c2Y;
			this.x = x1;
			this.y = y1;
			this.kind = 2;
		}

		public static PathPoint ofCubic(float c1X, float c1Y, float c2X, float c2Y, float x1, float y1) {
			return new PathPoint(c1X, c1Y, c2X, c2Y, x1, y1);
		}

		public static PathPoint ofPoint(float x, float y) {
			return new PathPoint(0, x, y);
		}
	};

	/**
	 * Converts the animator's fraction into a point. The kind of the end point decides the curve
	 * for the whole segment.
	 */
	public class BezierEvaluator implements TypeEvaluator {

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			PathPoint p1 = (PathPoint) startValue;
			PathPoint p2 = (PathPoint) endValue;
			return interpolate(fraction, p1, p2);
		}

		/**
		 * Standard cubic Bezier. At t = 0.5 with the example numbers, x = 0.125 * 0 + 0.375 * -100
		 * + 0.375 * -160 + 0.125 * -260 = -130. The result is always a plain point.
		 */
		public PathPoint interpolate(float t, PathPoint p1, PathPoint p2) {

			float mt = 1 - t;
			float x, y;

			if (p2.kind == 2) {
				x = mt * mt * mt * p1.x + 3 * mt * mt * t * p2.control1X + 3 * mt * t * t * p2.control2X + t * t * t * p2.x;
				y = mt * mt * mt * p1.y + 3 * mt * mt * t * p2.control1Y + 3 * mt * t * t * p2.control2Y + t * t * t * p2.y;
			} else if (p2.kind == 1) {
				x = p1.x + t * (p2.x - p1.x);
				y = p1.y + t * (p2.y - p1.y);
			} else {
				// Any other kind jumps straight to the end point at every fraction.
				x = p2.x;
				y = p2.y;
			}

			return PathPoint.ofPoint(x, y);
		}
	};

	public class PathBuilder {
		private ArrayList<PathPoint> points = new ArrayList<PathPoint>();

		public void addPoint(float x, float y) {
			points.add(PathPoint.ofPoint(x, y));
		}

		public void addCubicPoint(float c1X, float c1Y, float c2X, float c2Y, float x1, float y1) {
			points.add(PathPoint.ofCubic(c1X, c1Y, c2X, c2Y, x1, y1));
		}

		/**
		 * Returns the live list without copying it, so points added later also appear in it.
		 */
		public Collection getPoints() {
			return points;
		}
	};
}
