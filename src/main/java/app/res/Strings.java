/*
 * Names the string resources for default empty and error texts.
 */
package app.res;

/**
 * Resource ids by meaning.
 */
public abstract class Strings {
    public static int defaultEmptyText = R.string.default_empty_text;
    public static int defaultErrorText = R.string.default_error_text;
}
