package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Page shown by MainActivity for a drawer item it has no other screen for: it points to the
 * store's list of our other apps.
 */
public class OtherAppsFragment extends Fragment {

    private static final String STORE_URL = "https://play.google.com/store/apps/collection/cluster?clp=igNEChkKEzc0NjgyNTkzOTkzNjkyMjYwNDQQCBgDEiUKH2FwbGljYWNpb25lcy5wYWxldGEubGVnaW9uYW5pbWUQARgDGAE%3D:S:ANO1ljI1iMk&gsr=CkeKA0QKGQoTNzQ2ODI1OTM5OTM2OTIyNjA0NBAIGAMSJQofYXBsaWNhY2lvbmVzLnBhbGV0YS5sZWdpb25hbmltZRABGAMYAQ%3D%3D:S:ANO1ljJM2O8";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView appsText = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        appsText.setPadding(padding, padding, padding, padding);
        appsText.setText("Otras Apps\n\nToque aquí para ver nuestras otras aplicaciones en la tienda.");
        appsText.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL))));
        return appsText;
    }
}
