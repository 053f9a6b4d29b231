package cn.cydevex.net;

import org.json.JSONObject;

public class JsonTask extends BaseRequest
{
    public JsonTask(String url, NetworkClient client, JSONObject params, Callback callback) {
        super(url, client, params, callback);
    }

    @Override
    protected void execute() {
        // The whole params object is sent in its string form.
        result = client.postJson(this, url, params.toString());
    }
}
