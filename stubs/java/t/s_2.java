package t;

import kotlin.Unit;

/**
 * Obfuscated name of kotlin.Unit, as the app's Java code returns it from a Kotlin callback.
 */
public final class s_2 {
    public static final Unit a = Unit.INSTANCE;

    private s_2() {
    }
}
