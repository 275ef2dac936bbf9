package e.a.a.listener;

import aplicaciones.paleta.legionanime.models.StringPair;

/**
 * Callbacks for a no-argument refresh and for a loaded StringPair.
 */
public interface TitleListener {
    void onRefresh();

    void onTitleLoaded(StringPair stringPair);
}
