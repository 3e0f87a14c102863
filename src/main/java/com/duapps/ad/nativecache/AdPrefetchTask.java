/*
 * Runnable that hands one AdItem to the shared AdCacheManager, calling refresh or prefetch as the
 * constructor's flag selects.
 */
package com.duapps.ad.nativecache;

import android.content.Context;

public class AdPrefetchTask implements Runnable {
	private Context appContext;
	private boolean refresh;

	private AdItem adItem;

	public AdPrefetchTask(Context ctx, boolean refresh, AdItem adItem) {
		// Keeps the application context, not the caller's own context.
		appContext = ctx.getApplicationContext();
		this.refresh = refresh;
		this.adItem = adItem;
	}

	@Override
	public void run() {
		if (refresh) {
			AdCacheManager.getInstance(appContext).refresh(adItem);
		} else {
			AdCacheManager.getInstance(appContext).prefetch(adItem);
		}
	}
}
