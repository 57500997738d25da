package app.home.res;

/**
 * Resource ids by meaning.
 */
public abstract class HomeStringIds {
    public static int common_here = R.string.common_here;
    public static int common_unlocked = R.string.common_unlocked;
    public static int vip_button_vip = R.string.vip_button_vip;
}
