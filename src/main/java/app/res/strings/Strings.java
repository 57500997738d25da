package app.res.strings;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class Strings {
    public static int cropButton = R.string.crop_button;
}
