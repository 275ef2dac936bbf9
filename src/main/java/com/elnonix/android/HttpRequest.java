/*
 * Holds the parts of an outgoing HTTP call together with the callbacks that receive its outcome.
 * Instances are made only through Builder, whose setters can be chained in any order. build copies
 * the builder's current fields into a new request, so changing the builder afterwards does not
 * affect requests already built. HttpRequest itself has only getters.
 */
package com.elnonix.android;

import java.util.Map;

final class HttpRequest {
    private String url;
    private String method;
    private String body;
    /**
     * The map is stored by reference, not copied, so later changes the caller makes to it show
     * through getHeaders.
     */
    private Map<String, String> headers;
    private HttpCallback successCallback;
    private HttpCallback failureCallback;

    Map<String, String> getHeaders() {
        return headers;
    }

    HttpCallback getFailureCallback() {
        return failureCallback;
    }

    String getUrl() {
        return url;
    }

    String getBody() {
        return body;
    }

    HttpCallback getSuccessCallback() {
        return successCallback;
    }

    String getMethod() {
        return method;
    }

    private HttpRequest(String url, String method, String body, Map<String, String> headers, HttpCallback successCallback, HttpCallback failureCallback) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    static class Builder {
        private String url;
        private String method;
        private String body;
        private Map<String, String> headers;
        private HttpCallback successCallback;
        private HttpCallback failureCallback;

        Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        Builder setBody(String body) {
            this.body = body;
            return this;
        }

        Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        Builder setFailureCallback(HttpCallback failureCallback) {
            this.failureCallback = failureCallback;
            return this;
        }

        Builder setSuccessCallback(HttpCallback successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * No field is checked here; anything never set stays null in the request.
         */
        HttpRequest build() {
            return new HttpRequest(this.url, this.method, this.body, this.headers, this.successCallback, this.failureCallback);
        }
    }
}
