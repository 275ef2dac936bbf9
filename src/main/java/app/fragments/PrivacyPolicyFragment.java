package app.fragments;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Privacy policy page of the drawer. MainActivity also opens the policy in the browser; this page
 * keeps the link at hand inside the app.
 */
public class PrivacyPolicyFragment extends Fragment {

    private static final String POLICY_URL = "https://portal.example/politica";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView policyText = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policyText.setPadding(padding, padding, padding, padding);
        policyText.setText("Política de Privacidad\n\nPuede consultar nuestra política de privacidad en " + POLICY_URL);
        Linkify.addLinks(policyText, Linkify.WEB_URLS);
        return policyText;
    }
}
