/*
 * Parcelable episode row used as a child item of Title groups. It carries id, name, release date,
 * seens count and a seen flag. Equality and hashing use the name alone.
 */
package aplicaciones.paleta.legionanime.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EpisodeExpandable implements Parcelable {
    private int id;
    private String name;
    private String release_date;
    private int seens;

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    private boolean seen;

    public EpisodeExpandable(int id, String name, String release_date, int seens) {
        this.id = id;
        this.name = name;
        this.release_date = release_date;
        this.seens = seens;
        this.seen = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof EpisodeExpandable))
            return false;
        EpisodeExpandable episode = (EpisodeExpandable) obj;
        // Two episodes whose names are both null are equal. Episodes with ids 3 and 7 that share
        // the name "Ep 1" also compare equal.
        return this.getName() != null ? this.getName().equals(episode.getName()) : episode.getName() == null;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getReleaseDate() {
        return this.release_date;
    }

    public int getSeens() {
        return this.seens;
    }

    public boolean getSeen() {
        return this.seen;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal names give equal hashes, and a null name hashes to 0.
        return this.getName() != null ? this.getName().hashCode() * 31 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Only the name is parceled.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    /**
     * A copy rebuilt from a Parcel has only its name restored, so id is 0, release_date null,
     * seens 0 and seen false.
     */
    protected EpisodeExpandable(Parcel in) {
        this.name = in.readString();
    }

    public static final Creator<EpisodeExpandable> CREATOR = new Creator<EpisodeExpandable>() {
        @Override
        public EpisodeExpandable createFromParcel(Parcel source) {
            return new EpisodeExpandable(source);
        }

        @Override
        public EpisodeExpandable[] newArray(int size) {
            return new EpisodeExpandable[size];
        }
    };
}
