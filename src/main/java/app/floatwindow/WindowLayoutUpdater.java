/*
 * Moves the floating window horizontally during an animation: each frame writes the animated int
 * to the layout x and pushes the layout to the window manager. Exceptions, such as a non-int
 * animated value or a detached view, are swallowed.
 */
package app.floatwindow;

import android.animation.ValueAnimator;

public final class WindowLayoutUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FloatWindow host;

    public WindowLayoutUpdater(FloatWindow host) {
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
