/*
 * Custom events all pass through onEvent, which records them with Umeng MobclickAgent as a
 * one-entry map and forwards the same event, key and value to the Unity side through
 * AppUnityBridge. Most helpers build the key or value from DataCenter: keyInfo and adKeyInfo split
 * users by isMoneyUser, and GameDay buckets the game day. Native ad show and click are also passed
 * to GiftNativeAdsBridge unless the tag contains "so". The level, purchase, use, pay and bonus
 * methods call UMGameAgent directly without onEvent, so they are not forwarded to Unity.
 */
package com.evsavel.common.track;

import android.text.TextUtils;

import com.evsavel.Gift3Application;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.bridge.AppUnityBridge;
import com.evsavel.bridge.GiftNativeAdsBridge;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.util.StringUtils;
import com.evsavel.gameservice.network.ActionException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class TrackCenter {

    private TrackCenter() {
    }

    private static TrackCenter instance;

    /**
     * Lazily creates the single instance on the first call and returns it afterwards.
     */
    public static TrackCenter getInstance() {
        if (instance == null) {
            instance = new TrackCenter();
        }
        return instance;
    }

    public void onNativeAdClick(String tag, ReformedNativeAd reformedNativeAd) {
        // Key is money_user_keyinfo or good_user_keyinfo; value joins placement key, platform enum
        // name and tag, as built by combineAdKeyInfo.
        onEvent("on_native_ad_click", adKeyInfo(), combineAdKeyInfo(tag, reformedNativeAd.getPlacementKey(), reformedNativeAd.getAdsPlatform().name()));
        // An empty or null tag is still forwarded; only tags containing "so" anywhere are kept
        // out, and this is a substring match, so a tag such as "reason" is excluded too.
        if (TextUtils.isEmpty(tag) || !tag.contains("so")) {
            GiftNativeAdsBridge.OnNativeAdClicked(tag, reformedNativeAd.getAdsPlatform().getValue(), reformedNativeAd.getPlacementId());
        }
    }

    public void onNativeAdShow(String tag, ReformedNativeAd reformedNativeAd) {
        onEvent("on_native_ad_show", adKeyInfo(), combineAdKeyInfo(tag, reformedNativeAd.getPlacementKey(), reformedNativeAd.getAdsPlatform().name()));
        if (TextUtils.isEmpty(tag) || !tag.contains("so")) {
            GiftNativeAdsBridge.OnNativeAdShowed(tag, reformedNativeAd.getAdsPlatform().getValue(), reformedNativeAd.getPlacementId());
        }
    }

    public void onPinNetworkError(String method, ActionException ae) {
        // Value reads "method:code MSG:message", one string per failure.
        onEvent("pin_network_error", "result", method + ":" + ae.getErrorCode() + " MSG:" + ae.getErrorMessage());
    }

    public void onPinNetworkSuccess(String method) {
        onEvent("pin_network_request", "result", method + ":success");
    }

    public void logHomeBoxAdClick(String tag) {
        // Value is the day bucket and tag, for example "2_top" or ">3_top".
        onEvent("home_box_action", "native_ad_click", GameDay() + "_" + tag);
    }

    public void logHomeBoxAdShow(String tag) {
        onEvent("home_box_action", "native_ad_show", GameDay() + "_" + tag);
    }

    //====================Analytics

    private String GameDay() {
        // Days above 3 collapse into one bucket: 5 gives ">3", 2 gives "2". Users for whom
        // isMoneyUser is false always give "0", since getGameDay returns 0 for them.
        return DataCenter.getInstance().getGameDay() > 3 ?
                ">3" :
                String.valueOf(DataCenter.getInstance().getGameDay());
    }

    private String keyInfo() {
        // Gives "m_keyInfo" or "g_keyInfo" as the event key.
        return (DataCenter.getInstance().isMoneyUser() ? "m" : "g") + "_keyInfo";
    }

    //区分发钱用户和不发钱用户的广告点击量
    private String adKeyInfo() {
        return DataCenter.getInstance().isMoneyUser() ? "money_user_keyinfo" : "good_user_keyinfo";
    }

    //区分广告源 放置位置
    private String combineAdKeyInfo(String tag, String placement, String adSource) {
        StringBuilder builder = new StringBuilder();
        // An empty placement drops the prefix: source "X" and tag "t" give "X_t", while
        // placement "p1" gives "p1_X_t".
        if (StringUtils.isEmpty(placement)) {
            //设置默认值
            return builder.append(adSource).append('_').append(tag).toString();
        } else {
            return builder.append(placement).append("_").append(adSource).append('_').append(tag).toString();
        }
    }

    //===================Event========================
    public void onEvent(String event, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        // Each event carries exactly one key/value pair.
        map.put(key, value);
        //U盟统计事件
        MobclickAgent.onEvent(Gift3Application.getInstance(), event, map);
        // Unity gets the same triple after Umeng has recorded it.
        AppUnityBridge._OnUnityEvent(event, key, value);
    }

    public void onStartGameLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    public void onFinishGameLevel(String level) {
        //finish_level
        UMGameAgent.finishLevel(level);
    }

    public void onFailGameLevel(String level) {
        //fail_level
        UMGameAgent.failLevel(level);
    }

    public void onGameBuy(String item, int number, double price) {
        //purchase
        UMGameAgent.buy(item, number, price);
    }

    public void onGameUse(String item, int number, double price) {
        UMGameAgent.use(item, number, price);
    }

    public void onGamePay(double money, double coin, int source) {
        //pay
        UMGameAgent.pay(money, coin, source);
    }

    public void onGameBonus(String item, int num, double price, int trigger) {
        // A null item or a zero count switches to the overload that records only price and
        // trigger.
        if (item != null && num != 0) {
            UMGameAgent.bonus(item, num, price, trigger);
        } else {
            UMGameAgent.bonus(price, trigger);
        }
    }

    public void onRateUsShow() {
        onEvent("rate_us", keyInfo(), GameDay() + "_RateUsShow");
    }

    public void onRateUsJump() {
        onEvent("rate_us", keyInfo(), GameDay() + "_JumpToStore");
    }

    public void onRateUsRecognitionShow() {
        onEvent("rate_us", keyInfo(), GameDay() + "_RecognitionShow");
    }

    public void onDuofferDialogShow() {
        onEvent("duoffer", keyInfo(), GameDay() + "_dialog_show");
    }

    public void onDuofferAdShow() {
        onEvent("duoffer", keyInfo(), GameDay() + "_ad_show");
    }

    public void onDuofferAdClick() {
        onEvent("duoffer", keyInfo(), GameDay() + "_ad_click");
    }

    public void onDuofferAdDownload() {
        onEvent("duoffer", keyInfo(), GameDay() + "_ad_download");
    }

    public void onDuofferFailed(String reason) {
        // The key is fixed to "failed" rather than keyInfo, so failures are not split by user
        // type.
        onEvent("duoffer", "failed", GameDay() + "_" + reason);
    }

    public void adNoFill(String name) {
        onEvent("custom_exception", "no_fill", name);
    }

    public void jsonException(String exceptionTag) {
        // DataCenter calls this on Gson parse failures with the getter name and the raw stored
        // string.
        onEvent("custom_exception", "json_exception", exceptionTag);
    }

}
