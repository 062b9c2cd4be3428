package com.garvevo.mobilesdk.analytics.configuration;

/**
 * Garvevo Mobile Analytics SDK configuration.
 */

public class GarvevoMobileAnalyticsConfiguration {

    /**
     * Defaults used for any value the Builder does not set. A port of 0 is stored as given; this
     * class gives it no meaning.
     */
    private String scheme = "http";
    private String domain = "conversion.tracking.example";
    private int port = 0;
    private boolean isLocationEnabled = false;

    /**
     * Builder for configuration instance.
     */
    public static class Builder {

        /**
         * Setters change this one instance, and build returns it without copying. Changes made
         * after build therefore affect the configuration already handed out.
         */
        private GarvevoMobileAnalyticsConfiguration configuration;

        public Builder() {
            this.configuration = new GarvevoMobileAnalyticsConfiguration();
        }

        /**
         * Sets the domain.
         *
         * @param domain domain of tracking points.
         * @return Builder
         */
        public Builder setDomain(String domain) {
            configuration.domain = domain;
            return this;
        }

        /**
         * Sets the port.
         *
         * @param port port of tracking points.
         * @return Builder
         */
        public Builder setPort(int port) {
            configuration.port = port;
            return this;
        }

        /**
         * Sets if the location sending is enabled.
         *
         * @param locationEnabled true - location is sent, false - otherwise.
         * @return Builder
         */
        public Builder setLocationEnabled(boolean locationEnabled) {
            configuration.isLocationEnabled = locationEnabled;
            return this;
        }

        /**
         * Sets the scheme.
         *
         * @param scheme scheme of tracking points.
         * @return Builder
         */
        public Builder setScheme(String scheme) {
            configuration.scheme = scheme;
            return this;
        }

        public GarvevoMobileAnalyticsConfiguration build() {
            return configuration;
        }
    }

    /**
     * Private, so instances come only from the Builder.
     */
    private GarvevoMobileAnalyticsConfiguration() {
    }

    public String getScheme() {
        return scheme;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }
}
