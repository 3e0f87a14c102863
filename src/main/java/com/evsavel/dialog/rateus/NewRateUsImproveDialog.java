package com.evsavel.dialog.rateus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evsavel.adslibrary.R;
import com.evsavel.dialog.BaseDialog;

/**
 * Shown after a rating of 1 to 4 stars: asks for feedback. The feedback button hands the click to
 * the listener (the bridge sends the feedback email) and closes the dialog.
 */
public class NewRateUsImproveDialog extends BaseDialog implements View.OnClickListener {

    private OnClickListener mOnClickListener;

    public NewRateUsImproveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dialog_rate_us_improve);
        findViewById(R.id.new_rate_us_improve_leave_btn).setOnClickListener(this);
        findViewById(R.id.new_rate_us_improve_feedback_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_rate_us_improve_feedback_btn && mOnClickListener != null) {
            mOnClickListener.FeedBackClick(v);
        }
        dismiss();
    }

    public interface OnClickListener {
        void FeedBackClick(View view);
    }
}
