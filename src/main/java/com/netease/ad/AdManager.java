/*
 * Holds the application-wide Context and sets up the library. init stores the Context and passes
 * the app id and screen density to AdConfig. It also sizes the banner height from the screen
 * width: a 720 px wide screen gives 720*50/320 = 112 px. Finally it prepares AdCounter and runs
 * the AdUtil permission and activity checks. init must come before anything calls getContent,
 * which returns null until then.
 */
package com.netease.ad;

import android.content.Context;
import android.util.DisplayMetrics;

import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdSize;
import com.netease.ad.util.AdUtil;

import java.util.HashMap;

public class AdManager {
	private static AdManager instance = new AdManager();
	private Context context;

	public static AdManager getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AdConfig.init(appId, dm.densityDpi);
		// 广告条按 320x50 的比例随屏幕宽度
		AdSize.heigh = dm.widthPixels * 50 / 320;
		AdCounter.getInstance().init();
		AdUtil.checkPrmission(context);
		AdUtil.checkAdActivity(context);
	}

	public Context getContent() {
		return context;
	}

	public AdController creatAdController(HashMap<String, String> params) {
		return new AdController(params);
	}

	public void destroy() {
		AdCounter.getInstance().destroy();
	}
}
