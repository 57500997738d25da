/*
 * Generic pass-through that returns its argument unchanged, null included.
 */
package app.util;

public abstract class Identity {
    public static <T> T identity(T t1) {
        return t1;
    }
}
