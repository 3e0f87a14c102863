/*
 * Stands in for the DU ad SDK (com.duapps.ad): the query parameters every SDK request carries.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.os.Build;

import com.duapps.ad.core.util.CommonUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestBuilder {

    /** withDevice adds the device's model and Android id. The list may be added to. */
    public static List<NameValuePair> buildParams(Context context, String appId, boolean withDevice) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        params.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
        if (withDevice) {
            params.add(new BasicNameValuePair("model", Build.MODEL));
            params.add(new BasicNameValuePair("aid", CommonUtils2.getAndroidId(context)));
        }
        return params;
    }
}
