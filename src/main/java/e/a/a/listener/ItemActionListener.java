package e.a.a.listener;

/**
 * Callbacks reporting a selected integer position and a changed seen flag.
 */
public interface ItemActionListener {
    void onItemSelected(int i);

    void onSeenChanged(boolean z);
}
