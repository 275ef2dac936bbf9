package aplicaciones.paleta.legionanime.casty;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Media to cast: its address, stream and content type, and what the receiver shows of it.
 */
public class MediaData {
    private final String url;
    private int streamType;
    private String contentType;
    private int mediaType;
    private String title;
    private String subtitle;
    private final List<String> photoUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    MediaInfo createMediaInfo() {
        MediaMetadata metadata = new MediaMetadata(mediaType);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        return new MediaInfo.Builder(url).setStreamType(streamType).setContentType(contentType).setMetadata(metadata).build();
    }

    public static class Builder {
        private final MediaData data;

        public Builder(String url) {
            data = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            data.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            data.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            data.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            data.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            data.subtitle = subtitle;
            return this;
        }

        public Builder addPhotoUrl(String photoUrl) {
            data.photoUrls.add(photoUrl);
            return this;
        }

        public MediaData build() {
            return data;
        }
    }
}
