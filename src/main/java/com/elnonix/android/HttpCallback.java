package com.elnonix.android;

/**
 * Told the outcome of one HTTP call.
 */
interface HttpCallback {
    void onResponse(HttpRequest request, HttpResponse response);
}
