/*
 * Stands in for the DU ad SDK (com.duapps.ad): drops the ads that promote an app already in the
 * list, so each app is offered once.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.nativecache.AdItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdListFilter {

    public static List<AdItem> filter(Context context, List<AdItem> ads) {
        List<AdItem> result = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        for (AdItem ad : ads) {
            if (TextUtils.isEmpty(ad.packageName) || packages.add(ad.packageName)) {
                result.add(ad);
            }
        }
        return result;
    }
}
