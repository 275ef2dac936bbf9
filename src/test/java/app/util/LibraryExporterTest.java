package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import io.realm.Realm;

/** The library exported to a sheet in Downloads, from the account's lists (JSON) and from the local store. */
@RunWith(PhoneHost.class)
public class LibraryExporterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Sheet read(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".xls");
        try (FileInputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in).getSheet("Favoritos y más");
        }
    }

    private static String cell(Sheet sheet, int row, int column) {
        return sheet.getRow(row).getCell(column).getStringCellValue();
    }

    @Test
    public void bothLibrariesBecomeAColumnPerList() throws Exception {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        LibraryExporter exporter = new LibraryExporter();

        // The account's lists as the server sends them (my_anime_data).
        assertTrue(exporter.exportJson("Favoritos_nube", "{\"favorites\":[{\"id\":1,\"name\":\"Cielo de Acero\"},"
                + "{\"id\":3,\"name\":\"Noche Escarlata\"}],\"follows\":[],\"watch_afters\":[{\"id\":2,"
                + "\"name\":\"Jardín de Papel\"}],\"finisheds\":[]}"));
        Sheet sheet = read("Favoritos_nube");
        assertEquals("Ver Luego", cell(sheet, 0, 2));
        assertEquals("Noche Escarlata", cell(sheet, 2, 0));
        assertEquals("Jardín de Papel", cell(sheet, 1, 2));

        Realm.w().a(realm -> {
            for (String name : new String[]{"Ruta Estelar", "Akira"}) {
                AnimeEntry entry = realm.a(AnimeEntry.class);
                entry.setId(name.length());
                entry.setNameKey(name);
            }
        });
        AnimeRepository repository = new AnimeRepository(context);
        repository.setFavorite(1, 12, true);
        repository.setFavorite(1, 5, true);
        repository.setFavorite(2, 5, true);
        assertTrue(exporter.exportRepository("Favoritos", repository));
        sheet = read("Favoritos_local");
        assertEquals("Akira", cell(sheet, 1, 0));
        assertEquals("Ruta Estelar", cell(sheet, 2, 0));
        assertEquals("Akira", cell(sheet, 1, 1));

        // Nothing cached from the account: no file.
        assertFalse(exporter.exportJson("Favoritos_vacio", ""));
    }
}
