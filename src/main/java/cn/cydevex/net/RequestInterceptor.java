/*
 * Runs on every outgoing request before it is sent, asking for gzip so that ResponseInterceptor
 * can unpack the reply.
 */
package cn.cydevex.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip replies unless the request already names an encoding.
 */
class RequestInterceptor implements HttpRequestInterceptor {

    final NetworkClient client;

    RequestInterceptor(NetworkClient client)
    {
        this.client = client;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // An encoding the caller already set, such as "identity", is left untouched.
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
