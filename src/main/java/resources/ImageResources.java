/*
 * Names drawable ids as static fields; with no import, R here is this package's R class.
 */
package resources;

/**
 * Resource ids by meaning.
 */
public abstract class ImageResources {
    public static int accountBackground = R.drawable.account_background;
    public static int background = R.drawable.background;
    public static int defaultAvatar = R.drawable.default_avatar;
    public static int googleIcon = R.drawable.google_icon;
}
