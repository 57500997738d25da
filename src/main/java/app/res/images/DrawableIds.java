/*
 * Holds drawable ids for the close icon and the voice placeholder.
 */
package app.res.images;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class DrawableIds {
    public static int ic_close = R.drawable.ic_close;
    public static int ic_voice_placeholder = R.drawable.ic_voice_placeholder;
}
