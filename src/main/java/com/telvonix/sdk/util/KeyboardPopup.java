/*
 * Measures the soft keyboard with an invisible popup. Because the popup uses ADJUST_RESIZE and
 * INPUT_METHOD_NEEDED, its visible frame shrinks when the keyboard shows, and onGlobalLayout turns
 * that into a height. The order of calls is construct, setHeightListener, then init, because the
 * posted show only happens when a listener is already set. release undoes all of it.
 */
package com.telvonix.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A zero-width, full-height popup over the decor view that resizes with the soft keyboard. The
 * keyboard height is the lowest visible bottom seen minus the current one.
 */
public class KeyboardPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    private final Activity activity;
    private final View popupView;
    private HeightListener heightListener;
    /**
     * Largest visible bottom seen so far, taken as the bottom with no keyboard.
     */
    private int maxBottom;
    /**
     * -1 means no layout has been measured yet, so the first layout sets maxBottom.
     */
    private int lastHeight = -1;

    public KeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // Zero width with a transparent background keeps the popup invisible, while full height
        // lets its frame follow the keyboard.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // Makes the popup window itself resize when the keyboard opens, which is what
        // onGlobalLayout measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public KeyboardPopup init() {
        // Listens on the popup view's tree, so layouts of the popup window trigger the
        // measurement.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        final View parent = activity.getWindow().getDecorView();
        // Posted, so the popup is shown only once the decor view has a window token; one released
        // before then stays hidden.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // heightListener is checked when this runs, not when init is called.
                if (heightListener != null && !isShowing() && parent.getWindowToken() != null && !activity.isFinishing()) {
                    showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
        return this;
    }

    public KeyboardPopup setHeightListener(HeightListener listener) {
        heightListener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // For example, a first bottom of 2340 sets maxBottom 2340 and height 0; a later bottom of
        // 1500 gives height 840.
        if (lastHeight < 0 || rect.bottom > maxBottom) {
            maxBottom = rect.bottom;
        }
        int height = maxBottom - rect.bottom;
        // Repeated layouts at the same height do not call the listener.
        if (height != lastHeight) {
            lastHeight = height;
            TPFLog.d("TPF.Keyboard", "popup height=" + height);
            if (heightListener != null) {
                heightListener.onHeightChanged(height);
            }
        }
    }

    public void release() {
        // Clearing the listener first stops a pending posted show and any late layout from
        // reporting.
        heightListener = null;
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }
}
