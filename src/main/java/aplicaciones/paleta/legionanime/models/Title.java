/*
 * Names one expandable group of EpisodeExpandable rows. getEpisodes returns the ExpandableGroup
 * base class's getItems(), typed as a list of EpisodeExpandable.
 */
package aplicaciones.paleta.legionanime.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class Title extends ExpandableGroup<EpisodeExpandable> {

    public Title(String title, List<EpisodeExpandable> items) {
        super(title, items);
    }

    public List<EpisodeExpandable> getEpisodes() {
        return getItems();
    }
}
