package app.util;

import android.os.Environment;
import android.text.TextUtils;

import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;

import b0.a.b.g.c.h_2;
import b0.a.b.g.c.j_2;
import b0.a.b.g.c.k_2;
import b0.a.b.i.c.n_2;

import io.realm.k0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LibraryExporter {

    public boolean exportJson(String sLink, String jsonAnimes) {
        try {
            if (!TextUtils.isEmpty(jsonAnimes)) {
                ArrayList<Object> lists = this.buildLists();
                j_2 listas = (j_2) lists.get(1);
                this.importJson(jsonAnimes, listas);
                n_2 writer = (n_2) lists.get(0);
                return this.writeWorkbook(writer, sLink);
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public boolean exportRepository(String sLink, AnimeRepository animeRepository) {
        try {
            ArrayList<Object> lists = this.buildLists();
            j_2 listas = (j_2) lists.get(1);
            this.importLocal(animeRepository, listas);
            n_2 writer = (n_2) lists.get(0);
            return this.writeWorkbook(writer, sLink+"_local");
        } catch (Exception ignore) {
        }
        return false;
    }

    private void importJson(String sLink, j_2 listas) {
        try {
            JSONTokener jsonTokener = new JSONTokener(sLink);
            Object json = jsonTokener.nextValue();
            if (json instanceof JSONObject) {
                JSONObject animes = new JSONObject(sLink);
                this.addJsonItems(0, animes.optJSONArray("favorites"), listas);
                this.addJsonItems(1, animes.optJSONArray("follows"), listas);
                this.addJsonItems(2, animes.optJSONArray("watch_afters"), listas);
                this.addJsonItems(3, animes.optJSONArray("finisheds"), listas);
            }
        } catch (Exception ignore) {
        }
    }

    private void importLocal(AnimeRepository animeRepository, j_2 listas) {
        try {
            this.addRealmItems(0, animeRepository.getFavoriteAnimes(), listas);
            this.addRealmItems(1, animeRepository.getFollowedAnimes(), listas);
            this.addRealmItems(2, animeRepository.getWatchAfterAnimes(), listas);
            this.addRealmItems(3, animeRepository.getSeenAnimes(), listas);
        } catch (Exception ignore) {
        }
    }

    private void addJsonItems(int column, JSONArray jsonArray, j_2 listas) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // row 0 holds the headers
                    int row = i + 1;
                    h_2 excelRow = row > listas.c() ? listas.a(row) : listas.b(row);
                    excelRow.a(column).a(jsonArray.getJSONObject(i).get("name").toString());
                }
            } catch (JSONException ignore) {
            }
        }
    }

    private void addRealmItems(int column, k0_2<AnimeEntry> realmList, j_2 listas) {
        if (realmList != null) {
            for (int i = 0; i < realmList.size(); i++) {
                int row = i + 1;
                h_2 excelRow = row > listas.c() ? listas.a(row) : listas.b(row);
                excelRow.a(column).a(realmList.get(i).getNameKey());
            }
        }
    }

    private ArrayList<Object> buildLists() {
        k_2 workbook = new k_2();
        j_2 wrapper = workbook.w();
        workbook.a(0, "Favoritos y más");
        String[] list = {"Favoritos", "Siguiendo", "Ver Luego", "Terminados"};
        workbook.v().a(true);

        h_2 row = wrapper.a(0);
        int length = list.length;
        for (int i = 0; i < length; i++) {
            String str = list[i];
            row.a(i).a(str);
        }

        ArrayList<Object> returnList = new ArrayList<Object>();
        returnList.add(workbook);
        returnList.add(wrapper);
        return returnList;
    }

    private boolean writeWorkbook(n_2 writer, String sLink) {
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String path = "/" + sLink + ".xls";
            File downloadFileDir = new File(sd, path);
            FileOutputStream out = new FileOutputStream(downloadFileDir);
            try {
                writer.a(out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }
}
