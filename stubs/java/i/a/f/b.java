package i.a.f;

import android.graphics.Bitmap;

/**
 * BitmapRequestListener of the Fast Android Networking replacement (see i.a.b.a).
 */
public interface b {
    void a(Bitmap response);

    void a(i.a.d.a error);
}
