/*
 * Shows a pushed or shared notification by copying the intent's push_* extras into a
 * NotificationsFragment placed in content_frame, both when the activity is created and when a new
 * intent reaches it while running. On creation it also sets up ads and the toolbar. For a session
 * whose first value is non-zero and whose second is non-empty, it may start an ApiRequestTask.
 * When that task completes with request code 21, the JSON goes to AdManager and the ads are
 * initialised again. The fragment reads title, msg, kind, id_ep and id_anime, so both copy paths
 * must keep these keys.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;

import com.google.android.gms.ads.AdView;

import app.api.ApiRequestTask;
import app.anime.detail.NotificationsFragment;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;
import app.util.DateChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class NotificationReceivedActivity extends AppCompatActivity implements ApiRequestTask.Callback2{
    private ApiRequestTask requestTask;
    private AppUtils themeHelper;
    private AdManager adHelper;
    /**
     * Fixed value handed to AppUtils.setToolbarTitle in setupToolbar; what it selects is decided
     * inside AppUtils.
     */
    private int themeId=13;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_received);

        // Must be assigned before setupToolbar runs, since setupToolbar calls it.
        themeHelper = new AppUtils(this);
        // Información de sesion
        AppPreferences appPreferences = new AppPreferences();
        ArrayList<String> userInfo = appPreferences.getSessionInfo(this);
        DateChecker dateChecker = new DateChecker(this);

        // parseInt throws on a non-numeric first session value, which would abort onCreate before
        // the ads and fragment are set up.
        if(Integer.parseInt(userInfo.get(0))!=0 && !TextUtils.isEmpty(userInfo.get(1))){
            // A request is sent when the stored update time for slot 6 equals 1, or when
            // DateChecker reports it is outside a one "dias" period; otherwise nothing is sent.
            if(appPreferences.getUpdateTime(this,6)==1
                    || !dateChecker.isWithinPeriod(appPreferences.getUpdateTime(this,6),1,"dias")){
                // The third session value is the only request parameter.
                ArrayList<String> params = new ArrayList<>(Arrays.asList(userInfo.get(2)));
                requestTask = new ApiRequestTask(this, this, 37, 21, 21, params);
                requestTask.execute();
            }
        }

        //AD GOOGLE ADMOD
        adHelper = new AdManager(this);
        // Ads are set up at once; loadAds repeats this same call after a request with code 21
        // completes.
        adHelper.initAds((AdView) findViewById(R.id.adView), (RelativeLayout) findViewById(R.id.inmobi_container));

        //Método para setear el titulo de pantalla
        setupToolbar();


        // Extras missing from the intent come back as null and are stored as null under the
        // fragment's keys.
        Bundle bundle = new Bundle();
        String title, message, kind, id_anime, id_ep;
        title = getIntent().getStringExtra("push_title");
        message = getIntent().getStringExtra("push_message");
        kind = getIntent().getStringExtra("push_kind");
        id_ep = getIntent().getStringExtra("push_idEp");
        id_anime = getIntent().getStringExtra("push_idAnime");
        bundle.putString("title",title);
        bundle.putString("msg",message);
        bundle.putString("kind",kind);
        bundle.putString("id_ep",id_ep);
        bundle.putString("id_anime",id_anime);

        Fragment fragment = new NotificationsFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the activity is already open and receives another intent; the same key mapping
        // as onCreate is used, and replace puts the newer notification in place of the fragment
        // shown.
        if(intent != null){
            intent.getExtras().getString("push_title");
            Bundle bundle = new Bundle();
            String titleN, messageN, kindN, id_animeN, id_epN;
            titleN = intent.getExtras().getString("push_title");
            messageN = intent.getExtras().getString("push_message");
            kindN = intent.getExtras().getString("push_kind");
            id_epN = intent.getExtras().getString("push_idEp");
            id_animeN = intent.getExtras().getString("push_idAnime");
            bundle.putString("title",titleN);
            bundle.putString("msg",messageN);
            bundle.putString("kind",kindN);
            bundle.putString("id_ep",id_epN);
            bundle.putString("id_anime",id_animeN);

            Fragment fragment = new NotificationsFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // ASYNC TASKS
    @Override
    public void asyncRequestStarted(int request, int idSwitch) {
    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int request, int idSwitch) {
        // Only request code 21 is handled; the raw JSON text goes to a fresh AdManager before
        // loadAds reinitialises the ad views.
        if(request == 21){
            //AD GOOGLE ADMOD
            new AdManager(this).handleResponse(result.toString());
            loadAds();
        }
    }

    @Override
    public void asyncRequestWithError(String error, int request, int idSwitch) {
    }



    @Override
    public void asyncRequestTryAgain(int request, int idSwitch, int objId) {
    }

    // METHODS
    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        themeHelper.setToolbarTitle(toolbar, themeId);
        // A failure in setSupportActionBar is logged and swallowed, so the screen still opens
        // without an action bar.
        try{
            setSupportActionBar(toolbar);
        }catch(Exception e){
            Log.e("TEAMPS", "Error in set support action bar.");
        }
    }

    /**
     * Relies on adHelper having been created in onCreate.
     */
    public void loadAds(){
        //Agregamos Ads en caso visualice
        adHelper.initAds((AdView) findViewById(R.id.adView), (RelativeLayout) findViewById(R.id.inmobi_container));
    }

}
