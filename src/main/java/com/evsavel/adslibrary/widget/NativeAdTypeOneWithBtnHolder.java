package com.evsavel.adslibrary.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.common.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Like the type one holder, plus call-to-action text and a title background that can be
 * recoloured.
 */
public class NativeAdTypeOneWithBtnHolder extends AdHolder {
    private final ImageView mAdIconIv;
    private final ImageView mAdCoverIv;
    private final TextView mAdTitleTv;
    /**
     * Public so callers can style these directly.
     */
    public final TextView mAdActionTv;
    public final LinearLayout mAdTitleBg;

    NativeAdTypeOneWithBtnHolder(Context context, View rootView) {
        super(context, rootView);
        mAdIconIv = (ImageView) rootView.findViewById(R.id.ad_icon_iv);
        mAdCoverIv = (ImageView) rootView.findViewById(R.id.ad_cover_iv);
        mAdTitleTv = (TextView) rootView.findViewById(R.id.ad_title_tv);
        mAdActionTv = (TextView) rootView.findViewById(R.id.ad_action_tv);
        mAdTitleBg = (LinearLayout) rootView.findViewById(R.id.ad_title_bg);
    }


    @Override
    void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        super.loadAdContent(reformedNativeAd);
        ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getIconUrl(), R.drawable.placeholdericon, mAdIconIv);
        ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getCoverUrl(), R.drawable.ad_placeholder, mAdCoverIv);
        mAdTitleTv.setText(reformedNativeAd.getTitle());
        // Call-to-action text comes from the ad and is shown as-is.
        mAdActionTv.setText(reformedNativeAd.getCall2Action());
    }

    @Override
    List<View> getRegisterView() {
        List<View> viewList = new ArrayList<>();
        // The action text is clickable along with the title, icon and cover.
        viewList.add(mAdTitleTv);
        viewList.add(mAdActionTv);
        viewList.add(mAdIconIv);
        viewList.add(mAdCoverIv);
        return viewList;
    }

    @Override
    void registerViewToAdmob(NativeContentAdView adView) {
        adView.setHeadlineView(mAdTitleTv);//title
        adView.setBodyView(mAdCoverIv);
        adView.setLogoView(mAdIconIv);
        // Admob mapping matches the click area, including the action view.
        adView.setCallToActionView(mAdActionTv);
    }

    @Override
    int getAdmobContentViewResId() {
        return R.id.nativeContentAdView;
    }

    @Override
    int getAdWordsResId() {
        return R.id.ad_words_ll;
    }

    @Override
    public void setBgColor(int color) {
        // Requires ad_title_bg in the layout; otherwise this throws.
        mAdTitleBg.setBackgroundColor(color);
    }

}
