/*
 * The coin-only card holder. It exposes the same card views as the ad holder but has no ad or
 * entry button, so reset and showRewardContent only toggle the reward bar, and setRewardCoins
 * writes the count as "x N".
 */
package com.evsavel.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavel.adslibrary.R;

public class BoxRewardCoinHolder extends HomeBoxRewardHolder {

    private Context context;
    private View itemView;

    private View cellCardFront;
    private View cellCardBack;
    private ImageView frontInnerIv;
    private ImageView frontOuterIv;
    private ImageView backIv;

    //coin reward
    private View rewardBar;
    private TextView tvReward;

    public BoxRewardCoinHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;

        cellCardBack = itemView.findViewById(R.id.cell_card_back);
        cellCardFront = itemView.findViewById(R.id.cell_card_front);

        frontInnerIv = itemView.findViewById(R.id.iv_front_inner);
        frontOuterIv = itemView.findViewById(R.id.iv_front_outer);
        backIv = itemView.findViewById(R.id.iv_cell_back);

        //coin reward
        rewardBar = itemView.findViewById(R.id.reward_bar);
        tvReward = itemView.findViewById(R.id.tv_reward);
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
        // There is no entry button in this card. initViewByStyle checks for null and skips the
        // button background.
        return null;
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
        // Nothing is fetched or tracked here; only the reward bar is hidden until
        // showRewardContent.
        rewardBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRewardContent() {
        rewardBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRewardCoins(int count) {
        tvReward.setText("x "+count);
    }
}
