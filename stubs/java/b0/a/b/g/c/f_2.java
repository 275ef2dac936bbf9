package b0.a.b.g.c;

import org.apache.poi.hssf.usermodel.HSSFCell;

/**
 * Obfuscated name of org.apache.poi.hssf.usermodel.HSSFCell: hands on to the real cell.
 */
public final class f_2 {
    private final HSSFCell cell;

    f_2(HSSFCell cell) {
        this.cell = cell;
    }

    /** setCellValue(String) */
    public void a(String value) {
        cell.setCellValue(value);
    }
}
