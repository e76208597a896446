/*
 * Tracks whether the player controls are shown and tells a listener each time that changes. A tap
 * hides shown controls, or shows them with a five-second auto-hide posted on the main looper.
 * callStart shows them with no timer, callEnd hides them and cancels the timer, and callRemove
 * drops any pending hide.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A tap toggles the player controls; callDelayStart hides them again after 5 s.
 */
public class MkPlayerTouch extends FrameLayout {

    public interface OnVideoTouchListener {
        void onSingleClick(boolean show);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVideoTouchListener listener;
    /**
     * Mirrors the last value passed to show, even when no listener is set.
     */
    private boolean shown;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            callEnd();
        }
    };

    public MkPlayerTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown) callEnd();
                else callDelayStart();
            }
        });
    }

    public void setOnVideoTouchListener(OnVideoTouchListener l) {
        listener = l;
    }

    public void callStart() {
        // Removing the pending hide first keeps hides from stacking, so five seconds count from
        // the latest callDelayStart.
        handler.removeCallbacks(hide);
        show(true);
    }

    public void callDelayStart() {
        callStart();
        handler.postDelayed(hide, 5000);
    }

    public void callEnd() {
        handler.removeCallbacks(hide);
        show(false);
    }

    public void callRemove() {
        // Drops the pending hide without changing shown, so the controls stay as they are.
        handler.removeCallbacksAndMessages(null);
    }

    private void show(boolean show) {
        shown = show;
        if (listener != null) listener.onSingleClick(show);
    }
}
