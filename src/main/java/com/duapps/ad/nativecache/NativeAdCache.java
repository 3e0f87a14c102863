/*
 * Keeps a locked queue of fetched native ads for one slot, sized by adCount. refresh counts the
 * queued ads still valid and, when fewer than adCount remain and no load is running, asks AdLoader
 * for the shortfall; loadCallback filters the reply and appends it. pollAd takes ads from the
 * front until one is valid and wraps it in a NativeAdWrapper. An ad is usable when it names no
 * package or its package is not installed.
 */
package com.duapps.ad.nativecache;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.AdLoader;
import com.duapps.ad.core.util.CommonUtils2;
import com.duapps.ad.entity.strategy.BaseAdCache;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NativeAdCache extends BaseAdCache {

	private static final String TAG = NativeAdCache.class.getSimpleName();
	/**
	 * Compound work such as iterating or polling until valid locks the list itself, since the
	 * synchronized wrapper guards only single calls.
	 */
	private final List<AdItem> pendingAds = Collections.synchronizedList(new LinkedList<AdItem>());

	private int adCount;

	@Override
	public Object getAd() {
		return pollAd();
	}

	/**
	 * 
	 * @param context
	 *            应用的context
	 * @param slotId
	 *            广告位id
	 * @param expireTs
	 *            广告缓存中广告生效时间
	 * @param adCount
	 *            广告缓存中广告的最大数量
	 */
	public NativeAdCache(Context context, int slotId, long expireTs, int adCount) {
		super(context, slotId, expireTs);
		this.adCount = adCount;
	}

	/**
	 * 刷新广告数据
	 */
	@Override
	public void refresh(boolean fromCache) {
		super.refresh(fromCache);
		if (!CommonUtils2.isNetworkConnected(context) || adCount == 0) {
			return;
		}

		String requestKey = AdConfigProvider.getInstance(context).getConfigUrl();

		int validCount = countValid();
		// Example: adCount 5 with 2 valid queued ads requests 3; with 5 or more valid, nothing is
		// requested.
		int needReq = adCount - validCount;

		if (needReq > 0) {
			// Blocks a second request while one is in flight; loadCallback clears loading on
			// success or failure.
			if (!loading) {
				loading = true;
				requested = true;
				requestAds(requestKey, needReq);
			}
		}
	}

	@Override
	public int getAdCount() {
		return adCount;
	}

	/**
	 * 获取一条有效广告
	 */
	public NativeAd pollAd() {
		AdItem ret = null;
		synchronized (pendingAds) {
			// Null or invalid entries met before the first valid one are dropped, not put back.
			while (pendingAds.size() > 0) {
				AdItem ad = pendingAds.remove(0);
				if (ad != null && ad.isValid()) {
					ret = ad;
					break;
				}
			}
		}

		AdStats.logPollResult(context, ret == null ? "FAIL" : "OK", slotId);

		// Null when no valid ad was queued; the FAIL stat is logged either way.
		return ret == null ? null : new NativeAdWrapper(context, ret, listener);
	}

	/**
	 * 有效广告数目
	 */
	@Override
	public int countValid() {
		int count = 0;
		synchronized (pendingAds) {
			for (Iterator<AdItem> itr = pendingAds.iterator(); itr.hasNext();) {
				AdItem ad = itr.next();
				if (ad == null) {
					itr.remove();
				} else {
					// Counting also prunes: expired ads and ads whose package is now installed are
					// removed as a side effect.
					if (ad.isValid() && isUsable(context, ad.packageName)) {
						count++;
					} else {
						itr.remove();
					}
				}
			}
		}
		return count;
	}

	@Override
	public void clear() {
		synchronized (pendingAds) {
			pendingAds.clear();
		}
	}

	AdLoadCallback<AdResponse> loadCallback = new AdLoadCallback<AdResponse>() {

		@Override
		public void onStart() {
			loading = true;
			requested = true;
		}

		@Override
		public void onSuccess(int code, AdResponse response) {
			loading = false;

			// A non-200 code or null response is dropped without logging or notifying the
			// listener.
			if (code == 200 && response != null) {
				// Only the install check applies here; isValid is checked later by countValid and
				// pollAd.
				List<AdItem> valids = filterValid(response.ads);
				if (valids.size() <= 0) {
					AdStats.logEmptyResult(context, slotId);
					return;
				}

				synchronized (pendingAds) {
					pendingAds.addAll(valids);
				}

			}
		}

		@Override
		public void onFailed(int code, String msg) {
			failed = true;
			loading = false;

			// trigger ad error event
			if (destroyed) {
				return;
			}
			if (listener != null) {
				listener.onAdError(new AdError(code, msg));
			}
		}

	};

	/**
	 * 请求广告返回之后, 过滤出可展示的/有效的
	 */
	private List<AdItem> filterValid(List<AdItem> ads) {
		List<AdItem> valids = new ArrayList<AdItem>();

		for (AdItem ad : ads) {
			if (isUsable(context, ad.packageName)) {
				valids.add(ad);
			}
		}

		return valids;
	}

	/**
	 * 推广应用是否可展示
	 */
	private boolean isUsable(Context context, String packageName) {
		return TextUtils.isEmpty(packageName) || !CommonUtils2.isPackageInstalled(context, packageName);
	}

	private void requestAds(String url, int count) {
		AdLoader.getInstance(context).loadAds(slotId, url, String.valueOf(count), loadCallback);
	}

}
