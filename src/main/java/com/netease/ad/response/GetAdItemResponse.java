package com.netease.ad.response;

import com.netease.ad.document.AdItem;

public class GetAdItemResponse extends AdResponse {
	private int nextTime = 0; // seconds until the next request, 0 when the server named none
	private AdItem[] adItems = new AdItem[0];

	public int getNextTime() {
		return nextTime;
	}

	public void setNextTime(int seconds) {
		nextTime = seconds;
	}

	public AdItem[] getAdItems() {
		return adItems;
	}

	public void setAdItems(AdItem[] items) {
		adItems = items;
	}
}
