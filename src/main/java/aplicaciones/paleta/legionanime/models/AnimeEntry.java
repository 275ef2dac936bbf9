/*
 * Stores one anime entry as a Realm object. It holds several name variants, studio, synopsis,
 * dates, status and genre strings, image URLs and image byte arrays, counters, timestamps, a
 * rating, boolean flags and a RealmList of EpisodeRecord. Only the one-letter override methods at
 * the bottom touch the fields, and each public getter or setter just calls one of them. The public
 * names often differ from the field they actually reach: for example, getSynopsis reads nameEn and
 * getEpisodes reads sortOrder. Before changing anything, follow the call through to its one-letter
 * method rather than trusting the name.
 */
package aplicaciones.paleta.legionanime.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * The constructor sets no field, so a new unmanaged entry starts with Java defaults: null strings,
 * arrays and episodes list, zero numbers and false flags.
 */
public class AnimeEntry extends RealmObject implements io.realm.b {
    private String nameJp;
    private String studio;
    private String synopsis;
    private String releaseDate;
    private String status;
    private String genre;
    private String banner;
    private String nameEn;
    private boolean pinned;
    private long createdAt;
    private long updatedAt;
    private int totalEpisodes;
    private int watchedCount;
    private float rating;
    private int position;
    private int sortOrder;
    /**
     * Only k() reaches this list, and nothing in the class assigns it, so an unmanaged entry
     * returns null from k().
     */
    private RealmList<EpisodeRecord> episodes;
    private int id;
    private int year;
    private String slug;
    private String nameKey;
    private String title;
    private byte[] posterThumb;
    private byte[] poster;
    private byte[] bannerBytes;
    private boolean subbed;
    private boolean synced;
    private boolean airing;
    private boolean finished;
    private boolean deleted;
    private boolean notified;
    private boolean favorite;
    private boolean locked;
    /**
     * Written only by b(long) and read only by J(); no public accessor calls either of them.
     */
    private long lastUpdate;
    private String thumbnailUrl;
    private String imageUrl;
    private String nameX;
    private String nameY;
    private String nameZ;
    private String nameAlt;
    private String originalTitle;
    private String nameRo;
    private int score;

    public AnimeEntry() {
        // Realm-managed proxies need their object context injected on construction.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // The public accessors delegate to the proxy accessors so Realm-managed instances work.
    public void setStudio(String studio) {
        // Writes studio through j(String). getSequel reads it back, while getStudios reads
        // originalTitle.
        j(studio);
    }

    public String getJapaneseName() {
        return a();
    }

    public void setNameX(String nameX) {
        d(nameX);
    }

    public String getCoverExtension() {
        // Reads the genre field through S(), the same field setGenre writes.
        return S();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        a(thumbnailUrl);
    }

    public int getKindContent() {
        // Returns watchedCount through v(), the value setWatchedCount stores.
        return v();
    }

    public void setBanner(String banner) {
        c(banner);
    }

    public String getSeason() {
        // Returns nameZ through g(), so it reflects the last setNameZ call.
        return g();
    }

    public void setNameRo(String nameRo) {
        n(nameRo);
    }

    public String getStatus() {
        return i();
    }

    public void setNameJp(String nameJp) {
        g(nameJp);
    }

    public String getSeens() {
        // Returns the synopsis field through B(); setSynopsis is its writer.
        return B();
    }

    public void setGenre(String genre) {
        p(genre);
    }

    public String getDuration() {
        // Returns nameY through O(), as stored by setNameY.
        return O();
    }

    public void setNameZ(String nameZ) {
        h(nameZ);
    }

    public String getType() {
        // Returns releaseDate through r(), as stored by setReleaseDate.
        return r();
    }

    public void setStatus(String status) {
        k(status);
    }

    public boolean isWaitingList() {
        // Reads the notified flag through G(), the one setNotified writes.
        return G();
    }

    public void setSynopsis(String synopsis) {
        s(synopsis);
    }

    public void setNameY(String nameY) {
        e(nameY);
    }

    public void setReleaseDate(String releaseDate) {
        m(releaseDate);
    }

    public String getImageUrl() {
        return T();
    }

    public String getStudios() {
        // Returns originalTitle through j(), as stored by setOriginalTitle.
        return j();
    }

    public String getAlternativeName() {
        // Returns nameAlt through x(), as stored by setNameAlt.
        return x();
    }

    public String getSynopsis() {
        // Returns nameEn through C(), not the synopsis field; setNameEn feeds it.
        return C();
    }

    public int getSequelId() {
        // Returns score through e(), as stored by setScore.
        return e();
    }

    public String getPromotionalExtension() {
        // Returns slug through M(), as stored by setSlug.
        return M();
    }

    public void setRating(float rating) {
        a(rating);
    }

    public String getNameKey() {
        return I();
    }

    public String getGenres() {
        // Returns title through P(), as stored by setTitle.
        return P();
    }

    public void setPosterThumb(byte[] posterThumb) {
        a(posterThumb);
    }

    public boolean isDeleted() {
        // Reads deleted through A(), the flag setDeleted writes.
        return A();
    }

    public void setUpdatedAt(long updatedAt) {
        d(updatedAt);
    }

    public boolean isFavorite() {
        // The favourite list flag, which AnimeRepository.setFavorite writes through setDeleted.
        return A();
    }

    public boolean isFollowed() {
        // Reads locked through y(), as stored by setLocked.
        return y();
    }

    public void setLocked(boolean locked) {
        h(locked);
    }

    public void setCreatedAt(long createdAt) {
        a(createdAt);
    }

    public String getSequel() {
        // Returns the studio field through z(), the one setStudio writes.
        return z();
    }

    public boolean isSubbed() {
        return D();
    }

    public boolean isFinished() {
        // Reads synced through N(), as stored by setSynced. The finished flag is read by
        // hasPromotionalImage instead.
        return N();
    }

    public void setScore(int score) {
        e(score);
    }

    public boolean isAiring() {
        return U();
    }

    public void setSortOrder(int sortOrder) {
        b(sortOrder);
    }

    public int getEpisodes() {
        // Returns sortOrder through n(), not the size of the episodes list; setSortOrder feeds it.
        return n();
    }

    public void setId(int id) {
        a(id);
    }

    public int getId() {
        return b();
    }

    public void setFavorite(boolean favorite) {
        // Writes favorite through e(boolean). Only t() reads that field back, and no public getter
        // here calls t().
        e(favorite);
    }

    public byte[] getPromotionalImage() {
        // Returns posterThumb through E(), the bytes setPosterThumb stores.
        return E();
    }

    public void setYear(int year) {
        c(year);
    }

    public byte[] getPoster() {
        return L();
    }

    public void setTotalEpisodes(int totalEpisodes) {
        h(totalEpisodes);
    }

    public byte[] getBannerBytes() {
        return R();
    }

    public void setWatchedCount(int watchedCount) {
        d(watchedCount);
    }

    public boolean isPinned() {
        return h();
    }

    public void setPinned(boolean pinned) {
        g(pinned);
    }

    public String getEndDate() {
        // Returns nameX through f(), as stored by setNameX.
        return f();
    }

    public void setFinished(boolean finished) {
        // Writes finished through a(boolean). Only c() reads it back, and hasPromotionalImage is
        // the public caller of c().
        a(finished);
    }

    public int getHasOped() {
        // Returns position through H(), as stored by setPosition.
        return H();
    }

    public void setNotified(boolean notified) {
        j(notified);
    }

    public long getUpdatedAt() {
        return m();
    }

    public int getMalId() {
        // Returns year through l(), as stored by setYear.
        return l();
    }

    public void setImageUrl(String imageUrl) {
        b(imageUrl);
    }

    public String getPrequel() {
        // Returns thumbnailUrl through d(), as stored by setThumbnailUrl.
        return d();
    }

    public void setOriginalTitle(String originalTitle) {
        i(originalTitle);
    }

    public long getCreatedAt() {
        return o();
    }

    public void setNameAlt(String nameAlt) {
        q(nameAlt);
    }

    public String getAlternateCover() {
        // Returns the banner string through q(), as stored by setBanner. bannerBytes is a separate
        // byte field with its own accessors.
        return q();
    }

    public void setNameEn(String nameEn) {
        r(nameEn);
    }

    public int getPrequelId() {
        // Returns totalEpisodes through w(), as stored by setTotalEpisodes.
        return w();
    }

    public void setSlug(String slug) {
        l(slug);
    }

    public float getRating() {
        return Q();
    }

    public void setNameKey(String nameKey) {
        o(nameKey);
    }

    public String getStartDate() {
        // Returns nameRo through F(), as stored by setNameRo.
        return F();
    }

    public void setTitle(String title) {
        f(title);
    }

    public boolean hasPromotionalImage() {
        return c();
    }

    public void setPoster(byte[] poster) {
        c(poster);
    }

    public void setBannerBytes(byte[] bannerBytes) {
        b(bannerBytes);
    }

    public void setDeleted(boolean deleted) {
        i(deleted);
    }

    public void setPosition(int position) {
        g(position);
    }

    public void setSubbed(boolean subbed) {
        b(subbed);
    }

    public void setSynced(boolean synced) {
        c(synced);
    }

    public void setAiring(boolean airing) {
        f(airing);
    }

    @Override
    public boolean A() {
        return deleted;
    }

    @Override
    public String B() {
        return synopsis;
    }

    @Override
    public String C() {
        return nameEn;
    }

    @Override
    public boolean D() {
        return subbed;
    }

    @Override
    public byte[] E() {
        return posterThumb;
    }

    @Override
    public String F() {
        return nameRo;
    }

    @Override
    public boolean G() {
        return notified;
    }

    @Override
    public int H() {
        return position;
    }

    @Override
    public String I() {
        return nameKey;
    }

    @Override
    public long J() {
        return lastUpdate;
    }

    @Override
    public byte[] L() {
        return poster;
    }

    @Override
    public String M() {
        return slug;
    }

    @Override
    public boolean N() {
        return synced;
    }

    @Override
    public String O() {
        return nameY;
    }

    @Override
    public String P() {
        return title;
    }

    @Override
    public float Q() {
        return rating;
    }

    @Override
    public byte[] R() {
        return bannerBytes;
    }

    @Override
    public String S() {
        return genre;
    }

    @Override
    public String T() {
        return imageUrl;
    }

    @Override
    public boolean U() {
        return airing;
    }

    @Override
    public String a() {
        return nameJp;
    }

    @Override
    public void a(float rating) {
        this.rating = rating;
    }

    @Override
    public void a(int id) {
        this.id = id;
    }

    /**
     * Overloads of a pick their field by argument type alone. For example, a(5) sets id, a(5L)
     * sets createdAt, a(5f) sets rating and a(true) sets finished. A literal of the wrong type
     * therefore silently writes a different field.
     */
    @Override
    public void a(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void a(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void a(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void a(byte[] posterThumb) {
        this.posterThumb = posterThumb;
    }

    @Override
    public int b() {
        return id;
    }

    @Override
    public void b(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void b(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public void b(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void b(boolean subbed) {
        this.subbed = subbed;
    }

    @Override
    public void b(byte[] bannerBytes) {
        this.bannerBytes = bannerBytes;
    }

    @Override
    public void c(int year) {
        this.year = year;
    }

    @Override
    public void c(String banner) {
        this.banner = banner;
    }

    @Override
    public void c(boolean synced) {
        this.synced = synced;
    }

    @Override
    public void c(byte[] poster) {
        this.poster = poster;
    }

    @Override
    public boolean c() {
        return finished;
    }

    @Override
    public String d() {
        return thumbnailUrl;
    }

    @Override
    public void d(int watchedCount) {
        this.watchedCount = watchedCount;
    }

    /**
     * Among the long setters, d(long) sets updatedAt, while a(long) sets createdAt and b(long)
     * sets lastUpdate.
     */
    @Override
    public void d(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void d(String nameX) {
        this.nameX = nameX;
    }

    @Override
    public int e() {
        return score;
    }

    @Override
    public void e(int score) {
        this.score = score;
    }

    @Override
    public void e(String nameY) {
        this.nameY = nameY;
    }

    @Override
    public void e(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String f() {
        return nameX;
    }

    @Override
    public void f(String title) {
        this.title = title;
    }

    @Override
    public void f(boolean airing) {
        this.airing = airing;
    }

    @Override
    public String g() {
        return nameZ;
    }

    @Override
    public void g(int position) {
        this.position = position;
    }

    @Override
    public void g(String nameJp) {
        this.nameJp = nameJp;
    }

    @Override
    public void g(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public void h(int totalEpisodes) {
        this.totalEpisodes = totalEpisodes;
    }

    @Override
    public void h(String nameZ) {
        this.nameZ = nameZ;
    }

    /**
     * Only this accessor writes locked, and y() reads it.
     */
    @Override
    public void h(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean h() {
        return pinned;
    }

    @Override
    public String i() {
        return status;
    }

    @Override
    public void i(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    @Override
    public void i(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String j() {
        return originalTitle;
    }

    @Override
    public void j(String studio) {
        this.studio = studio;
    }

    @Override
    public void j(boolean notified) {
        this.notified = notified;
    }

    /**
     * Raw RealmList type, returning whatever episodes reference is stored, including null on an
     * unmanaged entry.
     */
    @Override
    public RealmList k() {
        return episodes;
    }

    @Override
    public void k(String status) {
        this.status = status;
    }

    @Override
    public int l() {
        return year;
    }

    @Override
    public void l(String slug) {
        this.slug = slug;
    }

    @Override
    public long m() {
        return updatedAt;
    }

    @Override
    public void m(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public int n() {
        return sortOrder;
    }

    @Override
    public void n(String nameRo) {
        this.nameRo = nameRo;
    }

    @Override
    public long o() {
        return createdAt;
    }

    @Override
    public void o(String nameKey) {
        this.nameKey = nameKey;
    }

    @Override
    public void p(String genre) {
        this.genre = genre;
    }

    @Override
    public String q() {
        return banner;
    }

    @Override
    public void q(String nameAlt) {
        this.nameAlt = nameAlt;
    }

    @Override
    public String r() {
        return releaseDate;
    }

    @Override
    public void r(String nameEn) {
        this.nameEn = nameEn;
    }

    @Override
    public void s(String synopsis) {
        this.synopsis = synopsis;
    }

    @Override
    public boolean t() {
        return favorite;
    }

    @Override
    public int v() {
        return watchedCount;
    }

    @Override
    public int w() {
        return totalEpisodes;
    }

    @Override
    public String x() {
        return nameAlt;
    }

    @Override
    public boolean y() {
        return locked;
    }

    @Override
    public String z() {
        return studio;
    }
}
