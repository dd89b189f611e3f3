/*
 * Handles WebView download requests. It shows a toast, hands the URL and headers to
 * AdDownLoadRequester, and on success opens the saved file with the APK MIME type so the system
 * offers to install it. The Context used for toasts and the install intent is taken from AdManager
 * when the listener is constructed.
 */
package com.netease.ad.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.netease.ad.AdManager;
import com.netease.ad.net.AdDownLoadRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.DownLoadResponse;

public class AdDownLoadListener implements DownloadListener {

    private Context host;

    public AdDownLoadListener(){
        host = AdManager.getInstance().getContent();
    }
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        Toast.makeText(host, "开始下载", Toast.LENGTH_SHORT).show();
        AdDownLoadRequester requester = new AdDownLoadRequester(url, userAgent, contentDisposition, mimetype, contentLength);
        requester.StartRequest(new IAdResponseListener() {

            @Override
            public void OnAdRequestComplete(AdResponse result) {
                // A zero iResult is taken as success, and the result is cast to DownLoadResponse.
                // A success with a null file shows nothing.
                if(result.iResult == 0){
                    DownLoadResponse res = (DownLoadResponse) result;
                    if(res.file != null){
                        Toast.makeText(host, "下载完成", Toast.LENGTH_SHORT).show();
                         Intent intent = new Intent();
                         // NEW_TASK is needed because host is a plain Context, which may not be an
                         // Activity.
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         intent.setAction(android.content.Intent.ACTION_VIEW);
                         intent.setDataAndType(Uri.fromFile(res.file), "application/vnd.android.package-archive");
                         host.startActivity(intent);
                    }
                }else {
                    Toast.makeText(host, "下载失败", Toast.LENGTH_SHORT).show();
                }
                
            }
            
        });
    }

}
