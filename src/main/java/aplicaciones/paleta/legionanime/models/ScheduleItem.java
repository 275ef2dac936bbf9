/*
 * Holds one scheduled anime for display: id, image URL, name, visits, type string, and a weekday
 * kept as a numeric string. It also has a Bitmap and two recorrido flags set after construction.
 * getDayOfWeek turns the stored weekday into a Spanish day name on each read.
 */
package aplicaciones.paleta.legionanime.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class ScheduleItem {

    private int id;
    private String img_url;
    private String nombre;
    private int visitas;
    private String ext;
    private String tipo;
    private Bitmap image;
    private String dayOfWeek;
    private boolean recorrido_img;
    private boolean recorrido_data;

    public ScheduleItem(int id, String img_url, String nombre, int visitas,
                        String tipo, String day) {
        this.img_url = img_url;
        this.nombre = nombre;
        this.tipo = tipo;
        this.visitas = visitas;
        this.recorrido_img = false;
        this.recorrido_data = false;
        this.dayOfWeek = day;
        this.ext = ext;
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public boolean isRecorrido_img() {
        return this.recorrido_img;
    }

    public boolean isRecorrido_data() {
        return this.recorrido_data;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public String getImgUrl() {
        return this.img_url;
    }

    public String getNombre() {
        return this.nombre;
    }

    public int getVisitas() {
        return this.visitas;
    }

    public String getExt() {
        return this.ext;
    }

    public String getTipo() {
        return this.tipo;
    }
    public String getDayOfWeek() {
        // Index 0 is Domingo through 6, Sábado. For example, "3" gives Miércoles, while "7" or
        // "-1" give an empty string. A null or empty value returns an empty string without
        // parsing.
        String[] days = new String[]{"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};
        if (!TextUtils.isEmpty(this.dayOfWeek)) {
            // A non-numeric string such as "Mon" makes parseInt throw NumberFormatException, and
            // this method does not catch it.
            int day = Integer.parseInt(this.dayOfWeek);
            if (day >= 0 && day < 7)
                return days[day];
        }
        return "";
    }

    public void setRecorrido_img(boolean recorrido_img) {
        this.recorrido_img = recorrido_img;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setRecorrido_data(boolean recorrido_data) {
        this.recorrido_data = recorrido_data;
    }

    /**
     * Stores the raw numeric string; getDayOfWeek converts it only when read.
     */
    public void setDayOfWeek(String day) {
        this.dayOfWeek = day;
    }
}
