package com.raltatia.datacollection;

import android.content.Context;

import androidx.annotation.NonNull;

import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.sending.SendSingleDatabase;

import okhttp3.OkHttpClient;

/**
 * Entry of the data-collection SDK: the host app hands in its context and client key once; the
 * sending modules read the context from here and share one HTTP client.
 */
public class RaltaTiaNdcSdk {

    public static Context context;
    /**
     * The "autoExport" preference, read once on first use; null until then.
     */
    public static Boolean autoExport;
    private static OkHttpClient httpClient;

    /**
     * @param clientKey "client id:client secret", as given to the app's maker
     */
    public static void init(@NonNull Context context, String clientKey) {
        RaltaTiaNdcSdk.context = context.getApplicationContext();
        Exceptions.InstanceHolder.instance.setClientKey(clientKey);
        SendSingleDatabase.SingletonHolder.instance.exceptions = Exceptions.InstanceHolder.instance;
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
