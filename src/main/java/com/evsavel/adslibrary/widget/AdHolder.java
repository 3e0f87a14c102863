package com.evsavel.adslibrary.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.Admob;
import com.evsavel.adslibrary.categories.ReformedNativeAd;

import java.util.List;

/**
 * Binds a ReformedNativeAd to a layout. Subclasses supply the click views and the Admob asset
 * mapping.
 */
abstract class AdHolder {
    protected Context mContext;
    protected View mRootView;
    protected LinearLayout mAdChoice;
    protected ImageView mIconIv;
    protected TextView mAdTitleTv;
    protected ImageView mCoverIv;
    protected TextView mActionBtn;
    protected TextView mAdDesTv;//optional

    private ImageView fbAdSponsored;
    private boolean showFbAdSponsored;
    private NativeContentAdView nativeContentAdView;
    private View mAdWordsView;

    AdHolder(Context context, View rootView) {
        mContext = context;
        // Falls back to rootView when there is no ad_container. The lookups below still search the
        // whole rootView.
        mRootView = rootView.findViewById(R.id.ad_container) == null ? rootView : rootView.findViewById(R.id.ad_container);
        // Any of these is null when the layout lacks the id. mAdDesTv is never set here.
        mAdChoice = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
        mIconIv = (ImageView) rootView.findViewById(R.id.ad_icon_iv);
        fbAdSponsored = (ImageView) rootView.findViewById(R.id.fb_ad_sponsored);
        mAdTitleTv = (TextView) rootView.findViewById(R.id.ad_title_tv);
        mCoverIv = (ImageView) rootView.findViewById(R.id.ad_cover_iv);
        mActionBtn = (TextView) rootView.findViewById(R.id.ad_action_btn);


        // Called from the constructor before subclass fields exist, so implementations must return
        // constants only.
        nativeContentAdView = (NativeContentAdView) rootView.findViewById(getAdmobContentViewResId());
        mAdWordsView = rootView.findViewById(getAdWordsResId());
    }

    void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        if (mAdChoice != null) {
            // Cleared first so a reused holder never stacks an old AdChoices view.
            mAdChoice.removeAllViews();
            View adsChoiceView = reformedNativeAd.getAdChoicesView();
            if (adsChoiceView != null) {
                mAdChoice.addView(adsChoiceView);
                mAdChoice.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the space in the layout.
                mAdChoice.setVisibility(View.INVISIBLE);
            }
        }

        if (reformedNativeAd.getAdsPlatform() == AdsPlatform.Admob) {
            // The cast relies on the Admob platform always meaning an Admob instance. The layout
            // must then contain the content ad view.
            Admob admob = (Admob) reformedNativeAd;
            nativeContentAdView.setNativeAd(admob.getNativeAd());
            registerViewToAdmob(nativeContentAdView);

        } else {
            AdsManager.getInstance().registerViewForInteraction(reformedNativeAd, mRootView, getRegisterView());
        }

        if (fbAdSponsored != null) {
            // Takes effect only if isShowFbAdSponsored was called before this load.
            fbAdSponsored.setVisibility(!showFbAdSponsored ? View.GONE : View.VISIBLE);
        }

        // Counted on every load, after the views are bound.
        reformedNativeAd.impression();
    }


    /**
     * Provide the click area
     */
    abstract List<View> getRegisterView();

    abstract void registerViewToAdmob(NativeContentAdView adView);

    abstract int getAdmobContentViewResId();

    abstract int getAdWordsResId();

    View getAdWordsView() {
        return mAdWordsView;
    }

    void isShowFbAdSponsored(boolean show) {
        showFbAdSponsored = show;
    }

    public void setBgColor(int color) {

    }


}
