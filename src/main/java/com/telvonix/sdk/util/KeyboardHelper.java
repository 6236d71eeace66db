/*
 * Tracks the soft keyboard height for the current activity and forwards each reading to
 * KeyboardWrapper.dispatchHeight. On API 30 and up it normally uses the IME bottom inset from a
 * decor view insets listener. For the one model matched by isSpecialModel on API 30 and up, it
 * uses a KeyboardPopup in adjust-nothing mode instead, and an activity listener rebuilds or drops
 * that popup. Below API 30 a global layout listener measures the gap between the decor bottom and
 * the visible display frame. All state is static, so only one activity is tracked at a time.
 */
package com.telvonix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.listen.TPFDefaultActivityListener;

import java.lang.ref.WeakReference;

public final class KeyboardHelper {

    /**
     * Last height from the global layout path; 0 while the gap fits within the navigation bar
     * height.
     */
    public static int keyboardHeight;

    private static int navigationBarHeight;
    /**
     * Gap recorded while no keyboard shows, subtracted from later gaps so only the keyboard's
     * share remains.
     */
    private static int baseDiff = 0;

    /**
     * Holds only the most recent listener, which is the one removeGlobalLayout detaches.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @SuppressLint("NewApi")
    private static void listenWindowInsets(Activity context) {
        context.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                Insets insets = windowInsets.getInsets(WindowInsets.Type.ime());
                TPFLog.d("TPF.Keyboard", "onApplyWindowInsets=" + insets.bottom);
                KeyboardWrapper.dispatchHeight(insets.bottom);
                // Returns the insets unchanged so the normal inset handling still applies.
                return windowInsets;
            }
        });
    }

    private static void listenGlobalLayout(final Activity context) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        if ((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        final FrameLayout rootView = context.findViewById(android.R.id.content);
        // Set before the first measurement, which takes a gap no taller than the bar as baseline.
        navigationBarHeight = getNavigationBarHeight();
        keyboardHeight = computeKeyboardHeight(context);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = computeKeyboardHeight(context);
                // Dispatches only on change; the measurement taken during setup is never
                // dispatched.
                if (keyboardHeight != height) {
                    KeyboardWrapper.dispatchHeight(height);
                    keyboardHeight = height;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private static void removeGlobalLayout(Activity context) {
        View decorView = context.getWindow().getDecorView();

        final View rootView = decorView.findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }
        // This is the same content view that listenGlobalLayout added the listener to.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    /**
     * Register Keyboard Height Change
     */
    public static void registerKeyboardHeightChange(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isSpecialModel(Build.MODEL)) {
                orientation = context.getResources().getConfiguration().orientation;
                // With adjust-nothing the window is not resized, and heights come from the popup's
                // listener instead.
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // The listener rebuilds the popup on orientation change and on resume, and drops
                // it on pause.
                TPFSdk.getInstance().setActivityListener(activityListener);
                showKeyboardPopup(context);
            } else {
                listenWindowInsets(context);
            }
        } else {
            listenGlobalLayout(context);
        }
    }

    public static void unregisterKeyboardHeightChange(Activity activity) {
        // As registerKeyboardHeightChange: below API 30 every model listens to global layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isSpecialModel(Build.MODEL)) {
            releasePopup();
        } else {
            removeGlobalLayout(activity);
        }
    }

    /**
     * Whether the adaptation scheme specified for the model
     */
    private static boolean isSpecialModel(String model) {
        return "V1916A".equals(model);
    }

    private static int computeKeyboardHeight(Activity context) {
        View decorView = context.getWindow().getDecorView();

        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: with a 126 px bar, a gap of 126 sets baseDiff to 126 and returns 0; when the
        // keyboard opens and the gap grows to 900, the result is 774.
        int diff = Math.abs(decorView.getBottom() - rect.bottom);
        // Excluding navigation bars
        if (diff <= navigationBarHeight) {
            baseDiff = diff;
            return 0;
        }
        return diff - baseDiff;
    }

    private static int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks the platform dimension up by name; if it is absent the height stays 0, so any
        // nonzero gap counts as keyboard.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId != 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Weak reference, so releasePopup skips release when the popup has already been collected.
     */
    private static WeakReference<KeyboardPopup> popupRef;

    /**
     * Last seen orientation; onConfigurationChanged compares against it to decide whether the
     * popup must be rebuilt.
     */
    private static int orientation;

    private static final TPFDefaultActivityListener activityListener = new TPFDefaultActivityListener() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            final Activity activity = TPFSdk.getInstance().getContext();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                releasePopup();
                showKeyboardPopup(activity);
            }
        }

        @Override
        public void onPause() {
            releasePopup();
            // Reports 0 so listeners treat the keyboard as closed while the activity is paused.
            KeyboardWrapper.dispatchHeight(0);
        }
        @Override
        public void onResume() {
            showKeyboardPopup(TPFSdk.getInstance().getContext());
        }
    };

    private static void releasePopup() {
        if (popupRef != null) {
            KeyboardPopup popup = popupRef.get();
            if (popup != null) {
                popup.release();
            }
            popupRef = null;
        }
    }

    /**
     * Does not release an earlier popup, so callers release first, as the orientation change path
     * does.
     */
    private static void showKeyboardPopup(Activity activity) {
        KeyboardPopup popup = new KeyboardPopup(activity);
        popupRef = new WeakReference<>(popup);
        popup.init().setHeightListener(new KeyboardPopup.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                KeyboardWrapper.dispatchHeight(height);
            }
        });
    }

    private KeyboardHelper() {
    }
}
