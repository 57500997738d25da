/*
 * Holds drawable ids for the gradient button background and placeholder image.
 */
package app.res.common;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class CommonDrawableIds {
    public static int gradientButton = R.drawable.bg_gradient_button;
    public static int placeholder = R.drawable.placeholder;
}
