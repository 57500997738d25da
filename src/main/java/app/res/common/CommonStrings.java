package app.res.common;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class CommonStrings {
    public static int operationFailed = R.string.operation_failed;
}
