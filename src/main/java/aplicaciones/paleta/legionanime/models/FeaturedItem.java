/*
 * Holds a featured catalogue entry: id, name, image suffix, optional Bitmap, kind, and an extra
 * image name with its position. recorrido_img starts false, and only it and the image can change
 * after construction.
 */
package aplicaciones.paleta.legionanime.models;

import android.graphics.Bitmap;

public class FeaturedItem {

    private int id;
    private String img_url;
    private String nombre;
    private Bitmap image;
    private boolean recorrido_img;
    private int kind;
    private String img_extra;
    private int pos_extra;

    public FeaturedItem(int id, String nombre, Bitmap image,
                        String img_url, int kind, String img_extra,
                        int pos_extra) {
        this.img_url = img_url;
        this.nombre = nombre;
        this.image = image;
        this.recorrido_img = false;
        this.id = id;
        this.kind = kind;
        this.img_extra = img_extra;
        this.pos_extra = pos_extra;
    }

    public int getId() { return this.id; }

    public boolean isRecorrido_img() { return this.recorrido_img; }

    public Bitmap getImage() { return this.image; }

    public String getNombre() { return this.nombre; }

    /**
     * Builds the path from the item's own id; for example, id 40 with "png" gives
     * "featureds/40.png". FeaturedEpisode builds the same shape from its anime id.
     */
    public String getImgUrl() { return "featureds/" + this.id + "." + this.img_url; }

    public String getImgExtra() { return this.img_extra; }

    public int getPosExtra() { return this.pos_extra; }

    public void setRecorrido_img(boolean recorrido_img) { this.recorrido_img = recorrido_img; }

    public void setImage(Bitmap image) { this.image = image; }

    public int getKind() { return this.kind; }
}
