/*
 * Names guide page string ids from the imported R, keeping the resource names as field names.
 */
package strings;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class CommonStrings {
    public static int guide_page0_subtitle = R.string.guide_page0_subtitle;
    public static int guide_page0_title = R.string.guide_page0_title;
    public static int guide_page1_title = R.string.guide_page1_title;
}
