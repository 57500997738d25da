/*
 * Names card background drawable ids by meaning as static fields.
 */
package res;

/**
 * Resource ids by meaning.
 */
public abstract class Drawables {
    public static int largeCardBackground = R.drawable.large_card_background;
    public static int smallCardBackground = R.drawable.small_card_background;
}
