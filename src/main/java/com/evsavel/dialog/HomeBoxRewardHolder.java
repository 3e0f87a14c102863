/*
 * Base for the reward card holders. Subclasses hand back their own views through the abstract
 * getters, and initViewByStyle uses those getters to apply one of three image sets to whichever
 * holder it is called on. The class also stores the box type that the ad holder passes to its
 * tracking calls.
 */
package com.evsavel.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evsavel.adslibrary.R;

public abstract class HomeBoxRewardHolder {

    public static final String STYLE_ORANGE = "orange";
    public static final String STYLE_PURPLE = "purple";
    public static final String STYLE_GREEN = "green";

    public static final String AD_HOLDER = "ad";
    public static final String COIN_HOLDER = "coin";

    /**
     * Set only through setCurBoxType and null until then. The ad holder puts it into click, show
     * and no-fill logs.
     */
    protected String curBoxType;

    abstract public View getCardFront();

    abstract public View getCardBack();

    abstract public ImageView getBackIv();

    abstract public ImageView getFrontInnerIv();

    abstract public ImageView getFrontOuterIv();

    /**
     * May return null; the coin holder has no button.
     */
    abstract public Button getEntryButton();

    abstract public Context getContext();

    abstract public View getItemView();

    abstract public void reset();

    abstract public void showRewardContent();

    abstract public void setRewardCoins(int count);

    public void setCurBoxType(String type){
        this.curBoxType = type;
    }

    public void initViewByStyle(String boxStyle){
        ImageView backIv = getBackIv();
        ImageView frontInnerIv = getFrontInnerIv();
        ImageView frontOuterIv = getFrontOuterIv();
        Button entryButton = getEntryButton();
        // Switching on a String throws NullPointerException for a null boxStyle. An unknown style
        // matches no case and leaves every image unchanged. Each style sets the back, inner front
        // and outer front images and, if there is one, the button background, all from the set
        // numbered 1, 2 or 3.
        switch (boxStyle){
            case STYLE_ORANGE:
                backIv.setImageResource(R.drawable.card_1);
                frontInnerIv.setImageResource(R.drawable.card_white_1);
                frontOuterIv.setImageResource(R.drawable.card_11);
                if (entryButton != null){
                    entryButton.setBackground(getContext().getResources().getDrawable(R.drawable.get_1));
                }
                break;
            case STYLE_PURPLE:
                backIv.setImageResource(R.drawable.card_2);
                frontInnerIv.setImageResource(R.drawable.card_white_2);
                frontOuterIv.setImageResource(R.drawable.card_22);
                if (entryButton != null){
                    entryButton.setBackground(getContext().getResources().getDrawable(R.drawable.get_2));
                }
                break;
            case STYLE_GREEN:
                backIv.setImageResource(R.drawable.card_3);
                frontInnerIv.setImageResource(R.drawable.card_white_3);
                frontOuterIv.setImageResource(R.drawable.card_33);
                if (entryButton != null){
                    entryButton.setBackground(getContext().getResources().getDrawable(R.drawable.get_3));
                }
                break;
        }
    }
}
