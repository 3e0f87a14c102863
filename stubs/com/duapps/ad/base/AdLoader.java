/*
 * Stands in for the DU ad SDK (com.duapps.ad): asks the ad server (AdConfigProvider.getConfigUrl)
 * for a page of a slot's ads on the SDK's threads and parses the answer's "datas" into an
 * AdResponse. The callback runs on that thread.
 */
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.nativecache.AdResponse;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AdLoader {

    private static AdLoader instance;
    private final Context context;

    private AdLoader(Context context) {
        this.context = context;
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AdLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void load(int sid, int page, AdLoadCallback<AdResponse> callback, int count) {
        request(sid, AdConfigProvider.getInstance(context).getConfigUrl(), page, String.valueOf(count), null, callback);
    }

    public void loadAds(int sid, String url, String count, AdLoadCallback<AdResponse> callback) {
        request(sid, url, 1, count, null, callback);
    }

    public void loadSlot(int sid, int page, AdLoadCallback<AdResponse> callback, String placement) {
        request(sid, AdConfigProvider.getInstance(context).getConfigUrl(), page, "10", placement, callback);
    }

    private void request(final int sid, final String url, int page, String count, final String placement,
                         final AdLoadCallback<AdResponse> callback) {
        final List<NameValuePair> params = RequestBuilder.buildParams(context, AdConfigProvider.getAppId(context), false);
        params.add(new BasicNameValuePair("sid", String.valueOf(sid)));
        params.add(new BasicNameValuePair("pn", String.valueOf(page)));
        params.add(new BasicNameValuePair("ps", count));
        if (placement != null) {
            params.add(new BasicNameValuePair("placement", placement));
        }
        callback.onStart();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                URL target;
                try {
                    target = new URL(url + URLEncodedUtils.format(params, "UTF-8"));
                } catch (MalformedURLException e) {
                    callback.onFailed(-102, e.toString());
                    return;
                }
                HttpClient.request(target, new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(int code, HttpClient.Response response) {
                        if (code == 200 && response.json != null) {
                            callback.onSuccess(code, new AdResponse(placement, sid, url,
                                    response.json.optJSONObject("datas"), System.currentTimeMillis()));
                        } else {
                            callback.onFailed(code, "http " + code);
                        }
                    }

                    @Override
                    public void onFailed(int code, String reason) {
                        callback.onFailed(code, reason);
                    }
                }, null);
            }
        });
    }
}
