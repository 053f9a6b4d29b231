/*
 * Lets the Apache client repeat a request after an IOException of any kind, logging each failure.
 */
package cn.cydevex.net;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import cn.cydevex.util.Logger;

class RetryHandler implements HttpRequestRetryHandler {

    final NetworkClient client;

    RetryHandler(NetworkClient client)
    {
        this.client = client;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount,
                                HttpContext context) {
        Logger.warn("executionCount: " + executionCount + ", e: " + exception);

        // executionCount is 1 after the first failure, so one retry happens; at 2 the client gives
        // up, which makes two attempts in all, POSTs included.
        if (executionCount < 2)
            return true;
        else  return false;
    }
}
