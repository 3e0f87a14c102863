package com.evsavel.adslibrary.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.common.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon, cover and title layout with no action button.
 */
public class NativeAdTypeOneHolder extends AdHolder {
    private ImageView mAdIconIv;
    private ImageView mAdCoverIv;
    /**
     * Hides the base field of the same name. Both are looked up with the same id.
     */
    private TextView mAdTitleTv;

    NativeAdTypeOneHolder(Context context, View rootView) {
        super(context, rootView);
        mAdIconIv = (ImageView) rootView.findViewById(R.id.ad_icon_iv);
        mAdCoverIv = (ImageView) rootView.findViewById(R.id.ad_cover_iv);
        mAdTitleTv = (TextView) rootView.findViewById(R.id.ad_title_tv);
    }


    @Override
    void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        super.loadAdContent(reformedNativeAd);
        ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getIconUrl(), R.drawable.placeholdericon, mAdIconIv);
        ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getCoverUrl(), R.drawable.ad_placeholder, mAdCoverIv);
        mAdTitleTv.setText(reformedNativeAd.getTitle());
    }

    @Override
    List<View> getRegisterView() {
        List<View> viewList = new ArrayList<>();
        // The whole visible ad is clickable: title, icon and cover.
        viewList.add(mAdTitleTv);
        viewList.add(mAdIconIv);
        viewList.add(mAdCoverIv);
        return viewList;
    }

    @Override
    void registerViewToAdmob(NativeContentAdView adView) {
        // The cover is mapped as the body view and the icon as the logo.
        adView.setHeadlineView(mAdTitleTv);//title
        adView.setBodyView(mAdCoverIv);
        adView.setLogoView(mAdIconIv);
    }

    @Override
    int getAdmobContentViewResId() {
        return R.id.nativeContentAdView;
    }

    @Override
    int getAdWordsResId() {
        return R.id.ad_words_ll;
    }


}
