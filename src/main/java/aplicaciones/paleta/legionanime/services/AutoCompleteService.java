/*
 * Runs up to two background API requests when started and stores their JSON replies in app
 * preferences. onStartCommand picks which to launch from the intent's "from" extra: a value
 * containing "advice" starts only the second request, and anything else starts both. Each slot
 * keeps its task in a field, so a start command arriving while that task runs does not launch a
 * duplicate. The completion and error callbacks stop the service once the other slot's task is not
 * running, and onDestroy cancels both tasks.
 */
package aplicaciones.paleta.legionanime.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import app.api.ApiRequestTask;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AutoCompleteService extends Service implements ApiRequestTask.Callback2 {

    private ApiRequestTask primaryTask;
    private ApiRequestTask secondaryTask;

    public AutoCompleteService() {
    }

    private void startRequest(int which) {
        try{
            String strNum = "";
            ArrayList<String> params = new ArrayList<>(Arrays.asList(strNum));
            if(which == 1) {
                // A new task is created only when the slot is empty or its previous task is not
                // RUNNING. An AsyncTask can execute just once, so a finished task is replaced, not
                // rerun.
                if( primaryTask == null || (primaryTask != null && primaryTask.getStatus() != AsyncTask.Status.RUNNING) ) {
                    // The last constructor argument, 1 here and 2 below, comes back as requestId
                    // in the callbacks, and asyncRequestCompleted uses it to choose how to store
                    // the reply.
                    primaryTask = new ApiRequestTask(this, getApplicationContext(), 7, 19, 1, params);
                    primaryTask.execute();
                }
            }
            if(which == 2) {
                if( secondaryTask == null || (secondaryTask != null && secondaryTask.getStatus() != AsyncTask.Status.RUNNING) ) {
                    secondaryTask = new ApiRequestTask(this, getApplicationContext(), 7, 25, 2, params);
                    secondaryTask.execute();
                }
            }
        }catch(Exception excep){}
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        cancelRequests();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent.
        Bundle bundle = intent != null ? intent.getExtras() : null;
        // With no extras no request starts, so neither callback ever reaches stopSelf.
        if(bundle != null) {
            String source = (String) bundle.get("from");
            // Example: a "from" of "advice_screen" starts only request 2, while "home" or an empty
            // value starts request 1 and then request 2.
            if (!TextUtils.isEmpty(source) && source.contains("advice")) {
                startRequest(2);
            } else {
                startRequest(1);
                startRequest(2);
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    private void cancelRequests() {
        try {
            if(primaryTask != null) {
                // cancel(true) may interrupt the worker thread. Exceptions during cancellation are
                // ignored, so onDestroy still reaches super.onDestroy.
                primaryTask.cancel(true);
            }
            if(secondaryTask != null) {
                secondaryTask.cancel(true);
            }
        }catch(Exception ex){}
    }

    @Override
    public void asyncRequestStarted(int requestCode, int requestId) {

    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int requestCode, int requestId) {
        try {
            Context mContext = getApplicationContext();
            AppUtils utils = new AppUtils(mContext);
            AppPreferences appPrefs = new AppPreferences();

            // Request 1 carries general data. When the first element of the parsed response is
            // true, the second element is saved, along with the recommendations and tips fields of
            // the raw JSON; otherwise nothing is stored.
            if(requestId == 1){
                ArrayList<Object> dataGeneral = utils.parseResponse(String.valueOf(result), 0, "Ya no hay más directorios por cargar.");
                if((Boolean) dataGeneral.get(0)) {
                    appPrefs.setGeneralData(mContext, dataGeneral.get(1).toString());
                    appPrefs.setRecommendations(mContext, utils.getJsonField(String.valueOf(result), "recommendations"));
                    appPrefs.setTips(mContext, utils.getJsonField(String.valueOf(result), "tips"));
                }
            }else{
                // Any other id is the notice reply, handled by its integer status field. Statuses
                // 0 and 1 save the whole reply as notice data on every path, and other status
                // values save nothing.
                int requestStatus = Integer.parseInt(result.get("status").toString());
                if(requestStatus == 0) {
                    appPrefs.setNoticeData(mContext, result.toString());
                }else if(requestStatus == 1) {
                    // If "aviso" is missing, or the saved copy cannot be parsed, the exception
                    // reaches the catch below and nothing is saved.
                    JSONObject JSONResult = new JSONObject(result.get("aviso").toString());
                    String strJsonSaved = appPrefs.getAdvice(mContext);
                    if(!TextUtils.isEmpty(strJsonSaved)) {
                        JSONObject jsonSaved = new JSONObject(strJsonSaved);
                        JSONObject JSONSaved = new JSONObject(jsonSaved.get("aviso").toString());
                        if(JSONSaved.getString("id").equals(JSONResult.getString("id"))){
                            appPrefs.setNoticeData(mContext, result.toString());
                        }else{
                            appPrefs.setNoticeData(mContext, result.toString());
                        }
                    }else{
                        appPrefs.setNoticeData(mContext, result.toString());
                    }
                }
            }
        } catch (Exception ex) { }
        // Runs after any result, even a parse failure, so the service stops once no other
        // request is still running.
        if(!otherRequestRunning(requestId)) {
            stopSelf();
        }
    }

    /**
     * Checks the slot of the request that did not just report: id 1 checks secondaryTask, and any
     * other id checks primaryTask. A null slot or a task that is not RUNNING counts as idle.
     * Example: if request 2 fails while request 1 runs, the service stays; when request 1
     * completes, slot 2 is idle and stopSelf runs.
     */
    private boolean otherRequestRunning(int requestId) {
        ApiRequestTask other = requestId == 1 ? secondaryTask : primaryTask;
        return other != null && other.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void asyncRequestTryAgain(int requestCode, int retriesDone, int requestId) {

    }

    @Override
    public void asyncRequestWithError(String error, int requestCode, int requestId) {
        if(!otherRequestRunning(requestId)) {
            stopSelf();
        }
    }
}
