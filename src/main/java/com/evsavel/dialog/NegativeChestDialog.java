/*
 * A full-screen dialog that shows a coin reward and an offer fetched asynchronously.
 * setRewardCoins must be called before the dialog is created, because onCreate writes the amount
 * once. When the offer arrives, its icon and name are filled in, the download button is
 * registered, and after layout the button runs a punch animation that restarts itself on every
 * end. onStop breaks that loop.
 */
package com.evsavel.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavel.adslibrary.R;
import com.evsavel.animator.AnimationUtils;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.gameservice.base.Callback;
import com.evsavel.gameservice.network.ActionException;
import com.evsavel.offer.DuOfferBean;
import com.evsavel.offer.DuOfferManager;
import com.squareup.picasso.Picasso;

public class NegativeChestDialog extends Dialog {

    /**
     * Read only in initView, so changes after onCreate do not reach the text.
     */
    private int rewardCoins;
    /**
     * Held so onStop can end the loop; the end listener restarts it only while this is non-null.
     */
    private Animator btnPunchAnim;

    public NegativeChestDialog(@NonNull Context context) {
        this(context, R.style.dialog_rate_us);
    }

    public NegativeChestDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
        // otherwise start the animation again. Nulling the field also stops any restart still
        // pending.
        if (btnPunchAnim != null){
            btnPunchAnim.removeAllListeners();
            btnPunchAnim.cancel();
            btnPunchAnim = null;
        }
    }

    public void setRewardCoins(int rewardCoins){
        this.rewardCoins = rewardCoins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_negative_bg);
        Window window = getWindow();
        if (window != null) {
            // Match-parent size plus the fullscreen flag make the dialog cover the whole screen,
            // including the status bar.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initView();
    }

    private void initView() {
        TrackCenter.getInstance().onDuofferDialogShow();
        TextView tvReward = findViewById(R.id.tv_reward);
        tvReward.setText("+"+rewardCoins);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The offer arrives through a callback. If it fails, exception does nothing and the offer
        // views keep their layout defaults.
        DuOfferManager.getInstance().getDuOffer(new Callback<DuOfferBean>() {
            @Override
            public void handle(final DuOfferBean duOfferBean) {
                TrackCenter.getInstance().onDuofferAdShow();
                // An empty icon URL is skipped, leaving the layout's default image.
                if (!TextUtils.isEmpty(duOfferBean.iconUrl))
                    Picasso.with(getContext()).load(duOfferBean.iconUrl).into((ImageView) findViewById(R.id.iv_ad_icon));
                TextView tvAdName = NegativeChestDialog.this.findViewById(R.id.tv_ad_name);
                tvAdName.setText(duOfferBean.appName);

                final View downloadBtn = findViewById(R.id.btn_download);
                // The offer manager binds the download button to this offer.
                DuOfferManager.getInstance().registerView(duOfferBean, downloadBtn);

                // start the looping punch animation once the button has been laid out, unless the
                // dialog was closed in the meantime
                downloadBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        // The post runs after layout, so getHeight is real. The dialog may have
                        // closed before then, in which case no animation is created.
                        if (!isShowing())
                            return;
                        btnPunchAnim = AnimationUtils.getBtnPunchAnim(downloadBtn, downloadBtn.getHeight());
                        btnPunchAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Restarting on each end makes the animation loop. The null check
                                // ends it once onStop has cleared the field.
                                if (btnPunchAnim != null)
                                    btnPunchAnim.start();
                            }
                        });
                        btnPunchAnim.start();
                    }
                });
            }

            @Override
            public void exception(ActionException e) {

            }
        });
    }
}
