package aplicaciones.paleta.legionanime.models;

/**
 * One video provider of an episode, read with Gson from an entry of the reply's "players" array:
 * the provider code ("F1C", "FHD", ...) and its encoded stream reference.
 */
public class ProviderOption {
    private String option;
    private String name;

    public String getOption() { return this.option; }

    public String getName() { return this.name; }
}
