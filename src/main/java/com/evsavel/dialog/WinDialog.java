/*
 * Builds an in-game win panel that shows one native ad. Construction inflates a container plus a
 * style layout chosen from adStyle, caches the ad views, and asks AdsManager for a GAME native ad.
 * When the callback delivers an ad, loadAdContent binds it, records the impression and starts two
 * looping shine animations. mComeFrom is the tracking source for ad shows and clicks, and it stays
 * empty when the view is inflated from XML. The animations keep repeating until onDestroy, which
 * the owner must call when the panel goes away.
 */
package com.evsavel.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evsavel.adslibrary.util.CommonUtils;
import com.evsavel.adslibrary.widget.AdStyle;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.common.util.ImageUtils;
import com.evsavel.common.util.PhoneUtils;
import com.evsavel.gameservice.service.user.pojo.AdsConstant;
import com.evsavel.gameservice.service.user.pojo.RemoteConfig;

import java.util.ArrayList;

public class WinDialog extends RelativeLayout {
    private Context mContext = null;

    private ImageView mAdCoverIv = null;
    private ImageView mAdIconIv = null;
    private TextView mAdTitleTv = null;

    private View mWinDialogButLl = null;
    private LinearLayout mAdChoiceLl = null;

    /**
     * Source label passed to TrackCenter with every ad show and click; the XML constructor never
     * sets it, so those events carry an empty string.
     */
    private String mComeFrom = "";
    private NativeContentAdView nativeContentAdView = null;

    /**
     * Style key compared in initView; the default and any value that matches no known style both
     * yield the big layout.
     */
    private String adStyle = AdStyle.big_win_big;

    private View adLine;
    private View btnLine;
    private View btnLineContainer;
    /**
     * Both animators restart themselves from onAnimationEnd while their field is non-null, so
     * nulling them in onDestroy is part of what stops the loop.
     */
    private ObjectAnimator adLineAnimator;
    private ObjectAnimator btnLineAnimator;
    /**
     * Container passed to registerViewForInteraction for non-Admob ads, alongside the four
     * clickable views.
     */
    private View clickBlock;

    public WinDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * adStyle and mComeFrom are assigned before initView because initView picks the layout from
     * adStyle and starts the ad fetch whose callback reads mComeFrom.
     */
    public WinDialog(Context context, String adStyle,String from) {
        super(context);
        mContext = context;
        this.adStyle = adStyle;
        mComeFrom = from;
        initView();
    }

    /**
     * Passes the rl_hide_ad_layout container and the win-dialog prefix to
     * CommonUtils.displaySoAdView; it runs at the end of initView, after the ad fetch has been
     * requested.
     */
    private void loadSo() {
        CommonUtils.displaySoAdView(getContext(), (RelativeLayout) findViewById(R.id.rl_hide_ad_layout), AdsConstant.SO_WIN_DIALOG_PREFIX);
    }

    /**
     * A null ad does nothing here, so the placeholders remain and nothing is tracked or animated.
     */
    private void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        if (reformedNativeAd != null) {
            reformedNativeAd.setOnAdClickListener(new ReformedNativeAd.AdClickListener() {
                @Override
                public void onClick() {
                    TrackCenter.getInstance().onNativeAdClick(mComeFrom, reformedNativeAd);
                }
            });
            mAdTitleTv.setText(reformedNativeAd.getTitle());
            ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getIconUrl(), R.drawable.placeholdericon, mAdIconIv);
            ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getCoverUrl(), R.drawable.ad_placeholder, mAdCoverIv);
            mAdChoiceLl.removeAllViews();
            View adsChoiceView = reformedNativeAd.getAdChoicesView();
            if (adsChoiceView != null) {
                mAdChoiceLl.addView(adsChoiceView);
                mAdChoiceLl.setVisibility(View.VISIBLE);
            } else {
                mAdChoiceLl.setVisibility(View.INVISIBLE);
            }
            // Admob ads need the NativeContentAdView to hold the ad and know its headline, body
            // and call-to-action views; the cast relies on this platform check.
            if (reformedNativeAd.getAdsPlatform() == AdsPlatform.Admob) {
                Admob admob = (Admob) reformedNativeAd;
                nativeContentAdView.setNativeAd(admob.getNativeAd());
                nativeContentAdView.setHeadlineView(mAdTitleTv);
                nativeContentAdView.setBodyView(mAdCoverIv);
                nativeContentAdView.setCallToActionView(mWinDialogButLl);
            } else {
                // Other platforms register the title, button, icon and cover as interactive views,
                // with clickBlock as the container.
                ArrayList<View> viewList = new ArrayList<>();
                viewList.add(mAdTitleTv);
                viewList.add(mWinDialogButLl);
                viewList.add(mAdIconIv);
                viewList.add(mAdCoverIv);
                AdsManager.getInstance().registerViewForInteraction(reformedNativeAd, clickBlock,viewList);
            }
            // Impression and show tracking run for every non-null ad regardless of platform,
            // before the animations start.
            AdsManager.getInstance().impressNativeAd(reformedNativeAd);
            TrackCenter.getInstance().onNativeAdShow(mComeFrom, reformedNativeAd);
            showAnimator();
        }
    }

    private void showAnimator() {
        // Each animation setup is posted so it runs after layout, when getWidth returns the
        // measured width rather than 0.
        nativeContentAdView.post(new Runnable() {
            @Override
            public void run() {
                float width = nativeContentAdView.getWidth();
                // The line slides from 0 to the view width less 30 dp; on a view 1000 px wide
                // where 30 dp is 90 px, it ends at 910 px.
                adLineAnimator = ObjectAnimator.ofFloat(adLine, "translationX", new float[]{0.0F, width - PhoneUtils.dpToPx(getContext(), 30)});
                adLineAnimator.setDuration(500);
                // Every start, including each restart, waits 1200 ms, so one cycle takes 1200 +
                // 500 = 1700 ms.
                adLineAnimator.setStartDelay(1200);
                adLineAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adLine.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarting from onAnimationEnd makes the shine loop; the null check is
                        // what lets onDestroy end it.
                        if (adLineAnimator != null) {
                            adLineAnimator.start();
                        }
                        adLine.setVisibility(View.INVISIBLE);
                    }
                });
                adLineAnimator.start();
            }
        });

        btnLineContainer.post(new Runnable() {
            @Override
            public void run() {
                float width = btnLineContainer.getWidth();
                // Same slide across the button container, stopping 40 dp short of its width.
                btnLineAnimator = ObjectAnimator.ofFloat(btnLine, "translationX", new float[]{0.0F, width - PhoneUtils.dpToPx(getContext(), 40)});
                btnLineAnimator.setDuration(380);
                // With the 380 ms run, a button cycle is 1200 + 380 = 1580 ms, so the two lines
                // drift out of step over time.
                btnLineAnimator.setStartDelay(1200);
                btnLineAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        btnLine.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btnLine.setVisibility(View.INVISIBLE);
                        if (btnLineAnimator != null) {
                            btnLineAnimator.start();
                        }
                    }
                });
                btnLineAnimator.start();
            }
        });
    }

    private void initView() {
        // The container is inflated into this view, and the chosen style layout is then inflated
        // into the same root.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.win_dialog_container, this);

        // Starts as the big layout so an unmatched adStyle still inflates a valid layout.
        int style = R.layout.win_style_big;
        if (AdStyle.big_win_big.equals(adStyle)) {
            style = R.layout.win_style_big;
        } else if (AdStyle.big_win_huge.equals(adStyle)) {
            style = R.layout.win_style_huge;
        } else if (AdStyle.big_win_parrot.equals(adStyle)) {
            style = R.layout.win_style_parrot;
        } else if (AdStyle.big_win_cat.equals(adStyle)) {
            style = R.layout.win_style_cat;
        } else if (AdStyle.big_win_flower.equals(adStyle)) {
            style = R.layout.win_style_flower;
        } else if (AdStyle.big_win_dog.equals(adStyle)) {
            style = R.layout.win_style_dog;
        } else if (AdStyle.big_win_boy.equals(adStyle)) {
            style = R.layout.win_style_boy;
        } else if (AdStyle.big_win_girl.equals(adStyle)) {
            style = R.layout.win_style_girl;
        }

        LayoutInflater.from(getContext()).inflate(style, rootView);

        mAdTitleTv = findViewById(R.id.tv_ad_name);
        mAdIconIv = findViewById(R.id.iv_ad_icon);
        mAdCoverIv = findViewById(R.id.iv_ad_cover);
        mAdChoiceLl = findViewById(R.id.win_dialog_ad_choices_container);

        nativeContentAdView = findViewById(R.id.nativeContentAdView);
        mWinDialogButLl = findViewById(R.id.btn_ad_entry);

        clickBlock = findViewById(R.id.click_block);
        // The shine lines are inflated into their hosts here, before they are looked up by id
        // below.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_line, nativeContentAdView);

        btnLineContainer = findViewById(R.id.btn_line_container);
        LayoutInflater.from(getContext()).inflate(R.layout.btn_line, (ViewGroup) btnLineContainer);

        adLine = findViewById(R.id.view_ad_line);
        btnLine = findViewById(R.id.view_btn_line);
        // Both lines stay hidden until their animators start.
        adLine.setVisibility(INVISIBLE);
        btnLine.setVisibility(INVISIBLE);

        RemoteConfig remoteConfig = DataCenter.getInstance().getRemoteConfig();
        // The ad-words row is hidden only when uiParamsConfig exists and sets isNotShowAdWords; a
        // missing uiParamsConfig keeps it visible.
        findViewById(R.id.win_dialog_ad_words_ll).setVisibility(remoteConfig.uiParamsConfig != null && remoteConfig.uiParamsConfig.isNotShowAdWords ? View.GONE : View.VISIBLE);

        // One fetch per instance; a null result is ignored by loadAdContent.
        AdsManager.getInstance().fetchNativeAd(AdsConstant.GAME, new AdCallback<ReformedNativeAd>() {
            @Override
            public void handle(ReformedNativeAd nativeAd) {
                loadAdContent(nativeAd);
            }
        });

        loadSo();
    }

    /**
     * Listeners are removed before cancel because cancel ends the animator, and the end listener
     * would otherwise start it again; nulling the fields also stops any restart check that still
     * runs.
     */
    public void onDestroy() {
        if (adLineAnimator != null) {
            adLineAnimator.removeAllListeners();
            adLineAnimator.cancel();
            adLineAnimator = null;
        }
        if (btnLineAnimator != null) {
            btnLineAnimator.removeAllListeners();
            btnLineAnimator.cancel();
            btnLineAnimator = null;
        }
    }
}
