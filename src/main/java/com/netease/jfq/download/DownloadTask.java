/*
 * Downloads one file described by a Bundle on a background thread and reports its state to the
 * DownloadManager's task handler. The constructor derives the URL, target path and display name.
 * prepareDownload posts a zero progress message, startDownload runs run() on a new thread, and run
 * either hands off to a custom task or calls download. Progress and outcome travel as DownloadMsg
 * objects whose what is 0 progress, 1 success, 2 cancelled, 3 failed, 4 network error or 5 SD card
 * unmounted. The synchronized mCancelled flag is shared across threads, and once it is set, by
 * cancel or at the end of run, further messages are dropped.
 */
package com.netease.jfq.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.jfq.download.DownloadManager.CustomDownloadTask;
import com.netease.jfq.download.DownloadManager.DownloadFileDealer;
import com.netease.jfq.download.DownloadManager.DownloadMsg;
import com.netease.jfq.download.DownloadManager.DownloadNotificationDealer;
import com.netease.jfq.download.DownloadManager.DownloadProgressData;
import com.netease.jfq.download.DownloadManager.DownloadUrlDealer;
import com.netease.util.SystemUtils;
import com.netease.util.cache.FileDiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.util.net.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadTask implements Runnable {
    /**
     * Size of each read from the response stream, and so the step between progress checks.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Connection and socket timeout in milliseconds.
     */
    private static final int TIME_OUT = 60000;
    /**
     * Message code for handing off to a custom task, distinct from the 0 to 5 status codes.
     */
    private static final int DOWNLOAD_MSG_START_CUSTOMTASK = 0x0f000001;
    public static final String USER_AGENT = "NTES Android";
    
    final int mId;
    final String mUrl;
    final long mWhen;
    final String mShowName;
    final String mSaveFile;
    final String mUrlDealerClass;
    final String mDealerClass;
    final DownloadNotificationDealer mNotificationDealer;
    final Bundle mDown;
    DownloadManager.DownloadMsg mLastDownloadMsg;
    /**
     * Guarded by this object's monitor; it is read before every sent message and every chunk read.
     */
    private transient boolean mCancelled;
    private Context mContext;
    private DownloadManager mDownloadManager;
    
    DownloadTask(Bundle down, Context context,DownloadManager dm, int id) {
        super();
        mContext = context.getApplicationContext();
        mId = id;
        mDown = down;
        mDownloadManager = dm;
        mUrl = mDown.getString("url");
        mWhen = System.currentTimeMillis();
        String savename = "";
        String savefile = "";
        try {
            savefile = mDown.getString("saveFile");
            //判断saveFile是否以"/"结尾,是的话取mUrl最后一个"/"后面的字符串作为文件名
            if (savefile.endsWith("/")) {
                int index = mUrl.lastIndexOf("/");
                if (index != -1) {
                    savename = mUrl.substring(index + 1, mUrl.length());
                    savefile += savename;
                }
            } else {
                savename = savefile.substring(savefile.lastIndexOf("/") + 1,
                        savefile.length());
            }
        } catch (Exception e) {
            savename = "";
            savefile = "";
        }
        String showname = mDown.getString("notification_title");
        // The notification title falls back to the derived file name when it is absent or empty.
        if (TextUtils.isEmpty(showname)) {
            showname = savename;
        }
        mShowName = showname;
        mSaveFile = savefile;
        mUrlDealerClass = mDown.getString("url_dealer");
        mDealerClass = mDown.getString("file_dealer");
        mNotificationDealer = DownloadManager
                .getDownloadNotificationDealer(context, mDown.getString("notification_dealer"));
    }
    
    /**
     * Posts a progress message with both sizes zero before any network work starts, and does
     * nothing once cancelled.
     */
    public synchronized void prepareDownload() {
        if (!mCancelled) {
            DownloadProgressData data = new DownloadProgressData();
            data.totolSize = data.downloadSize = 0;
            sendMessage(0, data); // progress
        }
    }
    
    /**
     * Does nothing once cancelled or finished, because run sets the flag at its end.
     */
    public synchronized void startDownload() {
        if (!mCancelled) {
            new Thread(this).start();
        }
    }
    
    public synchronized void cancel() {
        if (!mCancelled) {
            // The cancelled message must go out before the flag is set, since sendMessage drops
            // everything once the flag is true; a second cancel sends nothing.
            sendMessage(2, null); // cancelled
            mCancelled = true;
        }
    }
    
    public synchronized boolean isCancelled() {
        return mCancelled;
    }
    
    /**
     * Static form that ignores a null task.
     */
    public static void sendMessage(DownloadTask task, int msgType, Object obj) {
        if (task != null) {
            task.sendMessage(msgType, obj);
        }
    }
    
    /**
     * Uses the task id as the Handler message what and first removes pending messages with that
     * id, so only the newest message for this task waits in the queue: an unconsumed progress
     * message is replaced by a later result.
     */
    private synchronized void sendMessage(int msgType, Object obj) {
        if (!isCancelled()) {
            Handler h = mDownloadManager.getTaskHandler();
            int msgid = mId;
            h.removeMessages(msgid);
            DownloadMsg msg = new DownloadMsg(mDownloadManager);
            msg.what = msgType;
            msg.task = this;
            msg.obj = obj;
            Message m = h.obtainMessage(msgid);
            m.obj = msg;
            h.sendMessage(m);
        }
    }
    
    /**
     * Handles the custom-task hand-off posted by run. The custom task gets this task's context and
     * the task itself before onStart, and a null payload reports cancellation. Other codes are
     * ignored here.
     */
    void handleDownloadMsg(DownloadMsg msg) {
        switch (msg.what) {
        case DOWNLOAD_MSG_START_CUSTOMTASK:
            CustomDownloadTask ct = (CustomDownloadTask)msg.obj;
            if (ct != null) {
                ct.mContext = mContext;
                ct.mTask = this;
                ct.onStart();
            } else {
                sendMessage(2, null);
            }
            break;
        }
    }
    
    @Override
    public void run() {
        // A URL that maps to a custom task class is handed off through the handler, and run
        // returns without downloading or setting the cancelled flag. An empty class name or no
        // created instance falls back to the normal download.
        String className = CustomDownloadTask.getCustomDownloadTaskClassName(mUrl);
        if (!TextUtils.isEmpty(className)) {
            CustomDownloadTask ct = DownloadManager.getCustomDownloadTask(
                    mContext, className);
            if (ct != null) {
                sendMessage(DOWNLOAD_MSG_START_CUSTOMTASK, ct);
                return;
            }
        }

        try {
            download();
        } catch (Exception e) {
            sendMessage(3, null); // failed
        }
        // Marking the task cancelled after any outcome makes later sendMessage and cancel calls
        // no-ops.
        synchronized (DownloadTask.this) {
            mCancelled = true;
        }
    }
    
    private boolean download() {
        String url = mUrl;
        String saveFile = mSaveFile;
        String dealerClass = mDealerClass;
        String urlDealerClass = mUrlDealerClass;

        // The SD card check applies only when the target lies under external storage.
        String sdcardPath = Environment.getExternalStorageDirectory().toString();
        if (!TextUtils.isEmpty(saveFile)
                && saveFile.startsWith(sdcardPath)
                && !SystemUtils.isSDCardMounted()) {
            sendMessage(5, null); // sdcard unmounted
            return false;
        }
        // An optional URL dealer may rewrite the URL, and an empty result is reported as failed
        // (3).
        DownloadUrlDealer urlDealer = DownloadManager.getDownloadUrlDealer(mContext, urlDealerClass);
        if (urlDealer != null){
            url = urlDealer.deal(mContext, url);
        }
        if (TextUtils.isEmpty(url)){
            sendMessage(3, null);
            return false;
        }
        DownloadFileDealer dealer = DownloadManager.getDownloaderFileDealer(mContext, dealerClass);
        // The fraction last reported, used to throttle progress messages.
        double progressLowerLimit = 0;
        long downloadSize = 0;
        FileDiskLruCache diskCache = null;
        InputStream inStream = null;
        OutputStream outStream = null;
        String fileName = saveFile;
        File fileDes = null;
        DiskLruCache.Editor editor = null;
        DefaultHttpClient httpclient = null;
        try {
            HttpParams param = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(param, TIME_OUT);
            HttpConnectionParams.setSoTimeout(param, TIME_OUT);
            HttpProtocolParams.setUserAgent(param, USER_AGENT);
            HttpGet httpget = new HttpGet(url);
            httpget.addHeader("Connection", "close");
            httpclient = new DefaultHttpClient(param);
            NetUtils.setHttpClientHostProxy(httpclient, mContext);
            HttpResponse response = httpclient.execute(httpget);
            int resCode = response.getStatusLine().getStatusCode();
            long totalSize = -1;
            HttpEntity entity = response.getEntity();

            // Content-Length of the body, -1 when the server gives none, which turns off percent
            // and progress messages.
            totalSize = entity.getContentLength();
            // Any status other than 200 skips the body and ends in the failed message after the
            // try.
            if (resCode == 200) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int readlen = 0;
                inStream = entity.getContent();
                // A name without a leading "/" is a key into the disk LRU cache, written through
                // an editor that must be committed. An absolute path is written directly after
                // deleting any old file and creating the parent directories.
                if (!fileName.startsWith("/")) {
                    diskCache = FileDiskLruCache.getInstance(mContext,
                            null);
                    editor = diskCache.edit(fileName);
                    outStream = new BufferedOutputStream(
                            editor.newOutputStream(0));
                } else {
                    fileDes = new File(fileName);
                    //删除已存在的文件
                    if(fileDes.exists()){
                    	fileDes.delete();
                    }
                    fileDes.getParentFile().mkdirs();
                    outStream = new BufferedOutputStream(new FileOutputStream(
                            fileDes));
                }

                // Cancellation is checked before each read, so cancel stops the loop within one
                // chunk. The SD card and the network are rechecked for every chunk, and either
                // failure returns at once, with finally releasing resources and aborting the cache
                // edit.
                while (!isCancelled()
                        && (readlen = inStream.read(buffer)) != -1) {
                    //下载过程中，判定sd卡是否挂载
                    if (!TextUtils.isEmpty(saveFile)
                            && saveFile.startsWith(sdcardPath)
                            && !SystemUtils.isSDCardMounted()) {
                        sendMessage(5, null);
                        return false;
                    }
                    //下载过程中，判定是否断网
                    if (!NetUtils.checkNetwork(mContext)) {
                        sendMessage(4, null); // network error
                        return false;
                    }
                    outStream.write(buffer, 0, readlen);
                    downloadSize += readlen;

                    // Progress is sent when the fraction has grown by at least 0.01 since the last
                    // report. With totalSize 1,000,000 and full 8192-byte reads, 8192 bytes
                    // (0.008) sends nothing, 16384 (0.016) sends and becomes the new limit, and
                    // after that every second chunk reports. The final chunk that reaches
                    // totalSize sends no progress.
                    double percent = 0.0;
                    if (totalSize > 0) {
                        percent = ((double) downloadSize) / totalSize;
                    }
                    if (downloadSize < totalSize) {
                        DownloadProgressData data = new DownloadProgressData();
                        data.totolSize = totalSize;
                        data.downloadSize = downloadSize;
                        if (percent - progressLowerLimit >= 0.01f) {
                            progressLowerLimit = percent;
                            sendMessage(0, data);
                        }
                    }
                }
                //true represents success.
                //false means there are some exceptions but we can't determine what exception actually happened.
                //those exceptions like "sdcard unmounted", "download failed", or "download success" have been handled.
                boolean ret = false;
                if (!isCancelled()) {
                    // The cache entry is committed only if the task was not cancelled, and the
                    // committed file is then looked up by its key.
                    if (diskCache != null && editor != null) {
                        diskCache.commit(editor);
                        fileDes = diskCache.get(fileName);
                    }
                    if (!isCancelled()) {
                        // Success needs the file to exist and the dealer, if any, to accept it; a
                        // dealer returning false falls through to the failed message.
                        if (fileDes != null && fileDes.exists()) {
                            if (dealer == null || dealer.deal(mContext, fileDes)) {
                                // success, with the file path if the file is still there
                                sendMessage(1, fileDes != null && fileDes.exists()
                                        ? fileDes.toString() : null);
                                ret = true;
                            }
                        }
                    }
                }
                if (ret) {
                    return true;
                }
            }
        } catch (ClientProtocolException e) {
            sendMessage(4, null);
            return false;
        } catch (Exception e) {
            sendMessage(4, null);
            return false;
        } finally {
            // Each close runs in its own try so one failure does not skip the rest;
            // abortUnlessCommitted discards a partial cache entry and leaves a committed one in
            // place.
            try {
                if (inStream != null)
                    inStream.close();
            } catch (Exception e) {
            }

            try {
                if (outStream != null)
                    outStream.close();
            } catch (Exception e) {
            }

            try {
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }

            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
        // Reached for non-200 responses, cancellation and rejected or missing files. After
        // cancellation sendMessage drops this, so a cancelled task reports only its cancel
        // message.
        sendMessage(3, null);
        return false;
    }
}
