/*
 * Hosts either a settings screen or a FAQ screen, picked by the "section" int extra, and stores an
 * image the user picks for the app's custom image. onCreate reads the section and applies the dark
 * theme unless the section is 10. It then builds the toolbar and ads and places SettingsFragment
 * (with ads hidden) or FaqFragment into R.id.content. onActivityResult handles request code 1: it
 * turns the returned URI into a path, decodes a Bitmap, and saves it as a string together with its
 * MIME type in AppPreferences. onCreate must set the section field before setupToolbar runs,
 * because setupToolbar reads it.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;

import com.google.android.gms.ads.AdView;

import app.fragments.FaqFragment;
import app.fragments.SettingsFragment;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.anime.core.util.UriPathResolver;

import java.io.FileDescriptor;
import java.io.IOException;

public class SettingsActivity extends AppCompatActivity {

    // app common preference and functions
    private AppUtils themeHelper;
    /**
     * Set to this activity in onCreate; onActivityResult uses it for toasts, AppUtils and the
     * preference writes.
     */
    private Context context;
    /**
     * Value 10 selects the FAQ fragment and skips the dark theme; any other value shows the
     * settings fragment. It also picks the toolbar title.
     */
    private int section = 0;

    /**
     * Opens the URI read-only through the content resolver and decodes the image straight from its
     * file descriptor. Returns null if opening throws an IOException, and also when BitmapFactory
     * cannot decode the data. The finally block closes the descriptor on every path.
     */
    private Bitmap loadBitmap(Uri selectedImage) {
        Bitmap bitmap = null;
        ParcelFileDescriptor input = null;
        try {
            input = getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor fd = input.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fd);
            input.close();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    // ----------------------------------------------------------------------------------
    // setup the toolbar
    // ----------------------------------------------------------------------------------
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title depends on section, so this call only gives the right title after onCreate has
        // read the extra; before that the field holds 0.
        themeHelper.setToolbarTitle(toolbar, this.section);
        try {
            // Failures are only logged, so the screen still opens, just without an action bar.
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            Log.e("TEAMPS", "Error in set support action bar.");
        }

        try {
            if (getSupportActionBar() != null) {
                // The up arrow's press arrives as android.R.id.home in onOptionsItemSelected,
                // which finishes the activity.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ex) {
            Log.e("TEAMPS", "Error in set display home as up enabled.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri thisUri = null;
        String pathImageGot = null;

        // Only request code 1 with RESULT_OK yields a URI; any other result leaves thisUri null
        // and the rest of the method is skipped.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                thisUri = data.getData();
            }
        }

        // begin manage activity result
        if (thisUri != null) {
            try {
                pathImageGot = thisUri.getPath();
                // Prefers the path from UriPathResolver and falls back to the raw URI path; if
                // both are null, only the toast is shown and nothing is saved.
                String realPath = UriPathResolver.getPath(this, thisUri);
                if (realPath != null) {
                    pathImageGot = realPath;
                } else if (pathImageGot != null) {
                    pathImageGot = pathImageGot;
                } else {
                    Toast.makeText(context, "Ruta de archivo desconocida.", Toast.LENGTH_LONG).show();
                }

                if (pathImageGot != null) {
                    AppPreferences instance = new AppPreferences();
                    final AppUtils helper = new AppUtils(context);
                    Bitmap bmImg;

                    // The MIME type is stored only after the image itself has been saved.
                    // Paths containing "document/acc" are read through the content URI, not as a
                    // file path. All others go to the file decoder.
                    if (pathImageGot.contains("document/acc")) bmImg = loadBitmap(thisUri);
                    else bmImg = helper.decodeBitmapFile(pathImageGot);
                    if (bmImg == null) {
                        Toast.makeText(context, "No se pudo cargar la imagen.", Toast.LENGTH_LONG).show();
                    } else {
                        // The bitmap is kept as a string made by AppUtils. The MIME type comes
                        // from the content resolver and is null when the provider reports no type.
                        String toSaveBitmap = helper.bitmapToString(bmImg);
                        instance.setCustomImage(context, toSaveBitmap);
                        String mimeType = getContentResolver().getType(thisUri);
                        instance.setCustomImageMimeType(context, mimeType);
                    }

                }
            } catch (Exception ex) {
                // Any exception while resolving or decoding is logged and reported with the same
                // toast as a failed decode, so nothing is saved.
                Log.e("TEAMPS", "Error loading custom image.", ex);
                Toast.makeText(context, "No se pudo cargar la imagen.", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences instance = new AppPreferences();

        Bundle bundle = new Bundle();
        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras();

        // The activity expects an extras bundle; getInt falls back to 0 only when the "section"
        // key is absent.
        assert extras != null;
        section = extras.getInt("section", 0);
        if (section != 10) {
            try {
                if (instance.isThemeDark(this)) {
                    // setTheme runs before setContentView so that the inflated views pick up the
                    // dark style.
                    setTheme(R.style.SettingsBlackFragmentStyle);
                    // Navigation bar colour can only be set from Lollipop on.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            } catch (Exception e1) {
            }
        }

        setContentView(R.layout.activity_settings_recents);
        this.context = this;
        themeHelper = new AppUtils(this);
        setupToolbar();

        // Carries the section on to SettingsFragment, which receives it as its arguments.
        bundle.putInt("section", section);

        AdManager adManager = new AdManager(this);
        // Ads are set up for both sections; only the settings branch then hides them.
        adManager.initAds((AdView) findViewById(R.id.adView), (RelativeLayout) findViewById(R.id.inmobi_container));

        if (section != 10) {
            adManager.setAdsVisible(false);
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(bundle);
            // SettingsFragment goes through the framework fragment manager and FaqFragment through
            // the support manager; each replaces whatever R.id.content holds.
            getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        } else {
            FaqFragment fragment = new FaqFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        // The up case still falls through to super after finish().
        return super.onOptionsItemSelected(menuItem);
    }

}
