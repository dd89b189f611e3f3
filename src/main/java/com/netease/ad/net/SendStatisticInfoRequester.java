/*
 * Sends a batch of AdCounter events to the statistics URL as a JSON POST. createData builds the
 * body from the events, one object per event. parseResponse turns the reply into an AdResponse.
 */
package com.netease.ad.net;

import com.netease.ad.comm.net.HttpRequestData;
import com.netease.ad.document.AdCounter;
import com.netease.ad.response.AdResponse;
import com.netease.ad.tool.Tools;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendStatisticInfoRequester extends AbstractAdRequester {
	private AdCounter.AdEvent[] events;

	public SendStatisticInfoRequester(AdCounter.AdEvent[] events) {
		this.events = events;
	}

	@Override
	HttpRequestData createData() {
		HttpRequestData rd = new HttpRequestData();
		rd.setUrl(URL_STATIC_INFO);
		rd.setGet(false);
		// 与 AdCounter 存的格式相同: [{"id","fid","show","click"}...]
		JSONArray array = new JSONArray();
		try {
			// An empty events array posts "[]".
			for (AdCounter.AdEvent e : events) {
				JSONObject io = new JSONObject();
				io.put("id", e.ad_id);
				io.put("fid", e.flight_id);
				io.put("show", e.show);
				io.put("click", e.click);
				array.put(io);
			}
			// If building or encoding fails, the request still goes out with no body, which
			// HttpEngine sends as an empty POST.
			rd.setPostData(array.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rd;
	}

	// 服务器回 {"result":"0"} 才算收下，AdCounter 只在成功时删除已发送的统计
	@Override
	AdResponse parseResponse(InputStream in) {
		AdResponse result = new AdResponse();
		try {
			String body = new String(Tools.inputStreamToBytes(in), "utf-8");
			// optString gives "" when "result" is missing, so such a reply stays a failure with
			// iResult -1. A numeric 0 also matches, since optString turns it into "0".
			if ("0".equals(new JSONObject(body).optString("result"))) {
				result.iResult = 0;
			}
		} catch (Exception e) {
			// An unreadable or non-JSON body leaves iResult at -1 and records the exception.
			result.setException(e);
		}
		return result;
	}
}
