package app.res;

/**
 * Resource ids by meaning.
 */
public abstract class Dict {
    public static int system_tips_system_error = R.string.system_tips_system_error;
}
