package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import aplicaciones.paleta.legionanime.R;

/**
 * Shows a static help page
 *
 * Features:
 * <ol>
 *
 *    <li>If EXTRA is set, shows a outward page</li>
 * </ol>
 *
 */

public class HelpActivity extends AppCompatActivity {

    // Attributes
    private TableLayout innerTable;
    private TableLayout outerTable;
    private ImageView moreQuestionsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Kept non-null as a default; replaced only when the "outer" extra is present.
        Bundle data = new Bundle();

        // Initialize UI elements
        innerTable = findViewById(R.id.tl_help_inner);
        outerTable = findViewById(R.id.tl_help_outer);
        moreQuestionsView = findViewById(R.id.iv_more_questions);

        // Attach click listener
        moreQuestionsView.setOnClickListener((v) ->{
            Intent settings = new Intent(HelpActivity.this, SettingsActivity.class);
            // Section 10 is opened in SettingsActivity.
            settings.putExtra("section", 10);
            startActivity(settings);
        });

        // Hide outward table
        outerTable.setVisibility(View.GONE);
        innerTable.setVisibility(View.VISIBLE);

        // Check if outward disclaimer is requested
        // Maybe the intent has no extras
        try {
            if (getIntent().hasExtra("outer")) {
                data = getIntent().getExtras();
                // Any other value of "outer", including a non-int one that reads as 0, keeps the
                // inner table.
                if (Objects.requireNonNull(data).getInt("outer") == 1) {
                    outerTable.setVisibility(View.VISIBLE);
                    innerTable.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            // Nothing goes here
        }
    }
}
