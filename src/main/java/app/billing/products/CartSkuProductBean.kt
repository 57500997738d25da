/*
 * Holds one cart product: the SKUBean carrying its buy URL, plus the price labels and amounts,
 * which it also passes to ProductBean along with fixed empty, "USD" and null arguments. equals and
 * hashCode cover the same nine fields, so two beans match only when every field matches, including
 * the nested SKUBean.
 */
package app.billing.products

import com.ellerix.membership.api.bean.SKUBean
import com.fennovia.data.model.ProductBean

class CartSkuProductBean(
    val skuBean: SKUBean,
    val sub: Boolean,
    val skuid: String,
    val name: String,
    val actPrice: String,
    val actPriceAmount: Float,
    val virPrice: String,
    val virPriceAmount: Float,
    val period: String?
) : ProductBean(
    sub, skuid, name, virPrice, virPriceAmount, actPrice,
    actPriceAmount, "", "USD", null, period
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CartSkuProductBean) return false

        if (skuBean != other.skuBean) return false
        if (sub != other.sub) return false
        if (skuid != other.skuid) return false
        if (name != other.name) return false
        if (actPrice != other.actPrice) return false
        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // agrees with Float.hashCode below.
        if (actPriceAmount.compareTo(other.actPriceAmount) != 0) return false
        if (virPrice != other.virPrice) return false
        if (virPriceAmount.compareTo(other.virPriceAmount) != 0) return false
        if (period != other.period) return false

        return true
    }

    /**
     * Folds the fields that equals checks, using a multiplier of 31; a null period adds 0.
     */
    override fun hashCode(): Int {
        var result = skuBean.hashCode()
        result = 31 * result + sub.hashCode()
        result = 31 * result + skuid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + actPrice.hashCode()
        result = 31 * result + actPriceAmount.hashCode()
        result = 31 * result + virPrice.hashCode()
        result = 31 * result + virPriceAmount.hashCode()
        result = 31 * result + (period?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ICartSKUProductBean(skuBean=$skuBean, sub=$sub, skuid=$skuid, name=$name, actPrice=$actPrice, " +
                "actPriceAmount=$actPriceAmount, virPrice=$virPrice, virPriceAmount=$virPriceAmount, " +
                "period=$period)"
    }
}
