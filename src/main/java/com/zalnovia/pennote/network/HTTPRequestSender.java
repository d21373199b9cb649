/*
 * Sends any HTTPRequest synchronously with Apache HttpClient and hands the response body to the
 * request's own decoder. sendRequest chooses GET or POST from the parameter type, asks for gzip,
 * accepts only status 200, unwraps gzip when the server declares it, then calls decodeEntity and
 * returns getResult. Each call creates a new client, and the client's connection manager is shut
 * down once the execute-and-decode block ends, so no connections are shared between calls.
 * Failures surface as NetworkException or its connection subclass.
 */
package com.zalnovia.pennote.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.zalnovia.pennote.Constants;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPRequestSender {

    private static final String LOG_TAG = HTTPRequestSender.class.getName();
    /**
     * Built once in the static block and given to every client; the connect timeout and the read
     * timeout use the same constant.
     */
    private static final HttpParams httpParameters;

    static {
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
    }

    public static <T> T sendRequest(HTTPRequest<T> request) throws NetworkException {
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpHost httpHostDestination =
                new HttpHost(request.getDestinationHost(), request.getDestinationPort());
        HttpRequestBase requestMethod = createRequestBase(request);
        requestMethod.addHeader("Accept-Encoding", "gzip");
        requestMethod.setHeader("Content-Type", request.getRequestParams().getContentType());
        try {
            HttpResponse httpResponse;
            try {
                httpResponse = client.execute(httpHostDestination, requestMethod);
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                // Any I/O failure during execution, timeouts included, is reported as no
                // connection; the cause is logged but not attached.
                throw new ConnectionNotAvailableException();
            }

            if (httpResponse == null) {
                throw new NetworkException("Bad response. HTTPResponse is NULL.");
            }
            // Only exactly 200 counts as success; for example, 204 or 404 both raise
            // NetworkException with that code in the message.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new NetworkException(
                        "Bad response. Response code: " + httpResponse.getStatusLine().getStatusCode());
            }
            InputStream responseStream = httpResponse.getEntity().getContent();
            final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
            // The header is matched ignoring case; with any other encoding, or none, the raw
            // stream goes to the decoder unchanged.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                responseStream = new GZIPInputStream(responseStream);
            }
            request.decodeEntity(responseStream);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new NetworkException("Response processing error.");
        } finally {
            // Runs after decodeEntity returns, so a decoder must finish reading the stream before
            // it returns.
            client.getConnectionManager().shutdown();
        }
        return request.getResult();
    }

    /**
     * When params implement both interfaces, GET wins; params that implement neither fail with
     * "Unsupported method".
     */
    private static <T> HttpRequestBase createRequestBase(HTTPRequest<T> request)
            throws NetworkException {
        HttpRequestBase requestMethod;
        try {
            if (request.getRequestParams() instanceof GetRequestParams) {
                requestMethod = HTTPMethod.GET.apacheInstance();
                String uriPath = getURIWithParameters((GetRequestParams) request.getRequestParams());
                requestMethod.setURI(URI.create(uriPath));
            } else if (request.getRequestParams() instanceof PostRequestParams) {
                // The POST path is getDestinationPath, which AbstractHTTPRequest takes from the
                // params' getUri; no query string is added.
                requestMethod = new HttpPost(request.getDestinationPath());
                final String requestBody =
                        ((PostRequestParams) request.getRequestParams()).getRequestBody();
                ((HttpPost) requestMethod).setEntity(new StringEntity(requestBody, "UTF-8"));
            } else {
                throw new NetworkException("Unsupported method");
            }
        } catch (UnsupportedEncodingException e) {
            throw new NetworkException("The request to server can not be formed. The parameters is wrong.");
        }

        return requestMethod;
    }

    /**
     * Appends "?k=v" for the first entry and "&k=v" for each later one, URL-encoding only the
     * values. For example, uri "/a" with {q="x y"} gives "/a?q=x+y". An empty map returns just the
     * uri, a null uri yields only the query, and the entry order follows the map's iteration
     * order.
     */
    private static String getURIWithParameters(GetRequestParams params)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean firstParameter = true;
        if (params.getUri() != null) {
            sb.append(params.getUri());
        }

        for (Map.Entry<String, String> parameterEntry : params.getParams().entrySet()) {
            if (firstParameter) {
                sb.append("?");
                firstParameter = false;
            } else {
                sb.append("&");
            }
            sb.append(parameterEntry.getKey())
              .append("=")
              .append(URLEncoder.encode(parameterEntry.getValue(), "utf-8"));
        }

        Log.d(LOG_TAG, "Destination path: " + sb.toString());
        return sb.toString();
    }
}
