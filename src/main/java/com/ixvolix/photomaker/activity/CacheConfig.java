/*
 * Sizes bitmap caches from the app's per-process heap limit and flags narrow screens. The static
 * fields are computed when the class first loads and read PhotoMakerApplication.appContext, so
 * that context must already be set.
 */
package com.ixvolix.photomaker.activity;

import android.app.ActivityManager;
import android.content.Context;

import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class CacheConfig
{
	/**
	 * mediumCacheSize and smallCacheSize are 70% and 50% of a fresh computeCacheSize result. For
	 * example, 1600 gives 1120 and 800. cacheSize may later be replaced by one of them.
	 */
	public static int baseCacheSize = computeCacheSize(),
			cacheSize = baseCacheSize,
			mediumCacheSize =(int) (computeCacheSize() * 0.7F),
			smallCacheSize = (int) (computeCacheSize() * 0.5F);

	public static int computeMaxCacheSize()
	{
		ActivityManager am = 
				(ActivityManager) PhotoMakerApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);    
		float heapMem = am.getMemoryClass() * 0.07F;    // in MB
		double cacheSize = Math.sqrt(heapMem / (4 ) * 1000000f);                                            
		if(cacheSize > 1800) {
			cacheSize = 1800;
		}
		Double maxCacheDouble = (cacheSize);
		return maxCacheDouble.intValue();
	}

	public static int computeCacheSize()
	{
		ActivityManager am = 
				(ActivityManager) PhotoMakerApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);    
		float heapMem = am.getMemoryClass() * 0.06F;    // in MB
		// For a 128 MB memory class, 128 × 0.06 = 7.68, then / 4 × 1,000,000 = 1,920,000, whose
		// square root is about 1385. A 256 MB class gives about 1959, which is capped to 1600.
		double cacheSize = Math.sqrt(heapMem / (4 ) * 1000000f);                                            
		if(cacheSize > 1600) {
			cacheSize = 1600;
		}
		Double maxCacheDouble = (cacheSize);
		return maxCacheDouble.intValue();
	}

	public static boolean isSmallScreen()
	{
		return ScreenUtils.getDisplayWidth(PhotoMakerApplication.appContext) <= 480 ? true : false;
	}
}
