package cn.cydevex.net;

import org.json.JSONObject;

public class FetchTask extends BaseRequest
{
    private String url;
    private long expireTime;
    private String cacheKey;
    private JSONObject params;

    public FetchTask(String tag, String url, NetworkClient client, long expireTime, String cacheKey, JSONObject params, Callback callback) {
        super(tag, client, callback);
        this.url = url;
        this.expireTime = expireTime;
        this.cacheKey = cacheKey;
        this.params = params;
    }

    @Override
    protected void execute() {
        // Sends params as a signed post, passing expireTime and cacheKey along; the reply goes
        // into the inherited result.
        result = client.postSigned(this, super.url, url, expireTime, cacheKey, params);
    }
}
