package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for the model
 * AnimeEntry (stored as "Anime"), under its obfuscated name: realmGet$field / realmSet$field.
 */
public interface b {
    boolean U(); void f(boolean airing);
    String q(); void c(String banner);
    byte[] R(); void b(byte[] bannerBytes);
    long o(); void a(long createdAt);
    boolean A(); void i(boolean deleted);
    RealmList k();
    boolean t(); void e(boolean favorite);
    boolean c(); void a(boolean finished);
    String S(); void p(String genre);
    int b(); void a(int id);
    String T(); void b(String imageUrl);
    long J(); void b(long lastUpdate);
    boolean y(); void h(boolean locked);
    String x(); void q(String nameAlt);
    String C(); void r(String nameEn);
    String a(); void g(String nameJp);
    String I(); void o(String nameKey);
    String F(); void n(String nameRo);
    String f(); void d(String nameX);
    String O(); void e(String nameY);
    String g(); void h(String nameZ);
    boolean G(); void j(boolean notified);
    String j(); void i(String originalTitle);
    boolean h(); void g(boolean pinned);
    int H(); void g(int position);
    byte[] L(); void c(byte[] poster);
    byte[] E(); void a(byte[] posterThumb);
    float Q(); void a(float rating);
    String r(); void m(String releaseDate);
    int e(); void e(int score);
    String M(); void l(String slug);
    int n(); void b(int sortOrder);
    String i(); void k(String status);
    String z(); void j(String studio);
    boolean D(); void b(boolean subbed);
    boolean N(); void c(boolean synced);
    String B(); void s(String synopsis);
    String d(); void a(String thumbnailUrl);
    String P(); void f(String title);
    int w(); void h(int totalEpisodes);
    long m(); void d(long updatedAt);
    int v(); void d(int watchedCount);
    int l(); void c(int year);
}
