package b0.a.b.i.c;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Obfuscated name of org.apache.poi.ss.usermodel.Workbook, as far as the app's code calls it.
 */
public interface n_2 {
    /** write(OutputStream) */
    void a(OutputStream out) throws IOException;
}
