package app.res.ids;

/**
 * Abstract so it cannot be instantiated directly; it holds only static id fields. The fields are
 * not final, so they are not compile-time constants. They cannot serve as switch case labels, and
 * callers see any reassignment made at run time.
 */
public abstract class DrawableIds {
    /**
     * Each name ends in its value written in hex: 0x7f0801a8 = 2131230720 + 424 = 2131231144.
     * Change the name and the value together so they keep matching.
     */
    public static int drawable_7f0801a8 = 2131231144;

    public static int drawable_7f08022d = 2131231277;

    /**
     * Adjacent suffixes give adjacent values: 0x1a9 is one above 0x1a8, so this is 2131231145.
     */
    public static int drawable_7f0801a9 = 2131231145;

    public static int drawable_7f08022e = 2131231278;

    public static int drawable_7f0801aa = 2131231146;

    public static int drawable_7f080232 = 2131231282;

    public static int drawable_7f0801ab = 2131231147;

    public static int drawable_7f080233 = 2131231283;

    public static int drawable_7f0801ac = 2131231148;

    public static int drawable_7f080236 = 2131231286;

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
     * This is the lowest id here: 0x7f080144 = 2131230720 + 324 = 2131231044. The fields are not
     * sorted, and their order has no effect on any value.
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
     * This is the highest id here: 0x7f08022c = 2131231276. Every name in this class begins
     * 0x7f08.
     */
    public static int drawable_7f08022c = 2131231276;
}
