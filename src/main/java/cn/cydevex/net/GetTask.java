package cn.cydevex.net;

public class GetTask extends BaseRequest {

    public GetTask(String url, NetworkClient client, Callback callback)
    {
        super(url, client, callback);
    }

    @Override
    protected void execute() {

        response = client.get(this, url, headers, body != null);
    }

}
