/*
 * Shows a full-screen spot ad. init starts an AdController whose updates come back to onAdUpdate,
 * and getAd marks the ad as wanted. AdActivity is started as soon as both the wish and an item
 * exist, whichever comes last. The wish is then cleared, so each getAd call leads to at most one
 * show.
 */
package com.netease.ad;

import android.content.Context;
import android.content.Intent;

import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdItem;

import java.util.HashMap;

/**
 * 插播（全屏）广告：取到广告和图片后在 AdActivity 中用 SpotAdView 全屏显示
 */
public class SpotAdController implements AdController.AdUpdateListner {
	private static SpotAdController instance = new SpotAdController();
	private AdController controller;
	/**
	 * Set by getAd and cleared by show, so an update that arrives after getAd still opens the ad.
	 */
	private boolean wanted = false;

	public static SpotAdController getInstance() {
		return instance;
	}

	/**
	 * A previous controller is destroyed, so it stops polling and no longer calls back.
	 */
	public void init(HashMap<String, String> params) {
		if (controller != null) {
			controller.destroy();
		}
		controller = AdManager.getInstance().creatAdController(params);
		controller.setAdUpdateListener(this);
	}

	// 广告已到则马上显示，否则到了再显示
	public void getAd() {
		wanted = true;
		if (getItem() != null) {
			show();
		}
	}

	@Override
	public void onAdUpdate(AdController c) {
		if (wanted) {
			show();
		}
	}

	AdItem getItem() {
		return controller == null ? null : controller.getItem();
	}

	private void show() {
		wanted = false;
		Context context = AdManager.getInstance().getContent();
		AdItem item = getItem();
		// The show is counted here, before AdActivity is started with the spot action.
		AdCounter.getInstance().AddShowEvent(item.getId(), item.getFlightId(), 1);
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra(AdActivity.EXTRA_ACTION, AdActivity.ACTION_SPOT);
		context.startActivity(intent);
	}
}
