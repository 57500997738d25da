package res;

/**
 * Resource ids by meaning.
 */
public abstract class PlayerLayouts {
    public static int playerView = R.layout.player_view;
}
