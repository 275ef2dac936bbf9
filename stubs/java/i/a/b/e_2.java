package i.a.b;

/**
 * Priority of the Fast Android Networking replacement (see i.a.b.a): higher runs first.
 */
public enum e_2 {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
