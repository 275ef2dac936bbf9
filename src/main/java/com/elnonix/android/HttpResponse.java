/*
 * Holds a response's status code and body, built through a chained Builder.
 */
package com.elnonix.android;

final class HttpResponse {

    private int statusCode;
    private String body;

    String getBody() {
        return body;
    }

    /**
     * An unset status code stays 0 and counts as unsuccessful; for example, 204 succeeds and 301
     * does not.
     */
    boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    private HttpResponse(int statusCode, String body, Error error) {
        this.statusCode = statusCode;
        this.body = body;
    }

    static class Builder {
        private int statusCode;
        private String body;
        private Error error;

        Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        Builder setBody(String body) {
            this.body = body;
            return this;
        }

        Builder setError(Error error) {
            this.error = error;
            return this;
        }

        HttpResponse build() {
            return new HttpResponse(this.statusCode, this.body, this.error);
        }
    }
}
