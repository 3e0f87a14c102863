/*
 * Gson-mapped miscellaneous settings; the nested DuOfferConfig and OpenAdConfig stay null when
 * their keys are missing, so readers must check before use.
 */
package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

public class MiscConfig {
    //配置 feedback 邮箱地址
    @SerializedName("feedback_email")
    public String feedbackEmail;

    // 多孚广告平台pid信息
    @SerializedName("duoffer_config")
    public DuOfferConfig duOfferConfig;

    // 开屏广告相关配置
    @SerializedName("open_ad_config")
    public OpenAdConfig openAdConfig;
}
