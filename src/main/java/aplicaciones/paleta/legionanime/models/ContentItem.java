/*
 * Holds one catalogue item for display: id, image URL, name, visit count, extension, type string,
 * content kind, and an extra image name with its position. It also has a Bitmap and two recorrido
 * flags that callers set after construction. Only recorrido_img, recorrido_data, image and
 * kind_content have setters; every other field is fixed by the constructor.
 */
package aplicaciones.paleta.legionanime.models;

import android.graphics.Bitmap;

public class ContentItem {

    private int id;
    private String img_url;
    private String nombre;
    private int visitas;
    private String ext;
    private String tipo;
    private Bitmap image;
    private int kind_content;
    private String img_extra;
    private int pos_extra;
    private boolean recorrido_img;
    private boolean recorrido_data;

    /**
     * Arguments are stored as given with no checks. ext and tipo are adjacent string parameters,
     * so their order at call sites decides which getter returns which.
     */
    public ContentItem(int id, String img_url, String nombre, int visitas,
                       String ext, String tipo, int kind_content,
                       String img_extra, int pos_extra) {
        this.img_url = img_url;
        this.nombre = nombre;
        this.visitas = visitas;
        this.tipo = tipo;
        this.ext = ext;
        this.recorrido_img = false;
        this.recorrido_data = false;
        this.id = id;
        // getImage returns null until setImage attaches a bitmap.
        image = null;
        this.kind_content = kind_content;
        this.img_extra = img_extra;
        this.pos_extra = pos_extra;
    }

    public int getId() {
        return this.id;
    }

    public boolean isRecorrido_img() { return this.recorrido_img; }
    public boolean isRecorrido_data() { return this.recorrido_data; }
    public Bitmap getImage() { return this.image; }
    public int getKind_content() { return this.kind_content; }
    public String getImgUrl() { return this.img_url; }
    public String getNombre() { return this.nombre; }
    public int getVisitas() { return this.visitas; }
    public String getExt() { return this.ext; }
    public String getTipo() { return this.tipo; }
    public String getImgExtra() { return this.img_extra; }
    public int getPosExtra() { return this.pos_extra; }
    public void setRecorrido_img(boolean recorrido_img) { this.recorrido_img = recorrido_img; }
    public void setImage(Bitmap image) { this.image = image; }
    public void setRecorrido_data(boolean recorrido_data) { this.recorrido_data = recorrido_data; }
    public void setKind_content(int kind_content) { this.kind_content = kind_content; }

}
