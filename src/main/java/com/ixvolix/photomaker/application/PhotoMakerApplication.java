/*
 * Sets up process-wide state once at startup and exposes it through static fields and helpers.
 * onCreate stores the application context first, then restores the ad flag and chosen cache size,
 * sorts device memory into three tiers, and loads all fonts for InstaTextView plus one bundled
 * typeface. The screen size and navigation bar helpers read the stored context, so they work only
 * after onCreate has run.
 */
package com.ixvolix.photomaker.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.ads.config.AdConfig;
import app.common.base.resource.font.list.FontList;
import app.log.Logger;
import app.util.prefs.PrefsUtil;

import androidx.multidex.MultiDex;

import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.photomaker.activity.CacheConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoMakerApplication extends Application
{
	/**
	 * Read through getEnabled. onCreate sets it false when the saved no-ads preference is true.
	 */
	private static boolean enabled = true;
	/**
	 * -1 marks a dimension not yet read. The first getter call caches the value and later calls
	 * return it unchanged.
	 */
	private static int screenHeight = -1,screenWidth = -1;
	/**
	 * onCreate makes exactly one of these true: up to 191 MB is low, 192 to 256 MB is medium, and
	 * above 256 MB is high.
	 */
	public static boolean lowMemory = false, mediumMemory = false, highMemory = false;
	public static List<String> entries = new ArrayList<String>();
	public static boolean flagSet;
	public static Context appContext;
	public static Typeface gothamTypeface;
	
	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must come before the CacheConfig access below, because its static fields query the
		// activity service through this context on first load.
		PhotoMakerApplication.appContext = getApplicationContext();
		// A bought no-ads purchase (saved by AdStatus) keeps ads off after a restart.
		enabled = !getSharedPreferences("local_showad", MODE_PRIVATE).getBoolean("local_showad", false);
		// The export size chosen in Settings holds from the start, mapped as QualityPickerView does.
		int exportSize = PrefsUtil.getInt2(this, "export_size", "size");
		// Only a value equal to the small or medium size is kept. Anything else, including an
		// unset preference, falls back to the base size.
		CacheConfig.cacheSize = (exportSize == CacheConfig.smallCacheSize || exportSize == CacheConfig.mediumCacheSize) ? exportSize : CacheConfig.baseCacheSize;
		Logger.setEnabled(true);
		AdConfig.init(0);
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		int memClass = activityManager.getMemoryClass();
		lowMemory = (memClass <= 191);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		if(memClass > 191 && memClass <= 256)
		{
			mediumMemory = true;
		}
		highMemory = (memClass > 256);
			List<Typeface> tfList = new LinkedList<Typeface>();
			FontList fonts = new FontList();
			int size = fonts.size();

			for(int i = 0;i < size;i++)
			{
				tfList.add(fonts.get(i).getTypeface(getApplicationContext()));
			}
			

			InstaTextView.setTfList(tfList);
			try
			{
			// If loading fails, the stack trace is printed and gothamTypeface stays null.
			gothamTypeface = Typeface.createFromAsset(getAssets() ,"font/Gotham_Book.otf");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		
	}


	public static int getScreenHeight()
	{
		if(screenHeight == -1)
		{
			screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}

	public static int getScreenWidth()
	{
		if(screenWidth == -1)
		{
			screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}

	public static boolean hasNavigationBar()
	{
		boolean hasMenuKey = false;

		//Check the config for the navigation bar
		Resources resources = appContext.getResources();
		// An id of 0 means the platform defines no such resource, so hasMenuKey stays false.
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0)
			hasMenuKey = resources.getBoolean(id);

		//Override with the system property when it is set
		try
		{
			// SystemProperties is not public API, so it is reached by reflection. Any failure
			// keeps the resource-based result.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method method = systemPropertiesClass.getMethod("get", String.class);
			String value = (String)method.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			// "1" reports hardware keys, meaning no navigation bar, and "0" forces one. Any other
			// value changes nothing.
			if ("1".equals(value))
				hasMenuKey = false;
			else if ("0".equals(value))
				hasMenuKey = true;
		}
		catch (Exception ignored) 
		{
			
		}

		return hasMenuKey;
	}

	public static int getNavigationBarHeight()
	{
		WindowManager window = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		try 
		{
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, metrics);
			// The real metrics include the navigation bar and the default height excludes it, for
			// example 1920 − 1794 = 126 pixels. Any reflection failure yields 0.
			return metrics.heightPixels - window.getDefaultDisplay().getHeight();

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean getEnabled()
	{
		return enabled;
	}

	public static void setEnabled(boolean value) 
	{
		enabled = value;
	}

	public static boolean isFlagSet()
	{
		return flagSet;
	}

}
