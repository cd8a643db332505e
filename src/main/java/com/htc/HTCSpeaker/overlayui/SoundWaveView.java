/*
 * Draws a microphone-style indicator: a filled disc whose color shows the enabled state,
 * surrounded by concentric stroked rings, one per unit of strength. The constructor reads styled
 * attributes and integer-array resources for ring stroke widths and radii, then builds one stroke
 * paint per width entry. onMeasure narrows the width to the smaller dimension and places the
 * circle center by gravity. onDraw translates the canvas to that center, then draws the disc and
 * the first mStrength rings. setScale rescales the ring arrays and paints, and setStrength
 * requests a redraw once construction has finished.
 */
package com.htc.HTCSpeaker.overlayui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

@SuppressLint("NewApi")
public class SoundWaveView extends View {

  private static final String TAG = "SoundWaveView";
  
  /**
   * Stays true until the constructor ends, so the constructor's own setStrength call does not
   * request a redraw.
   */
  private boolean mIsInitializing = true;
  private int mCircleStrokeWidth = 3;
  private float mTranslationOffsetX;
  private float mTranslationOffsetY;
  /**
   * Derived in the constructor as twice the wave width, then subtracted from half the side to get
   * mRadius.
   */
  private float mThumbRadius;
  private int mHorizontalInset = 0;
  private int mVerticalInset = 0;
  private float mRadius;
  private int mStrength = 0;
  private int mMicBackgroundColor;
  private int mDisabledColor;
  private int mSoundWaveColor;
  private Paint mMicBackgroundColorPaint;
  private Paint mDisabledColorPaint;
  private Paint mThumbColorPaint;
  /**
   * Holds one stroke paint per entry of mStrokeWidth; ring i is drawn with paint i at radius
   * mRadiusAry[i].
   */
  private Paint[] mSoundWaveColorPaint;
  private final int mGravity;
  private float mMicRadius;
  private int[] mStrokeWidth;
  /**
   * Applied to the mic disc radius at draw time, and through setScale to the ring widths and
   * radii.
   */
  private float scale = 1.0f;
  private int[] mRadiusAry;

  /**
   * Multiplies the stroke-width and radius arrays in place, then copies the new widths into the
   * ring paints. The mic radius is left alone here because onDraw multiplies it by scale.
   */
  public void setScale(float scale) {
	    this.scale = scale;
	    Log.d(TAG, "scale = " + scale);
	    resizeArray(mStrokeWidth);
	    resizeArray(mRadiusAry);
	    if (mSoundWaveColorPaint != null && mStrokeWidth != null) {
	      for (int i = 0; i < mSoundWaveColorPaint.length && i < mStrokeWidth.length; i++) {
	        if (mSoundWaveColorPaint[i] != null) mSoundWaveColorPaint[i].setStrokeWidth(mStrokeWidth[i]);
	      }
	    }
	  }
  
  public SoundWaveView(Context context) {
    this(context, null);
  }
  
  public SoundWaveView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.ui_CircularProgressBarStyle);
  }
  
  public SoundWaveView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.UI_SoundWaveView, defStyle, 0);
    // The color setters run before any paint exists, so here they only store the values that the
    // paints created below read.
    setEnabled(a.getBoolean(R.styleable.UI_SoundWaveView_ui_enabled, false));
    setMicBackgroundColor(Color.CYAN);
    setDisabledColor(a.getColor(R.styleable.UI_SoundWaveView_ui_disabled_color, Color.GRAY));
    setSoundWaveColor(Color.MAGENTA);
    setStrength(a.getInt(R.styleable.UI_SoundWaveView_ui_strength, 0));
    // Sets mCircleStrokeWidth, which has to happen before mThumbRadius is derived from it further
    // down.
    setWheelSize((int) a.getDimension(R.styleable.UI_SoundWaveView_ui_wave_width, 2));
    mGravity = a.getInt(R.styleable.UI_SoundWaveView_ui_gravity, Gravity.CENTER);
    mMicRadius = a.getDimension(R.styleable.UI_SoundWaveView_ui_mic_radius, 124);
    
    // getResourceId returns -1 when the attribute is absent, which selects the default array
    // instead.
    int strokeWidthId = a.getResourceId(R.styleable.UI_SoundWaveView_ui_wave_stroke_width, -1);
    if (strokeWidthId > 0) {
      mStrokeWidth = getResources ().getIntArray (strokeWidthId);      
    }
    else {
      mStrokeWidth = getResources().getIntArray(R.array.stroke_width);  
    }
    
    int radiusId = a.getResourceId(R.styleable.UI_SoundWaveView_ui_wave_radius, -1);
    if (radiusId > 0) {
      mRadiusAry = getResources ().getIntArray (radiusId);
      
    }
    else {
      mRadiusAry = getResources ().getIntArray (R.array.wave_radius);
    }
    
    a.recycle();
    
    // With the default wave width of 2, the thumb radius is 4.
    mThumbRadius = mCircleStrokeWidth * 2;;
    
    mMicBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mMicBackgroundColorPaint.setColor(mMicBackgroundColor);
    mMicBackgroundColorPaint.setStyle(Paint.Style.FILL);
    
    mDisabledColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mDisabledColorPaint.setColor(mDisabledColor);
    mDisabledColorPaint.setStyle(Paint.Style.FILL);
    
    mSoundWaveColorPaint = new Paint[mStrokeWidth.length];
    for (int i=0; i<mSoundWaveColorPaint.length; i++) {
      mSoundWaveColorPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
      mSoundWaveColorPaint[i].setColor(mSoundWaveColor);
      mSoundWaveColorPaint[i].setStyle(Paint.Style.STROKE);
      mSoundWaveColorPaint[i].setStrokeWidth(mStrokeWidth[i]);
    }
    mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mThumbColorPaint.setColor(mSoundWaveColor);
    mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
    mIsInitializing = false;
  }
    
  /**
   * The compound assignment truncates each product back to int; for example, a value of 5 at scale
   * 1.5 becomes 7.
   */
  private void resizeArray(int[] values) {
	    if (values != null) {
		    for (int i = values.length - 1; i >= 0; i--) {
		    	values[i] *= scale;
		    }
	    }
	  }
  /**
   * Resolves gravity against the layout direction where the API allows. It then turns the spare
   * space dx and dy into offsets: none for left or top, all of it for right or bottom, and half
   * otherwise.
   */
  private void computeInsets(int dx, int dy) {

    int absoluteGravity = mGravity;

    if (Build.VERSION.SDK_INT >= 16 ) {
        int layoutDirection = getLayoutDirection();
        absoluteGravity = Gravity.getAbsoluteGravity(mGravity, layoutDirection);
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
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      final int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(),
          heightMeasureSpec);
      final int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
          widthMeasureSpec);
      // Width becomes the smaller dimension while height stays as measured. For a 300 by 500 view,
      // side is 300 and mRadius is 150 minus the thumb radius.
      int min = Math.min(measuredWidth, measuredHeight);

      // The size of the progressView minus the thumbs radius.
      int side = min; 
      setMeasuredDimension(side, measuredHeight);
      mRadius = side * .5f - mThumbRadius;
      Log.d(TAG, "mRadius = " + mRadius);

      // Horizontal spare space is 0 because width equals side, so only vertical gravity matters.
      // For a centered 500-high view, dy is 200 and the vertical inset is 100, which puts the
      // center at (150, 250).
      computeInsets(0,
          measuredHeight - side);

      // Offset of the circle center inside the view
      mTranslationOffsetX = mHorizontalInset + side * .5f;
      mTranslationOffsetY = mVerticalInset + side * .5f;

  }

  @Override
  protected void onDraw(Canvas canvas) {

      // All later drawing uses the circle center as its origin.
      canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

      float radius = mRadius/2;
      //draw background color
      if (isEnabled()) {
        canvas.drawCircle(0, 0, mMicRadius * scale, mMicBackgroundColorPaint);
      } else {
        canvas.drawCircle(0, 0, mMicRadius * scale, mDisabledColorPaint);
      }
      
      if (isEnabled()) {
        // Ring i uses mRadiusAry[i] and paint i, so mStrength must not exceed the length of either
        // array. With strength 0, only the disc is drawn.
        for (int i=0; i<mStrength; i++) {
          canvas.drawCircle(0, 0, mRadiusAry[i], mSoundWaveColorPaint[i]);
        }
      }

  }
  
  public int getStrength() {
    return mStrength;
  }
  
  public void setMicBackgroundColor(int i) {
    mMicBackgroundColor = i;
    if (mMicBackgroundColorPaint != null) mMicBackgroundColorPaint.setColor(mMicBackgroundColor);
  }
  
  public void setDisabledColor(int i) {
    mDisabledColor = i;
    if (mDisabledColorPaint != null) mDisabledColorPaint.setColor(mDisabledColor);
  }
  
  public void setSoundWaveColor(int i) {
    mSoundWaveColor = i;
    if (mSoundWaveColorPaint != null) {
      for (int j=0; j<mSoundWaveColorPaint.length; j++) {
        if (mSoundWaveColorPaint[j] != null) mSoundWaveColorPaint[j].setColor(mSoundWaveColor);
      }
    }
  }
  
  /**
   * Sets how many rings onDraw draws.
   */
  public void setStrength(int i) {
    mStrength = i;
   if (!mIsInitializing) invalidate();
  }
  
  private void setWheelSize(int i) {
    mCircleStrokeWidth = i;
  }

}
