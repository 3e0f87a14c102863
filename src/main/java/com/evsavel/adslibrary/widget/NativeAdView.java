/*
 * Hosts one native or banner ad inside a RelativeLayout: initView inflates the layout chosen by
 * adType into this view and wraps it in a matching holder, which later receives the fetched ad.
 * Callers configure it through chainable setters, then call loadAd, which asks AdsManager for an
 * ad by placement key and hands the result to loadAdContent for tracking and binding. adType, the
 * background color, the optional button drawable and the ad-words flag are shared state that
 * initView reads on each rebuild, so setAdStyle rebuilds with the current values while
 * isShowFbAdSponsored only reaches the holder that exists at call time.
 */
package com.evsavel.adslibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evsavel.AdCallback;
import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.common.track.TrackCenter;

import java.util.Random;

public class NativeAdView extends RelativeLayout {
    /**
     * init reads the adType attribute as a plain int and initView compares it to these constants,
     * so XML values pick layouts by these numbers; 3 through 8 are the card styles that setAdStyle
     * maps to.
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_BANNER_2 = 11; //无右侧的按钮
    public static final int AD_TYPE_NATIVEAD_1 = 1;
    public static final int AD_TYPE_NATIVEAD_1_WITH_BTN = 2;
    public static final int NATIVE_AD_CARD_COOLBLACK = 3;
    public static final int NATIVE_AD_CARD_COLORBORDER = 4;
    public static final int NATIVE_AD_CARD_MERGEDBLACK = 5;
    public static final int NATIVE_AD_CARD_WOODY = 6;
    public static final int NATIVE_AD_CARD_CUBE = 7;
    public static final int NATIVE_AD_CARD_ENVELOPE = 8;
    public static final int AD_TYPE_RANDOM = 9;
    public static final int AD_TYPE_HIDE = 10;

    /**
     * Applied only by the banner, banner-with-button and hide layouts; the card layouts never read
     * it.
     */
    private int mBgColor = Color.parseColor("#fcfafa");//背景颜色
    private Drawable mRightBtnBg;//设置右侧按钮的背景
    private Context mContext;
    private AdHolder mAdHolder;
    private boolean isShowAdWords;
    private String placementKey;
    private int adType = -1;
    private String adStyle = AdStyle.card_coolblack; //默认
    private String adTag = "";


    /**
     * Passes a null attribute set, so init reads no XML values and adType falls back to
     * AD_TYPE_NATIVEAD_1 unless the theme supplies one.
     */
    public NativeAdView(Context context) {
        this(context, null);
    }

    /**
     * Skips init, so no attributes are read: the background keeps its default color and no button
     * drawable is set.
     */
    public NativeAdView(Context context, int adType) {
        super(context);
        this.mContext = context;
        this.adType = adType;
        initView();
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(attrs, 0);
    }


    /**
     * 关键字“广告”显示或者不显示
     */
    public NativeAdView setShowAdWords(boolean isShowAdWords) {
        // Stored as well as applied, because initView reapplies it to each holder it builds later.
        this.isShowAdWords = isShowAdWords;
        if (mAdHolder != null && mAdHolder.getAdWordsView() != null) {
            mAdHolder.getAdWordsView().setVisibility(isShowAdWords ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public NativeAdView setAdStyle(String adStyle) {
        this.adStyle = adStyle;

        // Any value that matches none of the known styles selects AD_TYPE_RANDOM, which initView
        // turns into a concrete card style.
        if (AdStyle.card_colorborder.equals(adStyle)) {
            adType = NATIVE_AD_CARD_COLORBORDER;
        } else if (AdStyle.card_coolblack.equals(adStyle)) {
            adType = NATIVE_AD_CARD_COOLBLACK;
        } else if (AdStyle.card_cube.equals(adStyle)) {
            adType = NATIVE_AD_CARD_CUBE;
        } else if (AdStyle.card_envelope.equals(adStyle)) {
            adType = NATIVE_AD_CARD_ENVELOPE;
        } else if (AdStyle.card_mergedblack.equals(adStyle)) {
            adType = NATIVE_AD_CARD_MERGEDBLACK;
        } else if (AdStyle.card_woody.equals(adStyle)) {
            adType = NATIVE_AD_CARD_WOODY;
        } else {//默认
            adType = AD_TYPE_RANDOM;
        }
        // Views from the old type must go first, because initView inflates with this view as
        // parent and would otherwise add the new layout beside the old one.
        removeAllViews();
        initView();
        return this;
    }

    /**
     * Passed only to the current holder and not stored, so a later setAdStyle builds a holder
     * without it; call this after setAdStyle.
     */
    public NativeAdView isShowFbAdSponsored(boolean isShowFbAdSponsored) {
        if (this.mAdHolder != null) {
            this.mAdHolder.isShowFbAdSponsored(isShowFbAdSponsored);
        }
        return this;

    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NativeAdView, defStyle, 0);
        mBgColor = a.getColor(R.styleable.NativeAdView_bgColor, mBgColor);
        mRightBtnBg = a.getDrawable(R.styleable.NativeAdView_rightBtnBg);
        // Without the attribute the view falls back to AD_TYPE_NATIVEAD_1.
        adType = a.getInt(R.styleable.NativeAdView_adType, AD_TYPE_NATIVEAD_1);
        // The TypedArray is recycled before initView, which only needs the values already copied
        // into fields.
        a.recycle();
        initView();
    }

    /**
     * 初始化广告view
     */
    private void initView() {
        // 随机选择一种卡片样式
        if (adType == AD_TYPE_RANDOM) {
            // This yields 3 to 7, so COOLBLACK through CUBE. ENVELOPE (8) is never picked here.
            // adType is overwritten, so later rebuilds keep the same style.
            adType = new Random().nextInt(5) + NATIVE_AD_CARD_COOLBLACK;
        }
        // Each branch inflates its layout attached to this view and creates the holder for its
        // child views; an adType with no case inflates nothing and leaves mAdHolder as it was.
        switch (adType) {
            case AD_TYPE_BANNER:
                View bannerAdView = LayoutInflater.from(mContext).inflate(R.layout.banner_ad, this);
                mAdHolder = new BannerAdHolder(mContext, bannerAdView, true);
                // As below: the layout's background is replaced only when the attribute was set.
                if (mRightBtnBg != null) {
                    ((BannerAdHolder) mAdHolder).mAdActionTv.setBackground(mRightBtnBg);
                }
                ((BannerAdHolder) mAdHolder).mBannerAdView.setBackgroundColor(mBgColor);
                break;
            case AD_TYPE_BANNER_2:
                View bannerAdView2 = LayoutInflater.from(mContext).inflate(R.layout.simple_banner_ad, this);
                mAdHolder = new BannerAdHolder(mContext, bannerAdView2, false);
                if (mRightBtnBg != null) {
                    ((BannerAdHolder) mAdHolder).mAdActionTv.setBackground(mRightBtnBg);
                }
                ((BannerAdHolder) mAdHolder).mBannerAdView.setBackgroundColor(mBgColor);
                break;
            case AD_TYPE_NATIVEAD_1:
                View nativeAdView1 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_1, this);
                mAdHolder = new NativeAdTypeOneHolder(mContext, nativeAdView1);
                break;
            case AD_TYPE_NATIVEAD_1_WITH_BTN:
                View nativeAdView = LayoutInflater.from(mContext).inflate(R.layout.native_ad_1_with_btn, this);
                mAdHolder = new NativeAdTypeOneWithBtnHolder(mContext, nativeAdView);
                if (mRightBtnBg != null) {
                    ((NativeAdTypeOneWithBtnHolder) mAdHolder).mAdActionTv.setBackground(mRightBtnBg);
                }
                ((NativeAdTypeOneWithBtnHolder) mAdHolder).mAdTitleBg.setBackgroundColor(mBgColor);
                break;
            // The card holders get two flags that differ per style: coolblack and mergedblack pass
            // true, true, colorborder true, false, and woody, cube and envelope false, false.
            case NATIVE_AD_CARD_COOLBLACK:
                View nativeAdView3 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_card_coolblack, this);
                mAdHolder = new NativeAdGetCoinAdHolder(mContext, nativeAdView3, true, true);
                break;
            case NATIVE_AD_CARD_COLORBORDER:
                View nativeAdView4 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_card_colorborder, this);
                mAdHolder = new NativeAdGetCoinAdHolder(mContext, nativeAdView4, true, false);
                break;
            case NATIVE_AD_CARD_MERGEDBLACK:
                View nativeAdView5 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_card_mergedblack, this);
                mAdHolder = new NativeAdGetCoinAdHolder(mContext, nativeAdView5, true, true);
                break;
            case NATIVE_AD_CARD_WOODY:
                View nativeAdView6 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_card_woody, this);
                mAdHolder = new NativeAdGetCoinAdHolder(mContext, nativeAdView6, false, false);
                break;
            case NATIVE_AD_CARD_CUBE:
                View nativeAdView7 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_card_cube, this);
                mAdHolder = new NativeAdGetCoinAdHolder(mContext, nativeAdView7, false, false);
                break;
            case NATIVE_AD_CARD_ENVELOPE:
                View nativeAdView8 = LayoutInflater.from(mContext).inflate(R.layout.native_ad_card_envelope, this);
                mAdHolder = new NativeAdGetCoinAdHolder(mContext, nativeAdView8, false, false);
                break;
            case AD_TYPE_HIDE:
                View nativeHideView = LayoutInflater.from(mContext).inflate(R.layout.native_hide, this);
                mAdHolder = new NativeHideAdHolder(mContext, nativeHideView);
                ((NativeHideAdHolder) mAdHolder).mHideAdView.setBackgroundColor(mBgColor);
                break;
            default:

                break;
        }
        // Runs after every branch, so a rebuild keeps the ad-words visibility chosen earlier.
        if (mAdHolder != null && mAdHolder.getAdWordsView() != null) {
            mAdHolder.getAdWordsView().setVisibility(isShowAdWords ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 加载广告
     */
    public void loadAd(final AdCallback<Boolean> adCallback) {
        // With a null or empty key nothing is fetched and adCallback is never called.
        if (!TextUtils.isEmpty(placementKey)) {
            //广告内容填充和事件绑定
            AdsManager.getInstance().fetchNativeAd(placementKey, new AdCallback<ReformedNativeAd>() {
                @Override
                public void handle(final ReformedNativeAd reformedNativeAd) {
                    // The caller hears true before loadAdContent binds the ad, so code in its
                    // handle runs while the holder still shows the old content.
                    if (adCallback != null) {
                        adCallback.handle(true);
                    }
                    loadAdContent(reformedNativeAd);
                }
            });

        }
    }

    /**
     * 设置广告位id
     */
    public NativeAdView setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
        return this;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    /**
     * 设置流量数据来源
     */
    public NativeAdView setAdTag(String adTag) {
        this.adTag = adTag;
        return this;
    }

    private void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        // Each delivered ad counts one show under adTag; the click listener reads adTag only when
        // a click happens, so a later setAdTag changes the tag of later clicks.
        TrackCenter.getInstance().onNativeAdShow(adTag, reformedNativeAd);
        reformedNativeAd.setOnAdClickListener(new ReformedNativeAd.AdClickListener() {
            @Override
            public void onClick() {
                TrackCenter.getInstance().onNativeAdClick(adTag, reformedNativeAd);
            }
        });
        // mAdHolder is null only when the first build matched no case, and then the ad is tracked
        // but not shown.
        if (mAdHolder != null) {
            mAdHolder.loadAdContent(reformedNativeAd);
        }
    }


}
