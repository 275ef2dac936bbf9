package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for the model
 * EpisodeRecord (stored as "EpisodeSeen"), under its obfuscated name: realmGet$field / realmSet$field.
 */
public interface k_2 {
    int u(); void f(int animeId);
    boolean a(); void d(boolean downloaded);
    int b(); void a(int episodeId);
    long p(); void c(long lastSeen);
    boolean c(); void a(boolean seen);
    String d(); void a(String title);
}
