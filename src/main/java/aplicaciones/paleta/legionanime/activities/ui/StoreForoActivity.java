package aplicaciones.paleta.legionanime.activities.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;

import app.fragments.NewsWebFragment;

/**
 * Tienda (section 11) y foro (section 12) del menú lateral: muestra NewsWebFragment con esa
 * sección, como MainActivity muestra las noticias.
 */
public class StoreForoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        int section = getIntent().getIntExtra("section", 11);
        toolbar.setTitle(section == 11 ? "Tienda" : "Foro");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            Fragment fragment = new NewsWebFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section", section);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
