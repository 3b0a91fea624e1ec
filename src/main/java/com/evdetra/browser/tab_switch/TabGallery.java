/*
 * Draws a horizontal strip of tab thumbnail cards in onDraw and moves them with touch gestures and
 * one shared ValueAnimator. A TabAdapter supplies counts, thumbnails, titles and drawables for two
 * lists, and a TabListener hears about action and state changes, selection and removals.
 * GestureDetector callbacks set `action` and start animations. onAnimationUpdate moves card target
 * rects by the change in animated value since the last frame, and onAnimationEnd moves the
 * `action`/`state` machine to its next step. layoutItems reads thumbWidth, thumbHeight and the
 * view's measured size, so setThumbSize and a measured layout are expected before setAdapter.
 */
package com.evdetra.browser.tab_switch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.evdetra.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Card-strip tab switcher drawn entirely in onDraw. The primary and secondary lists are laid out
 * together, and `items` points at the one for the current `reversed` side. Most transitions
 * dispatch on the current action together with `state`.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TabGallery extends View implements ValueAnimator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener, GestureDetector.OnGestureListener,
        View.OnTouchListener {

    /**
     * Callbacks the gallery fires as gestures and animations finish; all are skipped while no
     * listener is set.
     */
    public interface TabListener {

        /**
         * Sent from onAnimationEnd with the action before and after end handling. Also sent from
         * startEnterAnimation and startExitAnimation, with None as the first argument.
         */
        void onActionChange(TabGestureState gestureState, TabGestureState targetState);

        /**
         * Sent only by foldItems and unfoldItems, before the fold animation starts, while `state`
         * still holds the old value.
         */
        void onPreStateChange(TabDisplayState state, TabDisplayState targetState);

        /**
         * setState calls this before assigning, so the first argument is the old state. Paths that
         * assign `state` directly (switchSide, startSwitchIn, end of SwitchingIn) do not call it.
         */
        void onStateChange(TabDisplayState state, TabDisplayState targetState);

        /**
         * Index into the list of the side being shown, sent after a rotation settles, a selection,
         * or a removal that leaves cards behind.
         */
        void onCenterTabChanged(int index);

        /**
         * Sent on a tap on a card while nothing is animating, and after a Rotating animation ends
         * in the Selected state.
         */
        void onTabSelected(int index);

        /**
         * Every call in this class passes INVALID_INDEX as the second argument.
         */
        void onTabRemoved(int index, int targetIndex);

        /**
         * Sent when a folded stack is flung away or deleted, after the list has been cleared and
         * state set back to Normal.
         */
        void onAllTabsRemoved();
    }

    /**
     * The boolean picks the side: layoutItems fills secondaryItems from calls with true and
     * primaryItems from calls with false.
     */
    public interface TabAdapter {

        /**
         * layoutItems creates one card per tab and skips a side whose count is zero or less.
         */
        int getTabCount(boolean inSwitch);

        /**
         * May return null, in which case the card is filled with a plain rectangle instead of a
         * picture.
         */
        Bitmap getThumbnail(int index, boolean inSwitch);

        /**
         * drawTitle caches one rendered bitmap per distinct returned string.
         */
        String getTitle(int index, boolean inSwitch);

        /**
         * Drawn at the top right of every card; its width and height are read during layout and
         * drawing, so it has to be non-null.
         */
        Bitmap getCloseBitmap();

        /**
         * Becomes centerIndex when a side is laid out or switched in, so it should lie inside
         * 0..getTabCount(side)-1.
         */
        int getCurrentIndex(boolean inSwitch);

        /**
         * Drawn behind every card; its padding, read in layoutItems, widens the drawn bounds past
         * the thumbnail.
         */
        Drawable getBackgroundDrawable();

    }

    /** Maximum Tabs could be displayed as a stack */
    private int foldCount = 2;

    /** Margin between items in a folded stack */
    private float foldedItemsPadding = 0;

    /**
     * Inset added to the top of the clip rectangle used for cards and titles; set only through
     * setClipTop.
     */
    private float clipTop = 0;

    /**
     * Distance above the origin where card and title clipping ends and the indicator begins;
     * animated from 0 to its full value during Entering and Exiting.
     */
    private float indicatorOffsetY = 0;

    /**
     * Filled from the background drawable's padding in layoutItems and used to widen the
     * background and layer bounds of each card.
     */
    private Rect backgroundPadding = new Rect();

    /**
     * Velocity passed to flingItemsY when a tap or a release throws cards off the top.
     */
    private static float flingVelocity = 200f;

    /**
     * Milliseconds for fold and unfold animations.
     */
    private static long foldDuration = 500;

    /**
     * Milliseconds for rotate-to-card, return-to-row and vertical fling animations.
     */
    private static long animDuration = 200;

    /**
     * Added to animDuration for the slide that closes the gap after a deletion.
     */
    private static long extraDelay = 100;

    private TabAdapter adapter;

    private TabListener listener;

    /**
     * Card width in pixels, set by setThumbSize; the card-local drawing space is 0..thumbWidth by
     * 0..thumbHeight.
     */
    private int thumbWidth;

    private int thumbHeight = 0;

    /**
     * Float copy of thumbHeight, used for alpha fading and the half-height release threshold.
     */
    private float thumbHeightF;

    /**
     * Built by computeVisibleIndexes: entry i equals i for a card kept during fold or side switch,
     * and -1 otherwise. Fold and switch updates touch only kept entries.
     */
    private int[] keepIndexes = null;

    /**
     * Canvas translation applied in onDraw; all card rects are relative to this point, with the
     * resting card bottom near y = 0.
     */
    private float originX = 0;

    /**
     * Y of the translation; it equals (height + thumbHeight) / 2 at rest and is animated from
     * startRect.bottom during Entering.
     */
    private float originY = 0;

    /**
     * View-space rectangle the centre card grows out of during Entering and shrinks back to during
     * Exiting.
     */
    private RectF startRect = new RectF();

    private Paint bitmapPaint = new Paint();

    /**
     * Shared by the indicator, titles and entering cards, and each of them sets its own colour or
     * alpha before drawing.
     */
    private Paint indicatorPaint = new Paint();

    /**
     * Maps a title string to its rendered bitmap so the text is laid out only once per string.
     */
    private Map titleBitmaps = new HashMap();

    /**
     * Current gesture or animation; most handlers switch on it together with `state`.
     */
    private TabGestureState action = TabGestureState.None;

    // Gesture flags of the current touch sequence
    private int flagNone = 0;

    /**
     * Bit set by onLongPress so that the tap ending the same touch does not unfold a folded stack.
     */
    private int flagLongPress = 1;

    /**
     * Bit set at the end of onSingleTapUp.
     */
    private int flagTap = 2;

    /**
     * Cleared in onDown and on ACTION_UP, so the bits only describe the touch in progress.
     */
    private int flags = flagNone;

    /**
     * Init covers enter, exit and side switches; Folded is the stacked view; Selected is only
     * cleared here, never set.
     */
    private TabDisplayState state = TabDisplayState.Init;

    // Current index of the center item
    private int centerIndex = INVALID_INDEX;

    // Current index of the target or pointed item
    private int targetIndex = INVALID_INDEX;

    /**
     * Card whose close area was tapped; read by the ClickDeleting update and by deleteClickedTab.
     */
    private int clickedIndex = INVALID_INDEX;

    private GestureDetector gestureDetector = null;

    /**
     * Resting rect of the centre card, copied once from currentRect in layoutItems; every pitch,
     * snap and lift distance is measured against it.
     */
    private final RectF baseRect = new RectF();

    /**
     * Live rect of the centre card; offsetItemsWithAlpha keeps it in sync whenever the centre card
     * moves.
     */
    private RectF currentRect = new RectF();

    /**
     * Becomes the arc length of 20 degrees in setThumbSize; the extra spacing cards start with
     * before the Entering animation pulls them in.
     */
    private float itemSpacingScale = 0.5f;

    /**
     * Added to the card width to get the resting pitch between card left edges; negative values
     * make neighbours overlap.
     */
    private float itemGap = -0.2f;

    /**
     * Vertical shift applied to the very first card rect built in layoutItems.
     */
    private float offsetY = 0;

    /**
     * Passed to every card in layoutItems and relayoutItems; derived in setThumbSize.
     */
    private float rotationRadius = 0;

    /**
     * Side on display: false shows primaryItems, true shows secondaryItems.
     */
    private boolean reversed = false;

    private ArrayList primaryItems = new ArrayList();

    private ArrayList secondaryItems = new ArrayList();

    /**
     * Points at the list of the side being shown; every gesture, animation and draw works on this
     * list only.
     */
    private ArrayList items = primaryItems;

    /**
     * Sentinel for "no card" in centerIndex, targetIndex, clickedIndex and the find methods.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Reads the folded padding and the resting indicator offset (padding plus height) from
     * dimension resources.
     */
    public TabGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector calls back into this view's OnGestureListener methods, and onTouch feeds it
        // the events.
        gestureDetector = new GestureDetector(context, this);
        foldedItemsPadding = context.getResources().getDimension(R.dimen.tabgallery_folded_items_padding);
        // Every touch goes through onTouch, which always returns true, so the view consumes all
        // touches.
        setOnTouchListener(this);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setColor(Color.WHITE);
        indicatorPaint.setColor(Color.WHITE);

        indicatorOffsetY = getResources().getDimension(R.dimen.tabgallery_indictor_paddingY) +
                getResources().getDimension(R.dimen.tabgallery_indictor_height);
    }

    /**
     * True only when every bit of `flag` is set in `flags`; for flagNone (0) it is always true.
     */
    private final boolean hasFlag(int flag) {
        return (this.flags & flag) == flag;
    }

    public final TabDisplayState getState() {
        return this.state;
    }

    /**
     * Only notifies the listener; `state` itself is not changed here.
     */
    private final void setPreState(TabDisplayState targetState) {
        if (this.listener != null) {
            this.listener.onPreStateChange(this.state, targetState);
        }
    }

    /**
     * The listener is called before the field is assigned, so it can still read the old state via
     * getState.
     */
    private final void setState(TabDisplayState targetState) {
        if (this.listener != null) {
            this.listener.onStateChange(this.state, targetState);
        }
        this.state = targetState;
    }

    public final TabGestureState getAction() {
        return this.action;
    }

    /**
     * View-space y of the title bitmap drawn above the resting card row, or 0 until the title of
     * tab 0 has been rendered and cached by drawTitle.
     */
    public float getTitleOffsetY() {
        String title = this.adapter.getTitle(0, this.reversed);
        float originY = 0.0F;
        if (!title.isEmpty() && !this.titleBitmaps.isEmpty() && this.titleBitmaps.get(title) != null) {
            // baseRect.top is relative to the origin, so the title sits a padding plus its own
            // height above it; originY is added next to turn this into view coordinates.
            originY = baseRect.top - (getResources().getDimension(isPortrait() ? R.dimen.tabgallery_title_port_vertical_padding : R.dimen.tabgallery_title_land_vertical_padding) + ((Bitmap)this.titleBitmaps.get(title)).getHeight());
            originY += this.originY;
        }
        return originY;
    }

    /**
     * `reversed` has to be set before layoutItems, which reads it to decide which side is laid out
     * last and therefore shown.
     */
    public void setAdapter(TabAdapter adapter, boolean switchToSecondary) {
        this.reversed = switchToSecondary;
        this.adapter = adapter;
        layoutItems();
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public int getTabCount() {
        return items != null ? items.size() : 0;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds card objects for both sides. The current side is laid out last, so `items` and
     * `centerIndex` end up on it. With reversed false the order is {true, false}: secondary first,
     * then primary.
     */
    private void layoutItems() {
        adapter.getTabCount(reversed);
        // The origin is the horizontal centre. originY = (h + thumbHeight) / 2 centres a card
        // whose bottom is at 0: for h 1000 and thumbHeight 600, originY is 800 and the card spans
        // 200..800.
        int cntWidth = getWidth() / 2;
        int cntHeight = (getHeight() + this.thumbHeight) / 2;
        this.originX = cntWidth;
        this.originY = cntHeight;
        adapter.getBackgroundDrawable().getPadding(this.backgroundPadding);
        // Only the first layout sets the card rect: centred on x = 0 with its bottom at 0, then
        // moved down by offsetY. For a 400×600 card and offsetY 2 this gives (-200, -598, 200, 2).
        if (currentRect.isEmpty()) {
            currentRect.set(-this.thumbWidth / 2.0F, -this.thumbHeight, this.thumbWidth / 2.0F, 0);
            currentRect.offset(0, this.offsetY);
            baseRect.set(currentRect);
        }
        Bitmap bitmap = adapter.getCloseBitmap();
        boolean [] order = {!reversed, reversed};
        Rect boundRect = new Rect(0, 0, getWidth(), getHeight());
        for (boolean switched: order) {
            centerIndex = adapter.getCurrentIndex(switched);
            items = switched ? this.secondaryItems : this.primaryItems;
            int count = adapter.getTabCount(switched);
            items.clear();
            if (count <= 0) continue;
            // Source bounds of the close bitmap, handed to every card transform.
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < count; i++) {
                TabCardTransform item = new TabCardTransform(boundRect, src, originX, originY);
                RectF dst = new RectF(currentRect);
                // Cards start one pitch plus itemSpacingScale apart. With width 400, itemGap -70
                // and itemSpacingScale 660 that is 990 px, and Entering shifts each neighbour back
                // by (i - centre) × 660 to the resting 330 px pitch.
                dst.offset((i - centerIndex) * (baseRect.width() + this.itemGap + this.itemSpacingScale), 0);
                item.setRotationRadius(this.rotationRadius);
                item.setTargetRect(dst);
                // All cards start transparent; only the centre card is made opaque below, so
                // neighbours fade in during Entering.
                item.setAlpha(0);
                items.add(item);
            }
            // If centerIndex is outside the list (for example -1), the exception is printed and
            // every card stays transparent.
            try {
                TabCardTransform item = (TabCardTransform)items.get(centerIndex);
                item.setAlpha(255);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts every card back at the resting pitch (width + itemGap) around baseRect and centerIndex;
     * called when SwitchingIn ends.
     */
    private void relayoutItems() {
        if (this.items != null && !this.items.isEmpty()) {
            for (int i = 0; i < this.items.size(); i++) {
                TabCardTransform item = (TabCardTransform)items.get(i);
                RectF dst = new RectF(this.baseRect);
                dst.offset((i - this.centerIndex) * (this.baseRect.width() + this.itemGap), 0);
                item.setRotationRadius(this.rotationRadius);
                item.setTargetRect(dst);
            }
        }
    }

    /**
     * New centre when the centre card is being deleted: the right neighbour, unless the centre is
     * last. For size 5, centre 4 gives 3 and centre 2 gives 3.
     */
    private int getNextCenterTabBeforeDelete() {
        return this.centerIndex == this.items.size() - 1 ? this.centerIndex - 1 : this.centerIndex + 1;
    }

    /**
     * Centre after a removal: the same index, which now holds the old right neighbour, unless it
     * ran past the end. For size 4 after removal, a centre of 4 becomes 3 and a centre of 2 stays
     * 2.
     */
    private int getNextCenterTabAfterDelete() {
        return this.centerIndex >= this.items.size() ? this.items.size() - 1 : this.centerIndex;
    }

    public Bitmap getCenterBitmap() {
        return this.adapter.getThumbnail(this.centerIndex, this.reversed);
    }

    /**
     * Recomputes the spacing only when the size really changes, so repeated calls with the same
     * size keep the current layout.
     */
    public void setThumbSize(int width, int height) {
        assert action == TabGestureState.None && state == TabDisplayState.Normal;

        if (this.thumbWidth != width || this.thumbHeight != height) {
            this.thumbWidth = width;
            this.thumbHeight = height;
            this.thumbHeightF = height;
            this.itemGap *= width;
            this.itemSpacingScale *= width;
            // Moves the first laid-out card rect 2 px down from the origin line.
            this.offsetY = 2;
            // 0.0872... rad is 5 degrees
            this.rotationRadius = (float)(width / 2 / Math.tan(0.08726646259971647) - height * (1 - (isPortrait() ? 0.34F : 0.5F)));
            // Worked example, portrait, 400 × 600: rotationRadius = 200 / tan 5° − 600 × 0.66 ≈
            // 2286 − 396 = 1890. itemGap = 10 × 1890 × π/180 − 400 ≈ −70, so resting cards overlap
            // by about 70 px. itemSpacingScale = 20 × 1890 × π/180 ≈ 660.
            this.itemGap = (float)(10f * this.rotationRadius * Math.PI / 180D - width);
            // Arc length of 20 degrees at rotationRadius. itemGap above makes the resting pitch
            // (width + itemGap) exactly 10 degrees of arc.
            this.itemSpacingScale = (float)(20f * this.rotationRadius * Math.PI / 180D);
        }
    }

    public int getThumbWidth() {
        return this.thumbWidth;
    }

    public int getThumbHeight() {
        return this.thumbHeight;
    }

    /**
     * Stops the running animation without an onAnimationEnd call, so `action` keeps whatever value
     * it had.
     */
    public void stopAnimation() {
        this.cancelAnimator();
    }

    // Animations
    private ValueAnimator animator = null;

    /**
     * Updates move cards by the difference between the new animated value and this one, so motion
     * adds up frame by frame. For a fling from 0 to -300 seen at -100, -220 and -300, the offsets
     * are -100, -120 and -80.
     */
    private float lastAnimatedValue = 0.0F;

    /**
     * Cancels any running animator, whose listeners are removed first so its end handling never
     * runs. The interpolator is chosen from `action`, so callers set `action` before calling;
     * flingItemsX replaces it afterwards when it needs overshoot.
     */
    void startAnimation(float start, float end, long duration) {
        this.cancelAnimator();
        this.animator = ValueAnimator.ofFloat(start, end);
        this.animator.addUpdateListener(this);
        this.animator.addListener(this);

        switch (this.action) {
            case Entering: {
                this.animator.setInterpolator(new DecelerateInterpolator());
                break;
            }
            case SwitchingIn:
            case SwitchingOut: {
                this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            }
            case Folding:
            case Unfolding: {
                this.animator.setInterpolator(new OvershootInterpolator(0.8f));
                break;
            }
            case Exiting: {
                this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            }
            default: {
                this.animator.setInterpolator(new DecelerateInterpolator());
            }
        }
        lastAnimatedValue = start;
        this.animator.setDuration(duration);
        this.animator.start();
    }

    /**
     * Attaches extra listeners to the current animator only; the next startAnimation builds a
     * fresh animator without them.
     */
    public void addAnimatorListeners(ValueAnimator.AnimatorUpdateListener updateListener, ValueAnimator.AnimatorListener animatorListener) {
        if (this.animator != null) {
            if (updateListener != null) {
                this.animator.addUpdateListener(updateListener);
            }
            if (animatorListener != null) {
                this.animator.addListener(animatorListener);
            }
        }
    }

    /**
     * Returns 0 when no animator has been created yet.
     */
    private float getAnimatorValue() {
        float val = 0.0F;
        if (this.animator != null) {
            Float animatedValue = (Float)this.animator.getAnimatedValue();
            val = animatedValue == null ? 0.0F : animatedValue.floatValue();
        }
        return val;
    }

    /**
     * Listeners are removed before cancel(), so a cancelled animation never reaches onAnimationEnd
     * or a final update. An animator that is not running is left alone.
     */
    private void cancelAnimator() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
    }

    /**
     * Scans from the highest index down. drawItems paints cards in ascending order, so where cards
     * overlap, the one painted on top wins.
     */
    private int findTabAt(float x, float y) {
        for (int index = this.items.size() - 1; index >= 0; index--) {
            if (((TabCardTransform)this.items.get(index)).containsVisiblePoint(x, y)) {
                return index;
            }
        }
        return INVALID_INDEX;
    }

    /**
     * Same top-down scan using containsThumbPoint; callers treat a hit as a tap on a card's close
     * area.
     */
    private int findCloseButtonAt(float x, float y) {
        for (int index = this.items.size() - 1; index >= 0; index--) {
            if (((TabCardTransform)this.items.get(index)).containsThumbPoint(x, y)) {
                return index;
            }
        }
        return INVALID_INDEX;
    }

    // Finds the tab nearest to the center of the screen
    private int getCenterNearestTab() {
        int tabNear;
        if (this.items.isEmpty()) {
            tabNear = INVALID_INDEX;
        } else {
            final float baseRectCenterX = this.baseRect.centerX();
            TabCardTransform firstItem = (TabCardTransform)this.items.get(0);
            final RectF firstItemRect = firstItem.getTargetRect();
            // Before the first card's left edge the answer clamps to 0, and past the last card's
            // right edge it clamps to the last index.
            if (baseRectCenterX <= firstItemRect.left) {
                tabNear = 0;
            } else {
                TabCardTransform lastItem = (TabCardTransform)this.items.get(this.items.size() - 1);
                final RectF lastItemRect = lastItem.getTargetRect();

                if (baseRectCenterX >= lastItemRect.right) {
                    tabNear = this.items.size() - 1;
                } else {
                    // Splits the strip span evenly per card. For 5 cards from -800 to 850 with
                    // base centre 0, each slot is 330 px wide and (0 + 800) / 330 = 2.42 truncates
                    // to 2.
                    tabNear = (int)((baseRectCenterX - firstItemRect.left) / ((lastItemRect.right - firstItemRect.left) / this.items.size()));
                }
            }
        }
        return tabNear;
    }

    // Gestures

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // With no cards every touch is consumed and ignored.
        if (this.items.isEmpty()) {
            return true;
        }

        // Only points at or above the card bottom line reach the detector; the indicator area
        // below is ignored. ACTION_UP is still handled below, so a drag that ends there is
        // released.
        if (event.getY() <= this.originY) {
            this.gestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.state != TabDisplayState.Normal && this.state == TabDisplayState.Folded) {
                switch (this.action) {
                    case ScrollingY: {
                        releaseY();
                    }
                }
            }

            // On finger up, a vertical drag either drops back into the row or is flung away in
            // releaseY, and a horizontal drag rotates to the nearest card.
            switch (this.action) {
                case ScrollingY: {
                    releaseY();
                    break;
                }
                case ScrollingX: {
                    snapToNearestTab();
                }
            }
            // Clears long-press and tap bits so the next touch starts clean.
            this.flags = flagNone;
        }
        return true;
    }

    /**
     * Touching the strip during a fling or rotation stops that animation and turns it into a drag,
     * so the cards follow the finger from where they stopped. Outside Normal, nothing else happens
     * here.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        this.flags = flagNone;
        if (this.state != TabDisplayState.Normal) return true;
        switch (this.action) {
            case FlingX:
            case Rotating:
                this.action = TabGestureState.ScrollingX;
                this.cancelAnimator();
            break;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        // In a folded stack, a tap outside the close areas with no long press in this touch
        // unfolds the stack; otherwise the whole stack is flung away. Either path changes
        // `action`, so the None case below does not run for the same tap.
        if (this.state != TabDisplayState.Normal) {
            if (this.state == TabDisplayState.Folded) {
                switch (this.action) {
                    case None: {
                        if (findCloseButtonAt(event.getX(), event.getY()) == INVALID_INDEX && !hasFlag(this.flagLongPress)) {
                            unfoldItems();
                        } else {
                            flingItemsY(flingVelocity);
                        }
                    }
                }
            }
        }

        // With nothing animating, a tap on a close area starts the delete animation and a tap on a
        // card selects it. A tap during an X fling settles on the nearest card instead.
        switch (this.action) {
            case None: {
                int index = findCloseButtonAt(event.getX(), event.getY());
                if (index == INVALID_INDEX) {
                    index = findTabAt(event.getX(), event.getY());
                    if (index != INVALID_INDEX) {
                        // The tapped card becomes the centre at once, without animation; its rect
                        // becomes currentRect so later moves are measured from it.
                        this.centerIndex = index;
                        this.currentRect.set(((TabCardTransform)this.items.get(this.centerIndex)).getTargetRect());
                        if (this.listener != null) {
                            this.listener.onTabSelected(this.centerIndex);
                            break;
                        }
                    }
                    break;
                }
                this.clickedIndex = index;
                startClickDelete();
                break;
            }
            case FlingX: {
                snapToCenterTab();
            }
        }

        // Recorded after handling, so the checks above still see only the long-press bit of this
        // touch.
        this.flags |= this.flagTap;
        return true;
    }

    /**
     * distanceX and distanceY are previous minus current position, so they are negated to move
     * cards with the finger.
     */
    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {

        if (this.state != TabDisplayState.Normal) {
            if (this.state == TabDisplayState.Folded) {
                switch (this.action) {
                    case ScrollingY:
                    case None: {
                        // The whole stack moves once, with the finger.
                        scrollItemsY(-distanceY);
                        return true;
                    }
                }
            }
        }

        switch (this.action) {
            case FlingX:
            case ScrollingX: {
                if (distanceX != 0.0F) {
                    scrollItemsX(-distanceX);
                }
                break;
            }
            case None: {
                // The first movement picks the mode. A steep upward drag (distanceY > 0) on a
                // card, or with a target already chosen, lifts that card. Anything else scrolls
                // the strip. isNearHorizontal(10, 4) is true because 2.5 ≥ 1.732, so such a move
                // scrolls sideways.
                if (!isNearHorizontal(distanceX, distanceY) && distanceY > 0) {
                    // event2 is the current pointer position, so the card under the finger now
                    // becomes the target.
                    int tabIndex = findTabAt(event2.getX(), event2.getY());
                    if (tabIndex == INVALID_INDEX && this.targetIndex == INVALID_INDEX) {
                        scrollItemsX(-distanceX);
                    } else {
                        if (this.targetIndex == INVALID_INDEX) {
                            this.targetIndex = tabIndex;
                        }
                        scrollItemsY(-distanceY);
                    }
                    break;
                }
                scrollItemsX(-distanceX);
                break;
            }
            // A vertical drag keeps moving the same target card; without one, the move is ignored.
            case ScrollingY: {
                int tabIndex = findTabAt(event2.getX(), event2.getY());
                if (tabIndex == INVALID_INDEX && this.targetIndex == INVALID_INDEX) break;
                if (this.targetIndex == INVALID_INDEX) {
                    this.targetIndex = tabIndex;
                }
                scrollItemsY(-distanceY);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {

        if (this.state == TabDisplayState.Normal) {
            switch (this.action) {
                case None: {
                    // Folding needs more than one card and a press on the centre card.
                    if (this.items.size() > 1 && findTabAt(event.getX(), event.getY()) == this.centerIndex) {
                        foldItems();
                    }
                }
            }
        }
        // Set even when nothing folds, so onSingleTapUp in the folded state flings the stack away
        // instead of unfolding it.
        this.flags |= this.flagLongPress;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        // In Normal with nothing animating, any fling starts an X fling and returns at once.
        if (this.state == TabDisplayState.Normal) {
            switch (this.action) {
                case None: {
                    if (!isNearHorizontal(velocityX, velocityY) && velocityY < 0) {
                        flingItemsX(velocityY);
                    } else {
                        flingItemsX(velocityX);
                    }
                    return true;
                }
                // During a drag or fling, a near-horizontal fling with some speed restarts the X
                // fling; other flings drop to the upward check below.
                case ScrollingX:
                case FlingX: {
                    if (isNearHorizontal(velocityX, velocityY) && velocityX != 0.0F) {
                        flingItemsX(velocityX);
                        return true;
                    }
                    break;
                }
                case ScrollingY: {
                    break;
                }
                // Other actions (folding, deleting, rotating done by code) ignore flings.
                default:
                    return true;
            }
            // A steep upward fling (negative velocityY) over a card, or with a target already set,
            // throws that card off the top.
            if (!isNearHorizontal(velocityX, velocityY) && velocityY < 0) {
                int tabIndex = findTabAt(event2.getX(), event2.getY());
                if (tabIndex != INVALID_INDEX || this.targetIndex != INVALID_INDEX) {
                    if (this.targetIndex == INVALID_INDEX) {
                        this.targetIndex = tabIndex;
                    }
                    flingItemsY(velocityY);
                }
            }
        } else {
            // In the folded state only an upward fling faster than 200 px/s throws the whole stack
            // away.
            if (this.state == TabDisplayState.Folded && velocityY < -200) {
                flingItemsY(velocityY);
            }
        }
        return true;
    }

    // Animator handling
    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Moves the action/state machine to its next step when an animation finishes. updateAll stays
     * true only for Rotating in Normal and Unfolding in Folded; then every card is reset to the
     * resting pitch around currentRect with full alpha.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        boolean updateAll = true;
        // Kept so the listener receives both the action that ended and the one that follows.
        TabGestureState preAction = this.action;

        if (this.state == TabDisplayState.Normal) {
            switch (this.action) {
                case Rotating: {
                    selectTab();
                    break;
                }
                // snapToCenterTab starts a Rotating animation towards the nearest card, or selects
                // it at once when it is already aligned.
                case FlingX: {
                    snapToCenterTab();
                    updateAll = false;
                    break;
                }
                case ClickDeleting: {
                    deleteClickedTab();
                    updateAll = false;
                    break;
                }
                // The lifted card is back in the row, so the target is cleared and gestures are
                // accepted again.
                case ShiftingToCenterY: {
                    this.targetIndex = INVALID_INDEX;
                    this.action = TabGestureState.None;
                    updateAll = false;
                    break;
                }
                // The stack has finished closing; setState notifies the listener before Folded is
                // stored.
                case Folding: {
                    this.action = TabGestureState.None;
                    setState(TabDisplayState.Folded);
                    updateAll = false;
                    break;
                }
                // In Normal the neighbours then slide into the gap; in Folded the whole list is
                // cleared.
                case FlingY: {
                    finishShiftY();
                    updateAll = false;
                    break;
                }
                // Neighbours have slid one pitch into the gap, so the flung card can now be
                // removed from the list.
                case ShiftAfterFlingY: {
                    removeTab();
                    updateAll = false;
                    break;
                }
                default:
                    updateAll = false;
            }
        } else if (this.state == TabDisplayState.Folded) {
            switch (this.action) {
                case ShiftingToCenterY: {
                    this.action = TabGestureState.None;
                    updateAll = false;
                    break;
                }
                case FlingY: {
                    finishShiftY();
                    updateAll = false;
                    break;
                }
                case Unfolding: {
                    // resetState returns to Normal; updateAll then spreads the cards back to the
                    // resting pitch.
                    resetState();
                    break;
                }
                default:
                    updateAll = false;
            }
        } else if (this.state == TabDisplayState.Selected) {
            switch (this.action) {
                case Rotating: {
                    // state is Normal before the callbacks run, so the listener already sees the
                    // settled state.
                    setState(TabDisplayState.Normal);
                    this.centerIndex = this.targetIndex;
                    this.targetIndex = INVALID_INDEX;
                    if (this.listener != null) {
                        this.listener.onCenterTabChanged(this.centerIndex);
                        this.listener.onTabSelected(this.centerIndex);
                    }
                    break;
                }
            }
            updateAll = false;
        } else if (this.state == TabDisplayState.Init) {
            switch (this.action) {
                case Entering: {
                    // Entering ends in Normal with originY at its resting value, the same formula
                    // layoutItems uses.
                    setState(TabDisplayState.Normal);
                    this.action = TabGestureState.None;
                    this.originY = (getHeight() + this.thumbHeight) / 2;
                    break;
                }
                case SwitchingOut: {
                    // The outgoing side has slid away, so the other side's cards are started
                    // sliding in.
                    startSwitchIn();
                    break;
                }
                case SwitchingIn: {
                    this.action = TabGestureState.None;
                    // Assigned directly, so onStateChange is not sent for the end of a side
                    // switch.
                    this.state = TabDisplayState.Normal;
                    relayoutItems();
                    break;
                }
                default: {
                    // Exiting ends here with no action while `state` stays Init.
                    this.action = TabGestureState.None;
                }
            }
            updateAll = false;
        }

        if (this.listener != null) {
            this.listener.onActionChange(preAction, this.action);
        }

        if (updateAll) {
            for (int index = 0; index < this.items.size(); index++) {
                TabCardTransform item = (TabCardTransform)this.items.get(index);
                // Each card i is placed at currentRect shifted by (i - centre) × (width +
                // itemGap), so the centre card keeps its place and the rest line up around it.
                RectF rect = new RectF(this.currentRect);
                rect.offset((index - centerIndex) * (this.baseRect.width() + this.itemGap), 0.0F);
                item.setTargetRect(rect);
                item.setAlpha(255);
                item.setSecondaryAlpha(255);
            }
        }
        invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Moves cards for each animation frame. Work specific to Init (switch, enter, exit), Rotating
     * outside Normal and Folded, and whole-stack moves for Unfolding, ShiftingToCenterY and FlingY
     * run only outside Normal. The last switch runs in every state.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (this.items.isEmpty()) {
            return;
        }

        if (this.state != TabDisplayState.Normal) {
            if (this.state != TabDisplayState.Folded) {
                if (this.state != TabDisplayState.Selected && this.state == TabDisplayState.Init) {
                    switch (this.action) {
                        case SwitchingOut:
                        case SwitchingIn: {
                            float ratio = this.getAnimatorValue();
                            // A single card skips the closing-in phase and starts sliding at once;
                            // otherwise the first 60% of the animation closes the gaps.
                            float threshold = this.items.size() == 1 ? 0.0F : 0.6F;
                            for (int index = 0; index < this.items.size(); index++) {
                                // Cards not kept by computeVisibleIndexes are not moved during a
                                // switch.
                                if (keepIndexes[index] != index) continue;
                                TabCardTransform item = (TabCardTransform)this.items.get(index);
                                RectF rect = new RectF(this.baseRect);
                                if (ratio < threshold) {
                                    // Card spacing goes from width + itemGap at ratio 0 down to
                                    // foldedItemsPadding / 2 at ratio == threshold. For example,
                                    // at ratio 0.3 with threshold 0.6 the spacing is halfway
                                    // between the two.
                                    float gap = (this.baseRect.width() + this.itemGap) * (threshold - ratio) / threshold + ratio / threshold * this.foldedItemsPadding / 2.0F;
                                    rect.offset((index - this.centerIndex) * gap, 0.0F);
                                    item.setTargetRect(rect);
                                    // Rotation is turned off once neighbours are closer than 1.5
                                    // times the folded padding.
                                    item.setRotationEnabled(gap > (double)this.foldedItemsPadding * 1.5D);
                                    item.setSecondaryAlpha(255);
                                    item.setAlpha(255);
                                } else {
                                    // Rescales the remaining range to 0..1. With threshold 0.6 and
                                    // ratio 0.8, progress is 0.5: cards are half a thumb width
                                    // aside at alpha 127.
                                    float progress = (ratio - threshold) / (1.0F - threshold);
                                    rect.offset(this.foldedItemsPadding / 2.0F * (index - this.centerIndex), 0.0F);
                                    item.setRotationEnabled(true);
                                    float offsetX = -progress * this.thumbWidth * 1.0F;
                                    // `reversed` already names the new side here. Going to
                                    // primary, outgoing cards slide right and incoming ones arrive
                                    // from the left; going to secondary, the reverse. SwitchingIn
                                    // runs its value from 1 to 0, so its cards travel back to the
                                    // row.
                                    if (this.action == TabGestureState.SwitchingOut && !this.reversed ||
                                            this.action == TabGestureState.SwitchingIn && this.reversed) {
                                        offsetX *= -1.0F;
                                    }
                                    rect.offset(offsetX, 0.0F);
                                    item.setTargetRect(rect);
                                    item.setSecondaryAlpha((int)((1.0F - progress) * 255.0F));
                                    item.setAlpha((int)((1.0F - progress) * 255.0F));
                                }
                                // Keeps currentRect on the centre card, which later layout and the
                                // end of SwitchingIn rely on.
                                if (index == this.centerIndex) {
                                    this.currentRect.set(rect);
                                }
                            }
                            break;
                        }
                        case Entering:
                        case Exiting: {
                            float rat = this.getAnimatorValue();
                            // originY runs from startRect.bottom to its resting value. For
                            // startRect.bottom 1800, height 1000 and thumbHeight 600 it is 1300 at
                            // rat 0.5.
                            this.originY = rat * ((this.getHeight() + this.thumbHeight) / 2) + this.startRect.bottom * (1.0F - rat);
                            this.indicatorOffsetY = rat * (this.getResources().getDimension(R.dimen.tabgallery_indictor_paddingY) + this.getResources().getDimension(R.dimen.tabgallery_indictor_height));
                            for (int index = 0; index < this.items.size(); index++) {
                                TabCardTransform item = (TabCardTransform)this.items.get(index);
                                if (this.centerIndex != index) {
                                    RectF rect = new RectF(item.getTargetRect());
                                    // Over a full 0-to-1 run the neighbour moves by -(index -
                                    // centre) × itemSpacingScale in total, which removes the extra
                                    // spacing added in layoutItems.
                                    rect.offset((index - this.centerIndex) * this.itemSpacingScale * (this.lastAnimatedValue - rat), 0.0F);
                                    item.setTargetRect(rect);
                                    item.setAlpha((int)(rat * 255.0F));
                                    item.setSecondaryAlpha((int)(rat * 255.0F));
                                    continue;
                                }
                                RectF targetRect = this.currentRect;
                                // The centre card blends from startRect's size (centred at x 0,
                                // bottom at 0) to currentRect. For start width 1080, target left
                                // -200 and rat 0.5, left = -270 - 100 = -370.
                                float left = -this.startRect.width() / 2.0F * (1.0F - rat) + targetRect.left * rat;
                                float top = -this.startRect.height() * (1.0F - rat) + targetRect.top * rat;
                                float right = this.startRect.width() / 2.0F * (1.0F - rat) + targetRect.right * rat;
                                float bottom = 0 * (1.0F - rat) + targetRect.bottom * rat;
                                item.setTargetRect(new RectF(left, top, right, bottom));
                                item.setSecondaryAlpha((int)(rat * 255.0F));
                            }
                        }
                    }
                }

                switch (this.action) {
                    case Rotating: {
                        this.offsetItems(0, this.items.size() - 1, this.getAnimatorValue()  - this.lastAnimatedValue, 0.0F);
                    }
                }
            }

            switch (this.action) {
                case Unfolding: {
                    // Places the kept cards from the animator's current spacing fraction.
                    applyFoldProgress(this.getAnimatorValue() - this.lastAnimatedValue);
                    break;
                }
                case ShiftingToCenterY: {
                    // The whole stack moves, and its alpha follows how far the centre card sits
                    // above the row.
                    offsetItemsWithAlpha(0, this.items.size(), 0.0F, getAnimatorValue() - this.lastAnimatedValue, alphaForOffset(this.baseRect.top - this.currentRect.top));
                    break;
                }
                case FlingY: {
                    offsetItemsWithAlpha(0, this.items.size() - 1, 0.0F, this.getAnimatorValue() - this.lastAnimatedValue, alphaForOffset(this.baseRect.top - this.currentRect.top));
                }
            }
        }

        switch (this.action) {
            case FlingX:
            case Rotating: {
                this.offsetItems(0, this.items.size() - 1, this.getAnimatorValue()  - this.lastAnimatedValue, 0.0F);
                break;
            }
            case Folding: {
                applyFoldProgress(this.getAnimatorValue() - this.lastAnimatedValue);
                break;
            }
            case FlingY:
            case ShiftingToCenterY: {
                if (this.targetIndex != INVALID_INDEX) {
                    // Only the target card moves; it fades as it rises above baseRect.top.
                    this.offsetItemsWithAlpha(this.targetIndex, this.targetIndex, 0.0F, this.getAnimatorValue() - this.lastAnimatedValue, alphaForOffset(this.baseRect.top - ((TabCardTransform) this.items.get(this.targetIndex)).getTargetRect().top));
                }
                break;
            }
            case ClickDeleting:
            case ShiftAfterFlingY: {
                int targetIndex = this.clickedIndex;
                if (this.action == TabGestureState.ShiftAfterFlingY) {
                    targetIndex = this.targetIndex;
                }

                int first = 0;
                int last = 0;
                boolean slideRight = true;

                // Deleting the centre card: if its right neighbour takes over, cards from there to
                // the end slide left; if it is the last card, cards 0..centre-1 slide right. For
                // size 5 and centre 2, indices 3..4 slide left.
                if (targetIndex == this.centerIndex) {
                    first = this.getNextCenterTabBeforeDelete();
                    if (first > this.centerIndex) {
                        last = this.items.size() - 1;
                        slideRight = false;
                    } else {
                        last = first;
                        first = 0;
                    }
                } else if (targetIndex > this.centerIndex) {
                    first = targetIndex + 1;
                    last = this.items.size() - 1;
                    slideRight = false;
                } else {
                    first = 0;
                    last = targetIndex - 1;
                }
                // The value runs from 0 to one pitch, so the sliding cards move exactly one card
                // slot.
                this.offsetItems(first, last, (slideRight ? 1 : -1) * (this.getAnimatorValue() - this.lastAnimatedValue), 0.0F);
                if (this.action == TabGestureState.ClickDeleting) {
                    // The tapped card fades as 1 - sqrt(fraction), so it dims quickly at first: at
                    // fraction 0.25 alpha is round(0.5 × 255) = 128.
                    offsetItemsWithAlpha(targetIndex, targetIndex, 0.0F, 0.0F, (int)Math.round((1.0D - Math.sqrt(this.animator.getAnimatedFraction())) * 255));
                }
            }
        }
        // Stored after all moves so the next frame uses only its own change in value.
        this.lastAnimatedValue = this.getAnimatorValue();
        invalidate();
    }


    /**
     * Drawn in origin coordinates as a full-width track at 20% of `alpha` (51 of 255), just above
     * the origin line, with a thumb one card-slot wide showing the strip position.
     */
    void drawIndicator(Canvas canvas, float alpha) {
        float iHeight = this.getResources().getDimension(R.dimen.tabgallery_indictor_height);

        indicatorPaint.setColor(Color.argb((int)(alpha * 51.0), 255, 255, 255));
        canvas.drawRect(-this.getWidth() / 2, -iHeight, this.getWidth() / 2, 0, indicatorPaint);
        // During side switches only the track is drawn, not the thumb.
        if (this.action != TabGestureState.SwitchingIn && this.action != TabGestureState.SwitchingOut) {
            indicatorPaint.setColor(Color.argb((int)(alpha * 255.0F), 255, 255, 255));
            float iLeft;
            float iWidth;

            if (this.items.size() > 1) {
                float stepX = this.getWidth() / (float)this.items.size();
                RectF itemFirst = ((TabCardTransform)this.items.get(0)).getTargetRect();
                float itemStep = (((TabCardTransform)this.items.get(this.items.size() - 1)).getTargetRect().left - itemFirst.left) / (this.items.size() - 1);
                // Maps the strip's scroll onto the indicator. With width 1080, 4 cards and pitch
                // 330, stepX is 270; if the first card's centre is at -660, iOffX = 540 and the
                // thumb covers the third quarter.
                float iOffX = -(itemFirst.centerX()) * stepX / itemStep;
                iLeft = iOffX - this.getWidth() / 2;
                iWidth = stepX;
            } else {
                iLeft = -this.getWidth() / 2;
                iWidth = this.getWidth();
            }

            canvas.drawRect(iLeft, -iHeight, iLeft + iWidth, 0, indicatorPaint);
        }
    }

    void drawIndicatorDefault(Canvas canvas) {
        drawIndicator(canvas, 1);
    }

    /**
     * Draws in card-local space after the card matrix is applied. A thumbnail exactly 4 px larger
     * than the card is drawn at (-2, -2) so its 2 px border falls outside; any other size is
     * scaled to fit.
     */
    private boolean drawItemBitmap(Canvas canvas, Bitmap bitmap, boolean canvasDirty) {
        Bitmap close = adapter.getCloseBitmap();

        if (canvasDirty) {
            adapter.getBackgroundDrawable().setBounds(-this.backgroundPadding.left, -this.backgroundPadding.top, this.thumbWidth + this.backgroundPadding.right, this.thumbHeight + this.backgroundPadding.bottom);
            adapter.getBackgroundDrawable().draw(canvas);
        }

        if (bitmap == null) {
            canvas.drawRect(0, 0, this.thumbWidth, this.thumbHeight, this.bitmapPaint);
        } else {
            final int padding = 2;

            if (this.thumbHeight + padding + padding != bitmap.getHeight() || (this.thumbWidth + padding + padding) != bitmap.getWidth()) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dst = new RectF(0, 0, this.thumbWidth + 0, this.thumbHeight + 0);
                float rat1 = (float)src.height() / (float)src.width();
                float rat2 = dst.height() / dst.width();

                float wt, ht, dx, dy;
                // Fits the bitmap inside the card keeping its aspect ratio. An 800×600 bitmap in a
                // 400×600 card gets width 400 and height 300, 150 px down.
                if (rat2 < rat1) {
                    ht = dst.height();
                    wt = ht / rat1;
                    dx = dst.left + (dst.width() - wt) / 2;
                    dy = dst.top;
                } else {
                    wt = dst.width();
                    ht = wt * rat1;
                    dx = dst.left;
                    dy = dst.top + (dst.height() - ht) / 2;
                }
                dst.set(dx, dy, dx + wt, dy + ht);

                // Fills the card with the paint's white first, so the letterbox bands are white
                // rather than the background.
                canvas.drawRect(0, 0, this.thumbWidth, this.thumbHeight, this.bitmapPaint);
                canvas.drawBitmap(bitmap, src, dst, this.bitmapPaint);
            }
            else {
                canvas.drawBitmap(bitmap, -padding, -padding, this.bitmapPaint);
            }
        }
        // Puts the close bitmap at the top right, 2 px past the card edge horizontally and 2 px
        // above it.
        canvas.drawBitmap(close, this.thumbWidth + 2 + 2 - close.getWidth() - 2, -2, this.bitmapPaint);
        return true;
    }

    /**
     * Draws the centre card into `rect` during Entering and Exiting, when the card is a different
     * size from the thumb. Same fit rules as drawItemBitmap; only the close bitmap uses `alpha`.
     */
    private boolean drawItemBitmapInRect(Canvas canvas, Bitmap bitmap, RectF rect, int alpha) {
        Bitmap close = this.adapter.getCloseBitmap();

        // indicatorPaint is shared and may hold a faded alpha from an earlier title or close
        // bitmap, so it is reset to opaque first.
        this.indicatorPaint.setAlpha(255);

        float width = rect.width();
        float height = rect.height();

        this.adapter.getBackgroundDrawable().setBounds((int)(rect.left - this.backgroundPadding.left),
                (int)(rect.top - this.backgroundPadding.top),
                (int)(rect.right + this.backgroundPadding.right),
                (int)(rect.bottom + this.backgroundPadding.bottom));
        this.adapter.getBackgroundDrawable().draw(canvas);

        final int padding = 0;

        rect.left -= padding;
        rect.top -= padding;
        rect.right += padding;
        rect.bottom += padding;

        if (bitmap == null) {
            canvas.drawRect(0, 0, width, height, this.indicatorPaint);
        } else if (this.thumbHeight + padding + padding != bitmap.getHeight() || (this.thumbWidth + padding + padding) != bitmap.getWidth()) {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dst = new RectF(rect);

            float rat1 = (float)src.height() / (float)src.width();
            float rat2 = dst.height() / dst.width();

            float wt, ht, dx, dy;
            if (rat2 < rat1) {
                ht = dst.height();
                wt = ht / rat1;
                dx = dst.left + (dst.width() - wt) / 2;
                dy = dst.top;
            } else {
                wt = dst.width();
                ht = wt * rat1;
                dx = dst.left;
                dy = dst.top + (dst.height() - ht) / 2;
            }
            dst.set(dx, dy, dx + wt, dy + ht);

            canvas.drawRect(0, 0, width, height, this.indicatorPaint);
            canvas.drawBitmap(bitmap, src, dst, this.indicatorPaint);
        } else {
            // A thumbnail exactly the thumb size is stretched straight into the target rect.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, this.indicatorPaint);
        }

        this.indicatorPaint.setAlpha(alpha);
        canvas.drawBitmap(close, rect.right - close.getWidth(), rect.top, this.indicatorPaint);
        return true;
    }

    void drawItems(Canvas canvas) {
        boolean transparent = false;
        int  layerId = -1;
        RectF visibleRect;
        Matrix m;

        // When folded or switching sides, the whole strip goes into one layer using the centre
        // card's alpha, so the stack fades as a unit instead of per card.
        if (this.state == TabDisplayState.Folded ||
                this.state == TabDisplayState.Init &&
                        (this.action == TabGestureState.SwitchingIn || this.action == TabGestureState.SwitchingOut)) {
            transparent = true;
        }

        if (transparent) {
            layerId = canvas.saveLayerAlpha(-this.getWidth() / 2, ((TabCardTransform) this.items.get(this.centerIndex)).getVisibleRect().top - this.backgroundPadding.top,
                    this.getWidth() / 2, ((TabCardTransform) this.items.get(this.centerIndex)).getVisibleRect().bottom + this.backgroundPadding.bottom,
                    ((TabCardTransform) this.items.get(this.centerIndex)).getAlpha(), Canvas.CLIP_SAVE_FLAG);
        } else {
            layerId = canvas.save(Canvas.CLIP_SAVE_FLAG);
        }

        // In origin coordinates -originY is the top of the view, so cards are clipped from the
        // view top (plus clipTop) down to just above the indicator.
        canvas.clipRect(-this.getWidth() / 2, -this.originY + this.clipTop, this.getWidth() / 2, -this.indicatorOffsetY);

        for (int index = 0; index < this.items.size(); index++) {
            visibleRect = ((TabCardTransform)this.items.get(index)).getVisibleRect();
            m = ((TabCardTransform)this.items.get(index)).getMatrix();
            // Cards with an empty visible rect, such as those cleared in startSwitchIn, are
            // skipped.
            if (visibleRect.isEmpty()) continue;

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.concat(m);

            int i = -1;
            // Outside the shared layer, a partly transparent card gets its own alpha layer the
            // size of the card plus background padding.
            if (((TabCardTransform)this.items.get(index)).getAlpha() != 255 && !transparent) {
                i = canvas.saveLayerAlpha(-this.backgroundPadding.left, -this.backgroundPadding.top,
                        this.thumbWidth + this.backgroundPadding.right, this.thumbHeight + this.backgroundPadding.bottom,
                        ((TabCardTransform) this.items.get(index)).getAlpha(), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            }

            // During enter and exit the centre card is drawn at its live target size instead of
            // the thumb size.
            if (index == this.centerIndex && (this.action == TabGestureState.Entering || this.action == TabGestureState.Exiting))  {
                RectF targetRect = new RectF();
                targetRect.set(0, 0, ((TabCardTransform) this.items.get(index)).getTargetRect().width(), ((TabCardTransform) this.items.get(index)).getTargetRect().height());
                this.drawItemBitmapInRect(canvas, this.adapter.getThumbnail(index, this.action == TabGestureState.SwitchingOut ? !this.reversed : this.reversed), targetRect, ((TabCardTransform) this.items.get(index)).getSecondaryAlpha());
            } else {
                // switchSide has already flipped `reversed`, so while SwitchingOut the thumbnails
                // come from the outgoing side via !reversed.
                drawItemBitmap(canvas, this.adapter.getThumbnail(index, this.action == TabGestureState.SwitchingOut ? !this.reversed : this.reversed), true);
            }

            if (i != -1) {
                canvas.restoreToCount(i);
            }
            canvas.restore();
        }

        // A 10 px shadow strip sits just above the indicator and is drawn after the cards, inside
        // the same clip and layer.
        Drawable shadow = getResources().getDrawable(R.drawable.mitl_tab_bottom_shadow);
        shadow.setBounds(-this.getWidth() / 2, (int)(-this.indicatorOffsetY - 10), this.getWidth() / 2, (int)(-this.indicatorOffsetY));
        shadow.draw(canvas);

        if (layerId != -1) {
            canvas.restoreToCount(layerId);
        }
    }

    /**
     * Renders each distinct title once into a cached bitmap, shortened with an ellipsis to the
     * view width minus two margins. An empty text box, or any exception or error while rendering,
     * returns without drawing.
     */
    void drawTitle(Canvas canvas, String title, float x, float offset, int alpha, float scale) {
        Bitmap bitmap = (Bitmap)this.titleBitmaps.get(title);

        if (bitmap == null) {
            try {
                float width = this.getWidth() - getResources().getDimension(R.dimen.tabgallery_title_horizon_magrin_padding) * 2.0F;
                TextPaint tp = new TextPaint();
                tp.setColor(Color.WHITE);
                tp.setAntiAlias(true);
                tp.setTextSize(getResources().getDimension(R.dimen.tabgallery_title_height));
                String ellipsized = TextUtils.ellipsize(title, tp, width, TextUtils.TruncateAt.END).toString();
                Rect bound = new Rect();
                tp.getTextBounds(ellipsized, 0, ellipsized.length(), bound);
                if (!bound.isEmpty()) {
                    bitmap = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_4444);
                    Canvas c = new Canvas(bitmap);
                    // Shifting by the text bounds puts the glyph box's top-left at the bitmap's
                    // (0, 0).
                    c.drawText(ellipsized, -bound.left, -bound.top, tp);
                    this.titleBitmaps.put(title, bitmap);
                } else {
                    return;
                }
            } catch (Exception |Error e) {
                return;
            }
        }
        if (this.titleBitmaps.get(title) != null) {
            bitmap = (Bitmap) this.titleBitmaps.get(title);
            RectF dst = new RectF(0, 0, bitmap.getWidth()*scale, bitmap.getHeight()*scale);
            dst.offsetTo(x, offset);
            // x is the title's horizontal centre; the bitmap is lifted by the scaled title height
            // so that `offset` marks its baseline area.
            dst.offset(-dst.width()/2, -getResources().getDimension(R.dimen.tabgallery_title_height)*scale);
            // In origin coordinates the view spans -originX..width-originX and
            // -originY..height-originY; titles outside it are skipped.
            if (dst.left < this.getWidth() - this.originX && dst.top < this.getHeight() - this.originY && dst.right > -this.originX && dst.bottom > -this.originY) {
                this.indicatorPaint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, this.indicatorPaint);
            }
        }
    }

    /**
     * Titles use the same clip as the cards. While folded, folding or switching sides only the
     * centre card has a title, and the folded views show a fixed string resource.
     */
    void drawTitles(Canvas canvas) {
        int layId = canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(-this.getWidth() / 2, -this.originY + this.clipTop, this.getWidth() / 2, -this.indicatorOffsetY);
        float padTop = getResources().getDimension(isPortrait() ? R.dimen.tabgallery_title_port_vertical_padding : R.dimen.tabgallery_title_land_vertical_padding);
        for (int index = 0; index < this.items.size(); index++) {

            RectF visibleRect = ((TabCardTransform)this.items.get(index)).getTargetRect();

            if (this.state == TabDisplayState.Folded || this.action == TabGestureState.Folding || this.action == TabGestureState.Unfolding || this.action == TabGestureState.SwitchingOut || this.action == TabGestureState.SwitchingIn) {
                if (index != this.centerIndex) continue;
                if (this.action == TabGestureState.SwitchingOut || this.action == TabGestureState.SwitchingIn) {
                    String title = adapter.getTitle(index, this.action == TabGestureState.SwitchingOut ? !this.reversed : this.reversed);
                    float scaleX = this.getWidth() / visibleRect.width();
                    float xOffset = ((TabCardTransform)this.items.get(index)).getTargetRect().centerX() * scaleX * scaleX;
                    // This branch runs only while switching sides, so the title is always centred
                    // on x = 0.
                    float drawX = (this.action == TabGestureState.SwitchingOut || this.action == TabGestureState.SwitchingIn) ? 0  : xOffset;
                    drawTitle(canvas, title, drawX,
                            ((TabCardTransform)this.items.get(index)).getTargetRect().top - visibleRect.width() * padTop/this.thumbWidth,
                            ((TabCardTransform)this.items.get(index)).getSecondaryAlpha(),
                            visibleRect.width()/this.thumbWidth);
                } else {
                    String title = getResources().getString(R.string.tabgallery_folded_items_title);
                    float scaleX = this.getWidth() / visibleRect.width();
                    float xOffset = ((TabCardTransform)this.items.get(index)).getTargetRect().centerX() * scaleX * scaleX;
                    drawTitle(canvas, title, 0,
                            ((TabCardTransform)this.items.get(index)).getTargetRect().top - visibleRect.width() * padTop/this.thumbWidth,
                            ((TabCardTransform)this.items.get(index)).getSecondaryAlpha(),
                            visibleRect.width()/this.thumbWidth);
                }
            } else {
                String title = adapter.getTitle(index, this.action == TabGestureState.SwitchingOut ? !this.reversed : this.reversed);
                float scaleX = this.getWidth()/visibleRect.width();
                // Titles move faster than their cards by scaleX squared. With view width 1080 and
                // card width 400, scaleX is 2.7, and a neighbour at 330 puts its title near 2406,
                // off screen.
                float xOffset = ((TabCardTransform)this.items.get(index)).getTargetRect().centerX() * scaleX * scaleX;
                // The title sits above the card top by the title padding, scaled with the card's
                // width relative to the thumb width, and is drawn at that same scale.
                drawTitle(canvas, title, xOffset,
                        ((TabCardTransform)this.items.get(index)).getTargetRect().top - visibleRect.width() * padTop/(float)this.thumbWidth,
                        ((TabCardTransform)this.items.get(index)).getSecondaryAlpha(),
                        visibleRect.width()/this.thumbWidth);
            }
        }

        canvas.restoreToCount(layId);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        try {
            if (this.items.isEmpty()) return;
            // All drawing below uses the origin as (0, 0): cards first, then titles over them,
            // then the indicator.
            canvas.translate(this.originX, this.originY);

            drawItems(canvas);
            drawTitles(canvas);

            // The indicator is hidden while folded or folding and when there is only one card.
            if (this.state != TabDisplayState.Folded && this.action != TabGestureState.Folding &&
                    this.action != TabGestureState.Unfolding && this.items.size() > 1) {
                drawIndicatorDefault(canvas);
            }
        } catch (Exception e) {
            // An exception leaves this frame partly drawn; the next invalidate draws again.
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Also makes the moved cards fully opaque.
     */
    void offsetItems(int startIndex, int endIndex, float offsetX, float offsetY) {
        this.offsetItemsWithAlpha(startIndex, endIndex, offsetX, offsetY, 255);
    }

    /**
     * Clamps the range to the list and treats it as inclusive; a range with start past end moves
     * nothing. Sets both alphas, and refreshes currentRect whenever the centre card is moved.
     */
    void offsetItemsWithAlpha(int startIndex, int endIndex, float offsetX, float offsetY, int alpha) {
        startIndex = Math.max(0, startIndex);
        endIndex = Math.min(this.items.size() - 1, endIndex);

        for (int index = startIndex; index <= endIndex; index++) {
            TabCardTransform item = (TabCardTransform)this.items.get(index);
            RectF rect = new RectF(item.getTargetRect());
            rect.offset(offsetX, offsetY);
            item.setTargetRect(rect);
            item.setAlpha(alpha);
            item.setSecondaryAlpha(alpha);
            if (index == this.centerIndex) {
                this.currentRect.set(((TabCardTransform)this.items.get(this.centerIndex)).getTargetRect());
            }
        }
    }

    /**
     * Places kept cards absolutely at the animator value times the pitch. Folding runs from 1 to
     * padding / pitch, so with pitch 330 and padding 20 the spacing ends at 20 px. Rotation stays
     * on only above 30 px.
     */
    void applyFoldProgress(float progress) {
        for (int index = 0; index < this.items.size(); index++) {
            if (keepIndexes[index] == index) {
                RectF rect = new RectF(this.baseRect);
                float ratio = this.getAnimatorValue();
                float offsetX = ratio * (this.baseRect.width() + this.itemGap);
                rect.offset(offsetX * (index - this.centerIndex), 0.0F);
                TabCardTransform item = (TabCardTransform)this.items.get(index);
                item.setTargetRect(rect);
                item.setRotationEnabled(offsetX > (double)this.foldedItemsPadding * 1.5D);
            }
        }
    }

    private void rotateToItem(int index) {
        // The animation runs from the card's distance to 0 and every frame moves all cards by the
        // change. A card 120 px right of baseRect therefore moves 120 px left and lands on it.
        float offset = ((TabCardTransform)this.items.get(index)).getTargetRect().left - this.baseRect.left;
        this.action = TabGestureState.Rotating;
        this.targetIndex = index;
        if (offset != 0.0F) {
            startAnimation(offset, 0.0F, animDuration);
        } else {
            // A card already aligned is selected at once, with no animation or end callback.
            selectTab();
        }
    }

    private void scrollItemsX(float offsetX) {
        // Every card moves by the same amount and the action becomes ScrollingX, so finger-up
        // snaps to the nearest card.
        this.action = TabGestureState.ScrollingX;
        offsetItems(0, this.items.size() - 1, offsetX, 0.0F);
        invalidate();
    }

    private void scrollItemsY(float offsetY) {
        this.action = TabGestureState.ScrollingY;
        int startIndex = 0;
        int endIndex = 0;
        // In Normal only the target card moves, so targetIndex must be valid; in Folded the whole
        // stack moves.
        if (this.state == TabDisplayState.Normal) {
            endIndex = startIndex = this.targetIndex;
        } else if (this.state == TabDisplayState.Folded){
            startIndex = 0;
            endIndex = this.items.size() - 1;
        }
        // A move is applied only while the card's top stays at or above baseRect.top, so a card
        // cannot be dragged below the row.
        if (((TabCardTransform)this.items.get(startIndex)).getTargetRect().top + offsetY <= this.baseRect.top) {
            this.offsetItemsWithAlpha(startIndex, endIndex, 0.0F, offsetY,  alphaForOffset(this.baseRect.top - ((TabCardTransform)this.items.get(startIndex)).getTargetRect().top));
            invalidate();
        }
    }

    private void foldItems() {
        this.action = TabGestureState.Folding;
        // With foldCount 2 the centre and up to two cards on each side are kept.
        computeVisibleIndexes(foldCount);
        setPreState(TabDisplayState.Folded);
        // The value is the spacing as a fraction of the pitch, from 1 (resting) down to the folded
        // padding.
        startAnimation(1.0F, this.foldedItemsPadding / (this.baseRect.width() + this.itemGap), foldDuration);
    }

    private void unfoldItems() {
        this.action = TabGestureState.Unfolding;
        setPreState(TabDisplayState.Normal);
        startAnimation(this.foldedItemsPadding / (this.baseRect.width() + this.itemGap), 1.0F, foldDuration);
    }

    /**
     * Computes a target strip position from the fling and clamps it at either end. With pitch 330,
     * centre 3, currentRect centre at 0 and a +500 fling distance, round(1.52 + 0.5) = 2 gives
     * 660; being inside the 990 limit, it does not overshoot.
     */
    private void flingItemsX(float velocity) {
        boolean overshoot = true;
        this.action = TabGestureState.FlingX;
        float itemWidth = this.baseRect.width();
        float itemGap  = itemWidth + this.itemGap;

        double velocityScale = 0.5D;
        // Half the velocity goes into FlingMath.getFlingDistance; the sign of the velocity
        // restores the direction.
        float diffX = (float)FlingMath.getFlingDistance(getContext(), (int)(velocity * velocityScale)) * Math.signum(velocity);
        long index = Math.round((this.currentRect.centerX() + diffX)/itemGap + Math.signum(velocity)*velocityScale);
        float jumpTo = index * itemGap;
        float originX = 0.0F;

        // Overshoot only when the fling is clamped at either end
        if (Math.signum(velocity) > 0) {
            // The strip may move right until card 0 is centred, which is centerIndex pitches. A
            // farther target clamps to that limit and keeps the overshoot.
            float leftDist = this.centerIndex * itemGap;
            originX = jumpTo - leftDist;
            if (originX < 0) {
                overshoot = false;
            } else {
                originX = 0;
            }
            originX += this.centerIndex * itemGap;
        } else {
            // The strip may move left until the last card is centred; a farther target is clamped
            // there and overshoots.
            float rightDist = (this.items.size() - this.centerIndex - 1) * itemGap;
            originX = jumpTo + rightDist;
            if (originX > 0) {
                overshoot = false;
            } else {
                originX = 0;
            }
            originX -= (this.items.size() - this.centerIndex - 1) * itemGap;
        }

        float dis = originX - this.currentRect.centerX();
        // Animates the full distance from 0; FlingX updates move every card by each frame's
        // change.
        startAnimation(0, dis, FlingMath.getFlingDuration(getContext(), Math.abs(dis)));
        if (overshoot) {
            // Replaces the default interpolator set in startAnimation.
            this.animator.setInterpolator(new OvershootInterpolator());
        }
    }

    private void flingItemsY(float velocity) {
        this.action = TabGestureState.FlingY;
        // The value runs from 0 to minus (view height plus the centre card's centre y) over
        // animDuration. For height 1000 and centre y -298 that is -702.
        float targetY = -this.getHeight() - this.currentRect.centerY();
        startAnimation(0.0F, targetY, animDuration);
    }

    private void snapToNearestTab() {
        int index = this.getCenterNearestTab();
        this.rotateToItem(index);
    }

    private void releaseY() {
        int index = this.targetIndex;
        // Outside Normal the centre card measures how far the whole stack has been lifted.
        if (this.state != TabDisplayState.Normal) {
            index = this.centerIndex;
        }
        float diff = this.baseRect.top - ((TabCardTransform)this.items.get(index)).getTargetRect().top;
        // A card lifted at most half the thumb height drops back; for height 600, 250 px returns
        // and 350 px flings away.
        if (diff <= thumbHeightF / 2) {
            this.action = TabGestureState.ShiftingToCenterY;
            startAnimation(0.0F, diff, animDuration);
        } else {
            flingItemsY(flingVelocity);
        }
    }

    private void snapToCenterTab() {
        int index = this.getCenterNearestTab();
        this.rotateToItem(index);
    }

    private void finishShiftY() {
        this.action = TabGestureState.None;
        if (this.state == TabDisplayState.Normal) {
            this.action = TabGestureState.ShiftAfterFlingY;
            if (this.items.size() > 1) {
                // Neighbours slide one pitch into the gap, and the card is removed when that ends
                // under ShiftAfterFlingY.
                startAnimation(0.0F, this.baseRect.width() + this.itemGap, animDuration + extraDelay);
            } else {
                // With a single card there is nothing to slide, so it is removed at once.
                removeTab();
            }
        } else if (this.state == TabDisplayState.Folded) {
            this.setState(TabDisplayState.Normal);
            // A folded stack flung away removes every card, and the state returns to Normal first.
            this.items.clear();
            if (this.listener != null) {
                this.listener.onAllTabsRemoved();
            }
        }
    }

    private void selectTab() {
        this.action = TabGestureState.None;
        this.centerIndex = this.targetIndex;
        this.targetIndex = INVALID_INDEX;
        this.currentRect.set(((TabCardTransform)this.items.get(this.centerIndex)).getTargetRect());
        if (this.listener != null) {
            this.listener.onCenterTabChanged(this.centerIndex);
            // Checked before setState below, so onTabSelected fires only when the rotation began
            // in the Selected state.
            if (this.state == TabDisplayState.Selected) {
                this.listener.onTabSelected(this.centerIndex);
            }
        }
        this.setState(TabDisplayState.Normal);
    }

    /**
     * Removes the target card and shifts centerIndex to match. For size 5 and centre 2, removing
     * card 0 gives centre 1. The listener gets the old target index before it is cleared.
     */
    private void removeTab() {
        if (this.state == TabDisplayState.Normal) {
            this.action = TabGestureState.None;
            this.items.remove(this.targetIndex);

            if (this.targetIndex == this.centerIndex) {
                if (this.items.size() > 0) {
                    this.centerIndex = getNextCenterTabAfterDelete();
                    this.currentRect.set(((TabCardTransform)this.items.get(this.centerIndex)).getTargetRect());
                } else {
                    // With no cards left, currentRect is emptied.
                    this.currentRect.set(0, 0, 0, 0);
                }
            } else if (this.targetIndex < this.centerIndex) {
                this.centerIndex--;
            }
            if (this.listener != null) {
                this.listener.onTabRemoved(this.targetIndex, INVALID_INDEX);
                if (this.items.size() > 0) {
                    this.listener.onCenterTabChanged(this.centerIndex);
                }
            }
            this.targetIndex = INVALID_INDEX;
        }
    }

    /**
     * Ends an unfold: no action and Normal state, with the listener notified.
     */
    private void resetState() {
        this.action = TabGestureState.None;
        setState(TabDisplayState.Normal);
    }

    private void startClickDelete() {
        this.action = TabGestureState.ClickDeleting;
        if (this.state == TabDisplayState.Normal) {
            // In Normal, neighbours slide one pitch into the gap while the tapped card fades, and
            // deleteClickedTab runs at the end.
            startAnimation(0.0F, this.baseRect.width() + this.itemGap, animDuration + extraDelay);
        } else if (this.state == TabDisplayState.Folded) {
            // In Folded a close tap flings the whole stack away instead.
            this.flingItemsY(flingVelocity);
        }
    }

    private void deleteClickedTab() {
        try {
            if (this.state == TabDisplayState.Normal) {
                this.action = TabGestureState.None;
                this.items.remove(this.clickedIndex);
                if (this.items.size() > 0) {
                    // After the neighbours slide, the card nearest baseRect becomes the centre; on
                    // an empty list getCenterNearestTab gives INVALID_INDEX.
                    this.currentRect.set(((TabCardTransform) this.items.get(this.getCenterNearestTab())).getTargetRect());
                }
                this.centerIndex = this.getCenterNearestTab();
                if (this.listener != null) {
                    this.listener.onTabRemoved(this.clickedIndex, INVALID_INDEX);
                    if (this.items.size() > 0) {
                        this.listener.onCenterTabChanged(this.centerIndex);
                    }
                }
            } else if (this.state == TabDisplayState.Folded) {
                this.setState(TabDisplayState.Normal);
                this.action = TabGestureState.None;
                this.items.clear();
                if (this.listener != null) {
                    this.listener.onAllTabsRemoved();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets Init and starts originY at the bottom of `rect`, so the centre card grows out of that
     * rectangle over `duration` ms.
     */
    public void startEnterAnimation(long duration, RectF rect) {
        setState(TabDisplayState.Init);
        this.startRect.set(rect);
        this.originY = this.startRect.bottom;
        this.action = TabGestureState.Entering;
        this.startAnimation(0.0F, 1.0F, duration);
        if (this.listener != null) {
            this.listener.onActionChange(TabGestureState.None, this.action);
        }
    }

    /**
     * Runs the entry blend backwards from 1 to 0; when it ends the action is None and the state
     * stays Init.
     */
    public void startExitAnimation(long duration) {
        setState(TabDisplayState.Init);
        this.action = TabGestureState.Exiting;
        this.startAnimation(1.0F, 0.0F, duration);
        if (this.listener != null) {
            this.listener.onActionChange(TabGestureState.None, this.action);
        }
    }

    private void startSwitchIn() {
        this.action = TabGestureState.SwitchingIn;
        // `reversed` already names the new side, so the incoming list and its centre are loaded
        // here.
        this.items = this.reversed ? this.secondaryItems : this.primaryItems;
        this.centerIndex = this.adapter.getCurrentIndex(this.reversed);
        // An empty incoming side switches straight to Normal without animation or state callback.
        if (this.items.isEmpty()) {
            this.action = TabGestureState.None;
            this.state = TabDisplayState.Normal;
        } else {
            this.computeVisibleIndexes(1);
            for (int i = 0; i < this.items.size(); i++) {
                TabCardTransform item = (TabCardTransform) this.items.get(i);
                RectF rect = new RectF(this.baseRect);
                if (keepIndexes[i] != i) {
                    // Dropped cards get an empty rect, so drawItems skips them.
                    rect.setEmpty();
                    item.setTargetRect(rect);
                } else {
                    float offset = -0.6F * this.thumbWidth * 2.0F;
                    if (this.reversed) {
                        offset *= -1.0F;
                    }

                    rect.offset(offset + this.foldedItemsPadding / 2.0F * (i - this.centerIndex), 0.0F);
                    item.setTargetRect(rect);
                    item.setAlpha(255);
                }
            }
            // Runs from 1 to 0 so the slide plays backwards and the cards settle into the row,
            // after a 100 ms start delay.
            this.startAnimation(1.0F, 0.0F, this.items.size() == 1 ? 200 : 400);
            this.animator.setStartDelay(100);
        }
    }

    /**
     * Refused and returns false when the side is already shown, an action is running, or the state
     * is not Normal. `reversed` flips at once, so drawing uses !reversed while the old side slides
     * out.
     */
    public boolean switchSide(boolean reversed) {
        boolean success = true;
        if (reversed == this.reversed || action != TabGestureState.None || state != TabDisplayState.Normal) {
            success = false;
        } else {
            try {
                this.action = TabGestureState.SwitchingOut;
                this.state = TabDisplayState.Init;
                this.reversed = reversed;
                // An empty outgoing side skips the slide-out and starts the slide-in at once.
                if (this.items.isEmpty()) {
                    startSwitchIn();
                } else {
                    this.computeVisibleIndexes(1);
                    // After SwitchingOut ends, onAnimationEnd calls startSwitchIn.
                    this.startAnimation(0.0F, 1.0F, this.items.size() == 1 ? 200 : 400);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public void setClipTop(int top) {
        this.clipTop = top;
    }

    /**
     * Fades with the lift above the row, clamped to 0..255. For thumbHeightF 600 a 150 px lift
     * gives 255 - 63 = 192; zero or negative lifts stay fully opaque.
     */
    private final int alphaForOffset(float offsetY) {
        return 255 - Math.min(Math.max((int)(offsetY / thumbHeightF * 255), 0), 255);
    }

    /**
     * True within about 30 degrees of horizontal, since 1.732 ≈ tan 60°. A zero y gives an
     * infinite ratio and counts as horizontal, but 0/0 is NaN and is not.
     */
    private final boolean isNearHorizontal(float x, float y) {
        return Math.abs(x / y) >= 1.732;
    }

    /**
     * Keeps the centre and `count` cards on each side: cards within count-1 of the centre, plus
     * the first one past that. With count 1, centre 3 and 6 cards, indices 2, 3 and 4 are kept. An
     * empty list leaves the old array in place.
     */
    private void computeVisibleIndexes(int count) {
        try {
            if (this.items.isEmpty()) return;
            this.keepIndexes = new int[this.items.size()];
            for (int i = 0; i < this.items.size(); i++) {
                this.keepIndexes[i] = -1;
            }
            for (int i = this.centerIndex; i >= 0; i--) {
                int dis = this.centerIndex - i;
                if (dis <= count - 1) {
                    this.keepIndexes[i] = i;
                } else if (dis > count -1) {
                    this.keepIndexes[i] = i;
                    break;
                }
            }
            // When the centre is the last card, this loop starts at the centre itself, which is
            // already kept.
            for (int i = Math.min(this.centerIndex + 1, this.items.size() - 1); i < this.items.size(); i++) {
                int dis = i - this.centerIndex;
                if (dis <= count - 1) {
                    this.keepIndexes[i] = i;
                } else if (dis > count - 1) {
                    this.keepIndexes[i] = i;
                    break;
                }
            }
        } catch (Exception e) {
            // A centre outside the list makes the array write fail; the exception is printed and
            // the partly filled array stays.
            e.printStackTrace();
        }
    }
}
