/*
 * Dialog with the rate-us theme that hands its views and data to an IWrapDialog holder and, while
 * visible, counts down to the next local midnight. onCreate fills it once. Each onStart builds and
 * starts a new one-second timer from the current time, and onStop cancels it, so the timer runs
 * only between start and stop. On each tick, and once more at the end with zero, the formatted
 * time goes to the holder.
 */
package com.evsavel.dialog.cooldown;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.evsavel.adslibrary.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Cool-down dialog: CoolDownDialogHolder fills it, and while it shows it counts down the time left
 * until new games come, at the start of the next day.
 */
public class NewGameCoolDownDialog extends Dialog {

    private IWrapDialog mWrapDialog = new CoolDownDialogHolder();
    private CountDownTimer mCountDownTimer;

    public NewGameCoolDownDialog(Context context) {
        super(context, R.style.dialog_rate_us);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWrapDialog.initView(this);
        mWrapDialog.loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Next local midnight: add one day, then zero every time field; at 23:59:30 this leaves 30
        // seconds to count.
        Calendar nextDay = Calendar.getInstance();
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        nextDay.set(Calendar.HOUR_OF_DAY, 0);
        nextDay.set(Calendar.MINUTE, 0);
        nextDay.set(Calendar.SECOND, 0);
        nextDay.set(Calendar.MILLISECOND, 0);
        mCountDownTimer = new CountDownTimer(nextDay.getTimeInMillis() - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mWrapDialog.updateCountDownTime(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mWrapDialog.updateCountDownTime(formatTime(0));
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCountDownTimer.cancel();
    }

    /**
     * Hours are not wrapped at 24: 3725000 ms is 3725 s, giving 01:02:05.
     */
    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
