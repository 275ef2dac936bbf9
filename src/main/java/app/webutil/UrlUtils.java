package app.webutil;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    /**
     * The host part of an address, as shown in the browser's address field.
     */
    public static String getHost2(String url) throws MalformedURLException {
        return new URL(url).getHost();
    }
}
