package app.res.common;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class CommonDrawables {
    public static int icBack = R.drawable.ic_back;
}
