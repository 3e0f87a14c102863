/*
 * Shows a five-star rating dialog whose title includes the app name. Tapping a star fills that
 * many stars and, after a short delay, hands off to a follow-up dialog from NewRateUsDialogFactory
 * before closing itself. One to four stars lead to the improve dialog, five stars lead to the
 * recognition dialog, and the leave icon just dismisses. onCreate must run before any click,
 * because it fills the three parallel lists that showStars indexes by star position.
 */
package com.evsavel.dialog.rateus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavel.Gift3Application;
import com.evsavel.adslibrary.R;
import com.evsavel.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class NewRateUsDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitle = null;
    private ImageView mNew_rate_us_dialog_leave_iv = null;
    private ImageView mNew_rate_us_dialog_star_1_iv = null;
    private ImageView mNew_rate_us_dialog_star_2_iv = null;
    private ImageView mNew_rate_us_dialog_star_3_iv = null;
    private ImageView mNew_rate_us_dialog_star_4_iv = null;
    private ImageView mNew_rate_us_dialog_star_5_iv = null;
    /**
     * The three lists are parallel: index i holds star i+1's view, its unfilled image and its
     * filled image, and onCreate adds all five entries to each.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    private List<Integer> sourceDefaultId = new ArrayList<>();
    private List<Integer> sourcePressId = new ArrayList<>();
    private Context mContext = null;
    private Dialog mDialog = null;
    /**
     * Set after the first handled click, including a click on the leave icon, and never cleared,
     * so every later tap on this instance is ignored.
     */
    private boolean isClick = false;  //防止页面未取消前重复点击
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the dialog, and the delayed hand-offs run on that thread.
     */
    private Handler mHandler = null;

    public NewRateUsDialog(Context context) {
        super(context);
        this.mContext = context;
        mHandler = new Handler();
        // Kept so the anonymous Runnables, where this refers to the Runnable, can dismiss the
        // dialog.
        mDialog = this;
    }

    public NewRateUsDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        mDialog = this;
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dialog_rate_us);

        mTitle = findViewById(R.id.new_rate_us_dialog_info_tv);
        // Fills the format argument of the info string with the app name from Gift3Application.
        mTitle.setText(mContext.getString(R.string.new_dialog_rate_us_info, Gift3Application.getInstance().getAppName()));

        mNew_rate_us_dialog_leave_iv = findViewById(R.id.new_rate_us_dialog_leave_iv);
        mNew_rate_us_dialog_star_1_iv = findViewById(R.id.new_rate_us_dialog_star_1_iv);
        mNew_rate_us_dialog_star_2_iv = findViewById(R.id.new_rate_us_dialog_star_2_iv);
        mNew_rate_us_dialog_star_3_iv = findViewById(R.id.new_rate_us_dialog_star_3_iv);
        mNew_rate_us_dialog_star_4_iv = findViewById(R.id.new_rate_us_dialog_star_4_iv);
        mNew_rate_us_dialog_star_5_iv = findViewById(R.id.new_rate_us_dialog_star_5_iv);

        mNew_rate_us_dialog_leave_iv.setOnClickListener(this);
        mNew_rate_us_dialog_star_1_iv.setOnClickListener(this);
        mNew_rate_us_dialog_star_2_iv.setOnClickListener(this);
        mNew_rate_us_dialog_star_3_iv.setOnClickListener(this);
        mNew_rate_us_dialog_star_4_iv.setOnClickListener(this);
        mNew_rate_us_dialog_star_5_iv.setOnClickListener(this);

        //布局控件
        imageViewList.add(mNew_rate_us_dialog_star_1_iv);
        imageViewList.add(mNew_rate_us_dialog_star_2_iv);
        imageViewList.add(mNew_rate_us_dialog_star_3_iv);
        imageViewList.add(mNew_rate_us_dialog_star_4_iv);
        imageViewList.add(mNew_rate_us_dialog_star_5_iv);

        //默认资源
        sourceDefaultId.add(R.drawable.dialog_rate_us1);
        sourceDefaultId.add(R.drawable.dialog_rate_us2);
        sourceDefaultId.add(R.drawable.dialog_rate_us3);
        sourceDefaultId.add(R.drawable.dialog_rate_us4);
        sourceDefaultId.add(R.drawable.dialog_rate_us5);

        //按压效果的资源ID
        sourcePressId.add(R.drawable.dialog_rate_us1_pressed);
        sourcePressId.add(R.drawable.dialog_rate_us2_pressed);
        sourcePressId.add(R.drawable.dialog_rate_us3_pressed);
        sourcePressId.add(R.drawable.dialog_rate_us4_pressed);
        sourcePressId.add(R.drawable.dialog_rate_us5_pressed);
    }

    @Override
    public void onClick(View v) {
        // Each star id maps to a count; for example, star_3 calls showStars(3) and then the
        // improve dialog. isClick is set whichever branch ran.
        if (!isClick) {
            int viewId = v.getId();
            if (viewId == R.id.new_rate_us_dialog_leave_iv){
                this.dismiss();
            } else if (viewId == R.id.new_rate_us_dialog_star_1_iv){
                showStars(1);
                showImproveDialog();
            } else if (viewId == R.id.new_rate_us_dialog_star_2_iv){
                showStars(2);
                showImproveDialog();
            } else if (viewId == R.id.new_rate_us_dialog_star_3_iv){
                showStars(3);
                showImproveDialog();
            } else if (viewId == R.id.new_rate_us_dialog_star_4_iv){
                showStars(4);
                showImproveDialog();
            } else if (viewId == R.id.new_rate_us_dialog_star_5_iv){
                showStars(5);
                showRecognitionDialog();
            }
            isClick = true;
        }
    }

    /**
     * Fills the stars below position and resets the rest, so a later call could also lower the
     * display. For position 3, indices 0 to 2 get pressed images and indices 3 to 4 get default
     * ones. position must be 0 to 5, or get() throws.
     */
    private void showStars(int position) {
        for (int i = 0; i < position; i ++){
            imageViewList.get(i).setImageResource(sourcePressId.get(i));
        }
        for (int i = position; i < 5; i ++){
            imageViewList.get(i).setImageResource(sourceDefaultId.get(i));
        }
    }

    private void showImproveDialog() {
        // Waits 300 ms so the filled stars stay visible, then creates and shows the improve dialog
        // and only after that dismisses this one; the factory passes its stored listener to the
        // new dialog.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewRateUsDialogFactory.getInstance().createDialog(mContext, NewRateUsDialogFactory.DialogType.NewRateUsImproveDialog);
                mDialog.dismiss();
            }
        }, 300);
    }

    private void showRecognitionDialog() {
        // Same 300 ms hand-off as showImproveDialog, but to the recognition dialog, which only a
        // five-star tap reaches.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewRateUsDialogFactory.getInstance().createDialog(mContext, NewRateUsDialogFactory.DialogType.NewRateUsRecognitionDialog);
                mDialog.dismiss();
            }
        }, 300);
    }
}
