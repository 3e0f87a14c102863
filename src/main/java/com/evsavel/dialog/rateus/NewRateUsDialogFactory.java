/*
 * Lazily creates one shared factory that builds, configures and immediately shows each of the
 * three rating dialogs. It also holds a listener that it passes on to every improve dialog it
 * creates.
 */
package com.evsavel.dialog.rateus;

import android.app.Dialog;
import android.content.Context;

import com.evsavel.adslibrary.R;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.dialog.BaseDialog;

public class NewRateUsDialogFactory {

    private static NewRateUsDialogFactory mNewRateUsDialogFactory = null;
    /**
     * Read inside createDialog, so it must be set before the improve type is created for that
     * dialog to receive it.
     */
    private NewRateUsImproveDialog.OnClickListener mOnClickListener;

    public void setOnClickListener(NewRateUsImproveDialog.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private NewRateUsDialogFactory() {
    }

    public static NewRateUsDialogFactory getInstance() {
        // Double-checked: the lock is taken only while no instance exists, and the second check
        // stops two threads that both passed the first check from each creating one.
        if (null == mNewRateUsDialogFactory) {
            synchronized (NewRateUsDialogFactory.class) {
                if (null == mNewRateUsDialogFactory) {
                    mNewRateUsDialogFactory = new NewRateUsDialogFactory();
                }
            }
        }
        return mNewRateUsDialogFactory;
    }

    public Dialog createDialog(Context context, DialogType type){
        // Every branch shows the dialog and blocks dismissal by outside touches; only the main
        // dialog records a show event. A null type matches no branch and returns null without
        // showing anything.
        BaseDialog baseDialog = null;
        if (type == DialogType.NewRateUsDialog){
            TrackCenter.getInstance().onRateUsShow();
            baseDialog = new NewRateUsDialog(context, R.style.dialog_rate_us);
            baseDialog.setCanceledOnTouchOutside(false);
            baseDialog.show();
        } else if (type == DialogType.NewRateUsImproveDialog){ //改进弹框
            baseDialog = new NewRateUsImproveDialog(context, R.style.dialog_rate_us);
            ((NewRateUsImproveDialog) baseDialog).setOnClickListener(mOnClickListener);
            baseDialog.setCanceledOnTouchOutside(false);
            baseDialog.show();
        } else if (type == DialogType.NewRateUsRecognitionDialog){ //点赞我们
            baseDialog = new NewRateUsRecognitionDialog(context, R.style.dialog_rate_us);
            baseDialog.setCanceledOnTouchOutside(false);
            baseDialog.show();
        }
        return baseDialog;
    }

    public enum DialogType{
        NewRateUsDialog, NewRateUsImproveDialog, NewRateUsRecognitionDialog
    }
}
