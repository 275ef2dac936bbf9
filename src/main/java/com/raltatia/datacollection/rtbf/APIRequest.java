/*
 * Sends a forget-me request off the main thread. ForgetMeTask.doInBackground calls sendRequest.
 * sendRequest builds a JSON body from the client id, package name and version codes, gzips it into
 * a POST to the forget-me path under the base URL held by Exceptions, and records the HTTP code,
 * byte count and timing as an IMMEDIATE row tagged forget-me. The boolean result then reaches the
 * listener in onPostExecute, but only while the weakly held listener is still reachable.
 */
package com.raltatia.datacollection.rtbf;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendingDatabase;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.datacollection.utils.TrafficStatTagger;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class APIRequest {

  public static class ForgetMeTask extends AsyncTask<Context, Void, Boolean> {

    public String clientId;
    public String packageName;
    public int appVersionCode;
    public String sdkVersionCode;
    /**
     * Held weakly so a pending task does not keep the listener reachable; onPostExecute skips the
     * callback once it has been collected.
     */
    public WeakReference<RTBFListener> listenerRef;
    public String clientEncryptedKey;

    public ForgetMeTask(String clientId, String packageName, int appVersionCode, String sdkVersionCode,
        RTBFListener listener, String clientEncryptedKey) {
      this.clientId = clientId;
      this.packageName = packageName;
      this.appVersionCode = appVersionCode;
      this.sdkVersionCode = sdkVersionCode;
      this.listenerRef = new WeakReference<>(listener);
      this.clientEncryptedKey = clientEncryptedKey;
    }

    public final boolean sendRequest(String clientId, String packageName, int apkVersionCode,
        String sdkVersionCode, String clientEncryptedKey) {
      String toLog = "sendRequest() called with: " + "clientId = [" + clientId + "], "
          + "packageName = [" + packageName + "], "
          + "appVersionCode = [" + apkVersionCode + "], "
          + "sdkVersionCode = [" + sdkVersionCode + "], "
          + "clientEncryptedKey = [" + clientEncryptedKey + "]";

      // An empty client id or key counts as success with no network call, so the listener receives
      // true.
      if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientEncryptedKey)) {

        return true;
      }

      Response response = null;

      try {
        String jsonString = buildRequestBody(clientId, packageName, apkVersionCode, sdkVersionCode);
        byte[] jsonBytes = jsonString.getBytes();

        // thread tagging only checks that the tagger is present
        TrafficStatTagger tagger = TrafficStatTagger.SingletonHolder.instance;
        Thread.currentThread();
        if (tagger == null) {
          throw new NullPointerException();
        }
        Exceptions exceptions = Exceptions.InstanceHolder.instance;
        // The key is stored on the shared Exceptions singleton before buildRequest reads the base
        // URL, client id and secret from that same instance.
        exceptions.setClientKey(clientEncryptedKey);

        Request request = buildRequest(jsonBytes, exceptions);

        // The start time also becomes the logged row's startTime, and the duration covers only the
        // blocking execute and reading the code.
        long now = System.currentTimeMillis();
        response = RaltaTiaNdcSdk.getHttpClient().newCall(request).execute();
        int httpCode = response.code();
        long duration = System.currentTimeMillis() - now;
        logRequest(httpCode, jsonBytes.length, now, duration);

        // Only a 2xx code counts as success, though any code that came back has already been
        // logged.
        return response.isSuccessful();
      } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException | JSONException ignored) {
        return false;
      } finally {
        TrafficStatTagger tagger = TrafficStatTagger.SingletonHolder.instance;
        Thread.currentThread();
        if (tagger == null) {
          throw new NullPointerException();
        }
        // response stays null when building or executing failed, so it is closed only when a call
        // actually returned.
        if (response != null) {
          response.close();
        }
      }
    }

    /**
     * Records a single attempt with count 1, the uncompressed JSON length as bytes, and the one
     * HTTP code.
     */
    public final void logRequest(int httpCode, int bytesSent, long now, long duration) {
      SendingDatabase.RowInserter rowInserter = new SendingDatabase.RowInserter();
      rowInserter.sendSchedule = SendSingleDatabase.SendSchedule.IMMEDIATE;
      rowInserter.count = 1L;
      rowInserter.startTime = now;
      rowInserter.durationMs = duration;
      rowInserter.bytes = bytesSent;
      rowInserter.codes.add(httpCode);
      rowInserter.tag = "forget-me";
      rowInserter.insert();
    }

    /*
    writes a string like below
    { "device_id_time","package_name","dc_vrs_code"...}
     */
    public final String buildRequestBody(String clientId, String packageName, int apkVersionCode,
        String sdkVersionCode) throws JSONException {
      // For example, clientId "abc", packageName "p", version 12 and sdk "3" produce an object
      // holding device_id_time "abc", package_name "p", app_vrs_code 12 and dc_vrs_code "3"; the
      // app version is stored as a number and the sdk version as a string.
      JSONObject json = new JSONObject();
      json.put("device_id_time", clientId);
      json.put("package_name", packageName);
      json.put("app_vrs_code", apkVersionCode);
      json.put("dc_vrs_code", sdkVersionCode);
      return json.toString();
    }

    public final Request buildRequest(byte[] jsonBytes, ExceptionsInterface exceptions) {
      // HttpUrl.parse returns null for an unparsable base URL, so newBuilder then throws a
      // NullPointerException, which sendRequest turns into false.
      HttpUrl.Builder builder = HttpUrl.parse(exceptions.getBaseUrl()).newBuilder();
      builder.addPathSegments("forget-me/");
      String url = builder.toString();

      Request.Builder builder2 = new Request.Builder();
      builder2.url(url);
      builder2.header("Content-Encoding", "gzip");
      builder2.header("Accept", "*/*");
      builder2.header("X-CLIENT-ID", exceptions.getClientId());
      builder2.header("X-CLIENT-SECRET", exceptions.getClientSecret());
      // The body is the compressed form of jsonBytes, matching the Content-Encoding header set
      // above; the secret travels in a plain header rather than as an HMAC.
      builder2.post(NetworkUtils.compress(jsonBytes));

      return builder2.build();
    }

    @Override
    public Boolean doInBackground(Context... params) {

      return sendRequest(clientId, packageName, appVersionCode, sdkVersionCode, clientEncryptedKey);
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      RTBFListener listener = listenerRef.get();
      if (listener != null) {
        listener.onResult(aBoolean);
      }
    }
  }
}
