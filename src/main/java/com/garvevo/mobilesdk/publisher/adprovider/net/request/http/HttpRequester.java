package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Class for executing HTTP requests.
 * 
 * 
 */
public class HttpRequester {
    /**
     * Any status from 200 to 299 counts as success in downloadFile.
     */
    private static final int MAX_OK_HTTP_CODE = 299;
    private static final int MIN_OK_HTTP_CODE = 200;
    /**
     * Milliseconds. Used as the socket read timeout, the connect timeout and the wait for a pooled
     * connection.
     */
    private static final int TIMEOUT_INTERVAL = 15000;

    private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpRequester.class);

    /**
     * This is the total number of attempts, not retries after the first. With 2, a request is sent
     * at most twice.
     */
    private static final int RETRY_COUNT = 2;
    /**
     * The client is built on the first request and then reused. All requests through this
     * requester share its connections and cookie store.
     */
    private HTTPClientFactory httpClientFactory;

    /**
     * Create an empty HttpRequester object.
     */
    public HttpRequester() {
        httpClientFactory = new HTTPClientFactory();
    }

    /**
     * Create an HttpRequester that handles redirects.
     * @param _redirectHandler RedirectHandler implementation to be used. It's functions will not be executed if this is
     *   null
     */
    public HttpRequester(final RedirectHandler _redirectHandler) {
        httpClientFactory = new HTTPClientFactory(_redirectHandler);
    }

    /**
     * Make an HTTP request with the specified url and method.
     * @param url request url.
     * @param _method method type of HTTP
     * @param _requestHeaders request headers
     * @return Response object including the response status code, content and the http response object
     * @throws HttpRequesterException throws a HttpRequesterException if something goes wrong and the code cannot be
     *   retrieved
     */
    public HttpResponse performHttpRequest(final String url, final String _method,
                                           final Map<String, String> _requestHeaders) throws HttpRequesterException {

        // Declared outside the try so the final throw can pass on the last failure.
        IOException ioException = null;
        String method = _method;

        try {
            // Matching ignores case. A null method throws here and is wrapped into
            // HttpRequesterException below.
            method = method.toUpperCase();

            HttpRequestBase httpRequest;

            // CONNECT is sent as a plain GET.
            if (method.equals("GET") || method.equals("CONNECT")) {
                httpRequest = new HttpGet(url);
            } else if (method.equals("DELETE")) {
                httpRequest = new HttpDelete(url);
            } else if (method.equals("HEAD")) {
                httpRequest = new HttpHead(url);
            } else if (method.equals("OPTIONS")) {
                httpRequest = new HttpOptions(url);
            } else if (method.equals("TRACE")) {
                httpRequest = new HttpTrace(url);
            } else if (method.equals("POST")) {
                // No entity is attached, so POST and PUT go out with headers only.
                httpRequest = new HttpPost(url);
            } else if (method.equals("PUT")) {
                httpRequest = new HttpPut(url);
            } else {
                LOGGER.w("Unsupported Http method: " + method + " for url: " + url);
                // Returns null instead of throwing, so callers must check for null.
                return null;
            }

            if (_requestHeaders != null) {
                for (Entry<String, String> requestHeader : _requestHeaders.entrySet()) {

                    httpRequest.addHeader(requestHeader.getKey(), requestHeader.getValue());
                }
            }

            int retryCount = 0;
            HttpResponse resultHttpResponse;
            do {
                // Reset on every pass so a success after a failure ends the loop.
                ioException = null;
                try {
                    LOGGER.d("[HTTP " + method + " AT:] " + url);
                    resultHttpResponse = httpClientFactory.getHttpClient().execute(httpRequest);
                } catch (IOException ex) {
                    ioException = ex;
                    retryCount++;
                    LOGGER.d("Could not perform HTTP " + method + ". Performing retry " + retryCount + " of "
                            + RETRY_COUNT);
                    resultHttpResponse = null;
                }
            } while (ioException != null && retryCount < RETRY_COUNT);

            if (ioException == null) {
                // Returned whatever its status code; a non-2xx response is not treated as a
                // failure.
                return resultHttpResponse;
            }
        } catch (Exception ex) {
            // Wraps any exception, including one thrown while building the request from a
            // malformed url.
            throw new HttpRequesterException("Could not perform HTTP " + method + ". ", ex);
        }
        // Reached only when every attempt failed with an IOException. The last one becomes the
        // cause.
        throw new HttpRequesterException("Could not perform HTTP " + method + ". ", ioException);
    }

    /**
     * Make an HTTP GET request with the specified url.
     * @param _url GET request with the specified url.
     * @param _requestHeaders request headers
     * @return Response object including the response status code, content and the http response object
     * @throws HttpRequesterException throws a HttpRequesterException if something goes wrong and the code cannot be
     *   retrieved
     */
    public HttpResponse performHttpGet(final String _url, final Map<String, String> _requestHeaders)
            throws HttpRequesterException {

        IOException ioException = null;

        try {

            HttpGet getRequest = new HttpGet(_url);

            if (_requestHeaders != null) {
                for (Entry<String, String> requestHeader : _requestHeaders.entrySet()) {

                    getRequest.addHeader(requestHeader.getKey(), requestHeader.getValue());
                }
            }

            int retryCount = 0;
            HttpResponse resultHttpResponse;
            do {
                ioException = null;
                try {
                    LOGGER.d("[HTTP GET AT:] " + _url);
                    resultHttpResponse = httpClientFactory.getHttpClient().execute(getRequest);
                } catch (IOException ex) {
                    ioException = ex;
                    retryCount++;
                    LOGGER.d("Could not perform HTTP Get. Performing retry " + retryCount + " of " + RETRY_COUNT);
                    // In a do-while, continue jumps to the loop condition, so retries stop after
                    // RETRY_COUNT attempts.
                    continue;
                }

                // The first response is returned at once, whatever its status.
                return resultHttpResponse;
            } while (ioException != null && retryCount < RETRY_COUNT);

        } catch (Exception ex) {
            throw new HttpRequesterException("Could not perform HTTP Get.", ex);
        }
        throw new HttpRequesterException("Could not perform HTTP Get.", ioException);
    }

    /**
     * Make an HTTP GET request with the specified url and context. Supports cookie persistence using the specified
     * context.
     * @param context application context
     * @param url GET request with the specified url
     * @param requestHeaders request headers
     * @return Response object including the response status code, content and the http response object
     * @throws HttpRequesterException thrown if the request cannot be completed or if the response cannot be parsed
     */
    public HttpResponse performGet(final Context context, final String url, final Map<String, String> requestHeaders)
            throws HttpRequesterException {
        // Must run before persistCookies, which needs a CookieSyncManager instance to exist.
        initCookieSyncManager(context);
        try {
            return performHttpGet(url, requestHeaders);
        } finally {
            // Persist the cookies irregardless of the operation outcome.
            persistCookies();
        }
    }

    /**
     * Downloads a file from a given URL. It uses the filename in the URL as the file name.
     * @param downloadURL - the URL to download the file from
     * @param directory - the directory where to put the file.
     * @return the absolute path to the downloaded file
     * @throws HttpRequesterException throws a HttpRequesterException
     */
    public String downloadFile(final String downloadURL, final String directory) throws HttpRequesterException {
        try {
            HttpResponse response = performHttpGet(downloadURL, null);

            // performHttpGet either returns a response or throws, so response is never null here.
            int status = response.getStatusLine().getStatusCode();
            if (status >= MIN_OK_HTTP_CODE && status <= MAX_OK_HTTP_CODE) {
                // The name is everything after the last '/', including any query string. Example:
                // ".../b.png" gives "b.png". If that file exists, the name becomes "b.png_1", then
                // "b.png_2", and so on, with the number after the extension.
                String generatedFileName = downloadURL.substring(downloadURL.lastIndexOf("/") + 1);
                if (new File(directory + "/" + generatedFileName).exists()) {
                    int count = 1;
                    while (new File(directory + "/" + generatedFileName + "_" + count).exists()) {
                        count++;
                    }
                    generatedFileName += "_" + count;
                }
                File outFile = new File(directory + "/" + generatedFileName);
                BufferedOutputStream outputFileStream = new BufferedOutputStream(new FileOutputStream(outFile));
                try {
                    IOUtils.copyLarge(response.getEntity().getContent(), outputFileStream);
                } finally {
                    // Closed even if copying fails.
                    IOUtils.closeQuietly(outputFileStream);
                }
                return outFile.getAbsolutePath();
            } else {
                // The unread body would keep the pooled connection.
                EntityUtils.consumeQuietly(response.getEntity());
                throw new HttpRequesterException("Could not download: " + downloadURL);
            }
        } catch (HttpRequesterException ex) {
            // Rethrown as is so it is not wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            throw new HttpRequesterException(ex);
        }
    }

    /**
     * Saves the cookies in the client library to the Android WebView.
     */
    private void persistCookies() {
        // Every cookie in the client's store is written on each call, not only those from the last
        // response.
        List<Cookie> cookies = httpClientFactory.getHttpClient().getCookieStore().getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Example: "sid=1; domain=.example.com", with "; expires=..." appended when an
                // expiry exists.
                String cookieString = new StringBuilder(cookie.getName()).append("=").append(cookie.getValue())
                        .append("; domain=").append(cookie.getDomain()).toString();
                if (cookie.getExpiryDate() != null) {
                    cookieString += "; expires=" + cookie.getExpiryDate().toGMTString();
                }
                // The leading dot is dropped, so ".example.com" is stored under "example.com".
                CookieManager.getInstance().setCookie(removeLeadingDot(cookie.getDomain()), cookieString);
                if (cookie.getExpiryDate() != null) {
                    LOGGER.d("Saving cookie for domain:" + removeLeadingDot(cookie.getDomain()) + ": " + cookieString
                            + "; expires: " + cookie.getExpiryDate().toGMTString());
                } else {
                    LOGGER.d("Saving cookie for domain:" + removeLeadingDot(cookie.getDomain()) + ": " + cookieString
                            + "; expires: not provided.");
                }
                // This read-back only logs; a cookie that failed to save is not retried.
                if (CookieManager.getInstance().getCookie(removeLeadingDot(cookie.getDomain())) == null) {
                    LOGGER.e("Cookie not saved for domain: " + cookie.getDomain());
                }
            }
            // Flushes pending cookie writes to persistent storage.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Inits the CookieSyncManager to be able to save the cookies to Android WebView.
     * @param context the application/activity context
     */
    private void initCookieSyncManager(final Context context) {
        try {
            // getInstance throws IllegalStateException until createInstance has been called. Both
            // paths end with an instance created.
            CookieSyncManager csManager = CookieSyncManager.getInstance();
            if (csManager == null) {
                CookieSyncManager.createInstance(context);
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Cookie manager was not initialized. Initializing now.");
            CookieSyncManager.createInstance(context);
        }
    }

    /**
     * Remove leading dot if present from the domain.
     * @param domainValue the string to fix
     * @return fixed string
     */
    private String removeLeadingDot(final String domainValue) {
        String returnValue = domainValue;
        if (returnValue != null && returnValue.startsWith(".")) {
            returnValue = returnValue.substring(1);
        }
        return returnValue;
    }

    /**
     * Returns a socket factory that bypasses certificate and host name checks.
     * @return socket
     * 
     */
    @SuppressWarnings("unused")
    private static SSLSocketFactory getAllowAllSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            AllowAllSSLSocketFactory newHTTPFactory = new AllowAllSSLSocketFactory(trustStore);
            newHTTPFactory.setHostnameVerifier(new AllowAllHostnameVerifier());
            return newHTTPFactory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static class AllowAllSSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public AllowAllSSLSocketFactory(final KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new X509TrustManager() {
                public void checkClientTrusted(final X509Certificate[] chain, final String authType)
                        throws CertificateException {
                }

                public void checkServerTrusted(final X509Certificate[] chain, final String authType)
                        throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            sslContext.init(null, new TrustManager[] {tm }, null);
        }

        @Override
        public Socket createSocket(final Socket socket, final String host, final int port,
                                   final boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private static class HTTPClientFactory {
        private DefaultHttpClient httpClient;
        private RedirectHandler redirectHandler;

        public HTTPClientFactory() {     }

        public HTTPClientFactory(final RedirectHandler _redirectHandler) {
            redirectHandler = _redirectHandler;
        }

        public DefaultHttpClient getHttpClient() {
            // Built once. Reading the user agent here may block for up to 10 seconds. When it is
            // null, no User-Agent parameter is set and the library default applies.
            if (httpClient == null) {
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                // Uses the library's default SSL socket factory.
                registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                HttpParams rparams = new BasicHttpParams();

                final String userAgent = UserAgentProvider.getInstance()
                        .getUserAgent();
                LOGGER.d("user-agent: " + userAgent);

                populateParams(TIMEOUT_INTERVAL, userAgent, rparams);

                // The thread-safe connection manager lets this single client serve concurrent
                // requests.
                httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(rparams, registry), rparams);
                // With no handler, the client keeps its default redirect handling.
                if (redirectHandler != null) {
                    httpClient.setRedirectHandler(redirectHandler);
                }
            }
            return httpClient;
        }

        private void populateParams(final int timeoutInterval, final String userAgent, final HttpParams rparams) {

            HttpConnectionParams.setSoTimeout(rparams, timeoutInterval);
            HttpConnectionParams.setConnectionTimeout(rparams, timeoutInterval);

            ConnManagerParams.setTimeout(rparams, timeoutInterval);
            if (userAgent != null) {
                HttpProtocolParams.setUserAgent(rparams, userAgent);
            }
        }
    }

}
