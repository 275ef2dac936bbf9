/*
 * Performs one daily upload. It builds JSON from the database via DatabaseJsonUtils, gzips it into
 * a POST to the DAILY URL from the shared SendingConfig, and signs the uncompressed bytes with an
 * HMAC keyed by the client secret. It then fills the given RowInserter with the uncompressed size,
 * the HTTP code (or 0 when execute threw IOException), start time, duration and count 1, and
 * inserts the row.
 */
package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.datacollection.utils.TrafficStatTagger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

public class DailyDataSender$1 implements Runnable {

  public final DailyDataSender dailyDataSender;
  public final SendingDatabase.RowInserter rowInserter;

  public DailyDataSender$1(DailyDataSender dailyDataSender, SendingDatabase.RowInserter rowInserter) {
    this.dailyDataSender = dailyDataSender;
    this.rowInserter = rowInserter;
  }

  @Override
  public void run() {
    try {
      JSONObject json = new DatabaseJsonUtils().buildJson();
      // The same UTF-8 bytes feed both the compressed body and the HMAC, so the signature covers
      // exactly what gets decompressed on arrival.
      byte[] jsonBytes = json.toString().getBytes("utf-8");
      json.toString();
      Request.Builder builder = new Request.Builder();
      Config config = dailyDataSender.config;
      SendingConfig sendingConfig = SendingConfig.InstanceHolder.instance;
      // SendingConfig is a shared singleton, and its config is overwritten just before buildUrl so
      // the URL reflects this sender's config.
      sendingConfig.config = config;
      builder.url(sendingConfig.buildUrl(dailyDataSender.exceptions, MeasurementManager.MeasurementClass.DAILY));
      builder.header("Content-Encoding", "gzip");
      builder.addHeader("Accept", "*/*");
      builder.addHeader("X-CLIENT-ID", dailyDataSender.exceptions.getClientId());
      builder.post(NetworkUtils.compress(jsonBytes));
      // The HMAC is taken over the raw bytes, not the gzip output, and its scheme is announced as
      // version 2.
      builder.addHeader("X-hmac", NetworkUtils.computeHmac(jsonBytes, dailyDataSender.exceptions.getClientSecret()));
      builder.addHeader("X-hmac-version", "2");
      // The recorded size is the uncompressed JSON length, not the bytes sent on the wire.
      rowInserter.bytes = jsonBytes.length;
      long start = System.currentTimeMillis();

      // thread tagging only checks that the tagger is present
      TrafficStatTagger tagger = TrafficStatTagger.SingletonHolder.instance;
      Thread.currentThread();
      Response response = null;
      if (tagger == null) {
        throw new NullPointerException();
      }
      try {
        response = RaltaTiaNdcSdk.getHttpClient().newCall(builder.build()).execute();
      } catch (IOException e) {
        // a failed call is recorded below with a code of 0
      } finally {
        TrafficStatTagger clearTagger = TrafficStatTagger.SingletonHolder.instance;
        Thread.currentThread();
        if (clearTagger == null) {
          throw new NullPointerException();
        }
      }

      if (response != null) {
        rowInserter.addCode(response.code());
        response.close();
      } else {
        rowInserter.codes.add(Integer.valueOf(0));
      }
      // Duration runs from just before the call until after the code is recorded, and is measured
      // for failed calls too.
      rowInserter.durationMs = System.currentTimeMillis() - start;
      // startTime is the time captured just before the call began.
      rowInserter.startTime = start;
      rowInserter.count = 1L;
      rowInserter.insert();
    } catch (UnsupportedEncodingException | NullPointerException | IllegalArgumentException | IllegalStateException e) {
      // the daily send is dropped
    }
  }
}
