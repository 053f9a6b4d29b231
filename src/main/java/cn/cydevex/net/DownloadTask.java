/*
 * Downloads a URL to a local file through NetworkClient.download, optionally resuming a partial
 * file and checking a response header. A listener set here is reached through ProgressHandler and
 * ProgressDispatcher, so byte counts from the download thread arrive on the handler's thread.
 * execute clears handler when the download returns, so updates still queued are dropped.
 */
package cn.cydevex.net;

import android.annotation.SuppressLint;
import android.os.Handler;

import org.json.JSONObject;

public class DownloadTask extends BaseRequest {

    public final String savePath;
    private boolean resumable;
    private boolean verifyServer;
    ProgressListener progressListener;
    Handler handler;

    public DownloadTask(String url, NetworkClient client, String localFilePath, Callback callback)
    {
        super(url, client, callback);
        // Downloads are judged by HTTP status alone, and download() itself also calls
        // parse(false).
        checkBiz = false;
        savePath = localFilePath;
    }

    @SuppressLint("HandlerLeak")
    public void setProgressListener(ProgressListener listener)
    {
        progressListener = listener;
        // The handler is created once and then reused; the no-argument Handler constructor binds
        // it to the calling thread's Looper, so the first non-null listener must be set on a
        // thread that has one.
        if (listener != null && handler == null)
        {
            handler = new ProgressHandler(this);
        }
    }

    @Override
    protected void execute() {
        ProgressDispatcher dispatcher = null;
        if (handler != null)
        {
            dispatcher = new ProgressDispatcher(this);
        }
        result = client.download(this, url, savePath, params, resumable, verifyServer, dispatcher);
        handler = null;
    }

    public DownloadTask(String url, NetworkClient client, String localFilePath, JSONObject bodyObj,
                        boolean useTmpFile, boolean verifyResponseHeader, Callback callback) {
        super(url, client, bodyObj, callback);
        checkBiz = false;
        savePath = localFilePath;
        resumable = useTmpFile;
        verifyServer = verifyResponseHeader;
    }


    public interface ProgressListener
    {
        void onProgress(int totalBytes, int downloadedBytes);
    }
}
