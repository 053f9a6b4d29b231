/*
 * Runs on every received response and swaps a gzip-encoded entity for NetworkClient's
 * GzipResponseEntity wrapper around it, so later readers go through the wrapper.
 */
package cn.cydevex.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks gzip-encoded replies by wrapping their entity in a GzipResponseEntity.
 */
class ResponseInterceptor implements HttpResponseInterceptor {

    final NetworkClient client;

    ResponseInterceptor(NetworkClient client)
    {
        this.client = client;
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // Replies with no body have no entity and pass through unchanged.
        if (entity == null)
            return;
        Header encoding = entity.getContentEncoding();
        if (encoding == null)
            return;
        // Content-Encoding may list several codings, such as "gzip, identity". The first gzip
        // element wraps the entity once, then stops.
        for (HeaderElement e : encoding.getElements()) {
            if ("gzip".equalsIgnoreCase(e.getName())) {
                response.setEntity(new NetworkClient.GzipResponseEntity(entity));
                return;
            }
        }
    }
}
