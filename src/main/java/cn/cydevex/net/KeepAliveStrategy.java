/*
 * Tells the HTTP connection pool how long an idle connection may be reused, taking the "timeout"
 * parameter of the response's Keep-Alive header in seconds and falling back to 30 seconds when
 * none is usable.
 */
package cn.cydevex.net;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a connection for the server's "Keep-Alive: timeout=" seconds, else for a fixed default.
 */
class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

    private static final long DEFAULT_KEEP_ALIVE_MS = 30 * 1000;

    final NetworkClient client;

    KeepAliveStrategy(NetworkClient client)
    {
        this.client = client;
    }

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        // Each Keep-Alive header is split into name=value elements, and the first usable "timeout"
        // wins. For example, "timeout=5, max=100" gives 5000 ms.
        HeaderElementIterator it = new BasicHeaderElementIterator(
                response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement he = it.nextElement();
            if ("timeout".equalsIgnoreCase(he.getName()) && he.getValue() != null) {
                try {
                    // A non-numeric value such as "timeout=abc" is skipped, and the loop moves on
                    // to the next element.
                    return Long.parseLong(he.getValue()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
        }
        return DEFAULT_KEEP_ALIVE_MS;
    }
}
