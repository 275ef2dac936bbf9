package b0.a.b.g.c;

import org.apache.poi.hssf.usermodel.HSSFRow;

/**
 * Obfuscated name of org.apache.poi.hssf.usermodel.HSSFRow: hands on to the real row.
 */
public final class h_2 {
    private final HSSFRow row;

    h_2(HSSFRow row) {
        this.row = row;
    }

    /** createCell(int) */
    public f_2 a(int column) {
        return new f_2(row.createCell(column));
    }
}
