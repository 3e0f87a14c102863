/*
 * Answers device questions from the game with simple getters over DeviceHelper, the Google Play
 * advertising-id helper and shared preferences. Only DeviceSavedUserName has logic of its own: it
 * prefers a name stored in preferences and falls back to one built from the Android ID.
 */
package com.evsavel.bridge;

import android.text.TextUtils;

import com.evsavel.Gift3Application;
import com.evsavel.common.advertising.GooglePlayServiceHelper;
import com.evsavel.common.util.BaseSharePreference;
import com.evsavel.common.util.DeviceHelper;

public class DeviceInfoBridge {

    public String CountryCode() {
        return DeviceHelper.currentCountry();
    }

    public int TimeZone() {
        return DeviceHelper.currentIntTimeZone();
    }

    public String DeviceId() {
        return DeviceHelper.currentAndroidID();
    }

    public String AdvertiseId() {
        return GooglePlayServiceHelper.getInstance().currentAdvertiseId();
    }

    public String DeviceModel() {
        return DeviceHelper.currentDeviceModel();
    }

    public String OSTypeVersion() {
        // Joins type and version with a single space.
        return DeviceHelper.systemType() + " " + DeviceHelper.systemVersion();
    }

    public String Carrier() {
        return DeviceHelper.currentCarrierName();
    }

    public String DeviceSavedUserName() {
        String newUserName = (String)BaseSharePreference.getParam(Gift3Application.getInstance(),
                "new_user_name", "");
        // GiftAccountBridge.DeleteUser writes new_user_name as a millisecond timestamp; until then
        // the default "" makes this branch return the Android ID plus the fixed suffix
        // _com.evsavel.adslibrary.
        if (TextUtils.isEmpty(newUserName)) {
            return DeviceHelper.currentAndroidID() + "_com.evsavel.adslibrary";
        } else {
            return newUserName;
        }
    }

    public String NewtworkConfig() {
        return DeviceHelper.currentNetworkConfig();
    }

    public boolean IsDeviceOutOfControl() {
        // Reports DeviceHelper's root check.
        return DeviceHelper.isRooted();
    }
}
