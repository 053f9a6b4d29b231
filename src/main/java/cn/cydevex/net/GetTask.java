/*
 * Sends a GET through NetworkClient.get; the reply body is read and parsed only when params is
 * non-null.
 */
package cn.cydevex.net;

public class GetTask extends BaseRequest {

    public GetTask(String url, NetworkClient client, Callback callback)
    {
        super(url, client, callback);
    }

    @Override
    protected void execute() {

        result = client.get(this, url, headers, params != null);
    }

}
