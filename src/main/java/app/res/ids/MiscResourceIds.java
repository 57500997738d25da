/*
 * Holds two resource identifiers, one literal number and one copied from R.raw.
 */
package app.res.ids;

public abstract class MiscResourceIds {
    public static int miscResource = 2131886092;

    public static int video_extension_tip = R.raw.video_extension_tip;
}
