/*
 * Keeps, per placement key, a capacity-limited primary pool of loaded native ads and a secondary
 * overflow pool, each sorted by the platform's index in the priority table, where a lower index
 * means higher priority. Saving fills the primary pool up to capacity; when it is full, a
 * better-ranked ad pushes the lowest-ranked one into the secondary pool. Fetching takes ads from
 * the primary head, refills from the secondary head, then reports which platforms are worth
 * loading. Facebook and Admob ads in the primary pool are dropped on fetch once 30 minutes pass
 * since such an ad was last saved for that key.
 */
package com.evsavel.adslibrary.translator;

import com.evsavel.AdCallback;
import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.categories.ReformedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告顺序池，管理广告平台优先级表以及不同广告位的primary调用池、缓存池以及对应的缓存容量
 */
public class AdsCacheCenter {
    /**
     * 30 * 60 * 1000 ms is 30 minutes.
     */
    private static final long MAX_FB_CACHE_TIME = 30 * 60 * 1000;
    private List<AdsPlatform> platformPriorityTable = new ArrayList<>();
    /**
     * key：广告位
     */
    private Map<String, List<ReformedNativeAd>> primaryAdCacheMap = new HashMap<>();
    private Map<String, List<ReformedNativeAd>> secondaryAdCacheMap = new HashMap<>();
    /**
     * A missing entry counts as 0 when saving, so the ad is stored in neither pool, but
     * getDemandLoadingPlatformsAtPlacement sets a missing entry to 1.
     */
    private Map<String,Integer> cacheCapacity = new HashMap<>();
    //记录广告缓存的时间
    private Map<String, Long> placementAdCacheTimeMap = new HashMap<>();

    public void configurePrimaryCache(String placementKey,int count){
        cacheCapacity.put(placementKey,count);
    }

    public List<AdsPlatform> getAllAvailablePlatforms(){
        return platformPriorityTable;
    }

    /**
     * 保存广告到广告池
     */
    public void saveNativeAdToCache(ReformedNativeAd nativeAd) {
        judge2SaveFbCacheTime(nativeAd);
        String placementKey = nativeAd.getPlacementKey();
        List<ReformedNativeAd> primaryCachePool = primaryAdCacheMap.get(placementKey);
        List<ReformedNativeAd> secondaryCachePool = secondaryAdCacheMap.get(placementKey);
        if(primaryCachePool == null){
            primaryCachePool = new ArrayList<>();
            primaryAdCacheMap.put(placementKey,primaryCachePool);
        }
        if(secondaryCachePool == null){
            secondaryCachePool = new ArrayList<>();
            secondaryAdCacheMap.put(placementKey,secondaryCachePool);
        }
        //当前广告位的primary缓存容量，不缓存大于该容量的广告
        Integer capacity = cacheCapacity.get(placementKey);
        capacity = capacity == null? 0: capacity;

        if (capacity > 0) {
            if(capacity > primaryCachePool.size()){
                primaryCachePool.add(nativeAd);
            } else{
                //缓存满了，需要判断当前广告是否可以放入primary缓存池
                if(needReplaceInCacheMap(placementKey,nativeAd.getAdsPlatform(),false)){
                    ReformedNativeAd lastReformAd = primaryCachePool.get(primaryCachePool.size()-1);
                    secondaryCachePool.add(lastReformAd);
                    primaryCachePool.remove(lastReformAd);
                    primaryCachePool.add(nativeAd);
                }else{
                    //放入到备用缓存池
                    secondaryCachePool.add(nativeAd);
                }
            }
        }

        //对主缓存池进行排序
        Collections.sort(primaryCachePool, new Comparator<ReformedNativeAd>() {
            @Override
            public int compare(ReformedNativeAd o1, ReformedNativeAd o2) {
                // Ascending index puts the lowest-ranked ad last, which is the ad
                // needReplaceInCacheMap compares against and the one demoted when the pool is
                // full.
                return platformPriorityTable.indexOf(o1.getAdsPlatform()) - platformPriorityTable.indexOf(o2.getAdsPlatform());
            }
        });
        Collections.sort(secondaryCachePool, new Comparator<ReformedNativeAd>() {
            @Override
            public int compare(ReformedNativeAd o1, ReformedNativeAd o2) {
                return platformPriorityTable.indexOf(o1.getAdsPlatform()) - platformPriorityTable.indexOf(o2.getAdsPlatform());
            }
        });
    }

    /**
     * 判断当前平台的广告是否应该替换主缓存池中优先级最低的广告
     * @param equals 为true时优先级相同也视为需要替换
     */
    private boolean needReplaceInCacheMap(String placementKey, AdsPlatform currentAdPlatform,boolean equals){
       // Needs a non-empty primary pool for the key, since it reads the last element; both callers
       // reach it only when the pool has ads. With equals false the platform must have a strictly
       // smaller index than that ad; with equals true a tie also counts.
       boolean needReplace = true;
        //查找主缓存池
        List<ReformedNativeAd> cacheAds = primaryAdCacheMap.get(placementKey);
        //比较平台优先级，如果当前广告优先级高于主缓存池中优先级最低的广告，则置换
        ReformedNativeAd lastCacheAd = cacheAds.get(cacheAds.size()-1);
        int lastCacheAdPriority = platformPriorityTable.indexOf(lastCacheAd.getAdsPlatform());
        int currentAdPriority = platformPriorityTable.indexOf(currentAdPlatform);
        if(equals){
            if(currentAdPriority > lastCacheAdPriority){
                needReplace = false;
            }
        }else{
            if(currentAdPriority >= lastCacheAdPriority){
                needReplace = false;
            }
        }
        return needReplace;
    }

    /**
     * 从广告池获取广告
     * @param count 需求数量
     * @param placementKey 广告位
     */
    public List<ReformedNativeAd> getNativeAdsFromCacheWithCount(int count, String placementKey,AdCallback<List<AdsPlatform>> demandLoadingPlatformsBlock) {
        //对Facebook/Admob广告进行刷新
        judge2RefreshFb(placementKey);
        List<ReformedNativeAd> copyAds = new ArrayList<>();
        List<ReformedNativeAd> reformedNativeAds = primaryAdCacheMap.get(placementKey);
        List<ReformedNativeAd> secondaryCacheAds = secondaryAdCacheMap.get(placementKey);
        if (reformedNativeAds != null) {
            //实际可取出的广告数量
            int realFetchCount = Math.min(count, reformedNativeAds.size());
            // subList is a view, so clearing it removes the copied ads from the primary pool.
            List<ReformedNativeAd> showAds = reformedNativeAds.subList(0, realFetchCount);
            copyAds.addAll(showAds);
            showAds.clear();
            //需要从备用缓存池填充的广告数量
            int needFillCount = Math.min(realFetchCount,secondaryCacheAds.size());
            //将备用缓存池中的广告移入主缓存池
            List<ReformedNativeAd> fillAds = secondaryCacheAds.subList(0,needFillCount);
            // Example: count 3, a primary pool of 2 and a secondary pool of 5 return two ads and
            // move the first two secondary ads to the primary tail. The secondary list exists
            // whenever the primary one does, because saveNativeAdToCache creates both.
            reformedNativeAds.addAll(reformedNativeAds.size(), fillAds);
            fillAds.clear();
        }
        //通知需要载入广告的平台
        demandLoadingPlatformsBlock.handle(getDemandLoadingPlatformsAtPlacement(placementKey,null));
        return copyAds;
    }

    public void setPriority(List<AdsPlatform> adsPlatforms) {
        this.platformPriorityTable = adsPlatforms;
    }

    public List<AdsPlatform> getPriority() {
        return this.platformPriorityTable;
    }

    public List<AdsPlatform> getDemandLoadingPlatformsAtPlacement(String placementKey, List<AdsPlatform> adsPlatforms){
        // A null or empty list means every platform in the priority table is considered.
        if(adsPlatforms == null || adsPlatforms.isEmpty()){
            adsPlatforms = getAllAvailablePlatforms();
        }
        List<AdsPlatform> demandLoadingPlatforms = new ArrayList<>();
        Integer capacity = cacheCapacity.get(placementKey);
        List<ReformedNativeAd> cacheNativeAds = primaryAdCacheMap.get(placementKey);
        int cacheCount = (cacheNativeAds == null )? 0:cacheNativeAds.size();
        // A placement without a configured capacity is given 1 and keeps it, so later saves there
        // cache one ad instead of none.
        if(capacity == null){
            capacity = 1;
            cacheCapacity.put(placementKey,capacity);
        }
        if (capacity > 0) {
            for (AdsPlatform  adsPlatform : adsPlatforms) {
                // A platform is requested when the pool is empty or when it would outrank the
                // lowest cached ad. Otherwise, while the pool is below capacity, a platform tied
                // with that ad is also requested. Example with priority [A, B], capacity 2 and
                // primary [A]: A is requested through the tie, B is not.
                if (cacheCount <= 0 || needReplaceInCacheMap(placementKey, adsPlatform,false)) {
                    demandLoadingPlatforms.add(adsPlatform);
                }else{
                    if(cacheCount < capacity && needReplaceInCacheMap(placementKey,adsPlatform,true)){
                        demandLoadingPlatforms.add(adsPlatform);
                    }
                }
            }
        }
        return demandLoadingPlatforms;
    }

    private void judge2SaveFbCacheTime(ReformedNativeAd nativeAd) {
        // Records when a Facebook or Admob ad was last saved for this placement key; each later
        // save overwrites it.
        if (AdsPlatform.Facebook.equals(nativeAd.getAdsPlatform()) || AdsPlatform.Admob.equals(nativeAd.getAdsPlatform())) {
            placementAdCacheTimeMap.put(nativeAd.getPlacementKey(), System.currentTimeMillis());
        }
    }

    /**
     * 判断当前广告缓存时间是否超过了限制时间
     */
    private void judge2RefreshFb(String placementKey) {
        Long lastFbAdSaveTime = placementAdCacheTimeMap.get(placementKey);
        // The timestamp is not cleared, so after expiry every fetch filters again until another
        // Facebook or Admob ad is saved. Only the primary pool is filtered; the secondary pool
        // keeps such ads.
        if (lastFbAdSaveTime != null && (System.currentTimeMillis() - lastFbAdSaveTime >= MAX_FB_CACHE_TIME)) {
            List<ReformedNativeAd> reformedNativeAds = primaryAdCacheMap.get(placementKey);
            if (reformedNativeAds != null) {
                List<ReformedNativeAd> newNativeAds = new ArrayList<>();
                for (ReformedNativeAd nativeAd : reformedNativeAds) {
                    if (!AdsPlatform.Facebook.equals(nativeAd.getAdsPlatform()) && !AdsPlatform.Admob.equals(nativeAd.getAdsPlatform())) {
                        newNativeAds.add(nativeAd);
                    }
                }
                primaryAdCacheMap.put(placementKey, newNativeAds);
            }
        }
    }
}
