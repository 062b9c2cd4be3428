/*
 * Sends one analytics event to the configured endpoint as an HTTP POST and reports the outcome
 * through EventReportCallback. sendRequest builds the URL from the configuration plus the default
 * path, builds a JSON body from the event and the current user agent, and hands both to this
 * instance's HttpRequestResolver together with an adapter callback. The adapter drops the URL,
 * body and response and forwards only the original event and configuration.
 */
package com.garvevo.mobilesdk.analytics.report;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.net.GarvevoAnalyticsURLBuilder;
import com.garvevo.mobilesdk.analytics.net.HttpRequestResolver;
import com.garvevo.mobilesdk.analytics.net.HttpRequestResolverCallback;
import com.garvevo.mobilesdk.analytics.net.RequestBodyFactory;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.Date;

import org.json.JSONObject;

public class EventReport {
    
    private final HttpRequestResolver requestResolver = new HttpRequestResolver();

    public void sendRequest(final AnalyticsEvent event, final GarvevoMobileAnalyticsConfiguration configuration,
            final EventReportCallback callback) {

        final HttpRequestResolverCallback resolverCallback = new HttpRequestResolverCallback() {

            @Override
            public void onSuccess(final String requestURL, final String requestBody, final String response) {
                callback.onSuccess(event, configuration);
            }

            @Override
            public void onFailure(final String requestURL, final String requestBody, final Throwable throwable,
                    final Date retryAfterDate) {
                callback.onFailed(event, configuration, throwable, retryAfterDate);
            }

        };

        try {
            final GarvevoAnalyticsURLBuilder urlBuilder = new GarvevoAnalyticsURLBuilder(configuration);
            urlBuilder.appendDefaultPath();
            final String url = urlBuilder.buildURL();

            final RequestBodyFactory requestBodyFactory = new RequestBodyFactory();
            final String userAgent = UserAgentProvider.getInstance().getUserAgent();
            final JSONObject requestBody = requestBodyFactory.createBodyContentForEvent(event, userAgent);

            requestResolver.doHttpPost(url, requestBody.toString(), resolverCallback);
        } catch (Throwable e) {
            // Errors while building the URL or body, or thrown by doHttpPost itself, are reported
            // as a failure with no retry date, so the caller handles them through the same
            // onFailed path.
            callback.onFailed(event, configuration, e, null);
        }

    }

    /**
     * retryAfterDate is null when the failure happened before the request reached the resolver;
     * otherwise it is whatever the resolver supplies.
     */
    public interface EventReportCallback {

        void onFailed(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration, Throwable throwable,
                Date retryAfterDate);

        void onSuccess(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration);

    }
}
