/*
 * Realm object recording per-episode state: episode id, owning anime id, title, seen flag,
 * download flag and last-seen time. Public getters and setters forward to one-letter override
 * methods, which alone read and write the fields. downloaded is reached only through a() and
 * d(boolean), and no public accessor calls them.
 */
package aplicaciones.paleta.legionanime.models;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class EpisodeRecord extends RealmObject implements io.realm.k_2 {

    private int episodeId;
    private int animeId;
    private String title;
    private boolean seen;
    private boolean downloaded;
    private long lastSeen;

    public EpisodeRecord() {
        if (this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
    }
    public int getAnimeId() { return u(); }
    public int getEpisodeId() { return b(); }
    public long getLastSeen() { return p(); }
    public String getTitle() { return d(); }
    public boolean isSeen() { return c(); }
    public void setLastSeen(long lastSeen) { c(lastSeen); }
    public void setAnimeId(int animeId) { f(animeId); }
    public void setEpisodeId(int episodeId) { a(episodeId); }
    public void setSeen(boolean seen) { a(seen); }
    public void setTitle(String title) { a(title); }

    @Override
    public int u() {
        return animeId;
    }

    @Override
    public int b() {
        return episodeId;
    }

    @Override
    public String d() {
        return title;
    }

    @Override
    public boolean c() {
        return seen;
    }

    @Override
    public long p() {
        return lastSeen;
    }

    @Override
    public void f(int value) {
        this.animeId = value;
    }

    /**
     * The argument type picks the field: a(int) sets episodeId, a(String) sets title and
     * a(boolean) sets seen. f(int), not a(int), is the one that sets animeId.
     */
    @Override
    public void a(int value) {
        this.episodeId = value;
    }

    @Override
    public void a(String value) {
        this.title = value;
    }

    @Override
    public void a(boolean value) {
        this.seen = value;
    }

    @Override
    public void c(long value) {
        this.lastSeen = value;
    }

    @Override
    public boolean a() {
        return downloaded;
    }
    @Override
    public void d(boolean value) {
        this.downloaded = value;
    }
}
