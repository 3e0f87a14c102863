/*
 * Two-button dialog that reports a show event to TrackCenter when it is created. The rate button
 * reports a jump event and then opens this app's store listing, first through the market: scheme
 * and, if no app handles that, through the store's web address. Both buttons dismiss the dialog
 * afterwards.
 */
package com.evsavel.dialog.rateus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evsavel.adslibrary.R;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.dialog.BaseDialog;

/**
 * Shown after a 5-star rating: the rate button opens the app's store page.
 */
public class NewRateUsRecognitionDialog extends BaseDialog implements View.OnClickListener {

    public NewRateUsRecognitionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dialog_rate_us_recognition);
        findViewById(R.id.new_rate_us_recognition_leave_btn).setOnClickListener(this);
        findViewById(R.id.new_rate_us_recognition_rate_btn).setOnClickListener(this);
        TrackCenter.getInstance().onRateUsRecognitionShow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_rate_us_recognition_rate_btn) {
            TrackCenter.getInstance().onRateUsJump();
            String packageName = getContext().getPackageName();
            try {
                openUri("market://details?id=" + packageName);
            } catch (ActivityNotFoundException e) {
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market URI, so the same listing is opened by its web address.
                openUri("https://play.google.com/store/apps/details?id=" + packageName);
            }
        }
        dismiss();
    }

    private void openUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starts the target in its own task; startActivity needs this flag whenever the context is
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
