package com.evsavel.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the rate-us dialogs; the factory creates and shows them.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
