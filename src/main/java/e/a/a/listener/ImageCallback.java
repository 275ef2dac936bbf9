package e.a.a.listener;

/**
 * Single-method callback that hands back an int and a response string.
 */
public interface ImageCallback {
    void onResult(int i, String response);
}
