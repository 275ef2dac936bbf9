/*
 * Writes a user's four anime lists (favorites, following, watch later, finished) as columns of a
 * one-sheet .xls file in the public Downloads folder. exportJson takes the lists from a JSON text,
 * and exportRepository takes them from AnimeRepository and adds "_local" to the file name.
 * buildLists makes the workbook with a header in row 0. Each list then fills its column from row 1
 * down, sharing rows with the other columns. Both exports return true only when writeWorkbook
 * writes the file.
 */
package app.util;

import android.os.Environment;
import android.text.TextUtils;

import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;

import io.realm.k0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LibraryExporter {

    /**
     * Empty JSON returns false with no file. Non-object JSON still writes a header-only workbook
     * and returns true.
     */
    public boolean exportJson(String sLink, String jsonAnimes) {
        try {
            if (!TextUtils.isEmpty(jsonAnimes)) {
                ArrayList<Object> lists = this.buildLists();
                HSSFSheet listas = (HSSFSheet) lists.get(1);
                this.importJson(jsonAnimes, listas);
                Workbook writer = (Workbook) lists.get(0);
                return this.writeWorkbook(writer, sLink);
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public boolean exportRepository(String sLink, AnimeRepository animeRepository) {
        try {
            ArrayList<Object> lists = this.buildLists();
            HSSFSheet listas = (HSSFSheet) lists.get(1);
            this.importLocal(animeRepository, listas);
            Workbook writer = (Workbook) lists.get(0);
            return this.writeWorkbook(writer, sLink+"_local");
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * The sLink parameter holds the JSON text, not a path. The tokenizer checks that the first
     * value is an object before it is parsed again. A missing key gives a null array and leaves
     * that column empty. An exception stops the remaining lists, but the rows already filled are
     * still written.
     */
    private void importJson(String sLink, HSSFSheet listas) {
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

    private void importLocal(AnimeRepository animeRepository, HSSFSheet listas) {
        try {
            this.addRealmItems(0, animeRepository.getFavoriteAnimes(), listas);
            this.addRealmItems(1, animeRepository.getFollowedAnimes(), listas);
            this.addRealmItems(2, animeRepository.getWatchAfterAnimes(), listas);
            this.addRealmItems(3, animeRepository.getSeenAnimes(), listas);
        } catch (Exception ignore) {
        }
    }

    private void addJsonItems(int column, JSONArray jsonArray, HSSFSheet listas) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // row 0 holds the headers
                    int row = i + 1;
                    // Reuses a row another list already created, or creates it. For example, 3
                    // favorites create rows 1 to 3; 5 follows then reuse rows 1 to 3 and create
                    // rows 4 and 5.
                    HSSFRow excelRow = row > listas.getLastRowNum() ? listas.createRow(row) : listas.getRow(row);
                    // An item without "name" throws JSONException, which ends only this column.
                    excelRow.createCell(column).setCellValue(jsonArray.getJSONObject(i).get("name").toString());
                }
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Same row layout as addJsonItems, filled from each entry's getNameKey.
     */
    private void addRealmItems(int column, k0_2<AnimeEntry> realmList, HSSFSheet listas) {
        if (realmList != null) {
            for (int i = 0; i < realmList.size(); i++) {
                int row = i + 1;
                HSSFRow excelRow = row > listas.getLastRowNum() ? listas.createRow(row) : listas.getRow(row);
                excelRow.createCell(column).setCellValue(realmList.get(i).getNameKey());
            }
        }
    }

    /**
     * Returns the workbook at index 0 and its sheet at index 1; callers cast by those positions.
     */
    private ArrayList<Object> buildLists() {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet wrapper = workbook.createSheet();
        workbook.setSheetName(0, "Favoritos y más");
        String[] list = {"Favoritos", "Siguiendo", "Ver Luego", "Terminados"};
        workbook.createFont().setBold(true);

        HSSFRow row = wrapper.createRow(0);
        int length = list.length;
        for (int i = 0; i < length; i++) {
            String str = list[i];
            row.createCell(i).setCellValue(str);
        }

        ArrayList<Object> returnList = new ArrayList<Object>();
        returnList.add(workbook);
        returnList.add(wrapper);
        return returnList;
    }

    /**
     * Writes Downloads/<sLink>.xls, replacing any existing file of that name. The stream is closed
     * even if the write fails, and any error gives false.
     */
    private boolean writeWorkbook(Workbook writer, String sLink) {
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String path = "/" + sLink + ".xls";
            File downloadFileDir = new File(sd, path);
            FileOutputStream out = new FileOutputStream(downloadFileDir);
            try {
                writer.write(out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }
}
