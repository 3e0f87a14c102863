package com.evsavel.dialog.cooldown;

import android.app.Dialog;

/**
 * Fills a plain Dialog: its views, its data and the countdown text.
 */
public interface IWrapDialog {

    void initView(Dialog dialog);

    void loadData();

    void updateCountDownTime(String countString);
}
