/*
 * Plain stand-in for android-gif-drawable's GifImageView: the served library decodes GIFs in
 * native code that can't load on this JVM, so this is a plain ImageView (a GIF shows its first
 * frame, or nothing). Only what the app and its layouts use.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
