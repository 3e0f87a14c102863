/*
 * Keeps one process-wide cache of the logged-in user, remote config, to-install offer list,
 * game-center string and game day. User info, config and offers are read lazily from shared
 * preferences as JSON with Gson on first get. A parse failure is reported through
 * TrackCenter.jsonException, and these three getters fall back to a new empty object or list, so
 * they never return null. reloadLogin clears the user and config caches so the next get reads
 * preferences again, while the offer list is written back to preferences on add and remove.
 * TrackCenter reads isMoneyUser and getGameDay from here to build its event values.
 */
package com.evsavel.bridge.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evsavel.Gift3Application;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.common.util.BaseSharePreference;
import com.evsavel.gameservice.service.user.pojo.FullyUserInfo;
import com.evsavel.gameservice.service.user.pojo.RemoteConfig;
import com.evsavel.offer.DuOfferBean;

import java.util.ArrayList;
import java.util.List;

public class DataCenter {

    private static DataCenter instance;

    /**
     * Lazily creates the single instance on the first call; every later call returns that same
     * object.
     */
    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    private DataCenter() {
    }

    private RemoteConfig remoteConfig;
    private FullyUserInfo userInfo;
    private String gameCenterData;
    private List<DuOfferBean> toInstallDuOffers;
    /**
     * Held in memory only and never written to preferences by this class; getGameDay hides it
     * unless isMoneyUser is true.
     */
    private int gameDay;

    public String getGameCenterData() {
        return gameCenterData;
    }

    public void setGameCenterData(String centerData) {
        gameCenterData = centerData;
    }

    public FullyUserInfo getFullyUserInfo() {
        if (userInfo == null) {
            // A missing key yields the empty default; when Gson yields no object or throws, the
            // check below substitutes a new FullyUserInfo, so the cache is filled and preferences
            // are not read again until reloadLogin.
            String userInfoStr = (String) BaseSharePreference
                    .getParam(Gift3Application.getInstance(), "user_info", "");
            try {
                userInfo = new Gson().fromJson(userInfoStr, FullyUserInfo.class);
            } catch (Exception e) {
                // The exception is reported, not rethrown, and the raw stored string is appended
                // to the event value.
                TrackCenter.getInstance().jsonException("getFullyUserInfo:" + userInfoStr);
            }
        }
        if (userInfo == null) {
            userInfo = new FullyUserInfo();
        }
        return userInfo;
    }

    public RemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            String configStr = (String) BaseSharePreference
                    .getParam(Gift3Application.getInstance(), "remote_config", "");
            try {
                remoteConfig = new Gson().fromJson(configStr, RemoteConfig.class);
            } catch (Exception e) {
                TrackCenter.getInstance().jsonException("getRemoteConfig:" + configStr);
            }
        }
        // Same fallback as the user info: a failed or empty parse still leaves a non-null cached
        // config.
        if (remoteConfig == null) {
            remoteConfig = new RemoteConfig();
        }
        return remoteConfig;
    }

    /**
     * Drops the user and config read so far, so that the next reads take the newly stored login.
     */
    public void reloadLogin() {
        // The offer list, game-center data and game day are not cleared here and survive a
        // relogin.
        userInfo = null;
        remoteConfig = null;
    }

    public List<DuOfferBean> getToInstallDuOffer() {
        if (toInstallDuOffers == null) {
            String to_install_offers = (String) BaseSharePreference
                    .getParam(Gift3Application.getInstance(), "to_install_offers", "");
            // An empty stored string skips parsing, leaving the field null so a new empty
            // ArrayList is created below.
            if (!TextUtils.isEmpty(to_install_offers)) {
                try {
                    toInstallDuOffers = new Gson()
                            .fromJson(to_install_offers, new TypeToken<List<DuOfferBean>>() {
                            }.getType());
                } catch (Exception e) {
                    TrackCenter.getInstance().jsonException("getToInstallDuOffer:" + to_install_offers);
                }
            }
        }
        if (toInstallDuOffers == null) {
            // Callers get this live cached list, so their changes show in the cache but reach
            // preferences only when the next add or remove writes the list out.
            toInstallDuOffers = new ArrayList<>();
        }
        return toInstallDuOffers;
    }

    /**
     * An offer already in the list (by equals) is ignored. The whole list, with the stored offers
     * read first, is rewritten to preferences only when an offer is added.
     */
    public void AddToInstallDuOffer(DuOfferBean duOfferBean) {
        if (toInstallDuOffers == null) {
            toInstallDuOffers = getToInstallDuOffer();
        }

        if (!toInstallDuOffers.contains(duOfferBean)) {
            toInstallDuOffers.add(duOfferBean);
            BaseSharePreference.setParam(Gift3Application.getInstance(), "to_install_offers",
                    new Gson().toJson(toInstallDuOffers));
        }
    }


    /**
     * Acts only when the list was already loaded into memory; otherwise nothing is removed and
     * preferences stay untouched. When loaded, the list is rewritten even if the offer was not in
     * it.
     */
    public void RemoveInstalledDuOffer(DuOfferBean duOfferBean) {
        if (toInstallDuOffers != null) {
            toInstallDuOffers.remove(duOfferBean);
            BaseSharePreference.setParam(Gift3Application.getInstance(), "to_install_offers",
                    new Gson().toJson(toInstallDuOffers));
        }
    }

    public boolean isMoneyUser() {
        return "m".equals(getFullyUserInfo().ut);
    }

    public String getUserId() {
        return getFullyUserInfo().userId;
    }

    public int getGameDay() {
        // Users for whom isMoneyUser is false always report 0, so TrackCenter labels their events
        // with day "0".
        return isMoneyUser() ? gameDay : 0;
    }

    public void setGameDay(int gameDay) {
        this.gameDay = gameDay;
    }

    public void reset() {
        // Removes only the stored copy; the cached list stays in memory, is still returned by
        // getToInstallDuOffer, and the next add or remove writes it back.
        BaseSharePreference.remove(Gift3Application.getInstance(), "to_install_offers");
    }

}
