package com.raltafen.clm.tpg.client.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

/**
 * The type Channel params DTO.
 */
public class ChannelParamsDTO {
    /**
     * Immutable holder of the settings for one JAX-WS client channel, built by the Builder or the
     * public constructor. The fields are final, but the map and the list are stored as passed and
     * are not copied.
     */
    private final BindingProvider provider;
    private final SSLContext sslContext;
    private final Map<String, String> parameters;
    private final List<Handler> handlers;
    private final Boolean areMapCxfInterceptorsNeeded;

    /**
     * Instantiates a new Channel params dto.
     *
     * @param provider                the provider
     * @param sslContext              the ssl context
     * @param parameters              the parameters
     * @param handlers                the handlers
     * @param areMapCxfInterceptorsNeeded the interceptorNeeded
     */
    public ChannelParamsDTO(BindingProvider provider, SSLContext sslContext, Map<String, String> parameters, List<Handler> handlers, Boolean areMapCxfInterceptorsNeeded
    ) {
        this.provider = provider;
        this.sslContext = sslContext;
        this.parameters = parameters;
        this.handlers = handlers;
        this.areMapCxfInterceptorsNeeded = areMapCxfInterceptorsNeeded;
    }

    /**
     * Are map cxf interceptors needed boolean.
     *
     * @return the boolean
     */
    public Boolean areMapCxfInterceptorsNeeded() {
        return areMapCxfInterceptorsNeeded;
    }

    /**
     * Gets provider.
     *
     * @return the provider
     */
    public BindingProvider getProvider() {
        return provider;
    }

    /**
     * Gets ssl context.
     *
     * @return the ssl context
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Gets parameters.
     *
     * @return the parameters
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Gets handlers.
     *
     * @return the handlers
     */
    public List<Handler> getHandlers() {
        return handlers;
    }

    /**
     * Gets are map cxf interceptors needed.
     *
     * @return the interceptorNeeded
     */
    public Boolean getAreMapCxfInterceptorsNeeded() {
        // Returns the same field as areMapCxfInterceptorsNeeded().
        return areMapCxfInterceptorsNeeded;
    }

    /**
     * The type Builder.
     */
    public static final class Builder {
        private BindingProvider provider;
        private SSLContext sslContext;
        private Map<String, String> parameters;
        private List<Handler> handlers;
        /**
         * Defaults to true, so a builder that never calls withCxfMapInterceptorsNeeded asks for
         * the CXF map interceptors.
         */
        private Boolean areMapCxfInterceptorsNeeded = true;

        /**
         * With provider builder.
         *
         * @param provider the provider
         * @return the builder
         */
        public Builder withProvider(BindingProvider provider) {
            this.provider = provider;
            return this;
        }

        /**
         * With ssl context builder.
         *
         * @param sslContext the ssl context
         * @return the builder
         */
        public Builder withSSLContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        /**
         * With parameters builder.
         *
         * @param parameters the parameters
         * @return the builder
         */
        public Builder withParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        /**
         * Add handler builder.
         *
         * @param handler the handler
         * @return the builder
         */
        public Builder addHandler(Handler handler) {
            // The list is created on the first handler. If addHandler is never called, build()
            // passes null, not an empty list.
            if (Objects.isNull(handlers)) {
                handlers = new ArrayList<>();
            }
            // Handlers keep their insertion order, and adding the same handler twice keeps both
            // entries.
            handlers.add(handler);
            return this;
        }

        /**
         * With cxf map interceptors needed builder.
         *
         * @param areMapCxfInterceptorsNeeded the interceptorNeeded
         * @return the builder
         */
        public Builder withCxfMapInterceptorsNeeded(Boolean areMapCxfInterceptorsNeeded) {
            // Null is stored as given and does not fall back to the default of true.
            this.areMapCxfInterceptorsNeeded = areMapCxfInterceptorsNeeded;
            return this;
        }

        /**
         * Build channel params dto.
         *
         * @return the channel params dto
         */
        public ChannelParamsDTO build() {
            // The builder's own list and the given map are handed over as they are. Handlers added
            // to this builder after build() therefore also appear in the built DTO.
            return new ChannelParamsDTO(provider, sslContext, parameters, handlers, areMapCxfInterceptorsNeeded);
        }
    }
}
