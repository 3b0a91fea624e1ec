/*
 * An image button that tints itself grey while pressed and clears the tint shortly after release,
 * while still passing each event to the normal button handling.
 */
package com.evdetra.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class ColorImageView extends ImageButton {
    private Handler handler;

	public ColorImageView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.handler = new Handler();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY with rgb(153,153,153) scales each colour channel to 60%, which darkens
                // the image.
                setColorFilter(Color.rgb(153, 153, 153), PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing is delayed by 200 ms, so even a quick tap shows the tint; the Runnable
                // runs on the thread that created the view's Handler.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setColorFilter(null);
                    }
                }, 200);
                break;
        }
        return super.onTouchEvent(event);
    }
}
