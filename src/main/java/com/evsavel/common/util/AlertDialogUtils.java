/*
 * Builds and shows an error dialog for a failed request, with a fixed title and the message taken
 * from the ActionException. The positive button retries through the callback or just closes the
 * dialog. An optional negative button passes the error, plus user, version and app details, to
 * EmailUtils.sendError.
 */
package com.evsavel.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.evsavel.Gift3Application;
import com.evsavel.adslibrary.R;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.gameservice.base.MobileSDKInitalCache;
import com.evsavel.gameservice.network.ActionException;

public class AlertDialogUtils {

    public static void showIfunApiErrorDialog(final Activity context, final boolean showAsk4Help, final ActionException error, final OnRetryIfunApiCall onRetryIfunApiCall) {

        // With a null callback the button reads as cancel and a tap only closes the dialog; with a
        // callback it reads as retry.
        String positiveButtonText = context.getString(R.string.loading_cancel);
        if (onRetryIfunApiCall != null) {
            positiveButtonText = context.getString(R.string.loading_retry);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // error must not be null: its message is read here, and the same object is sent later with
        // the help email.
        builder.setTitle(R.string.ifun_request_error).setMessage(error.getErrorMessage())
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onRetryIfunApiCall != null) {
                            onRetryIfunApiCall.onRetry();
                        }
                    }

                });
        if (showAsk4Help) {
            builder.setNegativeButton(R.string.loading_dialog_failed_contact_us, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The user ID, version name and app name are read from the shared singletons
                    // when the button is tapped, not when the dialog is built.
                    EmailUtils.sendError(
                            context,
                            error,
                            DataCenter.getInstance().getUserId(), MobileSDKInitalCache.getInstance().getVersionName(),
                            Gift3Application.getInstance().getAppName(),
                            "feedback@mail.example");
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
