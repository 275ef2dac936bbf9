package b0.a.b.g.c;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * Obfuscated name of org.apache.poi.hssf.usermodel.HSSFSheet: hands on to the real sheet.
 */
public final class j_2 {
    private final HSSFSheet sheet;

    j_2(HSSFSheet sheet) {
        this.sheet = sheet;
    }

    /** createRow(int) */
    public h_2 a(int row) {
        return new h_2(sheet.createRow(row));
    }

    /** getRow(int); null when the row doesn't exist */
    public h_2 b(int row) {
        HSSFRow found = sheet.getRow(row);
        return found == null ? null : new h_2(found);
    }

    /** getLastRowNum() */
    public int c() {
        return sheet.getLastRowNum();
    }
}
