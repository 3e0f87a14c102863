package com.evsavel.adslibrary.widget;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.common.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout with a cover, icon, title and action button. The description and rating bar are optional.
 */
public class NativeAdGetCoinAdHolder extends AdHolder {
    private boolean hasDesc;
    private boolean hasRateStar;
    private RatingBar ratingBar;

    NativeAdGetCoinAdHolder(Context context, View rootView, boolean hasDesc, boolean hasRateStar) {
        super(context, rootView);
        this.hasDesc = hasDesc;
        this.hasRateStar = hasRateStar;
        // Runs after super and after the flags are set, because the base never looks up these two
        // views.
        initOptionalViews(rootView);
    }

    @Override
    void loadAdContent(final ReformedNativeAd reformedNativeAd) {
        super.loadAdContent(reformedNativeAd);
        ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getCoverUrl(), R.drawable.ad_placeholder, mCoverIv);
        ImageUtils.fitIntoImageView(mContext, reformedNativeAd.getIconUrl(), R.drawable.placeholdericon, mIconIv);
        mAdTitleTv.setText(reformedNativeAd.getTitle());
        // Non-null only when built with hasRateStar.
        if (ratingBar != null) {
            ratingBar.setVisibility(View.VISIBLE);
        }
        // Non-null only when built with hasDesc.
        if (mAdDesTv != null) {
            mAdDesTv.setText(reformedNativeAd.getDesc());
        }
    }

    @Override
    List<View> getRegisterView() {
        List<View> viewList = new ArrayList<>();
        // Only the cover and action button are clickable; the title and icon are not.
        viewList.add(mCoverIv);
        viewList.add(mActionBtn);
        return viewList;
    }

    @Override
    void registerViewToAdmob(NativeContentAdView adView) {
        // Mirrors the click area: cover as body, button as call to action.
        adView.setBodyView(mCoverIv);
        adView.setCallToActionView(mActionBtn);
    }

    @Override
    int getAdmobContentViewResId() {
        return R.id.nativeContentAdView;
    }

    @Override
    int getAdWordsResId() {
        // The ad words view is the same view as the AdChoices container.
        return R.id.ad_choices_container;
    }


    private void initOptionalViews(View rootView) {
        if (hasDesc) {
            mAdDesTv = (TextView) rootView.findViewById(R.id.ad_des_tv);
        }

        if (hasRateStar) {
            ratingBar = (RatingBar) rootView.findViewById(R.id.ad_rating_bar);
        }
    }
}
