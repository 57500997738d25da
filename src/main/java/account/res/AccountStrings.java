/*
 * Maps account messages to string resource ids held in static, non-final fields.
 */
package account.res;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class AccountStrings {
    public static int bindConflictMessage = R.string.bind_conflict_message;
    public static int bindGoneMessage = R.string.bind_gone_message;
    public static int emailStateMessage = R.string.email_state_message;
}
