package b0.a.b.g.c;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import b0.a.b.i.c.n_2;

/**
 * Obfuscated name of org.apache.poi.hssf.usermodel.HSSFWorkbook: hands on to a real one.
 */
public class k_2 implements n_2 {
    private final HSSFWorkbook workbook = new HSSFWorkbook();

    /** createSheet() */
    public j_2 w() {
        return new j_2(workbook.createSheet());
    }

    /** setSheetName(int, String) */
    public void a(int sheet, String name) {
        workbook.setSheetName(sheet, name);
    }

    /** createFont() */
    public g_2 v() {
        return new g_2(workbook.createFont());
    }

    @Override
    public void a(OutputStream out) throws IOException {
        workbook.write(out);
    }
}
