/*
 * Drives a cooldown dialog that shows a countdown and one native ad. initView lays out a
 * full-screen, non-cancelable dialog and caches its views and context; loadData fetches a GAME
 * native ad 100 ms later and binds it into those views; updateCountDownTime writes the
 * remaining-time text supplied by the caller. initView must run first, because the other methods
 * rely on the views and context it stores. The ad binding follows the same platform split as
 * WinDialog, with the action text as the call-to-action.
 */
package com.evsavel.dialog.cooldown;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evsavel.AdCallback;
import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.Admob;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.common.util.ImageUtils;
import com.evsavel.gameservice.service.user.pojo.AdsConstant;
import com.evsavel.gameservice.service.user.pojo.UiParamsConfig;

import java.util.ArrayList;

public class CoolDownDialogHolder implements IWrapDialog {

    private TextView mCoolDownTimeTv;
    private TextView mAdTitleTv;
    private TextView mAdActionTv;
    private TextView mTipTv;
    private ImageView mAdIconIv;
    private ImageView mAdCoverIv;
    private LinearLayout mAdChoice;
    private RelativeLayout mAdContent;

    private Context mContext;
    /**
     * Tracking source for every ad click and show in this dialog.
     */
    private static final String TAG = "cooldown";

    private NativeContentAdView nativeContentAdView;

    @Override
    public void initView(Dialog dialog) {
        // Kept for image loading in loadAdContent.
        mContext = dialog.getContext();
        dialog.setContentView(R.layout.new_dialog_game_cool_down);
        Window window = dialog.getWindow();
        if (window != null) {
            // Stretches the window to full screen; without this the dialog keeps its default size.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Back presses and outside touches do not dismiss the dialog; the close button's listener
        // is the exit this class provides.
        dialog.setCancelable(false);

        dialog.findViewById(R.id.cooldown_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mCoolDownTimeTv = dialog.findViewById(R.id.cool_down_time);
        mAdIconIv = dialog.findViewById(R.id.ad_icon_iv);
        mAdTitleTv = dialog.findViewById(R.id.ad_title_tv);
        mAdCoverIv = dialog.findViewById(R.id.ad_cover_iv);
        mAdChoice = dialog.findViewById(R.id.ad_choices_container);
        mAdActionTv = dialog.findViewById(R.id.ad_action_tv);
        mAdContent = dialog.findViewById(R.id.ad_rootview_rl);
        mTipTv = dialog.findViewById(R.id.cool_down_title_tv);
        nativeContentAdView = dialog.findViewById(R.id.nativeContentAdView);

        // The ad-words row is hidden only when uiParamsConfig is present and isNotShowAdWords is
        // true; otherwise it is shown.
        UiParamsConfig uiParamsConfig = DataCenter.getInstance().getRemoteConfig().uiParamsConfig;
        if (uiParamsConfig != null && uiParamsConfig.isNotShowAdWords) {
            dialog.findViewById(R.id.new_dialog_game_cool_ad_words_ll).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.new_dialog_game_cool_ad_words_ll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // The fetch waits 100 ms on a Handler bound to the calling thread's Looper, so loadData
        // must run on a thread that has one, and after initView has cached the views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsManager.getInstance().fetchNativeAd(AdsConstant.GAME, new AdCallback<ReformedNativeAd>() {
                    @Override
                    public void handle(ReformedNativeAd nativeAd) {
                        loadAdContent(nativeAd);
                    }
                });
            }
        }, 100);

    }

    @Override
    public void updateCountDownTime(String countString) {
        // Calls before initView are ignored because the text view is still null; the first call
        // reveals the view if the layout hid it with GONE.
        if (mCoolDownTimeTv != null) {
            if (mCoolDownTimeTv.getVisibility() == View.GONE) {
                mCoolDownTimeTv.setVisibility(View.VISIBLE);
            }
            mCoolDownTimeTv.setText(countString);
        }
    }

    /**
     * A null ad leaves the placeholders as they are, with no tracking. Clicks and impressions are
     * tracked under TAG, "cooldown".
     */
    private void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        if (reformedNativeAd != null) {
            reformedNativeAd.setOnAdClickListener(new ReformedNativeAd.AdClickListener() {
                @Override
                public void onClick() {
                    TrackCenter.getInstance().onNativeAdClick(TAG, reformedNativeAd);
                }
            });

            mAdTitleTv.setText(reformedNativeAd.getTitle());
            ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getIconUrl(), R.drawable.placeholdericon, mAdIconIv);
            ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getCoverUrl(), R.drawable.placeholder, mAdCoverIv);
            mAdChoice.removeAllViews();
            View adsChoiceView = reformedNativeAd.getAdChoicesView();
            if (adsChoiceView != null) {
                mAdChoice.addView(adsChoiceView);
                mAdChoice.setVisibility(View.VISIBLE);
            } else {
                mAdChoice.setVisibility(View.INVISIBLE);
            }
            // For Admob the call-to-action is the action text, while other platforms register the
            // title, action, icon and cover with the whole ad root as container.
            if (reformedNativeAd.getAdsPlatform() == AdsPlatform.Admob) {
                Admob admob = (Admob) reformedNativeAd;
                nativeContentAdView.setNativeAd(admob.getNativeAd());
                nativeContentAdView.setHeadlineView(mAdTitleTv);
                nativeContentAdView.setBodyView(mAdCoverIv);
                nativeContentAdView.setCallToActionView(mAdActionTv);
            } else {
                ArrayList<View> viewList = new ArrayList<>();
                viewList.add(mAdTitleTv);
                viewList.add(mAdActionTv);
                viewList.add(mAdIconIv);
                viewList.add(mAdCoverIv);
                AdsManager.getInstance().registerViewForInteraction(reformedNativeAd, mAdContent, viewList);
            }
            // Impression and show tracking run for every non-null ad, whatever the platform.
            AdsManager.getInstance().impressNativeAd(reformedNativeAd);
            TrackCenter.getInstance().onNativeAdShow(TAG, reformedNativeAd);
        }
    }

}
