/*
 * Same value as ProductTags.tag but a separate field, so reassigning one leaves the other
 * unchanged.
 */
package app.billing.products;

public abstract class ProductTagsAlt {
    public static String tag = "yj.d";

}
