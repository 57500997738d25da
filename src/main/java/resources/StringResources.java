/*
 * Names string ids for titles, buttons and error messages as static fields, so callers refer to a
 * text by its role; with no import, R here is this package's R class.
 */
package resources;

/**
 * Resource ids by meaning.
 */
public abstract class StringResources {
    public static int backToLogin = R.string.back_to_login;
    public static int bindAccountTitle = R.string.bind_account_title;
    public static int bindAnotherEmailButton = R.string.bind_another_email_button;
    public static int bindButton = R.string.bind_button;
    public static int checkEmailButton = R.string.check_email_button;
    /**
     * The fields are not final, so Java sees no constants here and switch cases cannot use them.
     */
    public static int errorEmailFormat = R.string.error_email_format;
    public static int errorNoEmail = R.string.error_no_email;
    public static int errorNoPassword = R.string.error_no_password;
    public static int errorNoSpecialCharacter = R.string.error_no_special_character;
    public static int errorPasswordTooShort = R.string.error_password_too_short;
    public static int recoveryBindButton = R.string.recovery_bind_button;
    /**
     * The title fields follow the page names: code, email check, loading, password and recovery.
     */
    public static int titleCode = R.string.title_code;
    public static int titleEmailCheck = R.string.title_email_check;
    public static int titleLoading = R.string.title_loading;
    public static int titlePassword = R.string.title_password;
    public static int titleRecovery = R.string.title_recovery;
    public static int useAnotherEmailButton = R.string.use_another_email_button;
}
