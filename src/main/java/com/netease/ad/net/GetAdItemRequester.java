/*
 * Requests ad items from the ad server with a GET. The query names the app, platform, category and
 * location, and the cookie carries region, network, SDK and operator data plus any other caller
 * parameters. A location containing a comma selects the multi-ad endpoint. The response body is
 * decoded as GB2312 and parsed as one JSON object or an array of them. Each is converted into
 * AdItems and an optional next-request delay on a GetAdItemResponse.
 */
package com.netease.ad.net;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.ad.comm.net.HttpRequestData;
import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdItem;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.AdUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdItemRequester extends AbstractAdRequester {
	private final String TAG = "GetAdItemRequester";
	HashMap<String, String> params = new HashMap<String, String>();
	
	Handler handler = new Handler();

	/**
	 * Copies the caller's map, so later changes to it do not affect this request; a null map
	 * throws here.
	 */
	public GetAdItemRequester(HashMap<String, String> extraParams) {
		this.params.clear();
		this.params.putAll(extraParams);
	}

	@Override
	public HttpRequestData createData() {
		HttpRequestData rd = new HttpRequestData();
		rd.setGet(true);
		rd.setCookie(creatCookie());
		rd.setUrl(createURL());
		return rd;

	}

	/**
	 * Builds name=value pairs joined by semicolons, then trims the final separator. For example,
	 * with no province or city, a wifi connection, operator X and params {slot: 1, category: c},
	 * the result is wifi=1;sdk=1.1;operator=X;slot=1, because category and location go in the URL
	 * instead.
	 */
	private String creatCookie() {
		StringBuffer sb = new StringBuffer();
		if (!Tools.isEmpty(AdConfig.curProvince)) {
			String t;
			try {
				t = URLEncoder.encode(AdConfig.curProvince, "utf-8");
				sb.append("province").append("=").append(t).append(";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (!Tools.isEmpty(AdConfig.curCity)) {
			String c;
			try {
				c = URLEncoder.encode(AdConfig.curCity, "utf-8");
				sb.append("city").append("=").append(c).append(";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String net = DeviceInfo.getNetWorkType();
		// Any network type other than the string wifi, including null, is reported as 0.
		sb.append("wifi").append("=").append(("wifi".equals(net) ? 1 : 0));
		sb.append(";");
		sb.append("sdk").append("=").append("1.1");
		sb.append(";");
		String o = DeviceInfo.getOperatorName();
		if (!Tools.isEmpty(o)) {
			sb.append("operator").append("=").append(o);
			sb.append(";");
		}

		Set<String> key = params.keySet();
		for (String k : key) {
			if ("category".equals(k) || "location".equals(k)) {
				continue;
			} else {
				String v = params.get(k);
				try {
					k = URLEncoder.encode(k, "utf-8");
					v = URLEncoder.encode(v, "utf-8");
					sb.append(k).append("=");
					sb.append(v);
					sb.append(";");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Removes the trailing semicolon; the wifi and sdk pairs are always present, so the buffer
		// is never empty here.
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * For location a,b the result is URL_GET_ADS?app=ID&platform=P&category=C&location=a,b;
	 * without a comma URL_GET_AD is used. Category and location are appended unencoded, and a
	 * missing key prints as null.
	 */
	private String createURL() {
		String l = params.get("location");
		boolean isADS = !TextUtils.isEmpty(l) && l.contains(",");
		StringBuffer sb = new StringBuffer(isADS ? AbstractAdRequester.URL_GET_ADS
				: AbstractAdRequester.URL_GET_AD);
		sb.append("?").append("app").append("=").append(AdConfig.getAppID());
		sb.append("&");
		sb.append("platform").append("=")
				.append(AdConfig.platform + "&");

		sb.append("category").append("=")
				.append(params.get("category"));
		sb.append("&");
		sb.append("location").append("=").append(l);

		return sb.toString();
	}

	@Override
	public AdResponse parseResponse(InputStream in) {
		AdResponse result = new GetAdItemResponse();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			int c;
			// Reads the whole body into memory one byte at a time; a read failure returns early
			// with code -1 and the exception.
			while ((c = in.read()) != -1) {
				os.write(c);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			result.iResult = -1;
			result.setException(e1);
			return result;
		}
		try {
			byte[] data = os.toByteArray();
			String body = new String(data, "gb2312");
			// An empty body with HTTP 200 means the server had no ad. It counts as success with no
			// items and a retry after 600 seconds. This relies on httpEngine having been set by
			// the inherited doInBackground.
			if (Tools.isEmpty(body) && httpEngine.httpCode == 200) {
				result.iResult = 0;
				//没有获取到广告，10分钟后重新获取
				((GetAdItemResponse) result).setNextTime(10 * 60);
			} else {
				String errMsg = "";
				Vector<AdItem> netAds = new Vector<AdItem>(5);
				if(isJsonArray(body)){
					JSONArray jsonArray = new JSONArray(body);
					// Items from every element are collected, but only the first element's error
					// message decides whether the array as a whole succeeds.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						String tmpMsg = convertAdItem(json, netAds,
								(GetAdItemResponse) result);
						if (i == 0)
							errMsg = tmpMsg;
					}
					if (TextUtils.isEmpty(errMsg)) {
						AdItem[] t = new AdItem[netAds.size()];
						netAds.copyInto(t);
						result.iResult = 0;
						((GetAdItemResponse) result).setAdItems(t);

					}
					else{
						// With an error message, iResult is not set to 0 and the result carries a
						// RuntimeException holding the server's text.
						result.setException(new RuntimeException(errMsg));
					}
				}
				else{
					JSONObject json = new JSONObject(body);
					if (json != null) {
						errMsg = convertAdItem(json, netAds,
								(GetAdItemResponse) result);
						if (TextUtils.isEmpty(errMsg)) {
							AdItem[] t = new AdItem[netAds.size()];
							netAds.copyInto(t);
							result.iResult = 0;
							((GetAdItemResponse) result).setAdItems(t);
						}
						else{
							result.setException(new RuntimeException(errMsg));
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result.iResult = -2;
			result.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			result.iResult = -2;
			result.setException(e);
		}
		return result;
	}

	/**
	 * Appends the ads of one response object to lists and returns the server's error text, or an
	 * empty string when there is none. A next_req field updates the retry delay whether or not the
	 * result is 0, and ads that AdUtil.fromJSON maps to null are skipped.
	 */
	private String convertAdItem(JSONObject json, Collection<AdItem> lists,
			GetAdItemResponse result) throws Exception {
		String errMsg = "";
		if (json != null) {
			String r = json.getString("result");
			if (json.has("next_req")) {
				result.setNextTime(json.getInt("next_req"));
			}
			if ("0".equals(r)) {
				JSONArray ja = json.getJSONArray("ads");
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject ad = ja.getJSONObject(i);
						AdItem item = AdUtil.fromJSON(ad);
						if (item != null) {
							lists.add(item);
						}
					}
				}
			} else {
				if (json.has("error")) {
					errMsg = json.getString("error");
				}
			}
		}
		return errMsg;
	}

	/**
	 * Judges by the last non-whitespace character only. For "[{...}]\n" the trimmed text ends in ]
	 * and the body is treated as an array; anything else, including an empty body, is parsed as an
	 * object.
	 */
	private boolean isJsonArray(String body){
		boolean ret = false;
		if(!TextUtils.isEmpty(body)){
			body = body.trim();
			String lastChar = body.substring(body.length()-1);
			ret = "]".equals(lastChar);
		}
		return ret;
	}
}
