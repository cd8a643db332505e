package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for an outside UI library's bubble popup: a PopupWindow holding a text. A touch on it
 * or outside it is the user's dismissal: the popup closes and the {@link a} listener is told. A
 * dismiss() called by code does not tell that listener.
 */
public class PopupBubbleWindow extends PopupWindow {

	/** Told when the user dismisses the popup. */
	public interface a {
		void onDismiss();
	}

	final TextView mText;
	private a mUserDismissListener;

	public PopupBubbleWindow(Context context) {
		super(context);
		mText = new TextView(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		mText.setPadding(padding, padding, padding, padding);
		setContentView(mText);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					if (mUserDismissListener != null) {
						mUserDismissListener.onDismiss();
					}
				}
				return true;
			}
		});
	}

	public void setOnUserDismissListener(a listener) {
		mUserDismissListener = listener;
	}

	/** Accepted for the callers; the popup is placed where showAtLocation puts it. */
	public void setExpandDirection(int direction) {
	}

	public void setMaxWidth(int maxWidth) {
		mText.setMaxWidth(maxWidth);
	}

	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}
}
