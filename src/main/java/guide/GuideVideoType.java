package guide;

import com.fennovia.litvideo.R;

/**
 * The guide's videos (raw resource ids), one per page.
 */
public abstract class GuideVideoType {
    public static int SMOOTHER = R.raw.guide_new_video1;
    public static int SHARPER = R.raw.guide_new_video2;
    public static int BETTER = R.raw.guide_new_video3;
    public static int MORE = R.raw.guide_new_video4;
}
