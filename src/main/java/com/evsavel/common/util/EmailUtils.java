/*
 * Builds an error or feedback email and hands it to whichever app handles mailto links. The body
 * opens with two empty lines, then an error line when an ActionException is given (its code and
 * message), then the user id, version and app name. The subject is the app name plus "error" when
 * there is an exception and "feedback" when there is none.
 */
package com.evsavel.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evsavel.gameservice.network.ActionException;

public class EmailUtils {

    /**
     * Opens an email to the address with the error (when given), user id, version name and app
     * name in its body.
     */
    public static void sendError(Context context, ActionException error, String userId,
                                 String versionName, String appName, String email) {
        StringBuilder body = new StringBuilder("\n\n");
        if (error != null) {
            body.append("Error: ").append(error.getErrorCode()).append(' ')
                    .append(error.getErrorMessage()).append('\n');
        }
        body.append("User id: ").append(userId).append('\n')
                .append("Version: ").append(versionName).append('\n')
                .append("App: ").append(appName).append('\n');
        // A null address gives a bare mailto: URI, so the mail app opens with the recipient left
        // empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + (error != null ? " error" : " feedback"));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // Needed when context is not an activity, such as the application context, because
        // startActivity from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LoggerUtils.e("no email app: " + e.getMessage());
        }
    }
}
