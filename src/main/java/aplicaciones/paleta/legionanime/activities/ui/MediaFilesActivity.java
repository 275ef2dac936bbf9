/*
 * Hosts a MediaFilesFragment under a toolbar and the ad views, passing the int "id" from the
 * launching intent into the fragment's arguments. onCreate builds the helpers, sets up the
 * toolbar, loads the ads and applies the dark navigation bar. It adds the fragment only on first
 * creation, and Up simply closes the screen.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;

import com.google.android.gms.ads.AdView;

import app.anime.detail.MediaFilesFragment;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;

public class MediaFilesActivity extends AppCompatActivity {

    private AppUtils toolbarHelper;
    private AppPreferences prefs;
    private AdManager adsHelper;

    /**
     * Loads the banner and native ad container only when adsHelper.showInterstitial(5) returns
     * true.
     */
    public void initAds() {
        if (adsHelper.showInterstitial(5)) {
            loadAds();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarHelper.setToolbarTitle(toolbar, 15);
        try {
            // Errors from installing the action bar are swallowed; the Up arrow is enabled only
            // when an action bar exists.
            setSupportActionBar(toolbar);
        } catch (Exception ignore) {
        }
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ignore) {
        }
    }

    public void loadAds() {
        AdView mAdView = findViewById(R.id.adView);
        RelativeLayout nativeAd = findViewById(R.id.inmobi_container);
        adsHelper.initAds(mAdView, nativeAd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_files);
        toolbarHelper = new AppUtils(this);
        setupToolbar();
        adsHelper = new AdManager(this);
        prefs = new AppPreferences();
        AdView mAdView = findViewById(R.id.adView);
        RelativeLayout nativeAd = findViewById(R.id.inmobi_container);
        adsHelper.initAds(mAdView, nativeAd);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (prefs.isThemeDark(this)) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
        } catch (Exception ignore) {
        }
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The launching intent must carry extras, otherwise getExtras() returns null and this
            // line throws; a missing "id" key gives 0.
            bundle.putInt("id", getIntent().getExtras().getInt("id"));
            MediaFilesFragment resume = new MediaFilesFragment();
            resume.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, resume).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
