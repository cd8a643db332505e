/*
 * Shows a full-screen overlay window, added straight to the WindowManager as a phone-type window,
 * that tints the screen and centres a dark box holding an indeterminate progress spinner and a
 * loading label. The constructor runs load, which builds the child views, creates the window
 * params and adds the window, and then calls refresh to make it visible. The params are built once
 * in setupLayoutParams and reused by every later window update. Subclasses change behaviour
 * through empty hooks for params, inflation, view refresh, visibility vetoes and per-action touch
 * callbacks.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingProgress extends RelativeLayout {

    /**
     * The same object the constructor passes to super, used as the context for every child view.
     */
    private BaseOverlayService mService;
    protected WindowManager.LayoutParams layoutParams;

    /**
     * Casts the view's context, which the constructor sets to the service, so this returns the
     * same object as mService.
     */
    public BaseOverlayService getService() {
        return (BaseOverlayService) this.getContext();
    }

    public int getLayoutGravity() {
        return Gravity.CENTER;
    }

    /**
     * Rebuilds the flags from scratch, so any other flag set on layoutParams is dropped.
     * layoutParams is null until addView has run. A window that was never added is not updated.
     */
    public void setWindowFlagForShowWhenLocked(boolean b) {
        layoutParams.flags = genWindowFlags(b);
        if (getParent() != null) ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, layoutParams);
    }

    private int genWindowFlags(boolean showWhenLocked) {
        // NOT_TOUCH_MODAL passes touches outside the window to the windows behind it,
        // WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE, and NOT_FOCUSABLE keeps key
        // input away from this window.
        int windowFlags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (showWhenLocked) {
            windowFlags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        return windowFlags;
    }

    private void setupLayoutParams() {
        // The window fills the screen and starts with show-when-locked set; TRANSLUCENT allows a
        // see-through background.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                genWindowFlags(true),
                PixelFormat.TRANSLUCENT);

        // Gravity
        layoutParams.gravity = getLayoutGravity();

        // Runs after gravity and flags are set, so a subclass can override either of them.
        onSetupLayoutParams();
    }

    protected void onSetupLayoutParams() {
    }

    public LoadingProgress(BaseOverlayService service) {
        super(service);

        mService = service;

        // A long press goes to onTouchEvent_LongPress, whose return value tells the framework
        // whether the long click was consumed; the default false lets it fall through.
        setLongClickable(true);
        setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onTouchEvent_LongPress();
                    }
                }
        );
        // Because load runs inside this constructor, hooks overridden in a subclass run before
        // that subclass's field initialisers and constructor body.
        load();
    }

    private void inflateView() {
        // The root fills the window, so its background colour covers the whole screen around the
        // centred box.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.progress_background));

        ProgressBar progress =
                new ProgressBar(mService, null, R.attr.htcProgressBarStyleIndeterminate);
        TextView text = new TextView(mService);
        text.setText(R.string.st_loading);
        text.setTextAppearance(mService, R.style.fixed_b_button_primary_m);

        int margin = (int)getResources().getDimension(R.dimen.margin_m);
        LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        progressLP.setMargins(margin, margin, margin, margin);
        progress.setLayoutParams(progressLP);

        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A left margin of 0 leaves one margin between spinner and label, not two: with margin m
        // the gap is the spinner's right margin m.
        textLP.setMargins(0, margin, margin, margin);
        text.setLayoutParams(textLP);

        // LinearLayout defaults to horizontal, so the spinner and label sit side by side.
        LinearLayout layout = new LinearLayout(mService);
        RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, which switches the centring rule on.
        layoutLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        layout.setLayoutParams(layoutLP);
        layout.setBackgroundResource(R.drawable.common_dialogbox_full_dark);
        layout.addView(progress);
        layout.addView(text);
        addView(layout);
        onInflateView();
    }

    protected void onInflateView() {
    }

    /**
     * The default is true, so refresh always shows the window; a subclass overrides this to keep
     * it hidden.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * Rebuilds the children and reapplies the subclass window params. setupLayoutParams is not
     * rerun, so flags and gravity keep their current values. A window that was never added is
     * not updated.
     */
    public void refreshLayout() {
        if (isVisible()) {
            // Clearing first stops a second centred box from being stacked on the old one.
            removeAllViews();
            inflateView();
            onSetupLayoutParams();
            if (getParent() != null) ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, layoutParams);
            refresh();
        }
    }

    /**
     * A failure to add the window is only logged. The view then stays detached from the
     * WindowManager and has no parent, so the later window calls skip it.
     */
    protected void addView() {
        setupLayoutParams();
        try {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calls the super method directly, skipping the overridden setVisibility and its veto
        // hook, so the window always starts hidden; load then calls refresh to show it.
        super.setVisibility(View.GONE);
    }

    protected void load() {
        inflateView();
        addView();
        // With the default isVisible, this moves the view from GONE to VISIBLE, so a new instance
        // is showing once its constructor returns.
        refresh();
    }

    protected void unload() {
        // Removes the window only while attached, then drops the children, so a following load
        // rebuilds both from scratch, as reload does.
        if (getParent() != null) ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .removeView(this);

        removeAllViews();
    }

    protected void reload() {
        unload();
        load();
    }

    /**
     * Detaches the window but keeps the child views, unlike unload.
     */
    public void destory() {
        if (getParent() != null) ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .removeView(this);
    }

    public void refresh() {
        if (!isVisible()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            refreshViews();
        }
    }

    protected void refreshViews() {
    }

    protected boolean showNotificationHidden() {
        return true;
    }

    protected boolean onVisibilityToChange(int visibility_new) {
        return true;
    }

    protected View animationView() {
        return this;
    }

    /**
     * hide and show call the super method, bypassing the no-change check and the
     * onVisibilityToChange veto.
     */
    protected void hide() {
        super.setVisibility(View.GONE);
    }

    protected void show() {
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Calls that would not change the state are ignored, and onVisibilityToChange may veto a
        // real change.
        if (getVisibility() != visibility) {
            if (onVisibilityToChange(visibility)) {
                super.setVisibility(visibility);
            }
        }
    }

    protected int getLeftOnScreen() {
        int losLocation[] = new int[2];
        this.getLocationOnScreen(losLocation);
        return losLocation[0];
    }

    protected int getTopOnScreen() {
        int losLocation[] = new int[2];
        this.getLocationOnScreen(losLocation);
        return losLocation[1];
    }

    /**
     * Both edges count as inside: a view at screen x 100 with width 50 accepts x from 100 to 150
     * inclusive.
     */
    protected boolean isInside(View view, int x, int y) {
        int losLocation[] = new int[2];
        view.getLocationOnScreen(losLocation);
        if (x >= losLocation[0] && x <= losLocation[0] + view.getWidth()) {
            if (y >= losLocation[1] && y <= losLocation[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    protected void onTouchEvent_Up(MotionEvent event) {
    }

    protected void onTouchEvent_Move(MotionEvent event) {

    }

    protected void onTouchEvent_Press(MotionEvent event) {

    }

    public boolean onTouchEvent_LongPress() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent_Press(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTouchEvent_Up(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onTouchEvent_Move(event);
        }

        // Passing the event on keeps the base View's press and long-click detection working after
        // the hooks run.
        return super.onTouchEvent(event);
    }

}
