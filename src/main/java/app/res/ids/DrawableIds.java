/*
 * Holds integer identifiers for drawable resources as public static fields, with nothing else in
 * the type. The first group assigns literal numbers whose hexadecimal form is spelled in the field
 * name. The second group copies, under readable names, the value of the matching field in
 * R.drawable. No field is final, so each is a mutable global that any code can read or reassign,
 * and every later reader sees a reassignment.
 */
package app.res.ids;

/**
 * Declared abstract with only static members, so it is never instantiated directly; callers read
 * fields through the class name, as DrawableIds.closeIcon. All fields are set when the class is
 * first initialized, in the textual order written here, and reading any single field initializes
 * all of them.
 */
public abstract class DrawableIds {
    /**
     * A literal field's value is the hexadecimal number in its name: 0x7f0801a8 is 2131231144,
     * found by adding the last four hex digits to 2131230720, as 0x01a8 = 424 and 2131230720 + 424
     * = 2131231144.
     */
    public static int drawable_7f0801a8 = 2131231144;

    /**
     * Declaration order is not numeric order: fields from the 0x7f0801xx and 0x7f0802xx ranges
     * interleave, so this one, 2131231277 from 0x7f08022d, sits between two smaller values; code
     * that needs these sorted must sort them itself.
     */
    public static int drawable_7f08022d = 2131231277;

    public static int drawable_7f0801a9 = 2131231145;

    public static int drawable_7f08022e = 2131231278;

    public static int drawable_7f0801aa = 2131231146;

    public static int drawable_7f080232 = 2131231282;

    public static int drawable_7f0801ab = 2131231147;

    public static int drawable_7f080233 = 2131231283;

    public static int drawable_7f0801ac = 2131231148;

    public static int drawable_7f080236 = 2131231286;

    /**
     * Values are not contiguous: the 0x7f0801ac field holds 2131231148 and this one holds
     * 2131231152, and the three numbers between have no field here, so a value cannot be computed
     * by stepping from a neighbour.
     */
    public static int drawable_7f0801b0 = 2131231152;

    public static int drawable_7f0801b2 = 2131231154;

    public static int drawable_7f0801b3 = 2131231155;

    public static int drawable_7f0801b4 = 2131231156;

    public static int drawable_7f0801b5 = 2131231157;

    public static int drawable_7f0801b8 = 2131231160;

    public static int drawable_7f0801ba = 2131231162;

    public static int drawable_7f0801bb = 2131231163;

    public static int drawable_7f0801bc = 2131231164;

    public static int drawable_7f0801c4 = 2131231172;

    public static int drawable_7f0801c5 = 2131231173;

    public static int drawable_7f0801c6 = 2131231174;

    public static int drawable_7f0801c7 = 2131231175;

    public static int drawable_7f0801c9 = 2131231177;

    public static int drawable_7f0801cb = 2131231179;

    public static int drawable_7f0801ce = 2131231182;

    public static int drawable_7f0801d0 = 2131231184;

    public static int drawable_7f0801da = 2131231194;

    public static int drawable_7f0801db = 2131231195;

    public static int drawable_7f0801dc = 2131231196;

    public static int drawable_7f0801df = 2131231199;

    /**
     * From here to the last literal the list alternates between the 0x7f080144–0x7f08019d run and
     * the 0x7f0801e0–0x7f08022c run; 0x0144 = 324 added to 2131230720 gives this field's
     * 2131231044.
     */
    public static int drawable_7f080144 = 2131231044;

    public static int drawable_7f0801e0 = 2131231200;

    public static int drawable_7f08014a = 2131231050;

    public static int drawable_7f0801e7 = 2131231207;

    public static int drawable_7f08014b = 2131231051;

    public static int drawable_7f0801ee = 2131231214;

    public static int drawable_7f08014c = 2131231052;

    public static int drawable_7f0801f2 = 2131231218;

    public static int drawable_7f08014d = 2131231053;

    public static int drawable_7f0801fa = 2131231226;

    public static int drawable_7f08014e = 2131231054;

    public static int drawable_7f0801fd = 2131231229;

    public static int drawable_7f08014f = 2131231055;

    public static int drawable_7f0801ff = 2131231231;

    public static int drawable_7f080158 = 2131231064;

    public static int drawable_7f080201 = 2131231233;

    public static int drawable_7f08015a = 2131231066;

    public static int drawable_7f080202 = 2131231234;

    public static int drawable_7f08015b = 2131231067;

    public static int drawable_7f080203 = 2131231235;

    public static int drawable_7f08015d = 2131231069;

    public static int drawable_7f08020b = 2131231243;

    public static int drawable_7f08015e = 2131231070;

    public static int drawable_7f08020c = 2131231244;

    public static int drawable_7f08015f = 2131231071;

    public static int drawable_7f080210 = 2131231248;

    public static int drawable_7f080174 = 2131231092;

    public static int drawable_7f080215 = 2131231253;

    public static int drawable_7f08017e = 2131231102;

    public static int drawable_7f080216 = 2131231254;

    public static int drawable_7f08017f = 2131231103;

    public static int drawable_7f080217 = 2131231255;

    public static int drawable_7f080182 = 2131231106;

    public static int drawable_7f080218 = 2131231256;

    public static int drawable_7f08018b = 2131231115;

    public static int drawable_7f080219 = 2131231257;

    public static int drawable_7f08018c = 2131231116;

    public static int drawable_7f08021a = 2131231258;

    public static int drawable_7f08018f = 2131231119;

    public static int drawable_7f08021e = 2131231262;

    public static int drawable_7f080190 = 2131231120;

    public static int drawable_7f08021f = 2131231263;

    public static int drawable_7f080192 = 2131231122;

    public static int drawable_7f080222 = 2131231266;

    public static int drawable_7f080194 = 2131231124;

    public static int drawable_7f080223 = 2131231267;

    public static int drawable_7f080197 = 2131231127;

    public static int drawable_7f080225 = 2131231269;

    public static int drawable_7f08019c = 2131231132;

    public static int drawable_7f080226 = 2131231270;

    public static int drawable_7f08019d = 2131231133;

    /**
     * Last literal field; 0x022c = 556 and 2131230720 + 556 = 2131231276.
     */
    public static int drawable_7f08022c = 2131231276;

    /**
     * The remaining fields take their values from R.drawable, read once when this class is
     * initialized; they carry readable names, unlike the literal fields above, and this code links
     * no literal field to any of them.
     */
    public static int addImage = R.drawable.add_image;
    public static int badge = R.drawable.badge;
    public static int closeIcon = R.drawable.close_icon;
    public static int customButton = R.drawable.custom_button;
    /**
     * delete and download also exist in StringIds under the same names, as do share, shareTiktok,
     * imageToVideo, videoExt and the six style fields, so after static imports of both classes an
     * unqualified use of any of those names is ambiguous and fails to compile.
     */
    public static int delete = R.drawable.delete;
    public static int download = R.drawable.download;
    public static int drawableA = R.drawable.drawable_a;
    public static int drawableB = R.drawable.drawable_b;
    public static int drawableC = R.drawable.drawable_c;
    public static int drawableD = R.drawable.drawable_d;
    public static int drawableE = R.drawable.drawable_e;
    public static int drawableG = R.drawable.drawable_g;
    public static int drawableH = R.drawable.drawable_h;
    /**
     * drawableLowerD and drawableLowerD0 are distinct fields copied from two distinct R.drawable
     * fields, so they need not hold the same number.
     */
    public static int drawableLowerD = R.drawable.drawable_lower_d;
    public static int drawableLowerD0 = R.drawable.drawable_lower_d0;
    public static int edgeBackground = R.drawable.edge_background;
    public static int errorIcon = R.drawable.error_icon;
    public static int expandArrow = R.drawable.expand_arrow;
    public static int failedIcon = R.drawable.failed_icon;
    public static int firstBadge = R.drawable.first_badge;
    public static int firstBadgeHighlighted = R.drawable.first_badge_highlighted;
    public static int homeSelected = R.drawable.home_selected;
    public static int homeUnselected = R.drawable.home_unselected;
    /**
     * These names keep snake_case while most neighbours use camelCase; since the fields are
     * public, renaming any of them breaks every reference to it.
     */
    public static int ic_close = R.drawable.ic_close;
    public static int ic_star_selected = R.drawable.ic_star_selected;
    public static int ic_star_unselected = R.drawable.ic_star_unselected;
    public static int icAiAvatar = R.drawable.ic_ai_avatar;
    public static int icAiEffects = R.drawable.ic_ai_effects;
    public static int icExtendVideo = R.drawable.ic_extend_video;
    public static int icImageToVideo = R.drawable.ic_image_to_video;
    public static int icTextToVideo = R.drawable.ic_text_to_video;
    public static int icToolBadge = R.drawable.ic_tool_badge;
    public static int imageToVideo = R.drawable.image_to_video;
    public static int img_rating_header = R.drawable.img_rating_header;
    public static int librarySelected = R.drawable.library_selected;
    public static int libraryUnselected = R.drawable.library_unselected;
    public static int loadingGif = R.drawable.loading_gif;
    public static int menuIcon = R.drawable.menu_icon;
    public static int playbackIconIdle = R.drawable.playback_icon_idle;
    public static int playbackIconStopped = R.drawable.playback_icon_stopped;
    public static int removeImage = R.drawable.remove_image;
    public static int secondBadge = R.drawable.second_badge;
    public static int secondBadgeHighlighted = R.drawable.second_badge_highlighted;
    public static int share = R.drawable.share;
    public static int shareTiktok = R.drawable.share_tiktok;
    /**
     * The six style fields from style3dAnimation to styleNone are declared in the same order as
     * the six same-named fields in StringIds.
     */
    public static int style3dAnimation = R.drawable.style_3d_animation;
    public static int styleAnime = R.drawable.style_anime;
    public static int styleClay = R.drawable.style_clay;
    public static int styleComic = R.drawable.style_comic;
    public static int styleCyberpunk = R.drawable.style_cyberpunk;
    public static int styleNone = R.drawable.style_none;
    public static int tipArrow = R.drawable.tip_arrow;
    public static int tipIcon = R.drawable.tip_icon;
    public static int upgradeIndicator = R.drawable.upgrade_indicator;
    public static int versionUpdateHeader = R.drawable.version_update_header;
    public static int videoExt = R.drawable.video_ext;
}
