/*
 * A full-screen reward dialog that cannot be cancelled and hosts a NativeAdView. The setters must
 * be called before the dialog is created, because onCreate passes their values to the ad view
 * once. The close button is hidden behind a progress view for 3000 ms and then swapped in; it is
 * the only way to dismiss the dialog.
 */
package com.evsavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.util.CommonUtils;
import com.evsavel.adslibrary.widget.NativeAdView;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.gameservice.service.user.pojo.AdsConstant;
import com.evsavel.gameservice.service.user.pojo.UiParamsConfig;

public class RewardNativeAdDialog extends Dialog {

    private String rewardFrom;
    /**
     * The default placement when setPlacementKey is never called.
     */
    private String placementKey = AdsConstant.GAME;
    private String adStyle;

    public RewardNativeAdDialog(Context context) {
        super(context, R.style.special_offer_dialog_style);

    }

    public void setRewardFrom(String rewardFrom) {
        this.rewardFrom = rewardFrom;
    }

    public void setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
    }

    public void setAdStyle(String adStyle) {
        this.adStyle = adStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_native_ad);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Back presses and outside taps are ignored, so dismissal depends on the delayed close
        // button.
        setCancelable(false);
        initView();
    }

    private void initView() {
        // show the close button only after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View closeIv = RewardNativeAdDialog.this.findViewById(R.id.win_dialog_close_iv);
                closeIv.setVisibility(View.VISIBLE);
                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                RewardNativeAdDialog.this.findViewById(R.id.win_dialog_close_progress).setVisibility(View.GONE);
            }
        }, 3000L);

        NativeAdView nativeAdView = findViewById(R.id.test_native_ad);
        // The remote flag is inverted: a true isNotShowAdWords hides the ad words. Without
        // uiParamsConfig they show, as in the win dialog.
        UiParamsConfig uiParamsConfig = DataCenter.getInstance().getRemoteConfig().uiParamsConfig;
        // rewardFrom becomes the ad tag, and adStyle and placementKey are passed on as given,
        // including null for an unset style.
        nativeAdView.setAdStyle(adStyle)
                .setPlacementKey(placementKey)
                .setAdTag(rewardFrom)
                .setShowAdWords(uiParamsConfig == null || !uiParamsConfig.isNotShowAdWords)
                .loadAd(null);
        CommonUtils.displaySoAdView(getContext(), (RelativeLayout) findViewById(R.id.rl_hide_ad_layout), AdsConstant.SO_REWARD_PREFIX);
    }
}
