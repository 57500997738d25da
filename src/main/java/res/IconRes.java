/*
 * Names drawable ids for the code, email and password icons, with separate ids for the hidden and
 * visible password states.
 */
package res;

/**
 * Resource ids by meaning.
 */
public abstract class IconRes {
    public static int code = R.drawable.ic_code;
    public static int email = R.drawable.ic_email;
    public static int password = R.drawable.ic_password;
    public static int passwordHidden = R.drawable.ic_password_hidden;
    public static int passwordVisible = R.drawable.ic_password_visible;
}
