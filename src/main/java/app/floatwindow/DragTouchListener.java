/*
 * Turns touches on the floating window into drags, taps and long presses. On down it records the
 * window's start position and the raw pointer position, and arms a 500 ms timer whose
 * PressTimerTask marks a long press. Moving more than 5 pixels on either axis cancels that timer
 * and drags the window, clamped inside the screen. On up, a tap that neither moved nor was
 * long-pressed starts, pauses or restarts the shared FloatWindow's countdown, then the window
 * either snaps to an edge or saves its position. The public fields hold per-gesture state shared
 * with PressTimerTask, which runs on the timer's own thread.
 */
package app.floatwindow;

import android.view.MotionEvent;
import android.view.View;

import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;

import java.util.Timer;

import util.AppSettings;
import util.AppUtils;

public final class DragTouchListener implements View.OnTouchListener {
    public final FloatWindow floatWindow;
    public int startX;
    public int startY;
    public float downRawX;
    public float downRawY;
    public Timer pressTimer;
    public boolean moved;
    public boolean longPressed;

    public DragTouchListener(FloatWindow fw) {
        floatWindow = fw;
        this.moved = false;
        this.longPressed = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // The screen size is re-read at each press so that the clamping below and
            // FloatWindow's snapping use the current display bounds.
            FloatWindow.windowManager.getDefaultDisplay().getRealMetrics(FloatWindow.displayMetrics);
            FloatWindow.screenWidth = FloatWindow.displayMetrics.widthPixels;
            FloatWindow.screenHeight = FloatWindow.displayMetrics.heightPixels;
            moved = false;
            longPressed = false;
            startX = floatWindow.layoutParams.x;
            startY = floatWindow.layoutParams.y;
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            // A fresh Timer is made for each gesture. If it fires before the finger lifts or
            // moves, PressTimerTask clears pressTimer and sets longPressed.
            pressTimer = new Timer();
            pressTimer.schedule(new PressTimerTask(this), 500);
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float x = event.getRawX();
            final float y = event.getRawY();
            // This is the drag threshold. For example, a pointer that goes from (100,100) to
            // (104,106) has dy 6 > 5, so it becomes a drag. Once set, moved stays true until the
            // next down.
            if (Math.abs(x - downRawX) > 5 || Math.abs(y - downRawY) > 5) {
                moved = true;
                if (pressTimer != null) {
                    pressTimer.cancel();
                    pressTimer = null;
                }
            }
            if (!moved) return true;
            // The new position is the start position plus the pointer offset. For example, start x
            // 40, down at raw 300 and now at 350 gives x 90.
            floatWindow.layoutParams.x = (int) (startX + x - downRawX);
            floatWindow.layoutParams.y = (int) (startY + y - downRawY);
            // The window is clamped to the screen. Left and top stop at 0, and right and bottom
            // stop where the view still fits. For example, with screenWidth 1080, a view width of
            // 200 and x 950, x becomes 880.
            if (floatWindow.layoutParams.x < 0) {
                floatWindow.layoutParams.x = 0;
            } else if (floatWindow.layoutParams.x + floatWindow.floatView.getWidth() >
                    FloatWindow.screenWidth) {
                floatWindow.layoutParams.x = FloatWindow.screenWidth - floatWindow.floatView.getWidth();
            }
            if (floatWindow.layoutParams.y < 0) {
                floatWindow.layoutParams.y = 0;
            } else if (floatWindow.layoutParams.y + floatWindow.floatView.getHeight() >
                    FloatWindow.screenHeight) {
                floatWindow.layoutParams.y = FloatWindow.screenHeight - floatWindow.floatView.getHeight();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pressTimer != null) {
                pressTimer.cancel();
                pressTimer = null;
            }
            // Only a short tap with no movement changes the countdown. Drags and long presses skip
            // this.
            if (!longPressed && !moved) {
                if (floatWindow.countdownMode) {
                    // Starting from the paused state keeps countdownTarget as the remaining time
                    // and measures it from now.
                    if (floatWindow.countdownStart == -1) {//暂停
                        //开始倒计时
                        floatWindow.countdownStart = System.currentTimeMillis();
                        if (floatWindow.countdownTarget >= 0) {
                            ToastUtil.showFormattedToast(FloatWindow.appContext.getString(R.string.countdown_started));
                        }
                    } else {//处于倒计时中
                        long countdownLeft = floatWindow.countdownTarget -
                                (System.currentTimeMillis() - floatWindow.countdownStart);
                        // When the countdown has run out, a tap restarts it. The scene type picks
                        // the extra value passed to computeCountdownMillis: type 0 uses the
                        // seconds setting, type 1 a saved time string, types 2 and 3 the current
                        // time, and type 4 the constant 1. Other types pass null.
                        if (countdownLeft < 0) {
                            Object extra = null;
                            final int type = TimeWindowApp.instance.getSceneType();
                            if (type == 0) {
                                extra = TimeWindowApp.instance.getSceneTypeSetSecond();
                            } else if (type == 1) {
                                extra = TimeWindowApp.prefs.getString("KEY_SCENE_TYPE_SET_TIME",
                                        null);
                            } else if (type == 3 || type == 2) {
                                extra = System.currentTimeMillis();
                            } else if (type == 4) {
                                extra = 1;
                            }
                            floatWindow.countdownTarget = AppUtils.computeCountdownMillis(type, extra);
                            floatWindow.countdownStart = System.currentTimeMillis();
                            AppSettings.setCountdownTarget(floatWindow.countdownTarget);
                        } else if (floatWindow.allowPause) {
                            TimeWindowApp.prefs.putString("pausedText",
                                    floatWindow.textView.getText().toString());
                            // Pausing folds the elapsed time into countdownTarget so that it then
                            // holds only the remaining millis. For example, a target of 60000 with
                            // 15000 elapsed stores 45000, and the start becomes -1.
                            countdownLeft = floatWindow.countdownTarget -=
                                    (System.currentTimeMillis() -
                                            floatWindow.countdownStart);
                            floatWindow.countdownStart = -1;
                            AppSettings.setCountdownTarget(countdownLeft);
                            ToastUtil.showFormattedToast(FloatWindow.appContext.getString(R.string.paused));
                        }
                    }
                    // The refresh timer is restarted in every countdown case. refreshText stops it
                    // again once it sees the paused state.
                    floatWindow.startTimer();
                    AppSettings.setCountdownStart(floatWindow.countdownStart);
                }
            }
            // snapToEdge saves and animates the position itself, so returning here skips both the
            // save below and the layout update.
            if (floatWindow.edgeSnap) {
                floatWindow.snapToEdge();
                return true;
            }
            FloatWindow.savePosition(floatWindow.layoutParams.x, floatWindow.layoutParams.y);
        } else {
            // Other actions are consumed without moving the window. A cancelled gesture also drops
            // its long-press timer.
            if (action == MotionEvent.ACTION_CANCEL && pressTimer != null) {
                pressTimer.cancel();
                pressTimer = null;
            }
            return true;
        }
        // This line is reached after a move and after an up without snapping. It pushes the
        // changed layoutParams to the window.
        FloatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
        return true;
    }
}
