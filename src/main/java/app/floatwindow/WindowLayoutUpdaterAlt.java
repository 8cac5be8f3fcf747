/*
 * Slides the floating window along x as the animator runs, copying each animated int into the
 * layout params and applying them through the window manager. A failing frame, such as a detached
 * view or a non-int value, is ignored.
 */
package app.floatwindow;

import android.animation.ValueAnimator;

public final class WindowLayoutUpdaterAlt implements ValueAnimator.AnimatorUpdateListener {
    public final FloatWindow host;

    public WindowLayoutUpdaterAlt(FloatWindow host) {
        this.host = host;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        try {
            host.layoutParams.x = (int) animation.getAnimatedValue();
            FloatWindow.windowManager.updateViewLayout(host.floatView, host.layoutParams);
        } catch (Exception ignored) {
        }
    }
}
