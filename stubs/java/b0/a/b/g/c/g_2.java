package b0.a.b.g.c;

import org.apache.poi.hssf.usermodel.HSSFFont;

/**
 * Obfuscated name of org.apache.poi.hssf.usermodel.HSSFFont: hands on to the real font.
 */
public final class g_2 {
    private final HSSFFont font;

    g_2(HSSFFont font) {
        this.font = font;
    }

    /** setBold(boolean) */
    public void a(boolean bold) {
        font.setBold(bold);
    }
}
