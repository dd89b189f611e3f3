/*
 * Base for one-shot ad HTTP requests run as an AsyncTask. StartRequest stores the listener and
 * asks the subclass for request data. doInBackground sends that data through HttpEngine and hands
 * the body stream to the subclass's parseResponse. onPostExecute then passes the resulting
 * AdResponse to the listener on the main thread. Subclasses may override doInBackground to bypass
 * HttpEngine.
 */
package com.netease.ad.net;

import android.os.AsyncTask;

import com.netease.ad.comm.net.HttpEngine;
import com.netease.ad.comm.net.HttpRequestData;
import com.netease.ad.comm.net.NetworkErrorException;
import com.netease.ad.comm.net.NetworkTimeoutException;
import com.netease.ad.comm.net.ServerErrorException;
import com.netease.ad.response.AdResponse;

import java.io.InputStream;

public abstract class AbstractAdRequester extends
		AsyncTask<HttpRequestData, Integer, AdResponse> {
	public static final String URL_STATIC_INFO = "http://ads.example/madfeedback";
	public static final String URL_GET_CITY = "http://ip.ads.example/ipquery";
	public static final String URL_GET_AD = "http://ads.example/madr";
	public static final String URL_GET_ADS = "http://ads.example/madrs";
	
	IAdResponseListener listener = null;
	/**
	 * Kept as a field so a subclass's parseResponse can read details of the finished request, such
	 * as the HTTP status.
	 */
	protected HttpEngine httpEngine = null;

	public AbstractAdRequester() {

	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener = null;
	}

	@Override
	protected void onPostExecute(AdResponse result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.OnAdRequestComplete(result);
		}
	}

	@Override
	protected AdResponse doInBackground(HttpRequestData... params) {
		// Timeout, network and server errors become an AdResponse carrying the exception, so the
		// listener still gets a result.
		AdResponse result = null;
		httpEngine = HttpEngine.create();
		httpEngine.setCookie(params[0].getCookie());
		InputStream in = null;
		try {
			in = httpEngine.executeHttpRequest(params[0]);
			result = parseResponse(in);
		} catch (NetworkTimeoutException e) {
			result = new AdResponse(e);
		} catch (NetworkErrorException e1) {
			result = new AdResponse(e1);
		} catch (ServerErrorException e2) {
			result = new AdResponse(e2);
		}
		return result;
	}

	/**
	 * If createData returns null the task never runs and the listener is never called. An
	 * AsyncTask executes only once, so each instance serves a single request.
	 */
	public void StartRequest(IAdResponseListener aListener) {
		listener = aListener;
		HttpRequestData[] data = new HttpRequestData[1];
		data[0] = createData();
		if (data[0] != null) {
			execute(data);
		}
	}

	abstract HttpRequestData createData();

	abstract AdResponse parseResponse(InputStream in);
}
