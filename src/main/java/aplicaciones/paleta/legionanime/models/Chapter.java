/*
 * Carries one chapter's listing data: its own id and its anime's id, name, episode and date text,
 * a view count, an image URL and two extension strings, plus a Bitmap that is filled in later
 * through setImage. The two recorrido flags start false on every construction and only change
 * through their setters, so code walking a list of chapters can mark which ones it has already
 * handled for image and for data. Favorite, seen and kind_content are the only constructor-set
 * fields that can change afterwards.
 */
package aplicaciones.paleta.legionanime.models;

import android.graphics.Bitmap;

public class Chapter {
    private String img_url;
    private String name;
    private int id;
    private int anime_id;
    private String episode;
    private String date;
    /**
     * Starts null because the constructor never sets it, so getImage returns null until setImage
     * is called.
     */
    private Bitmap image;
    private int kind_content;
    private int seens;
    private String ext;
    private String extCover;
    private boolean recorrido_img;
    private boolean recorrido_data;
    private boolean favorite;
    private boolean seen;

    /**
     * Arguments come in a different order than the fields are declared: id comes first and
     * kind_content last.
     */
    public Chapter(int id, String name, int seens, String img_url, String episode, String date,
                   int anime_id, String ext, String extCover, boolean favorite, boolean seen,
                   int kind_content) {
        this.img_url = img_url;
        this.name = name;
        this.episode = episode;
        this.date = date;
        this.id = id;
        this.anime_id = anime_id;
        this.kind_content = kind_content;
        this.seens = seens;
        this.recorrido_img = false;
        this.recorrido_data = false;
        this.favorite = favorite;
        this.seen = seen;
        this.ext = ext;
        this.extCover = extCover;
    }
    public String getDate() {
        return date;
    }

    public int getAnimeId() {

        return anime_id;
    }

    public String getEpisode() {
        return episode;
    }

    public int getId() {
        return id;
    }

    public int getSeens() {
        return seens;
    }

    public int getKind_content() {
        return kind_content;
    }

    public String getExt() {
        return ext;
    }

    public String getExtCover() {
        return extCover;
    }

    public void setKind_content(int kind_content) {
        this.kind_content = kind_content;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return img_url;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setRecorrido_data(boolean recorrido_data) {
        this.recorrido_data = recorrido_data;
    }

    public void setRecorrido_img(boolean recorrido_img) {
        this.recorrido_img = recorrido_img;
    }

    public boolean isRecorrido_data() {
        return recorrido_data;
    }

    public boolean isRecorrido_img() {
        return recorrido_img;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
