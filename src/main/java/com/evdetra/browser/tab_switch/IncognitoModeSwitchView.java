/*
 * Draws a two-part tab switcher. Its divider rests at 80% of the width in normal mode and at 20%
 * in incognito mode, and each side shows an icon, a title or tab count, and an underline.
 * switchMode animates the divider between the two positions with a ValueAnimator, and each update
 * invalidates the view. onDraw derives every position and alpha from the current divider. The
 * setters for mode and counts do not redraw, and a touch passes on only when no animation runs and
 * it lands on the unselected side.
 */
package com.evdetra.browser.tab_switch;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdetra.browser.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IncognitoModeSwitchView extends View implements AnimatorListener, AnimatorUpdateListener{
	private boolean incognitoMode;
	private int normalTabCount = 0, incognitoTabCount = 0;
	Paint paint = null;
	private ValueAnimator animator = null;
	public IncognitoModeSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimension(R.dimen.incognito_switchView_title_height));
	}
	/**
	 * Changes the mode without animation or invalidate, so the change appears at the next redraw.
	 */
	public void setIncognitoMode(boolean incognitoMode){
		this.incognitoMode = incognitoMode;
	}
	public void setNormalTabCount(int count){
		normalTabCount = count;
	}
	public void setIncognitoTabCount(int count){
		incognitoTabCount = count;
	}
	/**
	 * At width 1000, switching to incognito animates the divider from 800 to 200 over 400 ms; at
	 * zero width both ends are 0.
	 */
	public void switchMode(boolean incognitoMode){
		this.incognitoMode = incognitoMode;
		if(this.incognitoMode)
			startAnimation(getWidth() * 0.8f, getWidth() * 0.2f, 400L);
		else
			startAnimation(getWidth() * 0.2f, getWidth() * 0.8f, 400L);
	}
	
	/**
	 * Listeners attach only to the current animator, and startAnimation builds a new one, so they
	 * must be added again after each switchMode call.
	 */
	public void addAnimatorListeners(ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener animatorListener)
	{
		if (animator != null)
		{
			if (updateListener != null)
			{
				animator.addUpdateListener(updateListener);
			}
			if (animatorListener != null)
			{
				animator.addListener(animatorListener);
			}
		}		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		Drawable normalIcon = getResources().getDrawable(R.drawable.multi_tabs_inormal_mode), incognitoIcon = getResources().getDrawable(R.drawable.multi_tabs_incognito_mode);
		FontMetrics fontMetrics = paint.getFontMetrics();
		float titleHeight = fontMetrics.bottom - fontMetrics.top;
		// Centres the text's top-to-bottom extent in the view height and converts it to a
		// baseline.
		float baselineY = getHeight() - (getHeight() - titleHeight) / 2 - fontMetrics.bottom;
		float dividerX = (incognitoMode ? 0.2f : 0.8f) * getWidth();
		if(isAnimating())
			dividerX = getAnimatedValue();
		// A zero count becomes an empty string, for which measureText returns a zero-size
		// rectangle.
		String[] strings = new String[]{getResources().getString(R.string.tabgallery_switch_normal_tabs),
				normalTabCount == 0 ? "" : Integer.toString(normalTabCount),getResources().getString(R.string.tabgallery_switch_incognito_tabs),
				incognitoTabCount == 0 ? "" : Integer.toString(incognitoTabCount)};
		Rect[] rects = new Rect[]{measureText(strings[0]),measureText(strings[1]),measureText(strings[2]),measureText(strings[3])};
		final float screenDensity = getContext().getResources().getDisplayMetrics().density;
		final float lineHeight = 0.5f * screenDensity;
		final float inset = 5 * screenDensity;
		// 0 when the incognito side is selected, 1 when the normal side is
		final float ratio = (dividerX - getWidth() * 0.2f) / (getWidth() * 0.6f);
		// At width 1000 with the divider at 500, ratio is 0.5, so both sides get alpha 190.
		final int normalColor = (int)(ratio * 130) + 125; // 125 ~ 255
		final int incognitoColor = (int)((1 - ratio) * 130) + 125; // 255 ~ 125
		paint.setAlpha(normalColor);
		normalIcon.setAlpha(normalColor);
		canvas.drawRect(inset, getHeight() - lineHeight, dividerX - inset / 2, getHeight(), paint);
		// Blends two centred layouts. At ratio 1, icon, 10 px gap and title are centred in the
		// left 80%; at ratio 0, icon and count are centred in the left 20%.
		float iconX = (getWidth() * 0.8f - rects[0].width() - normalIcon.getIntrinsicWidth() - 10) / 2 * ratio + (getWidth() * 0.2f - rects[1].width() - normalIcon.getIntrinsicWidth() - 10) / 2 * (1 - ratio);
		float iconY = (getHeight() - normalIcon.getIntrinsicHeight()) / 2f;
		normalIcon.setBounds((int)iconX, (int)iconY, (int)(iconX + normalIcon.getIntrinsicWidth()), (int)(iconY + normalIcon.getIntrinsicHeight()));
		normalIcon.draw(canvas);
		
		float textX = iconX + (normalIcon.getIntrinsicWidth() + 10);
		// The title fades in and the count fades out as the normal side becomes selected; both are
		// drawn at the same spot.
		paint.setAlpha((int)(normalColor * ratio));
		canvas.drawText(strings[0], textX, baselineY, paint);
		paint.setAlpha((int)(normalColor * (1 - ratio)));
		canvas.drawText(strings[1], textX, baselineY, paint);
		
		paint.setAlpha(incognitoColor);
		incognitoIcon.setAlpha(incognitoColor);
		canvas.drawRect(dividerX + inset / 2, getHeight() - lineHeight, getWidth() - inset, getHeight(), paint);
		
		// Mirrors the normal side. At ratio 1, icon and count are centred in the right 20%; at
		// ratio 0, icon and title fill the centre of the right 80%.
		float iconX2 = (getWidth() * 0.8f + (getWidth() * 0.2f - rects[3].width() - incognitoIcon.getIntrinsicWidth() - 10) / 2) * ratio + (getWidth() * 0.2f + (getWidth() * 0.8f - rects[2].width() - incognitoIcon.getIntrinsicWidth() - 10) / 2) * (1 - ratio);
		float iconY2 = (getHeight() - incognitoIcon.getIntrinsicHeight()) / 2f;
		incognitoIcon.setBounds((int)iconX2, (int)iconY2, (int)(iconX2 + incognitoIcon.getIntrinsicWidth()), (int)(iconY2 + incognitoIcon.getIntrinsicHeight()));
		incognitoIcon.draw(canvas);
		float textX2 = iconX2 + (incognitoIcon.getIntrinsicWidth() + 10);
		// On this side the title shows when incognito is selected (ratio 0) and the count shows
		// when it is not.
		paint.setAlpha((int)(incognitoColor * (1 - ratio)));
		canvas.drawText(strings[2], textX2, baselineY, paint);
		paint.setAlpha((int)(incognitoColor * ratio));
		canvas.drawText(strings[3], textX2, baselineY, paint);

	}
	
	private Rect measureText(String text){
		Rect result = new Rect();

		if (!text.isEmpty()) {
			paint.getTextBounds(text, 0, text.length(), result);
		}
		
		return result;
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Each frame triggers a redraw so that onDraw reads the new animated divider.
		invalidate();
	}
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		
	}
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	if(isAnimating())
    		return true;
    	// A touch on the side already selected is consumed without dispatch, so only taps on the
    	// other side reach normal click handling.
    	if((incognitoMode && event.getX() > 0.2f * getWidth())
    			|| (!incognitoMode && event.getX() < 0.8f * getWidth()))
    		return true;
        return super.dispatchTouchEvent(event);
    }
    
    void startAnimation(float oldValue,float newValue,long duration)
    {
    	cancelAnimation();
    	animator = ValueAnimator.ofFloat(new float[] { oldValue, newValue });
    	animator.addUpdateListener(this);
    	animator.addListener(this);
    	animator.setDuration(duration);		
    	animator.start();
    }
    
    public boolean isAnimating()
	{
		return animator != null && animator.isRunning();
	}
    
    public float getAnimationProgress()
    {
    	// Returns 0 when idle, including after an animation has finished.
    	return isAnimating()? animator.getAnimatedFraction() : 0;
    }
    
    private float getAnimatedValue()
    {
    	float result = 0;
    	if (animator != null)
    	{
    		Float animatedValue = (Float)animator.getAnimatedValue();
    		result = (animatedValue == null)? 0 : animatedValue.floatValue();
    	}
    	return result;    	
    }
    
    private void cancelAnimation(){
		if (animator != null && animator.isRunning())
		{
			// The listeners are removed before cancel, so neither this view nor listeners added
			// through addAnimatorListeners get cancel or end callbacks from the replaced animator.
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
			animator.cancel();
		}
    }
}
