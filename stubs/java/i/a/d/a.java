package i.a.d;

/**
 * ANError of the Fast Android Networking replacement (see i.a.b.a): the HTTP status of a reply
 * that is not 2xx, or 0 when no usable reply came (the cause tells why).
 */
public class a extends Exception {
    private final int code;
    private final String detail;

    public a(int code, String detail, Throwable cause) {
        super(detail, cause);
        this.code = code;
        this.detail = detail;
    }

    /** getErrorCode() */
    public int a() {
        return code;
    }

    /** getErrorDetail() */
    public String b() {
        return detail;
    }
}
