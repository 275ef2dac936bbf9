package i.a.f;

/**
 * StringRequestListener of the Fast Android Networking replacement (see i.a.b.a).
 */
public interface p_2 {
    void a(String response);

    void a(i.a.d.a error);
}
