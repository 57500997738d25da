/*
 * Holds string resource ids for the cancel, continue and update action labels.
 */
package app.res.common;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class CommonStringIds {
    public static int cancel = R.string.cancel;
    public static int continue_action = R.string.continue_action;
    public static int updateAction = R.string.update_action;
}
