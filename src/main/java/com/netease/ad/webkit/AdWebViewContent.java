/*
 * A WebView for ad pages, set up fully in its constructor. It applies cache, JavaScript and zoom
 * settings, registers proxy HTTP auth on a WAP APN, and installs the ad clients and a download
 * listener. The order matters: the page listener is stored before InitWebView runs, because
 * setWebView hands it to the AdWebViewClient.
 */
package com.netease.ad.webkit;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.ad.comm.net.Server;
import com.netease.ad.tool.DeviceInfo;

public class AdWebViewContent extends WebView {

    private Activity host;
    AdWebViewClient client;
    PageEventListener listener;
    public AdWebViewContent(Activity activity,PageEventListener listener) {
        super(activity);
        this.listener = listener;
        host = activity;
        InitWebView();
    }

    private void InitWebView() {

        // Any exception here is ignored, so setup continues.
        try {
            WebView.enablePlatformNotifications();
        } catch (Exception e) {
        }
        setWebView();
        setListener();
    }

    public interface PageEventListener{
        public void onPageFinished();
    }

    private void setWebView() {
        WebSettings webSettings = getSettings();
        // Cached content is used whenever it exists, even if stale, and the network is used only
        // on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSavePassword(true);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // On a WAP APN, empty credentials are stored for the proxy address, with the port string
        // as realm. Otherwise they are stored for an empty host.
        if (deviceInfo.isWapApn()) {
            Server proxy = deviceInfo.getApn().getProxyServer();
            setHttpAuthUsernamePassword(proxy.getAddress(), proxy.getPort() + "", "", "");
        } else {
            setHttpAuthUsernamePassword("", "", "", "");
        }

        client = new AdWebViewClient(host);
        client.setPageEventListener(listener);
        setWebViewClient(client);
        setWebChromeClient(new AdWebChromeClient(host));
    }

    private void setListener() {
        // A failure to attach the download listener is ignored, which leaves the view without
        // download handling.
        try {
            setDownloadListener(new AdDownLoadListener());
        } catch (Exception e) {

        }
    }

}
