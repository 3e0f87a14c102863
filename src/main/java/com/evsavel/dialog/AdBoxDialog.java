/*
 * Shows a full-screen chest dialog that can't be cancelled. Each tap on the chest reveals the next
 * reward from a comma-separated list: a card image flies from the chest to the reward card, which
 * then flips with a sound. setArguments must run before the dialog is shown, because onCreate
 * builds the views from the reward count and box type. Once every reward has been opened, a tap on
 * the chest or on the quit button that then appears releases the sound pool and dismisses. Reward
 * holders are cached per type and reused across taps.
 */
package com.evsavel.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavel.adslibrary.R;
import com.evsavel.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hit chest dialog.
 */
public class AdBoxDialog extends Dialog {

    private View mBoxContainer;
    private TextView tvBoxTimes;
    private View adCard;
    private View coinCard;
    private View btnQuit;
    /**
     * Holder type for the current tap; the click handler sets it, and the flip-start listener
     * reads it to pick a sound.
     */
    private String curStyle;//钱 广告
    private ImageView animationCard;

    /**
     * Cache of reward holders keyed by holder type, filled lazily by chooseRewardHolderByType.
     */
    private Map<String, HomeBoxRewardHolder> rewardHolderMap = new HashMap<>();

    private String boxType = "Negative";//"Silver","Golden","Negative"
    private List<Integer> rewardList = new ArrayList<>();//打开宝箱所获得的奖励金币
    private int maxRewardTimes;//能点击的最大次数
    /**
     * maxRewardTimes equals the size of rewardList, and rewardedTimes goes up by one per accepted
     * tap, so it runs from 0 up to maxRewardTimes.
     */
    private int rewardedTimes;//当前已经点击到的个数
    /**
     * Holder shown by the previous tap. It is hidden at the start of the next tap and shows its
     * reward content when the flip ends.
     */
    private HomeBoxRewardHolder lastRewardHolder;

    private AnimatorSet mLeftInSet;
    private AnimatorSet mRightOutSet;
    private float scaleDistance;
    private SoundPool mSoundPool;

    /**
     * Card flight range in pixels, measured after layout in the runnable that initView posts; both
     * values stay 0 until it runs.
     */
    private float translateStartY;
    private float translateEndY;

    /**
     * Maps sound keys 1, 2 and 3 to the IDs returned by SoundPool.load.
     */
    private SparseIntArray soundArray = new SparseIntArray();

    public AdBoxDialog(@NonNull Context context) {
        this(context, R.style.special_offer_dialog_style);
    }

    public AdBoxDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hit_chest);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Back presses and outside taps don't close the dialog; only closeDialog does, and it also
        // releases the sound pool.
        setCancelable(false);
        // initView must follow setContentView so findViewById finds the layout's views. It also
        // reads maxRewardTimes and boxType, which setArguments must already have set.
        initView();
        initAnimators();

    }

    /**
     * Each call appends to rewardList rather than replacing it: reward_list 5,10,20 adds three
     * rewards and sets maxRewardTimes to 3. A missing box_type sets boxType to null, which
     * initView maps to its fallback chest image.
     */
    public void setArguments(Bundle bundle) {
        // 11,22,33
        String reward_list = bundle.getString("reward_list");
        if (!TextUtils.isEmpty(reward_list)) {
            String[] split = reward_list.split(",");
            for (String reward : split) {
                rewardList.add(StringUtils.str2int(reward, 0));
            }
        }
        maxRewardTimes = rewardList.size();
        //"Silver","Golden","Negative"
        boxType = bundle.getString("box_type");
    }

    private HomeBoxRewardHolder chooseRewardHolderByType(String holderType) {
        HomeBoxRewardHolder adHolder;
        // Returns the cached holder when there is one. Otherwise the ad type gets an ad holder on
        // adCard and any other type gets a coin holder on coinCard. The box type is copied only at
        // creation, so a cached holder keeps the value from its first use.
        if (rewardHolderMap.containsKey(holderType)) {
            adHolder = rewardHolderMap.get(holderType);
            if (adHolder != null) {
                return adHolder;
            }
        }
        if (HomeBoxRewardHolder.AD_HOLDER.equals(holderType)) {
            adHolder = new BoxRewardAdHolder(getContext(), adCard);
        } else {
            adHolder = new BoxRewardCoinHolder(getContext(), coinCard);
        }
        adHolder.setCurBoxType(boxType);
        rewardHolderMap.put(holderType, adHolder);
        return adHolder;
    }

    private void initView() {
        mBoxContainer = findViewById(R.id.container_chest);
        adCard = findViewById(R.id.item_ad_card);
        coinCard = findViewById(R.id.item_coin_card);
        animationCard = (ImageView) findViewById(R.id.animation_card);
        btnQuit = findViewById(R.id.btn_quit);
        btnQuit.setVisibility(View.GONE);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        ImageView ivChest = (ImageView) findViewById(R.id.chest_iv);
        tvBoxTimes = (TextView) findViewById(R.id.tv_box_times);
        tvBoxTimes.setText(String.valueOf(maxRewardTimes));
        // Golden, Silver and Negative each have their own open-chest image; any other value, null
        // included, uses chest_3_open.
        if ("Golden".equals(boxType)) {
            ivChest.setImageResource(R.drawable.chest_2_open);
        } else if ("Silver".equals(boxType)) {
            ivChest.setImageResource(R.drawable.chest_1_open);
        } else if ("Negative".equals(boxType)) {
            ivChest.setImageResource(R.drawable.chest_4_open);
        } else {
            ivChest.setImageResource(R.drawable.chest_3_open);
        }

        // Posted so it runs after layout, when heights and Y positions are real. translateEndY is
        // the gap between the ad card's centre and the chest's centre, plus 80 px. Ad card Y 100
        // with height 200 gives 200; chest Y 600 with height 400 gives 800; so the card flies to
        // -520.
        mBoxContainer.post(new Runnable() {
            @Override
            public void run() {
                float endY = adCard.getHeight() / 2 + adCard.getY();
                float startY = mBoxContainer.getHeight() / 2 + mBoxContainer.getY();
                translateEndY = (endY - startY) + 80f;
                translateStartY = animationCard.getTranslationY();

                Animator boxShowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.box_show);
                boxShowAnimator.setTarget(mBoxContainer);
                boxShowAnimator.start();
            }
        });

        mBoxContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap after every reward has been shown closes the dialog. With an empty list
                // maxRewardTimes is 0, so the first tap closes it.
                if (rewardedTimes >= maxRewardTimes) {
                    closeDialog();
                } else {
                    //Disable clicks during the upward animation
                    mBoxContainer.setClickable(false);
                    // The counter is incremented first, then the remaining count is shown: with 3
                    // rewards the first tap shows 2 and the third shows 0.
                    tvBoxTimes.setText(String.valueOf(maxRewardTimes - (++rewardedTimes)));
                    String cardType = HomeBoxRewardHolder.STYLE_ORANGE;//Three color cards

                    int reward;
                    // Click n shows reward n - 1; clicks 1 and 2 get the orange and purple cards,
                    // every later click the green one.
                    if (rewardedTimes <= 1) {
                        cardType = HomeBoxRewardHolder.STYLE_ORANGE;
                        animationCard.setImageResource(R.drawable.card_1);
                        reward = rewardList.get(0);
                    } else if (rewardedTimes <= 2) {
                        cardType = HomeBoxRewardHolder.STYLE_PURPLE;
                        animationCard.setImageResource(R.drawable.card_2);
                        reward = rewardList.get(1);
                    } else {
                        cardType = HomeBoxRewardHolder.STYLE_GREEN;
                        animationCard.setImageResource(R.drawable.card_3);
                        reward = rewardList.get(rewardedTimes - 1);
                    }

                    if (lastRewardHolder != null) {
                        lastRewardHolder.getItemView().setVisibility(View.INVISIBLE);
                    }
                    // Every tap uses the ad holder type, so the same cached holder on adCard is
                    // restyled, reset and given the new reward each time.
                    curStyle = HomeBoxRewardHolder.AD_HOLDER;
                    final HomeBoxRewardHolder rewardHolder = chooseRewardHolderByType(curStyle);
                    rewardHolder.initViewByStyle(cardType);
                    rewardHolder.reset();
                    rewardHolder.setRewardCoins(reward);

                    lastRewardHolder = rewardHolder;

                    animationCard.setVisibility(View.VISIBLE);
                    PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                    PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                    // Over 500 ms the card grows from zero size while moving from its own Y offset
                    // to the ad card position.
                    PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("translationY", translateStartY, translateEndY);

                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(animationCard,
                            p1, p2, p3);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //Re-enable clicks
                            mBoxContainer.setClickable(true);
                            // After the flight the real card replaces the flying image and starts
                            // flipping; taps are already accepted again while the flip runs.
                            rewardHolder.getItemView().setVisibility(View.VISIBLE);
                            animationCard.setVisibility(View.INVISIBLE);

                            flipCard(rewardHolder);
                        }
                    });
                    objectAnimator.setDuration(500).start();
                }
            }
        });
    }

    private void initAnimators() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);

        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_in);
        int distance = 16000;
        // Camera distance for the 3D flip, scaled by screen density: density 2 gives 32000, which
        // keeps the rotating card from being distorted by close perspective.
        scaleDistance = distance * getContext().getResources().getDisplayMetrics().density;
        // Up to three sounds can play at once on the music stream; the three clips load
        // asynchronously and are stored under keys 1 to 3.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundArray.put(1, mSoundPool.load(getContext(), R.raw.big_chest, 1));
        soundArray.put(2, mSoundPool.load(getContext(), R.raw.chest_ad, 1));
        soundArray.put(3, mSoundPool.load(getContext(), R.raw.chest_coins, 1));

        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        final float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
       // Volume is the music stream's current level divided by its maximum, read once here: level
       // 6 of 15 plays at 0.4, and later volume changes aren't picked up.
       final float volumeRatio = volumeCurrent / audioMaxVolume;

        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Coin style plays key 1 once rewardedTimes reaches maxRewardTimes - 1, and key 3
                // before that. Every other style, including the ad style set on each tap, plays
                // key 2.
                if (HomeBoxRewardHolder.COIN_HOLDER.equals(curStyle)) {
                    if (rewardedTimes >= maxRewardTimes - 1) {
                        mSoundPool.play(soundArray.get(1), volumeRatio, volumeRatio, 0, 0, 1F);

                    } else {
                        mSoundPool.play(soundArray.get(3), volumeRatio, volumeRatio, 0, 0, 1F);
                    }
                } else {
                    mSoundPool.play(soundArray.get(2), volumeRatio, volumeRatio, 0, 0, 1F);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At flip end the latest holder shows its reward content, and after the final
                // reward the quit button appears.
                if (lastRewardHolder != null) {
                    lastRewardHolder.showRewardContent();
                }
                //All rewards opened, show the quit button
                if (rewardedTimes >= maxRewardTimes) {
                    btnQuit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both animator sets are reused across taps: each call retargets the back to turn out and the
     * front to turn in, then starts them together.
     */
    public void flipCard(HomeBoxRewardHolder homeBoxRewardHolder) {
        homeBoxRewardHolder.getCardBack().setCameraDistance(scaleDistance);
        homeBoxRewardHolder.getCardFront().setCameraDistance(scaleDistance);
        mRightOutSet.setTarget(homeBoxRewardHolder.getCardBack());
        mLeftInSet.setTarget(homeBoxRewardHolder.getCardFront());
        mRightOutSet.start();
        mLeftInSet.start();
    }

    private void closeDialog() {
        // mSoundPool is null only if onCreate never ran.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        dismiss();
    }
}
