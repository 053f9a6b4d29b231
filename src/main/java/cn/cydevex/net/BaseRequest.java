package cn.cydevex.net;

import java.util.LinkedHashMap;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import cn.cydevex.util.CompatAsyncTask;

/**
 * One network call. start() runs execute() on a worker thread; the callback and the queue are
 * told on the main thread when it ends.
 */
public abstract class BaseRequest
{
    public interface Callback
    {
        void onResponse(BaseRequest request);
    }

    protected String url;
    protected final NetworkClient client;
    protected JSONObject params;
    protected LinkedHashMap<String, String> headers;
    boolean checkBiz = true;
    volatile HttpRequestBase request;
    public NetworkClient.Response result;

    private final Callback callback;
    private TaskQueue queue;
    private volatile boolean cancelled;

    public BaseRequest(String url, NetworkClient client, Callback callback) {
        this(url, client, null, callback);
    }

    public BaseRequest(String url, NetworkClient client, JSONObject params, Callback callback) {
        this.url = url;
        this.client = client;
        this.params = params;
        this.callback = callback;
    }

    /// the blocking call, run off the main thread.
    protected abstract void execute();

    void setQueue(TaskQueue queue) {
        this.queue = queue;
    }

    public void start() {
        new CompatAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                if (!cancelled)
                    BaseRequest.this.execute();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                if (!cancelled && callback != null)
                    callback.onResponse(BaseRequest.this);
                if (queue != null)
                    queue.onTaskFinished(BaseRequest.this);
            }
        }.executeCompat();
    }

    /// aborts the call; the callback is not called.
    public void cancel() {
        cancelled = true;
        HttpRequestBase r = request;
        if (r != null)
            r.abort();
    }
}
