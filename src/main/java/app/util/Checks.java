/*
 * Static guards: requireNonNull returns its argument or throws NullPointerException without a
 * message; checkState formats its message only when the condition is false.
 */
package app.util;

public abstract class Checks {
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static void checkState(final boolean expression, final String errorMessageTemplate,
                                  final Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }
}
