/*
 * Shows a full-screen tab switcher over the browser. It keeps its own copies of the normal and
 * incognito tab lists from the tab manager and serves them to a TabGallery as its adapter. Gallery
 * callbacks become controller calls that select, close, add or close all tabs. The local progress
 * animator, the gallery's animators and the switch view's animators all report back here, and the
 * current TabAnimationState decides what each update and end event does, so the state must be set
 * before an animation starts. The expected order is setTabData, setUIController, then setupTheme,
 * which inflates the layout and prepares the switcher after the first layout pass; release ends
 * its use.
 */
package com.evdetra.browser.tab_switch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.webview.BrowserViewListener;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;

public class KTabSwitcher extends KRelateLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, TabGallery.TabAdapter, TabGallery.TabListener {

    /**
     * Static, so every instance shares one mode flag; setTabData and the mode switch in onClick
     * write it, and isIncognitoMode reads it.
     */
    private static boolean incognitoMode;

    private Context context;
    private TabManager tabManager;
    private BrowserViewListener uiController;
    /**
     * Current animation phase. animateProgress picks its interpolator from it, and
     * onAnimationUpdate and onAnimationEnd dispatch on it.
     */
    private TabAnimationState state;

    private RelativeLayout rootView;
    protected IncognitoModeSwitchView incognitoSwitchView;
    protected TabGallery tabGallery;
    protected RelativeLayout tabSwitchView;
    protected RelativeLayout multiWindowTips;
    protected RelativeLayout multiWindowSector;
    protected ImageView incognitoModeIcon;
    protected TextView incognitoPopTips;
    protected TextView normalPopTips;
    protected ZoomAnimatorView zoomAnimatorView;
    protected ImageView newTabIcon;
    protected TextView newTabText;
    protected RelativeLayout incognitoTipView;
    protected TextView newTabLabel;


    /**
     * Local copies filled by setTabData. Removal callbacks edit them directly, and their indexes
     * are the ones passed to the gallery and to the controller.
     */
    private ArrayList<FindActionListener> normalTabs;
    private ArrayList<FindActionListener> incognitoTabs;
    /**
     * The single progress animator; each animateProgress call detaches and replaces it.
     */
    private ValueAnimator animator = null;

    /**
     * Index of the selected tab per mode, returned by getCurrentIndex; switching modes keeps the
     * other mode's index.
     */
    private int normalIndex = 0;
    private int incognitoIndex = 0;

    /**
     * At most one of each tip exists at a time, because the show methods remove the old tip before
     * creating a new one.
     */
    private MultiWindowArrowView topTip;
    private CloseTipView bottomTip;

    /**
     * Milliseconds used for most progress animations and for the hide delay, so the view goes GONE
     * just as the exit animation ends.
     */
    private int animDuration = 300;


    public KTabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public void setUIController(HomeActivity controller) {
        this.uiController = controller;
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * rootView is this layout itself, because inflate with a root returns that root. This must run
     * before any method that reads the cached child views. Only the two ids handled in onClick get
     * this class as their click listener.
     */
    private void inflateViews() {
        rootView = (RelativeLayout) inflate(context, R.layout.tab_switcher_layout, this);


        incognitoModeIcon = rootView.findViewById(R.id.incognito_mode_icon);
        newTabLabel = rootView.findViewById(R.id.ewewcreate_new_tab_text);
        incognitoTipView = rootView.findViewById(R.id.incognito_tip_view);
        tabGallery = rootView.findViewById(R.id.tab_gallery);
        newTabIcon = rootView.findViewById(R.id.create_new_tab_icon);
        newTabText = rootView.findViewById(R.id.create_new_tab_text);
        tabSwitchView = rootView.findViewById(R.id.tab_switch_view);
        tabSwitchView.setOnClickListener(this);

        zoomAnimatorView = rootView.findViewById(R.id.create_tab_animator_view);
        incognitoSwitchView = rootView.findViewById(R.id.incognito_switch_view);

        normalPopTips = rootView.findViewById(R.id.normal_pop_tips);
        incognitoPopTips = rootView.findViewById(R.id.incognito_pop_tips);

        multiWindowTips = rootView.findViewById(R.id.multi_window_tips);
        multiWindowSector = rootView.findViewById(R.id.sector_multiwindow);
        incognitoSwitchView.setOnClickListener(this);

    }

    public void setupTheme() {
        inflateViews();
        setVisibility(View.VISIBLE);

        // multiWindowSector has zero size until it is laid out, so preparation waits for the first
        // global layout.
        multiWindowSector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                multiWindowSector.getViewTreeObserver().removeGlobalOnLayoutListener(this); //销毁监听器，防止多次调用
                prepareSwitcher();//可以获取到View的宽高了
            }
        });
    }

    /**
     * Sizes the gallery to the sector's width and bottom, with thumbnails at half of each: a 1080
     * by 1920 sector gives 540 by 960 thumbs. It binds this class as adapter and listener, pushes
     * both tab counts, picks the new-tab label and starts the enter animation.
     */
    public void prepareSwitcher() {
        this.state = TabAnimationState.Entering;
        Rect rect = new Rect();
        rect.set(0, 0, multiWindowSector.getWidth(), multiWindowSector.getBottom());
        zoomAnimatorView.setVisibility(View.INVISIBLE);
        tabGallery.setEnabled(true);
        incognitoSwitchView.setClickable(true);
        this.state = TabAnimationState.None;
        tabGallery.layout(rect.left, rect.top, rect.right, rect.bottom);
        tabGallery.setThumbSize(rect.width() / 2, rect.height() / 2);
        tabGallery.setAdapter(this, isIncognitoMode());
        tabGallery.setListener(this);
        incognitoSwitchView.setIncognitoMode(isIncognitoMode());
        incognitoSwitchView.setNormalTabCount(getTabCount(false));
        incognitoSwitchView.setIncognitoTabCount(getTabCount(true));
        // Index 0 is the normal label and 1 the incognito label, the same layout as in
        // updateModeFade.
        String[] mode = new String[]{incognitoSwitchView.getResources().getString(R.string.create_new_tab),
                incognitoSwitchView.getResources().getString(R.string.create_new_incognito_tab)};
        newTabText.setText(mode[isIncognitoMode() ? 1 : 0]);
        // The incognito hint starts hidden and is shown at full alpha only in incognito mode with
        // no tabs.
        incognitoTipView.setAlpha(0f);

        if (isIncognitoMode()) {
            if (getTabCount(isIncognitoMode()) <= 0) {
                incognitoTipView.setAlpha(1f);
            }
            // Under MULTIPLY, a zero-alpha colour gives zero alpha, so the gallery background is
            // cleared in incognito mode.
            tabGallery.getBackground().setColorFilter(Color.argb(0, 255, 255, 255), PorterDuff.Mode.MULTIPLY);

        }
        startEnterAnimation();
    }

    public static boolean isIncognitoMode() {
        return incognitoMode;
    }

    public static void setIncognitoMode(boolean incognitoMode) {
        KTabSwitcher.incognitoMode = incognitoMode;
    }

    /**
     * The gallery animates over 300 ms toward the sector rectangle, and its events return here
     * while the state is Entering.
     */
    private void startEnterAnimation() {
        this.state = TabAnimationState.Entering;
        tabGallery.startEnterAnimation(300L, getWindowRect());
        tabGallery.addAnimatorListeners(this, this);
    }

    /**
     * Spans from the origin to the sector's right and bottom edges. It is the gallery's enter
     * target and the end rectangle of the zoom.
     */
    private RectF getWindowRect() {
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.bottom = multiWindowSector.getBottom();
        rect.right = multiWindowSector.getRight();
        return new RectF(rect);
    }

    /**
     * Only the active mode's index changes; the other mode keeps its last value.
     */
    @Override
    public void onCenterTabChanged(int index) {
        if (isIncognitoMode()) {
            this.incognitoIndex = index;
        } else {
            this.normalIndex = index;
        }
    }

    /**
     * Removes the tab from the local list first, so that updateTabCount sees the new size, then
     * tells the controller the same index. An empty normal list starts creating a new tab, while
     * incognito may stay empty. With two or more tabs left the bottom tip is shown; otherwise it
     * is removed.
     */
    @Override
    public void onTabRemoved(int index, int targetIndex) {
        if (isIncognitoMode()) {
            incognitoTabs.remove(index);
        } else {
            normalTabs.remove(index);
        }
        uiController.closeTab(index, isIncognitoMode());
        updateTabCount();

        if (!isIncognitoMode() && normalTabs.isEmpty()) {
            startCreatingTab();
        }

        ArrayList currentList = isIncognitoMode() ? incognitoTabs : normalTabs;
        if (currentList.size() >= 2) {
            showBottomTip();
        } else {
            removeBottomTip();
        }
    }

    /**
     * In incognito mode with no tabs, a new tab is created instead. Otherwise the view hides after
     * animDuration, the gallery exits, and the controller selects the stored index for the current
     * mode.
     */
    public void beginSelection() {
        this.state = TabAnimationState.Selecting;
        if (isIncognitoMode() && ObjectUtils.isEmpty(incognitoTabs)) {
            startCreatingTab();
        } else {
            hideAfterDelay();
            tabGallery.startExitAnimation(animDuration);
            tabGallery.addAnimatorListeners(this, this);
            uiController.selectTab(isIncognitoMode() ? incognitoIndex : normalIndex, isIncognitoMode());
        }
    }

    /**
     * Relies on the inherited handler. The delay equals animDuration, the same length as the exit
     * animation started next to it.
     */
    public void hideAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, animDuration);
    }

    /**
     * Sets state Createing before animateProgress so that updates drive the zoom view. The zoom
     * grows from the new-tab icon's rectangle to the window rectangle. The controller is asked for
     * the new tab at once, not when the animation ends.
     */
    private void startCreatingTab() {
        this.state = TabAnimationState.Createing;
        int left = tabSwitchView.getLeft() + newTabIcon.getLeft();
        // This is the same resting Y that the new-tab bar gets after Entering. For example, with a
        // sector height of 1600, a thumb height of 800 and a bar height of 100: 1200 + 200 - 50 =
        // 1350.
        float tipTop = (((float) this.multiWindowSector.getHeight() * 0.75f) + (0.25f * tabGallery.getThumbHeight())) - (0.5f * ((float) tabSwitchView.getHeight()));
        zoomAnimatorView.setStartAndEndRects(new RectF(left, tipTop, left + newTabIcon.getWidth(), newTabIcon.getHeight() + tipTop), getWindowRect());
        animateProgress(animDuration, 0, 1.0f);
        uiController.addNewTab(isIncognitoMode());
    }

    /**
     * Clears any current tip first. The container height is the gallery's title offset plus 20 px,
     * and the tip sits 20 px above its bottom and bounces by 20.
     */
    private void showBottomTip() {
        removeBottomTip();

        int height = (int) (tabGallery.getTitleOffsetY() + 20.0f);
        bottomTip = new CloseTipView(this.context);
        addViewAtBottom(bottomTip, height, 20);
        bottomTip.startBouncing(20);
    }

    /**
     * Replaces the container's layout params outright with a full-width box of the given height,
     * then centres the view at its bottom with the given margin.
     */
    private void addViewAtBottom(View view, int height, int bottomMargin) {
        RelativeLayout.LayoutParams paramsTip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTip.height = height;
        multiWindowTips.setLayoutParams(paramsTip);

        RelativeLayout.LayoutParams paramsBottomView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBottomView.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        paramsBottomView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        paramsBottomView.bottomMargin = bottomMargin;

        multiWindowTips.addView(view, paramsBottomView);
    }

    // Always adds the current top tip, whatever view is passed in.
    private void addViewAtTop(View view, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = height;
        multiWindowTips.setLayoutParams(layoutParams);

        // Same as addViewAtBottom, but anchored to the container's top with no margin.
        RelativeLayout.LayoutParams paramsBottomView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBottomView.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        paramsBottomView.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);

        multiWindowTips.addView(topTip, paramsBottomView);
    }

    /**
     * Only the active mode's count is refreshed, since removals only happen there. The incognito
     * hint is made visible when that list empties, and nothing here hides it again.
     */
    void updateTabCount() {
        if (isIncognitoMode()) {
            if (incognitoTabs.isEmpty()) {
                this.incognitoTipView.setAlpha(1f);
            }
            this.incognitoSwitchView.setIncognitoTabCount(this.incognitoTabs.size());
        } else {
            this.incognitoSwitchView.setNormalTabCount(this.normalTabs.size());
        }
    }

    /**
     * Removes both tips so that only the arrow shows. The title offset sets the container height
     * and also the distance the arrow travels up to 0.
     */
    private void showTopTip() {
        removeBottomTip();
        removeTopTip();
        int top = (int) tabGallery.getTitleOffsetY();
        topTip = new MultiWindowArrowView(context);
        addViewAtTop(topTip, top);
        topTip.startArrowAnimation(top);
    }

    private void removeTopTip() {
        if (topTip != null) {
            topTip.stopArrowAnimation();
            this.multiWindowTips.removeView(topTip);
            topTip = null;
        }
    }

    /**
     * When the gallery's exit gesture settles, the switcher releases itself; a settled enter only
     * returns to None.
     */
    @Override
    public void onActionChange(TabGestureState gestureState, TabGestureState targetState)

    {
        if (gestureState == TabGestureState.Exiting && targetState == TabGestureState.None) {
            this.state = TabAnimationState.None;
            release();
        } else if (gestureState == TabGestureState.Entering && targetState == TabGestureState.None) {
            this.state = TabAnimationState.None;
        }

    }

    /**
     * Before folding, the pop tips hide and progress runs from 1 to 0; under Folding this moves
     * the switch view up by its own height, fades it out and clears the gallery clip. Unfolding
     * runs from 0 to 1 and removes the bottom tip first.
     */
    @Override
    public void onPreStateChange(TabDisplayState currentState, TabDisplayState targetState)

    {
        if (targetState == TabDisplayState.Folded) {
            this.state = TabAnimationState.Folding;

            hideIncognitoPopTip();
            hideNormalPopTip();
            animateProgress(animDuration, 1.0f, 0.0f);
        } else if (currentState == TabDisplayState.Folded) {
            removeBottomTip();
            this.state = TabAnimationState.Unfolding;
            animateProgress(animDuration, 0.0f, 1.0f);
        }
    }



    /**
     * Stores the index before beginSelection reads it for selectTab.
     */
    @Override
    public void onTabSelected(int index) {
        if (isIncognitoMode()) {
            this.incognitoIndex = index;
        } else {
            this.normalIndex = index;
        }
        beginSelection();
    }

    /**
     * Folded starts the arrow. Leaving Folded only asks the arrow to stop, so its current cycle
     * finishes.
     */
    @Override
    public void onStateChange(TabDisplayState currentState, TabDisplayState targetState) {
        switch (targetState) {
            case Folded:
                showTopTip();
                break;
            case Normal:
                if (currentState == TabDisplayState.Folded) {
                    this.topTip.requestStop();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the unfold progress, empties the active list, refreshes counts and tells the
     * controller. If normal mode is then empty, startCreatingTab changes the state to Createing
     * and replaces the running progress animator with the zoom.
     */
    @Override
    public void onAllTabsRemoved() {
        this.state = TabAnimationState.Unfolding;
        animateProgress(animDuration, 0.0f, 1.0f);
        if (!isIncognitoMode()) {
            this.normalTabs.iterator();
            this.normalTabs.clear();
        } else {
            this.incognitoTabs.iterator();
            this.incognitoTabs.clear();
            this.incognitoTipView.setAlpha(1f);
        }
        updateTabCount();
        uiController.closeAllTabs(isIncognitoMode());
        if (!isIncognitoMode() && normalTabs.isEmpty()) {
            startCreatingTab();
        }
        removeBottomTip();
    }

    /**
     * index must be a valid index in the list chosen by incognito.
     */
    @Override
    public String getTitle(int index, boolean incognito) {
        return incognito ? this.incognitoTabs.get(index).getTitle() : this.normalTabs.get(index).getTitle();
    }

    /**
     * Reads the local copies, so counts drop as soon as a tab is removed here.
     */
    @Override
    public int getTabCount(boolean incognito) {
        return incognito ? this.incognitoTabs.size() : this.normalTabs.size();
    }

    /**
     * An out-of-range index returns null instead of throwing, unlike getTitle.
     */
    @Override
    public Bitmap getThumbnail(int index, boolean incognito) {
        Bitmap bitmap = null;
        if (incognito) {
            if (index >= 0 && index < this.incognitoTabs.size()) {
                bitmap = this.incognitoTabs.get(index).getThumbnail();
            }
        } else if (index >= 0 && index < this.normalTabs.size()) {
            bitmap = this.normalTabs.get(index).getThumbnail();
        }
        return bitmap;
    }


    @Override
    public int getCurrentIndex(boolean incognito) {
        return incognito ? this.incognitoIndex : this.normalIndex;
    }

    @Override
    public Bitmap getCloseBitmap() {
        return TabDecorCache.getInstance().getCloseBitmap();
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return TabDecorCache.getInstance().getShadowDrawable();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (this.state == TabAnimationState.SwitchModeIn) {
        }
    }

    /**
     * End events can come from the local animator, the gallery or the switch view, and each is
     * handled according to the current state.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.state) {
            case Entering:
                // Puts the new-tab bar at its resting Y, fully opaque, with the icon turned 90
                // degrees, matching the last Entering frame.
                this.tabSwitchView.setY((((float) this.multiWindowSector.getHeight()) * 0.75f) + (0.25f * tabGallery.getThumbHeight()) - (0.5f * ((float) this.tabSwitchView.getHeight())));
                this.tabSwitchView.setAlpha(1.0f);
                this.newTabIcon.setRotation(90.0f);
                this.state = TabAnimationState.None;
                return;
            case Createing:
            case Selecting:
                release();
                this.state = TabAnimationState.None;
                setVisibility(View.GONE);
                return;
            // The switch view's mode animation has ended; if the new mode is normal with no tabs,
            // a tab is created.
            case ModeSwitching:
                this.state = TabAnimationState.None;
                if (!isIncognitoMode() && normalTabs.isEmpty()) {
                    startCreatingTab();
                    return;
                }
                return;
            // The gallery slide has ended, so the switch view now animates to the new mode; under
            // ModeSwitching its updates feed updateModeFade.
            case Sliding:
                this.state = TabAnimationState.ModeSwitching;
                this.incognitoSwitchView.switchMode(isIncognitoMode());
                this.incognitoSwitchView.addAnimatorListeners(this, this);
                return;
            case SwitchModeIn:
                // Plays the progress back from 1 to 0 over 300 ms under SwitchModeOut.
                this.state = TabAnimationState.SwitchModeOut;
                animateProgress(300L, 1.0f, 0.0f);
                return;
            case SwitchModeOut:
                if (isIncognitoMode()) {
                }
                release();
                return;
            default:
                this.state = TabAnimationState.None;
                return;
        }
    }

    /**
     * Listeners are removed before cancel, so the old animator does not fire onAnimationCancel or
     * onAnimationEnd, which would reset the state or run an end branch.
     */
    void cancelAnimator() {
        if (this.animator != null) {
            this.animator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            if (this.animator.isRunning()) {
                this.animator.cancel();
            }
        }
    }

    /**
     * Animates a value from start to end over duration ms. The interpolator is chosen from the
     * state at call time.
     */
    void animateProgress(long duration, float start, float end) {
        cancelAnimator();
        this.animator = ValueAnimator.ofFloat(new float[]{start, end});
        this.animator.setDuration(duration);
        this.animator.addListener(this);
        this.animator.addUpdateListener(this);
        // Entering, Createing and Selecting get an accelerate-decelerate curve; other states leave
        // the animator's default interpolator.
        switch (this.state) {
            case Entering:
            case Createing:
            case Selecting:
                this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            default:
                break;
        }
        this.animator.start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Resets the state to None and leaves the zoom view at half progress.
        this.state = TabAnimationState.None;
        zoomAnimatorView.setProgress(0.5f);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Float animatedValue = (Float) valueAnimator.getAnimatedValue();
        switch (this.state) {
            // As f goes from 0 to 1, the switch view moves from minus its height down to 0 and
            // fades in, and the gallery is clipped by the revealed height. The new-tab bar moves
            // from the sector bottom (f = 0) to its resting Y (f = 1), and the icon turns to 90
            // degrees.
            case Entering:
            case Selecting: {
                float f = animatedValue;
                this.incognitoSwitchView.setAlpha(f);
                this.incognitoSwitchView.setY(((float) this.incognitoSwitchView.getHeight()) * (f - 1.0f));
                this.tabGallery.setClipTop((int) (((float) this.incognitoSwitchView.getHeight()) * f));
                this.tabSwitchView.setY((((float) this.multiWindowSector.getHeight()) * (1.0f - f)) + (((((float) this.multiWindowSector.getHeight()) * 0.75f) + (0.25f * tabGallery.getThumbHeight())) - (0.5f * ((float) this.tabSwitchView.getHeight()))) * f);
                this.tabSwitchView.setAlpha(f);
                this.newTabIcon.setRotation(90.0f * f);

                if (!isIncognitoMode()) {
                    // In normal mode the background is tinted grey from 125 at f = 0 to 255 at f =
                    // 1; for example, f = 0.5 gives 190.
                    int i = (int) ((130.0f * f) + 125.0f);
                    this.tabGallery.getBackground().setColorFilter(Color.rgb(i, i, i), PorterDuff.Mode.MULTIPLY);
                    return;
                }
                return;
            }
            case Createing:
                // The zoom view, hidden by prepareSwitcher, becomes visible on the first update.
                if (this.zoomAnimatorView.getVisibility() == View.INVISIBLE) {
                    this.zoomAnimatorView.setVisibility(View.VISIBLE);
                }
                this.zoomAnimatorView.setProgress(animatedValue);
                return;
            case ModeSwitching:
                updateModeFade();
                return;
            case Sliding:
                this.zoomAnimatorView.setProgress(animatedValue);
                return;
            case SwitchModeIn:
                updateZoomTint();
                return;
            case SwitchModeOut:
                // Content alpha follows progress: 0.5 gives 127.
                this.zoomAnimatorView.setContentAlpha((int) (255.0f * animatedValue.floatValue()));
                this.zoomAnimatorView.setProgress(animatedValue);
                return;
            case Folding:
            case Unfolding: {
                float f = animatedValue;
                this.incognitoSwitchView.setAlpha(f);
                this.incognitoSwitchView.setY(((float) this.incognitoSwitchView.getHeight()) * (f - 1.0f));
                this.tabGallery.setClipTop((int) (f * ((float) this.incognitoSwitchView.getHeight())));
                return;
            }
            default:
                return;
        }
    }

    /**
     * Follows the switch view's own progress p, not this animator's value. The label alpha is |0.5
     * - p| / 0.5: it is 1 at both ends and 0 at p = 0.5, where the text swaps, so the swap is not
     * seen; p = 0.25 gives 0.5.
     */
    void updateModeFade() {
        if (this.incognitoSwitchView.isAnimating()) {
            float animationProgress = this.incognitoSwitchView.getAnimationProgress();
            String[] mode = new String[]{this.incognitoSwitchView.getResources().getString(R.string.create_new_tab),
                    this.incognitoSwitchView.getResources().getString(R.string.create_new_incognito_tab)};
            this.newTabText.setAlpha(Math.abs(0.5f - animationProgress) / 0.5f);
            if (isIncognitoMode()) {
                // In incognito mode with no tabs, the hint fades in over the last 30 percent, so p
                // = 0.85 gives 0.5, and the background alpha falls from 255 to 0.
                if (getTabCount(isIncognitoMode()) <= 0) {
                    if (animationProgress > 0.7f) {
                        incognitoTipView.setAlpha((animationProgress - 0.7f) / 0.3f);
                    } else
                        this.incognitoTipView.setAlpha(0f);
                }
                this.newTabText.setText(mode[animationProgress >= 0.5d ? 1 : 0]);
                this.tabGallery.getBackground().setColorFilter(Color.argb(255 - ((int) (255 * animationProgress)), 255, 255, 255), PorterDuff.Mode.MULTIPLY);

            } else {
                // Here the negated flag checks the incognito count, so the hint fades as (1 - p)
                // cubed when incognito has no tabs; p = 0.5 gives 0.125. Meanwhile the background
                // alpha rises from 0 to 255.
                if (getTabCount(!isIncognitoMode()) <= 0) {
                    this.incognitoTipView.setAlpha((float) Math.pow(1 - animationProgress, 3));
                }
                this.newTabText.setText(mode[animationProgress <= 0.5d ? 1 : 0]);
                this.tabGallery.getBackground().setColorFilter(Color.argb((int) (255 * animationProgress), 255, 255, 255), PorterDuff.Mode.MULTIPLY);
            }

        }
    }

    /**
     * Applies the same alpha ramps as updateModeFade to the zoom view's background, driven by the
     * switch view's progress.
     */
    void updateZoomTint() {
        if (this.incognitoSwitchView.isAnimating()) {
            float animationProgress = this.incognitoSwitchView.getAnimationProgress();
            if (isIncognitoMode()) {
                this.zoomAnimatorView.getBackground().setColorFilter(Color.argb(255 - ((int) (255.0f * animationProgress)), 255, 255, 255), PorterDuff.Mode.MULTIPLY);
            } else {
                this.zoomAnimatorView.getBackground().setColorFilter(Color.argb((int) (255.0f * animationProgress), 255, 255, 255), PorterDuff.Mode.MULTIPLY);

            }
        }
    }

    private void hideIncognitoPopTip() {
        if (this.incognitoPopTips.getVisibility() == View.VISIBLE) {
            this.incognitoPopTips.setVisibility(View.GONE);
        }
    }

    private void hideNormalPopTip() {
        if (this.normalPopTips.getVisibility() == View.VISIBLE) {
            this.normalPopTips.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no tip is shown; otherwise it stops the bounce before detaching the tip.
     */
    private void removeBottomTip() {
        if (bottomTip != null) {
            bottomTip.stopAnimation();
            this.multiWindowTips.removeView(this.bottomTip);
            bottomTip = null;
        }
    }

    /**
     * Cancels the progress animator, detaches and stops the gallery, and clears this layout's
     * children. It then re-enables the shared decor cache. Afterwards tabGallery, tabSwitchView
     * and rootView are null, and setupTheme inflates again.
     */
    public void release() {
        cancelAnimator();
        this.tabGallery.setListener(null);
        this.tabGallery.stopAnimation();
        this.tabGallery = null;
        this.tabSwitchView = null;
        rootView.removeAllViews();
        rootView = null;
        TabDecorCache.getInstance().setEnabled(true);
    }

    /**
     * The mode flag is flipped before the gallery slides, so the switch view animates toward the new
     * mode when the slide ends. It changes only if the gallery accepts switchSide.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.incognito_switch_view:
                // switchSide reports whether the gallery accepted the slide; only then do the
                // state and flag change, and the gallery's events arrive under Sliding.
                if (this.tabGallery.switchSide(!isIncognitoMode())) {
                    this.state = TabAnimationState.Sliding;
                    setIncognitoMode(!isIncognitoMode());
                    this.tabGallery.addAnimatorListeners(this, this);
                    if (this.incognitoPopTips.getVisibility() != View.VISIBLE && this.normalPopTips.getVisibility() == View.VISIBLE) {
                    }
                    hideIncognitoPopTip();
                    hideNormalPopTip();
                    removeBottomTip();
                    return;
                }
                return;
            case R.id.tab_switch_view:
                // The new-tab bar responds only when no animation is running.
                if (this.state == TabAnimationState.None) {
                    startCreatingTab();
                    removeBottomTip();
                    removeTopTip();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Copies the manager's lists into new ArrayLists, so adding or removing tabs here does not
     * change the manager's lists. The manager's current index is stored only for the given mode.
     */
    public void setTabData(TabManager tabManager, boolean isIncognitoMode) {
        this.tabManager = tabManager;
        KTabSwitcher.incognitoMode = isIncognitoMode;
        this.normalTabs = new ArrayList<>();
        this.incognitoTabs = new ArrayList<>();
        this.normalTabs.addAll(tabManager.getNormalTabs());
        this.incognitoTabs.addAll(tabManager.getIncognitoTabs());
        if (isIncognitoMode) {
            this.incognitoIndex = tabManager.getCurrentIndex();
        } else {
            this.normalIndex = tabManager.getCurrentIndex();
        }
    }
}
