/*
 * Holds integer identifiers for string resources as public static, non-final fields, laid out like
 * the drawable holder. A first block assigns literal numbers whose hexadecimal form is spelled in
 * the field name. A second block copies values from R.string under readable names. Because no
 * field is final, none is a compile-time constant, so none can serve as a switch case label, and
 * any code can reassign one for every later reader.
 */
package app.res.ids;

/**
 * Abstract and never instantiated directly; every member is static and read through the class
 * name, as StringIds.cancel. All fields are set together when the class is first initialized, the
 * literal ones first because they come first in the text.
 */
public abstract class StringIds {
    /**
     * A literal field's value is 2131951616 plus the last four hex digits of its name: 0x00b5 =
     * 181, so 2131951616 + 181 = 2131951797.
     */
    public static int string_7f1300b5 = 2131951797;

    /**
     * 0x0292 = 658 past the same base gives 2131952274.
     */
    public static int string_7f130292 = 2131952274;

    /**
     * 0x0372 = 882 gives 2131952498; with the two fields above it this forms a triple of one
     * 0x7f1300xx, one 0x7f1302xx and one 0x7f1303xx name, a pattern that repeats down to the
     * 0x7f1300cd field.
     */
    public static int string_7f130372 = 2131952498;

    public static int string_7f1300b9 = 2131951801;

    public static int string_7f130294 = 2131952276;

    public static int string_7f130378 = 2131952504;

    public static int string_7f1300bb = 2131951803;

    public static int string_7f130296 = 2131952278;

    public static int string_7f130379 = 2131952505;

    public static int string_7f1300bc = 2131951804;

    public static int string_7f13029c = 2131952284;

    public static int string_7f13037a = 2131952506;

    public static int string_7f1300bd = 2131951805;

    public static int string_7f1302b7 = 2131952311;

    public static int string_7f13037d = 2131952509;

    /**
     * Values skip numbers: the 0x7f1300bd field holds 2131951805 and this one 2131951812, so
     * neighbours in the list do not differ by one.
     */
    public static int string_7f1300c4 = 2131951812;

    public static int string_7f1302bd = 2131952317;

    public static int string_7f13037e = 2131952510;

    public static int string_7f1300c5 = 2131951813;

    public static int string_7f1302cb = 2131952331;

    public static int string_7f13037f = 2131952511;

    /**
     * From here the list runs in pairs, a 0x7f1300xx or 0x7f1301xx name followed by a 0x7f1302xx
     * or 0x7f1303xx name, up to 0x7f130325.
     */
    public static int string_7f1300cd = 2131951821;

    public static int string_7f1302cd = 2131952333;

    public static int string_7f1300ce = 2131951822;

    public static int string_7f1302d4 = 2131952340;

    public static int string_7f1300cf = 2131951823;

    public static int string_7f1302d9 = 2131952345;

    public static int string_7f1300d2 = 2131951826;

    public static int string_7f1302e9 = 2131952361;

    public static int string_7f1300d7 = 2131951831;

    public static int string_7f1302ee = 2131952366;

    public static int string_7f1300da = 2131951834;

    public static int string_7f1302ef = 2131952367;

    public static int string_7f1300dc = 2131951836;

    public static int string_7f1302f0 = 2131952368;

    public static int string_7f1300f3 = 2131951859;

    public static int string_7f1302f3 = 2131952371;

    public static int string_7f1300f5 = 2131951861;

    public static int string_7f1302f7 = 2131952375;

    /**
     * 0x012e = 302, so this field is 2131951616 + 302 = 2131951918.
     */
    public static int string_7f13012e = 2131951918;

    public static int string_7f1302f8 = 2131952376;

    public static int string_7f130135 = 2131951925;

    public static int string_7f1302fb = 2131952379;

    public static int string_7f13013b = 2131951931;

    public static int string_7f130301 = 2131952385;

    public static int string_7f13013c = 2131951932;

    public static int string_7f130304 = 2131952388;

    public static int string_7f130140 = 2131951936;

    public static int string_7f130309 = 2131952393;

    public static int string_7f130147 = 2131951943;

    public static int string_7f13030a = 2131952394;

    public static int string_7f13014b = 2131951947;

    public static int string_7f130312 = 2131952402;

    public static int string_7f130159 = 2131951961;

    public static int string_7f130317 = 2131952407;

    public static int string_7f13015a = 2131951962;

    public static int string_7f130322 = 2131952418;

    public static int string_7f13015b = 2131951963;

    /**
     * 0x0325 = 805, giving 2131952421, the last pair before the list restarts at the base.
     */
    public static int string_7f130325 = 2131952421;

    /**
     * The list restarts at 0x7f130000, the base itself, so this value equals 2131951616 with
     * nothing added; from here it returns to ascending triples of a 0x7f1300xx name, a 0x7f1301xx
     * or 0x7f1302xx name and a 0x7f1303xx name.
     */
    public static int string_7f130000 = 2131951616;

    public static int string_7f130160 = 2131951968;

    public static int string_7f13032e = 2131952430;

    public static int string_7f13001c = 2131951644;

    public static int string_7f130161 = 2131951969;

    public static int string_7f130333 = 2131952435;

    public static int string_7f13001d = 2131951645;

    public static int string_7f13016e = 2131951982;

    public static int string_7f130334 = 2131952436;

    public static int string_7f130023 = 2131951651;

    public static int string_7f130174 = 2131951988;

    public static int string_7f130337 = 2131952439;

    public static int string_7f130025 = 2131951653;

    public static int string_7f13017f = 2131951999;

    public static int string_7f130338 = 2131952440;

    public static int string_7f130026 = 2131951654;

    public static int string_7f130180 = 2131952000;

    public static int string_7f13033a = 2131952442;

    public static int string_7f130029 = 2131951657;

    public static int string_7f130182 = 2131952002;

    public static int string_7f13033b = 2131952443;

    public static int string_7f13002a = 2131951658;

    public static int string_7f130183 = 2131952003;

    public static int string_7f13033c = 2131952444;

    public static int string_7f13002c = 2131951660;

    public static int string_7f13018a = 2131952010;

    public static int string_7f130346 = 2131952454;

    public static int string_7f13002f = 2131951663;

    public static int string_7f130193 = 2131952019;

    public static int string_7f13034c = 2131952460;

    public static int string_7f130035 = 2131951669;

    public static int string_7f130198 = 2131952024;

    public static int string_7f13034f = 2131952463;

    public static int string_7f13003b = 2131951675;

    public static int string_7f130199 = 2131952025;

    public static int string_7f130352 = 2131952466;

    public static int string_7f13003c = 2131951676;

    public static int string_7f13019a = 2131952026;

    public static int string_7f130358 = 2131952472;

    public static int string_7f13003e = 2131951678;

    /**
     * 0x01f4 = 500 gives 2131952116; after this field the middle name of each triple moves from
     * the 0x7f1301xx range to 0x7f1302xx.
     */
    public static int string_7f1301f4 = 2131952116;

    public static int string_7f13035c = 2131952476;

    public static int string_7f13003f = 2131951679;

    public static int string_7f13021c = 2131952156;

    public static int string_7f13035d = 2131952477;

    public static int string_7f130043 = 2131951683;

    public static int string_7f13021d = 2131952157;

    public static int string_7f13035e = 2131952478;

    public static int string_7f130044 = 2131951684;

    public static int string_7f13021e = 2131952158;

    public static int string_7f130360 = 2131952480;

    public static int string_7f13004b = 2131951691;

    public static int string_7f13021f = 2131952159;

    public static int string_7f130361 = 2131952481;

    /**
     * 0x0063 = 99, so this field is 2131951616 + 99 = 2131951715; the 0x004b field three triples
     * earlier holds 2131951691, a gap of 24.
     */
    public static int string_7f130063 = 2131951715;

    public static int string_7f130232 = 2131952178;

    public static int string_7f130362 = 2131952482;

    public static int string_7f13006e = 2131951726;

    public static int string_7f130233 = 2131952179;

    public static int string_7f130363 = 2131952483;

    public static int string_7f130074 = 2131951732;

    public static int string_7f130234 = 2131952180;

    public static int string_7f130364 = 2131952484;

    public static int string_7f130079 = 2131951737;

    public static int string_7f130235 = 2131952181;

    public static int string_7f130367 = 2131952487;

    public static int string_7f130097 = 2131951767;

    public static int string_7f13027b = 2131952251;

    public static int string_7f130368 = 2131952488;

    public static int string_7f1300ac = 2131951788;

    public static int string_7f130284 = 2131952260;

    public static int string_7f130369 = 2131952489;

    public static int string_7f1300b1 = 2131951793;

    public static int string_7f13028b = 2131952267;

    public static int string_7f13036d = 2131952493;

    public static int string_7f1300b2 = 2131951794;

    public static int string_7f13028d = 2131952269;

    /**
     * Last literal field: 0x036f = 879, so 2131951616 + 879 = 2131952495.
     */
    public static int string_7f13036f = 2131952495;

    /**
     * The rest copy values from R.string once, at class initialization, under readable names;
     * later code sees the value read then, or a new one if some code reassigns the field.
     */
    public static int aboutIntro = R.string.about_intro;
    public static int aiAvatar = R.string.ai_avatar;
    public static int aiAvatarTitle = R.string.ai_avatar_title;
    public static int aiEffects = R.string.ai_effects;
    /**
     * anim_text_1 to anim_text_4 are four separate fields with no array or count tying them, so
     * code that steps through them must name each one.
     */
    public static int anim_text_1 = R.string.anim_text_1;
    public static int anim_text_2 = R.string.anim_text_2;
    public static int anim_text_3 = R.string.anim_text_3;
    public static int anim_text_4 = R.string.anim_text_4;
    public static int audio_file_not_found = R.string.audio_file_not_found;
    public static int audioTrimmerCancel = R.string.audio_trimmer_cancel;
    public static int audioTrimmerConfirm = R.string.audio_trimmer_confirm;
    public static int audioTrimmerEmpty = R.string.audio_trimmer_empty;
    public static int audioTrimmerTitle = R.string.audio_trimmer_title;
    public static int back_exit_confirm = R.string.back_exit_confirm;
    public static int bottomShareTip = R.string.bottom_share_tip;
    /**
     * cancel, common_cancel, audioTrimmerCancel and notificationDialogCancel are four fields read
     * from four different R.string names, as are delete and common_delete; the code gives no
     * reason to treat any two as the same value.
     */
    public static int cancel = R.string.cancel;
    public static int checkUpdate = R.string.check_update;
    public static int common_cancel = R.string.common_cancel;
    public static int common_delete = R.string.common_delete;
    public static int copyright = R.string.copyright;
    public static int create = R.string.create;
    public static int createButton = R.string.create_button;
    public static int cropFailed = R.string.crop_failed;
    /**
     * Same name as DrawableIds.delete but read from R.string rather than R.drawable; both are
     * plain int, so swapping the class qualifier still compiles yet yields a string identifier
     * where a drawable one was wanted.
     */
    public static int delete = R.string.delete;
    public static int deleteSuccess = R.string.delete_success;
    public static int download = R.string.download;
    public static int edgeContentLabel = R.string.edge_content_label;
    /**
     * Fields mix snake_case, as here, with camelCase, as in errorEmpty; the camelCase names are
     * the R.string names with underscores removed and the following letter capitalized, as
     * error_empty to errorEmpty.
     */
    public static int error_occurred_while_recording = R.string.error_occurred_while_recording;
    public static int error_with_message = R.string.error_with_message;
    public static int errorEmpty = R.string.error_empty;
    public static int errorFailurePrefix = R.string.error_failure_prefix;
    public static int errorIo = R.string.error_io;
    public static int errorOutOfMemoryPrefix = R.string.error_out_of_memory_prefix;
    public static int extendVideo = R.string.extend_video;
    public static int faceSwapTitle = R.string.face_swap_title;
    public static int failed_to_record = R.string.failed_to_record;
    public static int failedButton = R.string.failed_button;
    public static int failedLabel = R.string.failed_label;
    public static int faqTitle = R.string.faq_title;
    public static int feedback = R.string.feedback;
    public static int fileVideoTitle = R.string.file_video_title;
    public static int generate = R.string.generate;
    public static int home_home_my_library = R.string.home_home_my_library;
    public static int imageToVideo = R.string.image_to_video;
    public static int microphone_permission_required = R.string.microphone_permission_required;
    public static int mivoRa = R.string.mivo_ra;
    public static int newFunctionButtonText = R.string.new_function_button_text;
    public static int notificationDialogCancel = R.string.notification_dialog_cancel;
    public static int notificationDialogConfirm = R.string.notification_dialog_confirm;
    public static int notificationDialogMessage = R.string.notification_dialog_message;
    public static int notificationDialogTitle = R.string.notification_dialog_title;
    public static int other_default_hd_report = R.string.other_default_hd_report;
    public static int playbackDescriptionIdle = R.string.playback_description_idle;
    public static int playbackDescriptionStopped = R.string.playback_description_stopped;
    public static int pollingButton = R.string.polling_button;
    public static int pollingLoadingHint = R.string.polling_loading_hint;
    public static int pollingTitle = R.string.polling_title;
    public static int prompt_text_label = R.string.prompt_text_label;
    public static int promptTip = R.string.prompt_tip;
    public static int promptTitle = R.string.prompt_title;
    public static int promptVideoTitle = R.string.prompt_video_title;
    public static int rating_submit = R.string.rating_submit;
    public static int rating_subtitle = R.string.rating_subtitle;
    public static int rating_title = R.string.rating_title;
    public static int ratioTitle = R.string.ratio_title;
    public static int recording_device_is_busy = R.string.recording_device_is_busy;
    public static int ruleDescription = R.string.rule_description;
    public static int saveSuccess = R.string.save_success;
    public static int share = R.string.share;
    public static int shareTiktok = R.string.share_tiktok;
    public static int speak_now = R.string.speak_now;
    public static int storage_is_full = R.string.storage_is_full;
    public static int stringE = R.string.string_e;
    public static int style3dAnimation = R.string.style_3d_animation;
    public static int styleAnime = R.string.style_anime;
    public static int styleClay = R.string.style_clay;
    public static int styleComic = R.string.style_comic;
    public static int styleCyberpunk = R.string.style_cyberpunk;
    public static int styleNone = R.string.style_none;
    public static int styleTitle = R.string.style_title;
    public static int tabHome = R.string.tab_home;
    public static int tabLibrary = R.string.tab_library;
    public static int tap_to_record = R.string.tap_to_record;
    public static int textToVideo = R.string.text_to_video;
    public static int versionFormat = R.string.version_format;
    public static int versionUpdateConfirm = R.string.version_update_confirm;
    public static int versionUpdateContentTitle = R.string.version_update_content_title;
    public static int versionUpdateTitle = R.string.version_update_title;
    public static int versionUpdateVersion = R.string.version_update_version;
    /**
     * video_extension_tip_message and video_extension_tip_title share their stem with
     * MiscResourceIds.video_extension_tip, which is read from R.raw rather than R.string.
     */
    public static int video_extension_tip_message = R.string.video_extension_tip_message;
    public static int video_extension_tip_title = R.string.video_extension_tip_title;
    public static int videoExt = R.string.video_ext;
    public static int videoExtensionTitle = R.string.video_extension_title;
    public static int videoTooLarge = R.string.video_too_large;
    public static int vip_card_title = R.string.vip_card_title;
    public static int vip_card_title_vip = R.string.vip_card_title_vip;
    public static int voice_item_label = R.string.voice_item_label;
    public static int voice_selection_title = R.string.voice_selection_title;
}
