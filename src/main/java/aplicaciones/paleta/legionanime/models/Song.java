/*
 * Holds one song's metadata: identifiers, order and kind codes, artist, purchase text, reading,
 * viewing and download links at TV size and full length, and lyrics in four languages. Every field
 * has a getter and a setter. toString renders the whole object as JSON through Gson, so logging a
 * Song or passing it as text yields its field values and not an object reference.
 */
package aplicaciones.paleta.legionanime.models;

import com.google.gson.GsonBuilder;

public class Song {

    private int id;
    private String name;
    private int order_file;
    private int music_num;
    private int kind_file;
    private String read_link;
    private String watch_link_tv_size;
    private String watch_link_full;
    private String lyric_jp;
    private String lyric_romaji;
    private String lyric_english;
    private String lyric_spanish;
    private String dwn_link_tv_size;
    private String dwn_link_full;
    private String artist_name;
    private String where_to_buy;
    /**
     * Held as plain text; nothing in this class reads or opens it.
     */
    private String file;

    /**
     * Seventeen arguments in the same order as the field declarations. Every string is stored as
     * passed, null included, and none is checked.
     */
    public Song(int id, String name, int order_file, int music_num, int kind_file, String read_link,
                String watch_link_tv_size, String watch_link_full, String lyric_jp, String lyric_romaji,
                String lyric_english, String lyric_spanish, String dwn_link_tv_size, String dwn_link_full,
                String artist_name, String where_to_buy, String file){
        this.id = id;
        this.name = name;
        this.order_file = order_file;
        this.music_num = music_num;
        this.kind_file = kind_file;
        this.read_link = read_link;
        this.watch_link_tv_size = watch_link_tv_size;
        this.watch_link_full = watch_link_full;
        this.lyric_jp = lyric_jp;
        this.lyric_romaji = lyric_romaji;
        this.lyric_english = lyric_english;
        this.lyric_spanish = lyric_spanish;
        this.dwn_link_tv_size = dwn_link_tv_size;
        this.dwn_link_full = dwn_link_full;
        this.artist_name = artist_name;
        this.where_to_buy = where_to_buy;
        this.file = file;
    }

    /**
     * Returns whichever text was stored last: the constructor's string or the decimal form written
     * by setArtistName.
     */
    public String getArtistName() {
        return artist_name;
    }

    public String getDwn_link_full() {
        return dwn_link_full;
    }

    public String getDwn_link_tv_size() {
        return dwn_link_tv_size;
    }

    public String getFile() {
        return file;
    }

    public int getId() {
        return id;
    }

    public int getKind_file() {
        return kind_file;
    }

    public String getLyric_english() {
        return lyric_english;
    }

    public String getLyric_jp() {
        return lyric_jp;
    }

    public String getLyric_romaji() {
        return lyric_romaji;
    }

    public String getLyric_spanish() {
        return lyric_spanish;
    }

    public int getMusic_num() {
        return music_num;
    }

    public String getName() {
        return name;
    }

    public int getOrder_file() {
        return order_file;
    }

    public String getRead_link() {
        return read_link;
    }

    public String getWatch_link_full() {
        return watch_link_full;
    }

    public String getWatch_link_tv_size() {
        return watch_link_tv_size;
    }

    public String getWhere_to_buy() {
        return where_to_buy;
    }

    /**
     * This setter takes an int and stores its decimal text as the artist name.
     */
    public void setArtistName(int artist_name) {
        // Example: setArtistName(42) stores "42", and getArtistName then returns that text, not a
        // number.
        this.artist_name = String.valueOf(artist_name);
    }

    public void setDwn_link_full(String dwn_link_full) {
        this.dwn_link_full = dwn_link_full;
    }

    public void setDwn_link_tv_size(String dwn_link_tv_size) {
        this.dwn_link_tv_size = dwn_link_tv_size;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKind_file(int kind_file) {
        this.kind_file = kind_file;
    }

    public void setLyric_english(String lyric_english) {
        this.lyric_english = lyric_english;
    }

    public void setLyric_jp(String lyric_jp) {
        this.lyric_jp = lyric_jp;
    }

    public void setLyric_romaji(String lyric_romaji) {
        this.lyric_romaji = lyric_romaji;
    }

    public void setLyric_spanish(String lyric_spanish) {
        this.lyric_spanish = lyric_spanish;
    }

    public void setMusic_num(int music_num) {
        this.music_num = music_num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_file(int order_file) {
        this.order_file = order_file;
    }

    public void setRead_link(String read_link) {
        this.read_link = read_link;
    }

    public void setWatch_link_full(String watch_link_full) {
        this.watch_link_full = watch_link_full;
    }

    public void setWatch_link_tv_size(String watch_link_tv_size) {
        this.watch_link_tv_size = watch_link_tv_size;
    }

    public void setWhere_to_buy(String where_to_buy) {
        this.where_to_buy = where_to_buy;
    }

    @Override
    public String toString() {
        // A new Gson instance is built on each call. With default settings it writes the private
        // fields under their declared names, such as artist_name and dwn_link_full, and leaves out
        // any field whose value is null.
        return new GsonBuilder().create().toJson(this, Song.class);
    }
}
