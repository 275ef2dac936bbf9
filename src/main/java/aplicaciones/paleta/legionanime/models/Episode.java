/*
 * Plain holder for one episode's id, name, release date and seens count. It adds a seen flag that
 * starts false and is the only field with a setter.
 */
package aplicaciones.paleta.legionanime.models;

public class Episode {

    private int id;
    private String name;
    private String release_date;
    private int seens;
    private boolean seen;

    public Episode(int id, String name, String release_date, int seens) {
        this.id = id;
        this.name = name;
        this.release_date = release_date;
        this.seens = seens;
        this.seen = false;
    }

    public int getId() { return this.id; }
    public String getName() { return this.name; }
    public String getReleaseDate() { return this.release_date; }
    public int getSeens() { return this.seens; }
    public boolean getSeen() { return this.seen; }
    public void setSeen(boolean seen) { this.seen = seen; }
}
