package cn.cydevex.net;

import org.json.JSONObject;

public class JsonTask extends BaseRequest
{
    public JsonTask(String tag, NetworkClient client, JSONObject jsonObject, Callback callback) {
        super(tag, client, jsonObject, callback);
    }

    @Override
    protected void execute() {
        // The whole jsonObject is sent in its string form.
        result = client.postJson(this, url, params.toString());
    }
}
