package i.a.f;

import org.json.JSONObject;

/**
 * JSONObjectRequestListener of the Fast Android Networking replacement (see i.a.b.a).
 */
public interface g_2 {
    void a(JSONObject response);

    void a(i.a.d.a error);
}
