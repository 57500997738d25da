/*
 * Holds one public static tag string; it is not final, so any code can reassign it.
 */
package app.billing.products;

public abstract class ProductTags {
    public static String tag = "yj.d";

}
