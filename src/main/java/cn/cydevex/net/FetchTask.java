package cn.cydevex.net;

import org.json.JSONObject;

public class FetchTask extends BaseRequest
{
    private String postUrl;
    private long mid;
    private String secretKey;
    private JSONObject params;

    public FetchTask(String verifyUrl, String postUrl, NetworkClient client, long mid, String secretKey, JSONObject params, Callback callback) {
        super(verifyUrl, client, callback);
        this.postUrl = postUrl;
        this.mid = mid;
        this.secretKey = secretKey;
        this.params = params;
    }

    @Override
    protected void execute() {
        // Sends params as a signed post, passing mid and secretKey along; the reply goes
        // into the inherited result.
        result = client.postSigned(this, url, postUrl, mid, secretKey, params);
    }
}
