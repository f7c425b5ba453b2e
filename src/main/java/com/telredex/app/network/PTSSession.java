/*
 * Sends packets as JSON over HTTP POST through one shared static Apache HttpClient, which reset()
 * builds once from the static initializer. sendPacketForStream serializes a packet with Gson,
 * posts it, and returns the raw response stream with its headers and request. sendPacket builds on
 * that call: it reads the whole stream as UTF-8, parses it back into a Packet and closes the
 * stream. Both are synchronized on the class, so only one request runs at a time even though the
 * connection manager allows many. Failures surface as NetworkUnstableException, which
 * handleException turns into a short toast on the UI thread.
 */
package com.telredex.app.network;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telredex.app.iconshop.R;
import com.telredex.packet.pts.Packet;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PTSSession {
    /**
     * The single client shared by every request; reset() assigns it, and only the static
     * initializer calls reset().
     */
    private static DefaultHttpClient sClient;
    static {
        reset();
    }

    private PTSSession() {
    }

    /**
     * sendPacketForStream 에서는 네트워크 장애시 NetworkUnstableException 을 발생합니다.
     */
    static public synchronized Packet<?> sendPacket(String url, Packet<?> packet) throws NetworkUnstableException {
        // ret stays null on every failure path, which is what triggers the exception below.
        Packet<?> ret = null;
        InputStream is = null;

        // A null url returns null instead of throwing, so callers must check for null as well as
        // catch the exception.
        if (null == url) {
            if (null != is)
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            return null;
        }

        try {
            PTSStream ptsStream = sendPacketForStream(url, packet);
            is = ptsStream.istream;
            // Any exception here is caught, printed and swallowed, leaving ret null. That covers
            // the NetworkUnstableException from sendPacketForStream, a read error or a parse
            // error.
            String contents = IOUtils.toString(is, "utf-8");
            ret = Packet.toPacket(contents);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }

        // Network errors, unreadable bodies and a null result from toPacket all end here as the
        // same exception.
        if (null == ret) {
            throw new NetworkUnstableException();
        }

        return ret;
    }

    /**
     * The returned stream is live and the caller owns it, so it must be closed, as sendPacket
     * does, for the pooled connection to be released.
     */
    static public synchronized PTSStream sendPacketForStream(String url, Packet<?> packet) throws NetworkUnstableException {
        Gson gson = new Gson();
        String query = gson.toJson(packet);

        PTSStream ptsStream = null;
        HttpPost httpPost = null;
        boolean doneWork = false;

        try {
            httpPost = new HttpPost(url);

            StringEntity entity = new StringEntity(query, "utf-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            entity.setContentEncoding("utf-8");

            httpPost.setEntity(entity);

            // A failure in building or executing the request is printed and swallowed, so doneWork
            // stays false and the exception below is thrown.
            HttpResponse response = sClient.execute(httpPost);

            if (null != response) {
                doneWork = true;
                ptsStream = new PTSStream();
                ptsStream.headers = response.getAllHeaders();
                ptsStream.istream = response.getEntity().getContent();
                ptsStream.httpPost = httpPost;

                return ptsStream;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // doneWork is set only once a response object arrived, so false here means the request
        // never completed.
        if (doneWork == false) {
            throw new NetworkUnstableException();
        }

        return null;
    }

    /**
     * Only NetworkUnstableException gets the network message and a stack trace; any other
     * exception shows the generic unknown-error text. A failure to post to the UI thread is
     * swallowed.
     */
    public static void handleException(final Activity a, final Exception e) {
        try {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String EX_ERROR_MSG;
                    EX_ERROR_MSG = a.getString(R.string.unknown_error);
                    if (e instanceof NetworkUnstableException) {
                        e.printStackTrace();
                        EX_ERROR_MSG = a.getString(R.string.network_unstable);
                    }
                    Toast.makeText(a, EX_ERROR_MSG, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ignore) {

        }
    }

    /**
     * Carries one response's request, headers and open body stream from sendPacketForStream to its
     * caller.
     */
    static public final class PTSStream {
        public HttpPost httpPost;
        public Header[] headers;
        public InputStream istream;
    }

    private static synchronized void reset() {
        // sets up parameters
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With expect-continue on, a POST first sends an Expect: 100-continue header before the
        // body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "PTS/1.0");

        // Allows up to 32 pooled connections to one host and 64 in total.
        ConnPerRoute connPerRoute = new ConnPerRouteBean(32);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, 64);

        // Stale checking is off, so no extra probe runs before reusing a connection. The connect
        // and read timeouts are each 10 * 1000 = 10000 ms.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Redirects are not followed, so a 3xx response comes back to the caller unchanged.
        HttpClientParams.setRedirecting(params, false);

        SchemeRegistry schReg = new SchemeRegistry();

        // URLs without an explicit port use the protocols' own, 80 for http and 443 for https.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        schReg.register(new Scheme("https", sslSocketFactory, 443));

        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        sClient = new DefaultHttpClient(conMgr, params);
    }
}
