package app.home.res;

/**
 * Resource ids by meaning.
 */
public abstract class HomeDrawableIds {
    public static int ic_vip_card = R.drawable.ic_vip_card;
}
