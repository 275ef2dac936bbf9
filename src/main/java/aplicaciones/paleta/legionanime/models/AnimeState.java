/*
 * Holds an identifier, a kind code and five boolean flags (favorite, follow, watch after,
 * finished, seen) for one entry. The constructor sets all seven fields, and afterwards only the
 * identifier can be read or changed.
 */
package aplicaciones.paleta.legionanime.models;

public class AnimeState {
    private int id;
    private boolean favorite;
    private boolean follow;
    private boolean watch_after;
    private boolean finished;
    private boolean seen;
    private int kind;


    public AnimeState(int id, boolean favorite, boolean follow,
                      boolean watch_after, boolean finished, boolean seen, int kind) {
        this.id = id;
        this.kind = kind;
        this.favorite = favorite;
        this.follow = follow;
        this.watch_after = watch_after;
        this.finished = finished;
        this.seen = seen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
