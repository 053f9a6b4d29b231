/*
 * Wraps one pooled Apache HttpClient and performs GET, JSON POST, multipart upload, signed
 * two-step POST and file download calls, each turning the exchange into a Response. Every request
 * method stores the live request on the task before executing, catches every Throwable into the
 * Response's error message, and ends with Response.parse, which checks connectivity, HTTP status
 * and, when asked, the body's ret field. postSigned chains postJson and postWithKey, and download
 * writes to a temporary file before renaming it into place.
 */
package cn.cydevex.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.util.CommonUtil;
import cn.cydevex.util.Logger;

public class NetworkClient {

    private static final int MAX_RETRIES = 2;
    /**
     * A 16 KB read buffer for the download copy loop.
     */
    private static final int BUFFER_SIZE = 1024 * 16;
    private final DefaultHttpClient httpClient;

    /**
     * Registers the network-state receiver that Response.parse consults for connectivity, then
     * builds the shared client. It allows at most 20 connections per route and 50 overall, uses
     * 15-second connect and read timeouts, and registers only the http scheme on port 80.
     */
    public NetworkClient(Context context) {

        NetworkStateReceiver.register(context);

        HttpParams params = new BasicHttpParams();

        // 设置连接池上限、连接超时和 Socket 超时
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
        ConnManagerParams.setMaxTotalConnections(params, 50);

        HttpConnectionParams.setConnectionTimeout(params, 15000);//15s
        HttpConnectionParams.setSoTimeout(params, 15000);//15s

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The thread-safe manager lets several task threads use this one client at the same time.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpClient = new DefaultHttpClient(manager, params);
        //设置Socket Keep-Alive
        httpClient.setKeepAliveStrategy(new KeepAliveStrategy(this));

        httpClient.setHttpRequestRetryHandler(new RetryHandler(this));
        httpClient.addRequestInterceptor(new RequestInterceptor(this));
        httpClient.addResponseInterceptor(new ResponseInterceptor(this));
    }

    /**
     * Shuts down the shared connection pool; call it only once no more requests will go through
     * this client.
     */
    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Gives a fixed temporary path, e.g. /a/b.apk gives /a/b.apk.tmp. Because the same path is
     * used on every attempt, partial data can be resumed.
     */
    public static File getTempFile(String path) {
        return new File(path + ".tmp");
    }

    /**
     * When needResponse is true, the body is read as text and parsed as JSON, and an unparsable
     * body becomes an empty object. Otherwise the request is aborted after the status line, so the
     * body is never read.
     */
    public Response get(BaseRequest action, String url, LinkedHashMap<String, String> headers, boolean needResponse)
    {
        Response response = new Response();
        HttpRequestBase request = new HttpGet(url);
        addHeaders(request, headers);

        try {
            // Stored on the task before execution, so the task holds the live request while it
            // runs.
            action.request = request;

            HttpResponse httpResponse = httpClient.execute(request);
            response.httpCode = httpResponse.getStatusLine().getStatusCode();

            Logger.verbose("status: " + response.httpCode);

            if (needResponse) {
                HttpEntity entity = httpResponse.getEntity();
                String bodyString = EntityUtils.toString(entity);
                // Reading the text consumes the stream; this then returns the connection to the
                // pool.
                entity.consumeContent();

                Logger.verbose("resp body: " + bodyString);

                try {
                    response.body = new JSONObject(bodyString);
                }
                catch (JSONException e)  {
                    response.body = new JSONObject();
                }
            }
            else {
                request.abort();
            }

        } catch (Throwable e) {
            // Any failure, including timeouts and aborts, becomes the Response's error message.
            // parse then skips the status checks and success stays false.
            Logger.warn(e.toString());
            response.recordException(e);
        }

        response.parse(action.checkBiz);

        return response;
    }

    /**
     * Headers are added in the map's insertion order, and a null map adds none.
     */
    private static void addHeaders(HttpRequest request, LinkedHashMap<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sends each file as a part named by UploadFile.name, plus a part named json that holds the
     * body as UTF-8 text. A null files collection sends only the json part, and the reply is
     * parsed as in postJson.
     */
    public Response uploadMultipart(BaseRequest action, String url, Collection<UploadFile> files, JSONObject body) {
        Response response = new Response();

        try {
            MultipartEntity entity = new MultipartEntity();

            if (files != null) {
                for (UploadFile f : files) {
                    FileBody b = new FileBody(f.file);
                    entity.addPart(f.name, b);
                }
            }

            // body must be non-null; a NullPointerException here is caught below and reported by
            // its class name.
            String bodyString = body.toString();
            Logger.verbose("request body: " + bodyString);

            entity.addPart("json", new StringBody(bodyString, Charset.forName("UTF-8")));

            HttpPost request = new HttpPost(url);
            request.setEntity(entity);
            action.request = request;

            HttpResponse httpResponse = httpClient.execute(request);
            response.httpCode = httpResponse.getStatusLine().getStatusCode();

            String bodyJson = EntityUtils.toString(httpResponse.getEntity());
            entity.consumeContent();

            Logger.verbose("resp body: " + bodyJson);

            try {
                response.body = new JSONObject(bodyJson);
            }
            catch (JSONException e) {
                response.body = new JSONObject();
            }


        } catch (Throwable e) {
            Logger.warn(e.toString());
            response.recordException(e);
        }

        response.parse(action.checkBiz);

        return response;
    }

    /**
     * Posts body plus mid to verifyUrl, reads a nonce from that reply's data object, then posts
     * body signed with that nonce to postUrl. A null URL, a null secret or a mid of 0 returns a
     * Response with code 401 and no request is made. parse is never run on that Response, so
     * errorMsg stays null.
     */
    public Response postSigned(BaseRequest task, String verifyUrl, String postUrl, long mid,
                        String secretKey, JSONObject body) {

        Response response = null;

        if (verifyUrl == null || postUrl == null || 0 == mid || secretKey == null) {
            response = new Response();
            response.code = HttpStatus.SC_UNAUTHORIZED;
        } else {

            JSONObject requestBody;
            try {
                // The round trip through text copies body, so adding mid here leaves the caller's
                // object without mid for the second request.
                requestBody = new JSONObject(body.toString());
            } catch (JSONException e) {
                requestBody = new JSONObject();
            }
            try {
                requestBody.put("mid", mid);
            } catch (JSONException e) {
            }

            response = postJson(task, verifyUrl, requestBody.toString());
            // parse fills data only when checkBiz is set, so the task must have checkBiz true for
            // this step. On failure the verify Response is returned unchanged.
            if (response.success) {

                String nonceString = response.data.optString("nonce");
                response = this.postWithKey(task, postUrl, mid, secretKey, nonceString, body);
            }
        }

        return response;
    }

    /**
     * Fetches url into filePath through a temporary file. It uses POST with params as JSON when
     * params is non-null, and GET otherwise. With useTempFile, the fixed .tmp file is kept after a
     * failure and resumed later with a Range header; without it, a randomly suffixed file is used
     * and deleted at the end. verifyServer requires an sdserververify response header. listener
     * gets one initial call and then at most one update every 500 ms.
     */
    public Response download(BaseRequest task, String url, String filePath, JSONObject params, boolean useTempFile, boolean verifyServer, DownloadTask.ProgressListener listener)
    {
        Response response = new Response();

        File file;

        if (useTempFile) {
            file = NetworkClient.getTempFile(filePath);
        }
        else {
            // The random suffix runs from 0 to 999, e.g. b.apk.tmp.417. Any leftover file with
            // that name is deleted before use.
            file = new File(filePath + ".tmp." + (int) (1000 * Math.random()));
            file.delete();
        }

        // Creates missing parent directories so that the FileOutputStream below can open the file.
        File pf = file.getParentFile();
        if (pf != null && !pf.exists()) {
            pf.mkdirs();
        }

        try {
            HttpRequestBase requestBase;

            if (params != null) {
                String bodyString = params.toString();
                Logger.verbose("request body: " + bodyString);

                final StringEntity bodyEntity = new StringEntity(bodyString, HTTP.UTF_8);
                HttpPost request = new HttpPost(url);
                request.setEntity(bodyEntity);

                requestBase = request;
            } else {
                requestBase = new HttpGet(url);
            }

            if (useTempFile) {
                long length = file.length();
                // Resumes from the bytes already on disk, e.g. 4096 bytes gives Range:
                // bytes=4096-.
                if (length > 0) {

                    Logger.info("Range: bytes=" + length + "-");

                    requestBase.setHeader("Range", "bytes=" + length + "-");
                }
            }

            task.request = requestBase;

            HttpResponse httpResponse = httpClient.execute(requestBase);
            response.httpCode = httpResponse.getStatusLine().getStatusCode();

            boolean success = response.isHttpSuccess();
            // A 2xx reply without the sdserververify header counts as failure. Setting errorMsg
            // makes parse leave success false and code 0.
            if (success && verifyServer && httpResponse.getFirstHeader("sdserververify") == null) {
                Logger.error("verify server failed");
                success = false;
                response.setErrorMsg("响应头校验失败");
            }

            if (success) {

                int downloadBytes;

                if (useTempFile) {
                    downloadBytes = (int) file.length();
                    if (downloadBytes > 0) {
                        // Without Content-Range the server sent the whole file. The partial file
                        // is therefore dropped and counting restarts at zero, so the append below
                        // starts on a fresh file.
                        if (null == httpResponse.getFirstHeader("Content-Range"))
                        {
                            Logger.warn("server not support resumable download");
                            file.delete();
                            downloadBytes = 0;
                        }
                    }
                }
                else {
                    downloadBytes = 0;
                }

                // The total is bytes already on disk plus this reply's length, e.g. 4096 + 6000 =
                // 10096. An unknown length of -1 gives one less than the bytes on disk.
                int totalBytes = (int) (downloadBytes + httpResponse.getEntity().getContentLength());
                Logger.info("totalBytes: " + totalBytes + ", downloadBytes: " + downloadBytes);

                if (listener != null) {
                    listener.onProgress(totalBytes, downloadBytes);
                }

                // Appends when resuming so the new bytes follow the partial data; otherwise any
                // existing content is overwritten.
                FileOutputStream fos = new FileOutputStream(file, useTempFile);
                InputStream is = httpResponse.getEntity().getContent();

                byte[] buf = new byte[BUFFER_SIZE];
                int len;

                long ts0 = System.currentTimeMillis();

                // Closed in finally, so a timeout or write error mid-download releases both.
                try {
                    while (-1 != (len = is.read(buf))) {
                        fos.write(buf, 0, len);

                        if (listener != null) {
                            // The count only feeds progress, so it is kept only when a listener
                            // exists.
                            downloadBytes += len;

                            long ts = System.currentTimeMillis();
                            // Throttles updates to one per 500 ms; the bytes of the last chunks
                            // may therefore never be reported.
                            if (ts > ts0 + 500)
                            {
                                ts0 = ts;
                                listener.onProgress(totalBytes, downloadBytes);
                            }

                        }
                    }
                } finally {
                    is.close();
                    fos.close();
                }
                //判空
                if (0 == file.length())
                {
                    Logger.warn("server tell download succ, but file is empty, path: " + filePath);
                    // An empty file is reported as 404, so parse sets that code along with its
                    // not-found message.
                    response.httpCode = HttpStatus.SC_NOT_FOUND;
                }
                else
                {
                    File targetFile = new File(filePath);
                    // The target is removed first because renameTo may fail when the destination
                    // already exists.
                    targetFile.delete();
                    if (!file.renameTo(targetFile))
                    {
                        Logger.warn("renameTo: " + filePath + " failed");
                        response.setErrorMsg("重命名文件失败");
                    }
                }
            } else {
                // Consuming the unread body frees the connection for reuse.
                httpResponse.getEntity().consumeContent();
            }
        } catch (Throwable e) {
            Logger.warn(e.toString());
            response.recordException(e);
        }

        // Only the random temporary file is removed here; after a successful rename it is already
        // gone. A .tmp file is kept so a later call can resume it.
        if (!useTempFile) {
            file.delete();
        }
        // Status alone decides success, whatever the task's checkBiz says.
        response.parse(false);


        return response;
    }

    /**
     * Signs with the MD5 hex of secret, nonce and mid joined as text, e.g. secret s, nonce n and
     * mid 42 hash the string sn42. key and nonce are added to the caller's body object itself, and
     * the task's url is switched to this URL before posting.
     */
    private Response postWithKey(BaseRequest task, String url, long mid,
                                 String secret, String nonce, JSONObject body) {

        String key = CommonUtil.md5Hex(secret + nonce + mid);

        try {
            body.put("key", key);
            body.put("nonce", nonce);
        } catch (JSONException e) {

        }

        task.url = url;
        return postJson(task, url, body.toString());
    }

    /**
     * Posts body as a UTF-8 string entity and parses the reply as JSON, falling back to an empty
     * object when the text is not valid JSON.
     */
    public Response postJson(BaseRequest action, String url, String body) {
        Logger.verbose("url: " + url);

        Response response = new Response();

        try {
            Logger.verbose("request body: " + body);
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);

            HttpPost request = new HttpPost(url);
            request.setEntity(entity);

            action.request = request;

            HttpResponse httpResponse = httpClient.execute(request);
            response.httpCode = httpResponse.getStatusLine().getStatusCode();

            Logger.verbose("status: " + response.httpCode);

            HttpEntity responseEntity = httpResponse.getEntity();
            String bodyString = EntityUtils.toString(responseEntity);
            responseEntity.consumeContent();

            Logger.verbose("resp body: " + bodyString);


            try {
                response.body = new JSONObject(bodyString);
            }
            catch (JSONException e) {
                response.body = new JSONObject();
            }
        } catch (Throwable e) {
            Logger.warn(e.toString());
            response.recordException(e);
        }

        response.parse(action.checkBiz);

        return response;
    }

    /**
     * Wraps an entity whose content is gzip-compressed. Every getContent call returns a new
     * decompressing stream over the wrapped content, while the other methods pass through
     * unchanged.
     */
    static class GzipResponseEntity extends HttpEntityWrapper
    {
        public GzipResponseEntity(HttpEntity wrapped)
        {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException
        {
            InputStream is = wrappedEntity.getContent();
            return new GZIPInputStream(is);
        }

    }

    /**
     * A file paired with the multipart part name it is sent under.
     */
    public static class UploadFile {
        public final File file;
        public final String name;

        public UploadFile(File f, String n) {
            file = f;
            name = n;
        }
    }

    /**
     * Holds the result of one call. Request methods set httpCode, body or errorMsg, and parse then
     * derives success, code, errorMsg and data from them.
     */
    public static class Response {
        public boolean success;
        /**
         * Holds the HTTP status, the body's ret value, 1 when offline, or 0 when parse never set
         * it.
         */
        public int code = 0;
        private String errorMsg;//错误信息
        /**
         * Stays 0 when no reply arrived, which isHttpSuccess treats as failure.
         */
        private int httpCode;
        /**
         * Starts as an empty object so that optInt and optString work when no reply was read.
         */
        private JSONObject body = new JSONObject();

        public static final int CODE_SUCCESS = 1;

        /**
         * Set only on success with checkBiz; otherwise it stays null.
         */
        public JSONObject data;

        /**
         * When offline, code becomes 1 with a fixed message. When online with errorMsg already
         * set, nothing changes and success stays false. Otherwise success means ret == 1 when
         * checkBiz is set, or a 2xx status when it is not. On failure, a non-2xx status sets code
         * to the status with a status message, and a 2xx reply sets code to ret with the body's
         * msg, e.g. status 200 with ret 5 yields code 5.
         */
        public void parse(boolean checkBiz) {
            if (NetworkStateReceiver.isConnected()) {

                if (errorMsg == null) {
                    if (checkBiz) {
                        checkBizSuccess();
                    }
                    else {
                        success = isHttpSuccess();
                    }

                    if (!success)
                    {
                        if (!isHttpSuccess())
                        {
                            code = httpCode;
                            errorMsg = httpErrorMessage();
                        }
                        else
                        {
                            code = body.optInt("ret");
                            errorMsg = bizErrorMessage();
                        }
                    }
                    else {
                        if (checkBiz) {
                            // A missing or non-object data field becomes an empty object, so
                            // callers can read it without a null check.
                            data = body.optJSONObject("data");
                            if (data == null) {
                                data = new JSONObject();
                            }
                        }
                    }
                }
            }
            else {
                code = 1;
                errorMsg = "网络不给力哦~";
            }
        }

        private void checkBizSuccess() {
            // A missing ret reads as 0, which never counts as success.
            int ret = 0;
            if (body != null) {
                ret = body.optInt("ret");
            }
            if (ret == CODE_SUCCESS)
                success = true;
        }

        /**
         * Returns fixed messages for 401, 400 and 404; any other status is appended to a generic
         * server-failure message.
         */
        private String httpErrorMessage()
        {
            if(HttpStatus.SC_UNAUTHORIZED == httpCode)
            {
                return "服务器认证失败";
            }
            else if(HttpStatus.SC_BAD_REQUEST == httpCode)
            {
                return "请求参数错误";
            }
            else if(HttpStatus.SC_NOT_FOUND == httpCode)
            {
                return "请求服务不存在";
            }
            else
            {
                return "服务器处理失败，错误码: " + httpCode;
            }

        }

        /**
         * Returns the body's msg field, or an empty string when it is absent.
         */
        private String bizErrorMessage()
        {
            return body.optString("msg");
        }

        /**
         * Stores the exception's simple class name, prefixed with a network-error label for socket
         * and interrupt exceptions; e.g. ConnectException, a SocketException subclass, gets the
         * prefix. Anonymous classes have an empty simple name and fall back to an
         * unknown-exception message.
         */
        private void recordException(Throwable e) {

            String name = e.getClass().getSimpleName();

            if (e instanceof SocketException || e instanceof InterruptedException) {
                name = "网络异常: " + name;
            }

            errorMsg = TextUtils.isEmpty(name) ? "未知异常" : name;
        }

        public void setErrorMsg(String msg)
        {
            errorMsg = msg;
        }

        /**
         * True for any 2xx status, e.g. 206 / 100 = 2 succeeds, while 0 or 304 does not.
         */
        public boolean isHttpSuccess()
        {
            return (2 == (httpCode / 100));
        }

        public String getErrorMsg()
        {
            return errorMsg;
        }

    }
}
