/*
 * ConfigLoadTask calls at most one of these after saving the fetched config.
 */
package com.elnonix.android;

interface InitCallback {
    void onSuccess();
    void onFailure();
}
