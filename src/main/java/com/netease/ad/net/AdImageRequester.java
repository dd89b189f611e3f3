/*
 * Fetches an ad image by GET, stores the raw bytes in AdImgCache under the MD5 of the URL, and
 * returns them decoded as a GifFrame in a GetAdImageResponse. Saving before decoding lets
 * ImageManager's disk check find the file on later lookups. Any exception yields a plain
 * AdResponse with code -2.
 */
package com.netease.ad.net;

import com.netease.ad.comm.net.HttpRequestData;
import com.netease.ad.document.AdImgCache;
import com.netease.ad.pic.tool.GifDecoder;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdImageResponse;
import com.netease.ad.tool.Tools;

import java.io.InputStream;

public class AdImageRequester extends AbstractAdRequester {
	private String imageUrl = null;

	public AdImageRequester(String request) {
		imageUrl = request;
	}
	
	@Override
	HttpRequestData createData() {
		HttpRequestData requestData = new HttpRequestData();
		requestData.setUrl(imageUrl);
		requestData.setGet(true);
		return requestData;
	}
	
	@Override
	AdResponse parseResponse(InputStream in) {

		AdResponse response;
		try {
			byte[] data = Tools.inputStreamToBytes(in);
			AdImgCache.saveImage(data, Tools.getMD5(imageUrl));
			GetAdImageResponse imageResponse = new GetAdImageResponse();
			response = imageResponse;
			imageResponse.gifFrame = GifDecoder.getInstance().synDecode(data);
			imageResponse.iResult = 0;
		} catch (Exception e) {
			e.printStackTrace();
			response=new AdResponse(-2);
		} 
		return response;
	}

}
