package io.bravovia.utils

object AndroidXChecker {

    /**
     * True when the app ships AndroidX (its core library is on the class path).
     */
    fun isAvailable(): Boolean = try {
        Class.forName("androidx.core.content.ContextCompat")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
