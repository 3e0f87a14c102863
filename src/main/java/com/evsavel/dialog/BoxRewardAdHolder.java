/*
 * Shows a preloaded native ad on a reward card and moves through three ad placements, one per call
 * to reset. The constructor finds the card, ad and reward views once and fills the placement
 * rotation. Each reset hides the name bar, entry button and reward bar, then fetches the next
 * placement's ad, binds it, and logs the show and impression; on no fill it logs that instead.
 * showRewardContent later reveals the hidden views. curBoxType, set through the base class, goes
 * into every tracking call, so setCurBoxType should come before reset.
 */
package com.evsavel.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.Admob;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.gameservice.service.user.pojo.AdsConstant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BoxRewardAdHolder extends HomeBoxRewardHolder {

    private Context context;
    private View itemView;

    private View cellCardFront;
    private View cellCardBack;
    private ImageView frontInnerIv;
    private ImageView frontOuterIv;
    private ImageView backIv;

    //view related ad
    private Button adEntry;
    private ImageView ivAdCover;
    private ImageView ivAdIcon;
    private TextView tvAdName;
    private View rlNameBar;

    private LinearLayout mAdChoiceLl;

    private NativeContentAdView nativeContentAdView;

    //coin reward
    private View rewardBar;
    private TextView tvReward;

    /**
     * Position in adKeys of the next placement to fetch. It rises after each fetch and is wrapped
     * to 0 at the start of reset, so it can sit at 3 between calls.
     */
    private int adIndex;
    /**
     * Rotation order of the placements: HOMEBOX_1, HOMEBOX_2, then GAME.
     */
    private List<String> adKeys = new ArrayList<>();

    public BoxRewardAdHolder(Context context, View itemView) {
        this.itemView = itemView;
        this.context = context;

        cellCardBack = itemView.findViewById(R.id.cell_card_back);
        cellCardFront = itemView.findViewById(R.id.cell_card_front);

        frontInnerIv = itemView.findViewById(R.id.iv_front_inner);
        frontOuterIv = itemView.findViewById(R.id.iv_front_outer);
        backIv = itemView.findViewById(R.id.iv_cell_back);

        adEntry = itemView.findViewById(R.id.btn_ad_entry);
        ivAdCover = itemView.findViewById(R.id.iv_ad_cover);
        ivAdIcon = itemView.findViewById(R.id.iv_ad_icon);

        tvAdName = itemView.findViewById(R.id.tv_ad_name);
        rlNameBar =itemView.findViewById(R.id.rl_name_bar);

        mAdChoiceLl = itemView.findViewById(R.id.ad_choices_container);
        nativeContentAdView = itemView.findViewById(R.id.nativeContentAdView);

        //coin reward
        rewardBar = itemView.findViewById(R.id.reward_bar);
        tvReward = itemView.findViewById(R.id.tv_reward);
        adKeys.add(AdsConstant.HOMEBOX_1);
        adKeys.add(AdsConstant.HOMEBOX_2);
        adKeys.add(AdsConstant.GAME);
    }

    @Override
    public View getCardFront() {
        return cellCardFront;
    }

    @Override
    public View getCardBack() {
        return cellCardBack;
    }

    @Override
    public ImageView getBackIv() {
        return backIv;
    }

    @Override
    public ImageView getFrontInnerIv() {
        return frontInnerIv;
    }

    @Override
    public ImageView getFrontOuterIv() {
        return frontOuterIv;
    }

    @Override
    public Button getEntryButton() {
        return adEntry;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public void reset() {
        rlNameBar.setVisibility(View.INVISIBLE);
        adEntry.setVisibility(View.INVISIBLE);
        rewardBar.setVisibility(View.INVISIBLE);
        // Wrap before use. After three fetches adIndex is 3, so it becomes 0, adKeys[0] is
        // fetched, and adIndex is left at 1.
        if (adIndex >= adKeys.size()){
            adIndex = 0;
        }
        // The post-increment reads the key at the current index before moving on. For that reason
        // the no-fill log below reports the already-incremented index: a miss on adKeys[0] is
        // logged with suffix _1.
        ReformedNativeAd reformedNativeAd = AdsManager.getInstance().fetchPreloadAdForPlacement(adKeys.get(adIndex++));
        if (reformedNativeAd != null){

            // A new listener replaces the old one on each reset. It reads curBoxType when the
            // click happens, not when the ad is bound.
            reformedNativeAd.setOnAdClickListener(new ReformedNativeAd.AdClickListener() {
                @Override
                public void onClick() {
                    TrackCenter.getInstance().onNativeAdClick(curBoxType, reformedNativeAd);
                    TrackCenter.getInstance().logHomeBoxAdClick(curBoxType);
                }
            });

            tvAdName.setText(reformedNativeAd.getTitle());
            // A missing url loads null, which clears the previous ad's image from the reused card.
            Picasso.with(getContext()).load(TextUtils.isEmpty(reformedNativeAd.getIconUrl()) ? null : reformedNativeAd.getIconUrl()).into(ivAdIcon);
            Picasso.with(getContext()).load(TextUtils.isEmpty(reformedNativeAd.getCoverUrl()) ? null : reformedNativeAd.getCoverUrl()).into(ivAdCover);

            // The holder is reused, so the previous ad's choices view is cleared before this one
            // is added; otherwise they would stack.
            mAdChoiceLl.removeAllViews();
            View adsChoiceView = reformedNativeAd.getAdChoicesView();
            if (adsChoiceView != null){
                mAdChoiceLl.addView(adsChoiceView);
                mAdChoiceLl.setVisibility(View.VISIBLE);
            }else {
                mAdChoiceLl.setVisibility(View.INVISIBLE);
            }

            // Admob ads are bound through NativeContentAdView, which maps headline, cover (as
            // body) and entry button. The cast relies on an Admob platform value always coming
            // with an Admob instance. Other platforms register all four views with AdsManager,
            // with the cover as the main view.
            if (reformedNativeAd.getAdsPlatform() == AdsPlatform.Admob){
                Admob admob = (Admob) reformedNativeAd;
                nativeContentAdView.setNativeAd(admob.getNativeAd());
                nativeContentAdView.setHeadlineView(tvAdName);
                nativeContentAdView.setBodyView(ivAdCover);
                nativeContentAdView.setCallToActionView(adEntry);
            }else {
                ArrayList<View> viewList = new ArrayList<>();
                viewList.add(tvAdName);
                viewList.add(adEntry);
                viewList.add(ivAdIcon);
                viewList.add(ivAdCover);
                AdsManager.getInstance().registerViewForInteraction(reformedNativeAd, ivAdCover, viewList);
            }

            // Show, impression and tracking happen only when an ad was fetched. The name bar and
            // button stay invisible until showRewardContent.
            TrackCenter.getInstance().onNativeAdShow(curBoxType, reformedNativeAd);
            TrackCenter.getInstance().logHomeBoxAdShow(curBoxType);
            AdsManager.getInstance().impressNativeAd(reformedNativeAd);
        }else {
            TrackCenter.getInstance().adNoFill(curBoxType+"_"+adIndex);
        }
    }

    @Override
    public void showRewardContent() {
        rlNameBar.setVisibility(View.VISIBLE);
        adEntry.setVisibility(View.VISIBLE);
        rewardBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRewardCoins(int count) {
        tvReward.setText("x "+count);
    }
}
