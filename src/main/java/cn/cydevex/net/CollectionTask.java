package cn.cydevex.net;

import java.util.Collection;

import org.json.JSONObject;

public class CollectionTask extends BaseRequest
{
    private final Collection<NetworkClient.UploadFile> items;

    public CollectionTask(String url, NetworkClient client, Collection<NetworkClient.UploadFile> items, JSONObject params, Callback callback) {
        super(url, client, params, callback);
        this.items = items;
    }

    @Override
    protected void execute() {
        // All files in items go out in one multipart upload together with params.
        result = client.uploadMultipart(this, url, items, params);
    }
}
