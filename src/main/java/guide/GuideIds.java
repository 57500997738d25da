/*
 * Copies three string resource ids into public static fields, which are not final, so they can be
 * reassigned.
 */
package guide;

import com.fennovia.litvideo.R;

/**
 * Resource ids by meaning.
 */
public abstract class GuideIds {
    public static int guide_page2_title = R.string.guide_page2_title;
    public static int guide_page3_title = R.string.guide_page3_title;
    public static int history_event_message = R.string.history_event_message;
}
