/*
 * Draws a circular progress ring: a background arc, a progress arc that starts at twelve o'clock
 * and runs clockwise, and an optional radial marker line. onMeasure fits the ring to the smaller
 * view side and records the circle bounds, thumb point and translation that onDraw uses, so
 * drawing relies on a prior measure pass. Progress of 1 or more is kept as its fractional part
 * plus the mOverrdraw flag, which makes onDraw paint a full ring. onSaveInstanceState adds the 1
 * back so that setProgress rebuilds the flag on restore.
 */
package com.htc.HTCSpeaker.overlayui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

@SuppressLint("NewApi")
public class CircularProgressBar extends View {
    private static final String TAG = "CircularProgressBar";

    private static final String INSTNACE_STATE_SAVEDSTATE = "saved_state";

    private static final String INSTNACE_STATE_PROGRESS = "progress";

    private static final String INSTNACE_STATE_MARKER_PROGRESS = "marker_progress";

    private final int mGravity;

    /**
     * True until the end of the constructor; setters check it so they neither touch paints that
     * are still null nor call invalidate before construction finishes.
     */
    private boolean mIsInitializing = true;

    private int mHorizontalInset;

    private int mVerticalInset;

    private Paint mBackgroundColorPaint = new Paint();

    private final Paint mMarkerColorPaint;

    private final Paint mProgressColorPaint;

    private int mCircleStrokeWidth = 10;

    /**
     * Reset to twice the stroke width in the constructor and in setScale; onMeasure subtracts it
     * from the half side to leave a margin, and onDraw sizes the marker line from it.
     */
    private int mThumbRadius = 20;

    private float mRadius;

    private final RectF mCircleBounds = new RectF();

    private float mProgress = 0.3f;

    private int mProgressBackgroundColor;

    private int mProgressColor;

    /**
     * The point on the ring at angle 0 in the translated frame, (mRadius, 0); onDraw rotates the
     * canvas so this point lands at the progress or marker angle.
     */
    private float mThumbPosX;

    private float mThumbPosY;

    private Paint mThumbColorPaint = new Paint();

    private float mMarkerProgress = 0.0f;

    private boolean mIsMarkerEnabled = false;

    private float mTranslationOffsetX;

    private float mTranslationOffsetY;

    /**
     * Set when the last setProgress value was 1 or more; mProgress then holds only the fraction,
     * and onDraw skips the background and fills the whole circle.
     */
    private boolean mOverrdraw = false;

    private float scale = 1.0f;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ui_CircularProgressBarStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UI_CircularProgressBar,
                defStyle, 0);
        // These run while mIsInitializing is true, so they only store the colors; the paints built
        // below pick them up.
        setProgressColor(Color.CYAN);
        setProgressBackgroundColor(Color.MAGENTA);
        setProgress(a.getFloat(R.styleable.UI_CircularProgressBar_ui_progress, 0.0f));
        setMarkerProgress(a.getFloat(R.styleable.UI_CircularProgressBar_ui_marker_progress, 0.0f));
        // The stroke width comes from the ui_stroke_width dimension, 10 px if unset, truncated to
        // an int.
        setWheelSize((int) a.getDimension(R.styleable.UI_CircularProgressBar_ui_stroke_width, 10f));
        // Read by computeInsets to place the square ring inside a non-square view; centred if the
        // attribute is absent.
        mGravity = a.getInt(R.styleable.UI_CircularProgressBar_ui_gravity, Gravity.CENTER);
        a.recycle();

        mCircleStrokeWidth = Math.round(mCircleStrokeWidth);
        // With the default 10 px stroke this gives a 20 px thumb radius.
        mThumbRadius = mCircleStrokeWidth * 2;
        mBackgroundColorPaint = new Paint(
                Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
        mMarkerColorPaint = new Paint(
                Paint.ANTI_ALIAS_FLAG);
        // The marker shares the background color and is half the stroke width by integer division,
        // so a stroke of 11 gives 5.
        mMarkerColorPaint.setColor(mProgressBackgroundColor);
        mMarkerColorPaint.setStyle(Style.STROKE);
        mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setStyle(Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
        mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbColorPaint.setColor(mProgressColor);
        mThumbColorPaint.setStyle(Style.FILL_AND_STROKE);
        mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);

        mIsInitializing = false;
    }

    /**
     * Multiplies the current stroke width, not the attribute value, so calls compound: 10 scaled
     * by 1.5 twice gives 15, then 23 (22.5 rounded). The new thumb radius only changes the ring
     * size at the next onMeasure, and this method does not request a redraw.
     */
    public void setScale(float scale) {
        this.scale = scale;
        mCircleStrokeWidth = Math.round(mCircleStrokeWidth * scale);
        mThumbRadius = mCircleStrokeWidth * 2;
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
        mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
        mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
    }

    /**
     * Turns the spare space dx, dy left after fitting the square ring into insets from the
     * gravity; any setting other than the named ones centres the ring, so dy 100 with CENTER gives
     * a 50 px vertical inset.
     */
    private void computeInsets(int dx, int dy) {
        int absoluteGravity = mGravity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, START and END are resolved to LEFT or RIGHT by layout direction; older
            // versions use the raw gravity.
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        }

        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                mHorizontalInset = dx / 2;
                break;
        }
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                mVerticalInset = dy / 2;
                break;
        }
    }

    private float getCurrentRotation() {
        // Fraction to degrees: 0.25 gives 90.
        return 360 * mProgress;
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    private float getMarkerRotation() {
        return 360 * mMarkerProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the ring centre computed in onMeasure; mCircleBounds and the thumb
        // point are relative to it.
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
        float currentRotation = getCurrentRotation();

        if (!mOverrdraw) {
            // Canvas angles start at three o'clock and grow clockwise, so 270 is twelve o'clock,
            // and the negative sweep runs counterclockwise over the unfilled part. With progress
            // 0.25, the progress arc covers 90 degrees from the top to three o'clock, and the
            // background covers the other 270.
            canvas.drawArc(mCircleBounds, 270, -(360 - currentRotation), false, mBackgroundColorPaint);
        }
        canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : currentRotation, false, mProgressColorPaint);

        if (mIsMarkerEnabled) {
            float markerRotation = getMarkerRotation();
            canvas.save();
            // The -90 turns the angle-0 point up to twelve o'clock before the marker angle
            // applies, so marker progress 0 sits at the top.
            canvas.rotate(markerRotation - 90);
            // The line runs radially across the ring, 0.7 thumb radius to either side; with
            // integer halving, a 20 px thumb gives 14 px each way.
            canvas.drawLine((float) (mThumbPosX + (mThumbRadius / 2) * 1.4),
                    mThumbPosY,
                    (float) (mThumbPosX - (mThumbRadius / 2) * 1.4),
                    mThumbPosY, mMarkerColorPaint);
            canvas.restore();
        }

        canvas.save();
        canvas.rotate(currentRotation - 90);
        canvas.rotate(45.0f, mThumbPosX, mThumbPosY);
        RectF thumbBounds = new RectF();
        thumbBounds.left = mThumbPosX - mThumbRadius / 3;
        thumbBounds.right = mThumbPosX + mThumbRadius / 3;
        thumbBounds.top = mThumbPosY - mThumbRadius / 3;
        thumbBounds.bottom = mThumbPosY + mThumbRadius / 3;
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // The ring needs a square, so the width is cut to the smaller side while the height keeps
        // its measured value.
        int min = Math.min(width, height);
        setMeasuredDimension(min, height);
        float halfWidth = min * 0.5f;
        // Leaves the thumb radius as margin: a 200 px side with a 20 px thumb gives a radius of
        // 80.
        mRadius = halfWidth - mThumbRadius;
        mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
        // cos(0) is 1 and sin(0) is 0, so this is (mRadius, 0).
        mThumbPosX = (float)(mRadius * Math.cos(0));
        mThumbPosY = (float)(mRadius * Math.sin(0));
        // Example: 200 by 300 gives min 200 and dy 100; with centre gravity the vertical inset is
        // 50, so the centre is (100, 150).
        computeInsets(width - min, height - min);
        mTranslationOffsetX = halfWidth + mHorizontalInset;
        mTranslationOffsetY = halfWidth + mVerticalInset;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Only bundles like the one onSaveInstanceState builds are unpacked; the superclass state
        // is nested under its own key.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Goes through setProgress so that a saved value of 1 or more brings back overdraw
            // mode.
            setProgress(bundle.getFloat(INSTNACE_STATE_PROGRESS));
            setMarkerProgress(bundle.getFloat(INSTNACE_STATE_MARKER_PROGRESS));
            super.onRestoreInstanceState(bundle
                    .getParcelable(INSTNACE_STATE_SAVEDSTATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTNACE_STATE_SAVEDSTATE,
                super.onSaveInstanceState());
        // Adds 1 back in overdraw so the saved value is at least 1: progress 1.25 is held as 0.25
        // with the flag set and saved as 1.25. A whole part above 1 is not kept, so 2.5 is saved
        // as 1.5, which draws the same.
        bundle.putFloat(INSTNACE_STATE_PROGRESS, mOverrdraw ? mProgress + 1.0f : mProgress);
        bundle.putFloat(INSTNACE_STATE_MARKER_PROGRESS, mMarkerProgress);
        return bundle;
    }

    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    public void setMarkerProgress(float progress) {
        // Setting a value also turns the marker on; because the constructor calls this, the marker
        // is on after construction until setMarkerEnabled(false).
        mIsMarkerEnabled = true;
        mMarkerProgress = progress;
    }

    public void setProgress(float progress) {
        // Updates when the value differs or when it would flip overdraw mode; for example, 1.0
        // becomes mProgress 0.0 with mOverrdraw true, which draws a full ring.
        if (progress != mProgress || mOverrdraw != (progress >= 1.0f)) {
            // % keeps only the fraction, so 1.25 is stored as 0.25.
            mProgress =  progress % 1.0f;
            if (progress < 1.0f) {
                mOverrdraw = false;
            } else {
                mOverrdraw = true;
            }
            if (!mIsInitializing) {
                invalidate();
            }
        }
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.mProgressBackgroundColor = progressBackgroundColor;
        if (!mIsInitializing) {
            mBackgroundColorPaint.setColor(mProgressBackgroundColor);
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
        if (!mIsInitializing) {
            // Unlike the background setter, this one does not call invalidate, so the new color
            // shows at the next redraw.
            mProgressColorPaint.setColor(mProgressColor);
            mThumbColorPaint.setColor(mProgressColor);
        }
    }

    private void setWheelSize(int dimension) {
        mCircleStrokeWidth = dimension;
    }

}
