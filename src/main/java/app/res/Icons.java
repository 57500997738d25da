package app.res;

/**
 * Resource ids by meaning.
 */
public abstract class Icons {
    public static int EMPTY = R.drawable.ic_empty;
    public static int ERROR = R.drawable.ic_error;
}
