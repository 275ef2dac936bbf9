/*
 * Holds a featured episode for display: episode and anime ids and names, an image file suffix, an
 * optional Bitmap, and a recorrido flag that starts false. Only the flag and the image can change
 * after construction.
 */
package aplicaciones.paleta.legionanime.models;

import android.graphics.Bitmap;

public class FeaturedEpisode {

    private int anime_id;
    private int episode_id;
    private String episode_name;
    private String anime_name;
    private String img_url;
    private boolean recorrido;
    private Bitmap image;

    /**
     * The episode id comes first and the anime id second. A null img leaves image null until
     * setImage.
     */
    public FeaturedEpisode(int eid, int aid, String anime,
                           String ep, Bitmap img, String img_url) {

        this.anime_id = aid;
        this.episode_id = eid;
        this.anime_name = anime;
        this.episode_name = ep;
        this.img_url = img_url;
        this.recorrido = false;
        if (img != null)
            this.image = img;
    }

    public int getEid() { return this.episode_id; }

    public int getAid() { return this.anime_id; }

    public String getEpisodeName() { return this.episode_name; }

    public String getAnimeName() { return this.anime_name; }

    public boolean getRecorrido() { return this.recorrido; }

    public Bitmap getImage() { return this.image; }

    /**
     * Builds a relative path from the anime id and the stored suffix; for example, anime 12 with
     * "jpg" gives "featureds/12.jpg".
     */
    public String getImgUrl() { return "featureds/" + this.anime_id + "." + this.img_url; }

    public void setRecorrido(boolean recorrido) { this.recorrido = recorrido; }

    public void setImage(Bitmap image) { this.image = image; }

}
