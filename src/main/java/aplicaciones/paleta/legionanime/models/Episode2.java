/*
 * Stores one received episode notice: title, description, kind code, episode id and anime id. The
 * notification service below saves it as a table row through Cupboard.
 */
package aplicaciones.paleta.legionanime.models;

public class Episode2 {
    private Long _id;
    private String title;
    private int kind;
    private String description;
    private int id_ep;
    private int id_anime;

    public Episode2(int id, String title, String description,int kind, int id_anime) {
        this.title = title;
        this.kind = kind;
        this.description = description;
        this.id_ep = id;
        this.id_anime = id_anime;
    }
    public String getDescription() {
        return description;
    }

    public int getId() {
        return id_ep;
    }

    public int getId_anime() {
        return id_anime;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public Long get_id() {
        return _id;
    }

    public void setId_anime(int id_anime) {
        this.id_anime = id_anime;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Empty defaults: title and description become empty strings rather than null, the ids and
     * kind are 0, and _id stays null, as it does in the other constructor.
     */
    public Episode2(){
        title = "";
        kind = 0;
        description = "";
        id_ep = 0;
    }
}
