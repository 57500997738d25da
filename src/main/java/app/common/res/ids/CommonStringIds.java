/*
 * Static, non-final fields holding the privacy policy and user agreement string ids.
 */
package app.common.res.ids;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class CommonStringIds {
    public static int privacyPolicy = R.string.privacy_policy;
    public static int userAgreement = R.string.user_agreement;
}
