/*
 * Runs on the press timer's thread after a held press, marking it long and asking FloatWindow's
 * handler to hide the window with a restore notification.
 */
package app.floatwindow;

import java.util.TimerTask;

public final class PressTimerTask extends TimerTask {
    public final DragTouchListener listener;

    public PressTimerTask(DragTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.pressTimer != null) {
            listener.pressTimer.cancel();
            listener.pressTimer = null;
        }
        listener.longPressed = true;
        listener.floatWindow.handler.sendEmptyMessage(3);
    }
}
