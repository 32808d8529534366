// Stand-in for the MMS app's HTTP helper: sends a PDU to an MMSC over plain HTTP.
package com.android.mms.transaction;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtils {
    public static final int HTTP_POST_METHOD = 1;

    private static final String MMS_CONTENT_TYPE = "application/vnd.wap.mms-message";

    /**
     * Sends pdu to url by POST (HTTP_POST_METHOD; any other method is a GET without it), through
     * the proxy when isProxySet, and returns the response body.
     */
    public static byte[] httpConnection(Context context, long token, String url, byte[] pdu, int method,
                                        boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
        Proxy proxy = isProxySet
                ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))
                : Proxy.NO_PROXY;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        try {
            connection.setRequestProperty("Accept", MMS_CONTENT_TYPE);
            if (method == HTTP_POST_METHOD) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", MMS_CONTENT_TYPE);
                connection.setFixedLengthStreamingMode(pdu.length);
                OutputStream out = connection.getOutputStream();
                out.write(pdu);
                out.close();
            }
            // Any 2xx status passes in this stub, unlike the MMS app's own HttpUtils, which throws
            // an IOException for every status other than 200.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP error: " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
