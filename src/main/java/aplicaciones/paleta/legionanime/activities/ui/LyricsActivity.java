package aplicaciones.paleta.legionanime.activities.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import aplicaciones.paleta.legionanime.R;

import app.anime.detail.LyricsFragment;

/**
 * Lyrics of one song: hosts LyricsFragment with the "mediafile" extra (the song as JSON), the way
 * MediaFilesActivity hosts MediaFilesFragment.
 */
public class LyricsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("mediafile", getIntent().getStringExtra("mediafile"));
            LyricsFragment lyrics = new LyricsFragment();
            lyrics.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, lyrics).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
