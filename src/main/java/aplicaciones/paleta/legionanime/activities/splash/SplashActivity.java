/*
 * Shows an animated splash screen while deciding, from stored preferences, which background work
 * to start before opening MainActivity. onCreate binds the views and runs loaderPreferences, which
 * clears the saved page and filter state, fetches device location info once, always starts
 * ProService and starts AutoCompleteService in at most one of three modes. The first window focus
 * runs the icon intro and then finalAnimation, which normally opens MainActivity when the title
 * fade ends. In the third mode isFan is set and an ApiRequestTask runs, so navigation instead
 * waits for one of the two request callbacks to call finalAnimation(true).
 */
package aplicaciones.paleta.legionanime.activities.splash;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.services.AutoCompleteService;
import aplicaciones.paleta.legionanime.services.ProService;

import app.api.ApiRequestTask;
import app.net.VolleySingleton;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.DateChecker;
import app.util.NetworkChecker;
import app.util.DialogFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements ApiRequestTask.Callback2 {

    ImageView iconImageView;
    TextView nameTextView, exploreButton;
    ImageView bgImageView;

    private Context mContext = this;
    private AppPreferences preferences;
    private ApiRequestTask asyncFanConnector;
    /**
     * Guards the intro so that the focus callback, which fires again whenever focus returns,
     * starts it only once.
     */
    Boolean isRunning = false;
    /**
     * Set only by the third branch of loaderPreferences. While it is true, the intro's own fade
     * does not navigate, and the request callbacks do.
     */
    Boolean isFan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initUI();
        initDataBindings();

        // If any of the preference or service setup throws, the splash is skipped and MainActivity
        // opens at once.
        try {
            loaderPreferences();
        } catch (Exception e) {
            changeActivity();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        if(!isRunning) {
            isRunning = true;
            // The zero-duration step snaps the icon to four times its size and fully transparent.
            // Its end listener then starts the visible 1500 ms zoom back to normal scale and full
            // opacity.
            iconImageView.animate().scaleX(4).scaleY(4).alpha(0).setDuration(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    iconImageView.animate().scaleX(1).scaleY(1).alpha(1).setDuration(1500).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            finalAnimation(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    private void initDataBindings(){

        DialogFactory.loadImage(this,bgImageView,R.drawable.star_bg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAsyncProccess();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Calling this on each of pause, stop and destroy does no harm, because a null task is
        // skipped and any exception from cancel is ignored.
        removeAsyncProccess();

    }

    @Override
    public void onStop() {
        super.onStop();
        removeAsyncProccess();

    }

    private void initUI(){

        iconImageView = (ImageView) findViewById(R.id.iconImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        exploreButton = (TextView) findViewById(R.id.exploreButton);
        bgImageView = (ImageView) findViewById(R.id.s2bgImageView);
    }

    private void loaderPreferences(){

        preferences = new AppPreferences();
        preferences.clearPage(mContext);
        preferences.clearFilters(mContext);
        NetworkChecker networkChecker = new NetworkChecker();
        DateChecker dateChecker = new DateChecker(mContext);
        String[] info = preferences.getDeviceInfo(mContext);

        // Device info is fetched only when all five stored fields are empty. The request is
        // asynchronous, so the result is saved after this method returns. On error nothing is
        // stored, so the fields stay empty and the next launch asks again.
        if(info[0].equals("") && info[1].equals("") && info[2].equals("") && info[3].equals("") && info[4].equals("")){

         VolleySingleton.getInstance(mContext).requestInfo((response, error) -> {

                    if(error == null){

                       String ip = response.ip;
                        String city = response.city;
                        String country = response.country;
                        String code = response.code;
                        String zone = response.getZone();
                        preferences.saveDeviceInfo(mContext,ip,city,country,code,zone);

                    }
            });

        }
        // The subscription check; ProService itself decides whether it is due.
        startService(new Intent(this, ProService.class));
        // The branches are tried in order and at most one runs; each needs the date lock off and a
        // network connection. Each also checks a stored update time in slot 7, 5 or 1, which must
        // be either 1 or outside the period isWithinPeriod checks with the arguments 1 and "dias".
        Intent intent = new Intent(this, AutoCompleteService.class);
        // The "advice" mode also needs the recents tip counter to be exactly 3. Unlike the second
        // branch, it records no new time for its slot here.
        if(!dateChecker.isLocked() && networkChecker.isConnected(mContext) && preferences.getRecentsTip(mContext) == 3 && (preferences.getUpdateTime(mContext,7) == 1 || !dateChecker.isWithinPeriod(preferences.getUpdateTime(mContext,7), 1, "dias"))){
            intent.putExtra("from","advice");
            startService(intent);
        }
        else if(!dateChecker.isLocked() && networkChecker.isConnected(mContext) && (preferences.getUpdateTime(mContext,5) == 1 || !dateChecker.isWithinPeriod(preferences.getUpdateTime(mContext,5), 1, "dias"))){
            intent.putExtra("from","normal");
            startService(intent);
            // Records a new time in slot 5, the same slot this branch checks.
            preferences.setUpdateTime(mContext,5);

        }
        else if(!dateChecker.isLocked() && networkChecker.isConnected(mContext) && preferences.getUpdateMode(mContext) == 0 && (preferences.getUpdateTime(mContext,1) == 1 || !dateChecker.isWithinPeriod(preferences.getUpdateTime(mContext,1), 1, "dias"))){
          // Only this branch waits for the server. isFan stops the intro from navigating, and
          // doConnection's callbacks record slot 1 and then navigate.
          isFan = true;
            intent.putExtra("from","normal");
            startService(intent);
            doConnection();
        }



    }

    /**
     * cut is true only when a request callback calls this. Navigation happens when the title fade
     * ends, unless isFan is set and cut is false. Example: on a plain launch isFan is false, so
     * the intro's call navigates. In the third mode the intro's call only fades in the texts, and
     * the later callback call navigates.
     */
    private void finalAnimation(boolean cut){

        exploreButton.animate().alpha(1).setDuration(400).start();
        nameTextView.animate().alpha(1).setDuration(800).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if(!isFan || cut) {
                    changeActivity();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    private void changeActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }



    private void doConnection(){

        // This activity receives the callbacks, and none of them reads the process ids it is
        // handed back.
        asyncFanConnector = new ApiRequestTask(this,mContext,7,8);
        asyncFanConnector.execute();

    }

    private void removeAsyncProccess(){

        try{


            if(asyncFanConnector != null) {
                asyncFanConnector.cancel(true);
            }
        }catch (Exception ignored){

        }
    }

    @Override
    public void asyncRequestCompleted(JSONObject mainObject,int mainProccessId,int subProccessId) {


        AppUtils importer = new AppUtils(mContext);
        ArrayList<Object> result =  importer.parseResponse(String.valueOf(mainObject), 0,"");
        // result[0] is a Boolean success flag. When it is true, result[1] must be a numeric
        // string, because Integer.parseInt throws otherwise. It becomes the stored update mode,
        // which the third branch of loaderPreferences needs to be 0.
        if((Boolean)result.get(0)){

            preferences.setUpdateMode(mContext,Integer.parseInt(result.get(1).toString()));
            preferences.setUpdateTime(mContext,1);

        }
        else{

            // Slot 1 is recorded on both outcomes, so a negative answer also counts as a completed
            // check.
            preferences.setUpdateTime(mContext,1);
        }

        finalAnimation(true);

    }

    @Override
    public void asyncRequestTryAgain(int mainProccessId,int subProccessId, int error_code) {


    }

    @Override
    public void asyncRequestStarted( int mainProccessId,int subProccessId) {


    }

    @Override
    public void asyncRequestWithError(String mainReport,int mainProccessId,int subProccessId) {

        // A failed request still records slot 1 and lets the splash go on to MainActivity.
        preferences.setUpdateTime(mContext,1);

        finalAnimation(true);

    }
}
