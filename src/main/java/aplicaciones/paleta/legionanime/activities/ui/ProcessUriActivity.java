/*
 * Turns a VIEW link into extras for NotificationReceivedActivity, then starts that activity and
 * finishes itself. The query parameters v and v2 go through AppPreferences.getDecoded and must
 * yield positive integer ids. The parameter t must pass isValidToken for the link type given by k
 * before any extras are added. A link that is not a VIEW action, lacks parameters, fails the token
 * check or throws anywhere still opens NotificationReceivedActivity, with no extras.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

import java.util.Arrays;

public class ProcessUriActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is on screen only briefly, since onCreate always ends by starting the next
        // activity and finishing.
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();

        Intent i = new Intent(this, NotificationReceivedActivity.class);
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {

                Uri data = intent.getData();
                AppPreferences appPreferences = new AppPreferences();
                String v = data.getQueryParameter("v"),
                        v2 = data.getQueryParameter("v2"),
                        k = data.getQueryParameter("k"),
                        t = data.getQueryParameter("t"),
                        msg = data.getQueryParameter("msg"),
                        encodedId,
                        encodedId2 ;

                // t, k and v must all be non-empty; otherwise the intent is sent without extras.
                if (!TextUtils.isEmpty(t) && !TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                    encodedId = appPreferences.getDecoded(v);
                    // A decoded value that is not numeric throws NumberFormatException, which the
                    // catch below turns into a bare intent.
                    int decodedId = Integer.parseInt(encodedId);

                    if (decodedId > 0) {
                        // Valida k para anime
                        if (k.equals("a") && isValidToken(t, 1, decodedId)) {
                            i.putExtra("push_title", "Enlace compartido");
                            // Underscores become spaces and the text is lowercased, e.g.
                            // "Mi_Anime" becomes "mi anime"; a missing msg throws here and is
                            // caught below.
                            i.putExtra("push_message", msg.replaceAll("_", " ").toLowerCase());
                            i.putExtra("push_kind", "2");
                            i.putExtra("push_idEp", "");
                            i.putExtra("push_idAnime", encodedId);

                            //aqui validar un episodio
                        } else if (k.equals("e")) {
                            encodedId2 = appPreferences.getDecoded(v2);
                            int decodedId2 = Integer.parseInt(encodedId2);
                            if (decodedId2 > 0) {
                                if (isValidToken(t, 2, decodedId2)) {
                                    i.putExtra("push_title", "Enlace compartido");
                                    i.putExtra("push_message", msg.replaceAll("_", " ").toLowerCase());
                                    i.putExtra("push_kind", "1");
                                    i.putExtra("push_idEp", encodedId2);
                                    i.putExtra("push_idAnime", encodedId);
                                }
                            }

                        }
                    }


                }
            }
        } catch (Exception e) {
            Log.w("ProcessUriActivity", "Enlace no valido", e);
            // Replacing the intent drops any extras already added before the failure, such as
            // push_title when msg is missing.
            i = new Intent(this, NotificationReceivedActivity.class);
        }
        startActivity(i);
        finish();
    }

    /**
     * Reverses t and looks for it in one of four fixed three-entry lists, chosen by k (1 or 2) and
     * the parity of decodedId; e.g. t "abcd" is looked up as "dcba". Any other k leaves three null
     * entries, so the result is false.
     */
    public static boolean isValidToken(String t, int k, int decodedId) {
        StringBuffer buff = new StringBuffer(t);
        String encoded = buff.reverse().toString();

        String[] tokens = new String[3];
        if (k == 2 && decodedId % 2 != 0)
            tokens = new String[]{"23de", "2be8", "9be6"};
        else if (k == 2 && decodedId % 2 == 0)
            tokens = new String[]{"387e", "62e0", "d8e0"};
        else if (k == 1 && decodedId % 2 != 0)
            tokens = new String[]{"6278", "6083", "ac63"};
        else if (k == 1 && decodedId % 2 == 0)
            tokens = new String[]{"4950", "f308", "408a"};
        return (Arrays.asList(tokens).contains(encoded));
    }

}
