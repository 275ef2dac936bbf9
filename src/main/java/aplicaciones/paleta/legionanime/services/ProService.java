/*
 * Runs at most one API request per start, passes the reply to AdManager, and then stops itself.
 * onStartCommand reads session info from preferences and stops without a request when the first
 * entry is 0, when the second is empty, or when stored update time 6 is not 1 and falls within one
 * "dias" period. Otherwise it sends the third entry as the only parameter. Both completion and
 * error call stopSelf, and onDestroy cancels a task that is still running.
 */
package aplicaciones.paleta.legionanime.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import app.api.ApiRequestTask;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.DateChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ProService extends Service implements ApiRequestTask.Callback2 {
    private ApiRequestTask requestTask;

    public ProService() {
    }

    private void cancelRequest() {
        try {
            if(requestTask != null) {
                requestTask.cancel(true);
            }
        }catch(Exception ex){}
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            DateChecker dateChecker = new DateChecker(getApplicationContext());
            // A task still RUNNING from an earlier start is left alone, and no new request is
            // made. An AsyncTask cannot run twice, so a finished one is replaced.
            if( requestTask == null || (requestTask != null && requestTask.getStatus() != AsyncTask.Status.RUNNING) ) {
                AppPreferences appPrefs = new AppPreferences();
                ArrayList<String> sessionInfo = appPrefs.getSessionInfo(getApplicationContext());
                // Example: session info ["1", "abc", "42"] with an update time of 1 passes every
                // check and sends "42", while a first entry of "0" stops the service at once. A
                // non-numeric first entry throws, the catch swallows it, and neither a request nor
                // stopSelf follows.
                if (Integer.parseInt(sessionInfo.get(0)) == 0 || TextUtils.isEmpty(sessionInfo.get(1)) ||
                        (appPrefs.getUpdateTime(getApplicationContext(), 6) != 1 && dateChecker.isWithinPeriod(appPrefs.getUpdateTime(getApplicationContext(), 6), 1, "dias"))) {
                    stopSelf();
                } else {
                    ArrayList<String> params = new ArrayList<>(Arrays.asList(sessionInfo.get(2)));
                    requestTask = new ApiRequestTask(ProService.this, getApplicationContext(), 37, 21, 21, params);
                    requestTask.execute();
                }
            }
        } catch (Exception ex) {}
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void asyncRequestStarted(int requestCode, int requestId) {

    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int requestCode, int requestId) {
        try{
            AdManager adManager = new AdManager(getApplicationContext());
            adManager.handleResponse(result.toString());
        }catch(Exception exception){}
        // Stops after every completion, even when handleResponse threw, because the catch above
        // swallows the exception.
        stopSelf();
    }

    @Override
    public void asyncRequestTryAgain(int requestCode, int retriesDone, int requestId) {

    }

    @Override
    public void asyncRequestWithError(String error, int requestCode, int requestId) {
        stopSelf();
    }
}
