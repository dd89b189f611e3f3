/*
 * Callback through which a requester hands back its parsed response; AdController implements it to
 * receive ad lists.
 */
package com.netease.ad.net;

import com.netease.ad.response.AdResponse;

public interface IAdResponseListener {
	public void OnAdRequestComplete(AdResponse result);
}
