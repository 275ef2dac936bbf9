/*
 * Plays one video URL full-screen in landscape with ExoPlayer. The URL, anime id, next-episode id,
 * provider name and custom flag come from the launching intent or from saved instance state.
 * onCreate reads feature flags from AppPreferences and picks the layout. onStart builds the player
 * through initPlayer, which uses an HLS source when the URL contains "m3u8" and a plain extractor
 * source otherwise, then wires the extra buttons. The position passes through savedPosition and
 * the last-video-time preference: it is stored whenever onPause, onDestroy or leaving
 * picture-in-picture finds a player, and read back to seek on init and resume.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplicaciones.paleta.legionanime.R;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * Activity represents SimpleExoPlayer and
 * all video streaming implementation is go here
 *
 * Plays video streams (HLS or plain media files)
 *
 */

public class ExoPlayerActivity extends AppCompatActivity {

    /**
     * Stream address; any URL containing "m3u8" selects the HLS path in initPlayer.
     */
    private String videoUrl;
    private String animeId;
    /**
     * Next episode id kept as text; only a value that parses to a positive int shows or triggers
     * the next-episode button, and a non-numeric value makes Integer.parseInt throw.
     */
    private String nextEpisodeId;
    private String providerName;
    private SimpleExoPlayer player;
    private PlayerView playerView;

    private AppPreferences settings;
    private AdManager session;
    /**
     * Playback position in milliseconds held as a float; 0 means nothing to restore, and it is
     * cast to long before seeking.
     */
    private float savedPosition = 0;

    /**
     * Set to true by the pip button and not cleared in the shown code; with the license or canPip
     * it decides whether onPause keeps the player alive.
     */
    private boolean pipActive = false;
    /**
     * Feature flags read in onCreate from AppPreferences.isSourceEnabled with indices 0 to 3; a
     * custom source forces canPip and canSkipEnding to true.
     */
    boolean canSkipOpening = false;
    boolean canSkipEnding = false;
    boolean canNextEpisode = false;
    boolean canPip = false;
    boolean customSource = false;
    /**
     * True between onStop and the next onStart; onPictureInPictureModeChanged uses it to tell a
     * closed pip window from an expanded one.
     */
    private boolean stopped = false;

    /**
     * Builds the player if it is missing, ignoring any exception, then seeks to savedPosition
     * unless picture-in-picture is allowed. initPlayer calls back here after assigning player, so
     * that nested call finds a non-null player and does not enter initPlayer again.
     */
    private void restorePosition(){

        try {
            if (this.player == null) {
                initPlayer();
            }
        }catch (Exception ex){
            // nothing goes here
        }

        // Do nothing when pip is active
        // When resumed, restore position only if not minimized to pip
        if (isPipAllowed()) {
            // A player kept alive for picture-in-picture keeps its own position, so no seek is
            // made.
            return;
        }

        // Restore the last position
        if(savedPosition > 0 && this.player != null){
            this.player.seekTo((long)savedPosition);
        }

    }

    /**
     * Requests fullscreen through the window flag and, by API level, the decor view flags. API 19
     * and above add IMMERSIVE_STICKY so bars swiped in by the user hide again, API 16 to 18 use
     * the same flags without it, and older levels get only the window flag. Failures are ignored.
     */
    private void hideSystemUi(){
        try{
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 19) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            } else if (Build.VERSION.SDK_INT >= 16){
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }catch (Exception ex){
            // nothing goes here
        }
    }

    /**
     * PIP is allowed when toggled on and the user has a valid license or pip is enabled
     */

    private boolean isPipAllowed(){
        // Both parts are needed: until the pip button is pressed pipActive is false, so the result
        // is false whatever the license says.
        return this.pipActive && (session.hasValidLicense() || canPip);
    }

    /**
     * Creates the player for videoUrl, attaches it to the PlayerView, prepares it and starts
     * playback. It then seeks to the stored time and wires the extra buttons when the pro layout
     * was chosen. It relies on onCreate having set videoUrl, settings and session; a null videoUrl
     * makes it throw.
     */
    private void initPlayer() {

        // Inicializar Reproductor
        playerView = findViewById(R.id.exoplayer);

        Uri uri = Uri.parse(this.videoUrl);
        // A substring test, so a URL with "m3u8" anywhere, including its query string, takes the
        // HLS branch.
        if(videoUrl.contains("m3u8")) {

            // =========================================
            // M3U8

            // 1. Create a default TrackSelector
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive selection lets the player switch between the playlist's variants using the
            // bandwidth measured by bandwidthMeter.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // 2. Create a default LoadControl
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // 3. Create the player
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector, loadControl);

            // Produces DataSource instances through which media data is loaded.
            Handler mainHandler = new Handler();
            String userAgent = Util.getUserAgent(this, "User Agent");
            // Arguments are the user agent, no transfer listener, the default connect timeout, a
            // read timeout of 1800000 ms (30 minutes), and true to allow redirects between http
            // and https.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                    userAgent,
                    null,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                    1800000,
                    true
            );


            // This is the MediaSource representing the file to play.
            HlsMediaSource hlsMediaSource =
                    new HlsMediaSource.Factory(dataSourceFactory)
                            .setAllowChunklessPreparation(true)
                            .createMediaSource(uri);

            // Register state listener
            player.addListener(new PlayerStateListener());

            // 5. Attach player to view
            playerView.setPlayer(player);


            // 6. Prepare the player with the source.
            player.prepare(hlsMediaSource);
            player.setPlayWhenReady(true);

        }else {

            // ======================================
            // Simple exoplayer

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);

            TrackSelector trackSelector = new DefaultTrackSelector();

            LoadControl loadControl = new DefaultLoadControl();
            // This branch registers no PlayerStateListener, so keeping the screen on is left to
            // the window flag set in onCreate.
            player = ExoPlayerFactory.newSimpleInstance(this);
            playerView.setPlayer(player);
            DataSource.Factory dataSourceFactory =new DefaultDataSourceFactory(
                    this, Util.getUserAgent(this,"CloudinaryExoplayer"));
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // DefaultExtractorsFactory supplies the container extractors, and the one matching the
            // stream is picked when it loads, for progressive files such as MP4.
            MediaSource videoSource = new ExtractorMediaSource(uri,dataSourceFactory, extractorsFactory, null, null);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        }

        // Restore the position if is was able to save it
        if (settings.isLastVideoSetTime(this)){
            // The stored time was written by an earlier release of a player, so reopening
            // continues from there; a stored 0 is ignored.
            final float videoLastTime = settings.getLastVideoTime(this);
            if(videoLastTime > 0){
                savedPosition = videoLastTime;
                restorePosition();
            }
        }

        // Extra controls for licensed users, enabled sources or custom sources
        if(session.hasValidLicense() || canSkipOpening || customSource) {

            // This block runs under the same condition that made onCreate choose
            // activity_exo_player_pro, the layout these ids are looked up in.
            ImageView skip = playerView.findViewById(R.id.exo_opening);
            ImageView nextEp = playerView.findViewById(R.id.next_chapter);
            ImageView pip = playerView.findViewById(R.id.pip);

            // Show/hide next episode button
            if(TextUtils.isEmpty(nextEpisodeId)
                    || Integer.parseInt(nextEpisodeId)<=0
                    || !(session.hasValidLicense() || canNextEpisode)){
                // Hidden when there is no positive next id or the feature is off; the click
                // handler repeats both checks.
                nextEp.setVisibility(View.GONE);
            }

            // Show/hide picture-in-picture
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    || !(session.hasValidLicense() || canPip)
            ){
                // Hidden below API 24 (N), where enterPictureInPictureMode does not exist, or when
                // pip is not permitted.
                pip.setVisibility(View.GONE);
            }

            // Show/hide skip button
            if(!(session.hasValidLicense() || canSkipEnding)){
                skip.setVisibility(View.GONE);
            }


            skip.setOnClickListener(v -> {

                if(!(session.hasValidLicense() || canSkipEnding)){
                    return;
                }

                // Jumps 80 * 1000 = 80000 ms ahead, the 1 min 20 s in the toast; from 30000 ms it
                // lands at 110000 ms.
                player.seekTo(player.getCurrentPosition()+(80*1000));
                Toast.makeText(getApplicationContext(), "Saltando opening/ending (1.20 min)",Toast.LENGTH_SHORT).show();

            });

            nextEp.setOnClickListener(v -> {

                // Only for license users or when next episode is enabled
                if(!(session.hasValidLicense() || canNextEpisode)){
                    return;
                }

                // Prevent navigation to episode ids <= 0
                if(TextUtils.isEmpty(nextEpisodeId) || Integer.parseInt(nextEpisodeId) <=0){
                    return;
                }

                Toast.makeText(getApplicationContext(), "Pasando a siguiente episodio",Toast.LENGTH_SHORT).show();
                // Licensed users relaunch MainActivity with the next episode; CLEAR_TOP and
                // REORDER_TO_FRONT bring an existing instance forward rather than stacking a new
                // one. The ids travel as ints, so animeId must also parse.
                if(session.hasValidLicense()) {
                    Intent intent = new Intent(ExoPlayerActivity.this, MainActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("goTo", "video");
                    intent.putExtra("id_ep", Integer.parseInt(nextEpisodeId));
                    intent.putExtra("id_anime", Integer.parseInt(animeId));
                    intent.putExtra("prev_player", providerName);
                    startActivity(intent);
                    finish();
                }else{
                    // Without a license the request is only stored in preferences as a jump flag
                    // plus the provider name, and this activity finishes.
                    settings.setDoJump(ExoPlayerActivity.this, true);
                    settings.setPrevPlayer(this, this.providerName);
                    finish();
                }

            });

            pip.setOnClickListener(v -> {

                if(!(session.hasValidLicense() || canPip)){
                    return;
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Sets the flag before entering PiP, so isPipAllowed() in onPause() keeps the
                    // player alive. Later presses leave the flag on.
                    this.pipActive = true;
                    enterPictureInPictureMode();
                }
            });


        }
    }

    /**
     * Always stores the current position, then decides whether to release. The first branch
     * releases when pip is not allowed. The second, reached only when it is allowed, still
     * releases below API 24 or when the activity is not in pip mode, so the player outlives
     * onPause only while the pip window is showing.
     */
    private void releasePlayer() {

        if(this.player != null) {
            this.savedPosition = this.player.getCurrentPosition();
            this.settings.setLastVideoTime(this, savedPosition);
            if(!isPipAllowed()){
                this.player.release();
                this.player = null;
            } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInPictureInPictureMode()){
                this.player.release();
                this.player = null;
            }
        }
    }


    /**
     * Toggles picture in picture flag
     * @return The pip flag status
     */
    private boolean togglePipFlag(){
        return this.pipActive = !this.pipActive;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen turned on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hide system ui
        hideSystemUi();

        session =new AdManager(this);
        settings = new AppPreferences();

        canSkipOpening = settings.isSourceEnabled(this, 0);
        canNextEpisode = settings.isSourceEnabled(this, 1);
        canPip = settings.isSourceEnabled(this, 2);
        canSkipEnding = settings.isSourceEnabled(this, 3);

        // Restore state after recreation
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; a recreated activity takes its
            // saved position and ids instead of the intent's.
            this.videoUrl = savedInstanceState.getString("url");
            this.savedPosition = savedInstanceState.getFloat("last_position");
            this.animeId = savedInstanceState.getString("anime_id");
            this.nextEpisodeId = savedInstanceState.getString("next_episode_id");
            this.providerName = savedInstanceState.getString("provider");
            this.customSource = savedInstanceState.getBoolean("custom");
        }else{
            Intent intent = getIntent();
            videoUrl = intent.getStringExtra("url");
            animeId = intent.getStringExtra("anime_id");
            nextEpisodeId = intent.getStringExtra("next_episode_id");
            providerName = intent.getStringExtra("provider");

            if(intent.hasExtra("custom")){
                customSource = intent.getBooleanExtra("custom", false);
            }
        }

        // Enable freely custom source
        if(customSource){
            canPip = true;
            canSkipEnding = true;
        }

        // User has license, source is enabled or video is custom
        if (session.hasValidLicense() || canSkipOpening || customSource) {
            // The pro layout supplies the skip, next-episode and pip buttons that initPlayer looks
            // up under this same condition.
            setContentView(R.layout.activity_exo_player_pro);
        }else {
            setContentView(R.layout.activity_exo_player);
        }

        // Always set landscape mode
        AppUtils utils =new AppUtils(this);
        utils.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, this);
    }

    /**
     * Always save the last position
     */
    @Override
    public void onDestroy(){

        // Saves the position and releases any player still held, such as one kept for pip or one
        // rebuilt after the last onPause.
        if(player != null) {
            savedPosition = player.getCurrentPosition();
            this.settings.setLastVideoTime(this, savedPosition);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Runs after super.onPause and frees the player whenever the activity leaves the
        // foreground, except while the pip window is showing.
        this.releasePlayer();
    }

    /**
     * This method is called when user unable to see pip
     *
     * All resources must be released to prevent leaks
     *
     * @param isInPictureInPictureMode When changing to picture in picture, this value is true
     * @param newConfig Configuration variables for user orientation
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

        // Nothing to do when entering pip, or when pip ends while the activity is still started,
        // which is the user expanding the window back. Leaving pip after onStop means the pip
        // window was closed, so the player is released and the activity finishes.
        if(isInPictureInPictureMode || !stopped){
            return;
        }

        try {
            if (this.player != null) {
                // Save the last position
                // For seek() it requires milliseconds
                this.savedPosition = this.player.getCurrentPosition();
                this.settings.setLastVideoTime(this, savedPosition);
                this.player.release();
                this.player = null;
            }

            finish();
        }catch (Exception ex){
            // nothing goes here
        }
    }

    private class PlayerStateListener extends Player.DefaultEventListener {

        /**
         *
         * @param playWhenReady false when activity is minimized or player is paused/stopped
         * @param playbackState the current player state
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The screen stays on only while buffering or ready with playWhenReady set; paused,
            // idle and ended states let it turn off.
            if(playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                if(!playWhenReady){
                    playerView.setKeepScreenOn(false);
                }else {
                    playerView.setKeepScreenOn(true);
                }
            }else {
                playerView.setKeepScreenOn(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Decor view flags can be cleared while the activity is away, so they are set again on
        // every resume before the position is restored.
        hideSystemUi();

        // Restore the last position
        restorePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // savedPosition here is the value last captured by releasePlayer,
        // onPictureInPictureModeChanged or restored state, not a fresh read from the player.
        savedInstanceState.putString("url", this.videoUrl);
        savedInstanceState.putFloat("last_position", this.savedPosition);
        savedInstanceState.putString("provider",this.providerName);
        savedInstanceState.putString("anime_id", this.animeId);
        savedInstanceState.putString("next_episode_id", this.nextEpisodeId);
        savedInstanceState.putBoolean("custom", this.customSource);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared first so that a pip change after a restart is not taken as the window being
        // closed.
        this.stopped = false;
        // Builds a new player only when none is kept. releasePlayer() during onPause() normally
        // leaves player null by then.
        if (this.player == null) {
            // After a full release the player is rebuilt, which reads the stored time again and
            // seeks there.
            initPlayer();
        }
    }

    @Override
    public void onStop(){

        super.onStop();

        // Marks the activity as stopped, checked when leaving pip mode
        this.stopped = true;
    }

    @Override
    public void onUserLeaveHint() {
        // Pressing home after the pip button has been used moves playback into the pip window;
        // before that pipActive is false and nothing happens.
        if(isPipAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enterPictureInPictureMode();
        }
    }

}
