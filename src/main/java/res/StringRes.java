/*
 * Names string ids for the email, password, code request and code verification labels.
 */
package res;

/**
 * Resource ids by meaning.
 */
public abstract class StringRes {
    public static int email = R.string.email;
    public static int getCode = R.string.get_code;
    public static int password = R.string.password;
    public static int verifyCode = R.string.verify_code;
}
