/*
 * Shows its stored message as a short toast when run, letting background threads post toasts to
 * the UI thread.
 */
package app.action;

import app.floatwindow.ToastUtil;

public final class ToastRunnable implements Runnable {
    public final String message;

    public ToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ToastUtil.showFormattedToast(message);
    }
}
