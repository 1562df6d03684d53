package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;

/**
 * Stand-in for Android's AndroidHttpClient, gone from the current SDK: it does the request with
 * java.net's HttpURLConnection, which follows the JVM's proxy settings (http.proxyHost, http.proxyPort),
 * with the request's timeouts and redirect setting, and hands back the status and body as an org.apache.http response.
 */
public final class AndroidHttpClient {

    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        connection.setRequestMethod(request.getMethod());
        connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(request.getParams()));
        connection.setReadTimeout(HttpConnectionParams.getSoTimeout(request.getParams()));
        connection.setInstanceFollowRedirects(HttpClientParams.isRedirecting(request.getParams()));
        if (!userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try {
            int code = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                    connection.getResponseMessage());
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.setEntity(new ByteArrayEntity(body == null ? new byte[0] : body.readAllBytes()));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public void close() {
    }
}
