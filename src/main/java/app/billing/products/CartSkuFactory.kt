/*
 * Builds CartSkuProductBean values for cart purchases: createCartSku makes a SKUBean that holds
 * only a cart-add URL, then wraps it with dollar-prefixed price labels.
 */
package app.billing.products

import com.ellerix.membership.api.bean.BuyBean
import com.ellerix.membership.api.bean.SKUBean

object CartSkuFactory {

    fun createBuySku(
        buyUrl: String
    ) = SKUBean(
        "", "", "", "", "", 0, "", 0,
        listOf(
            BuyBean(
                "", "", "",
                "", "", buyUrl, "", "", ""
            )
        ), null, null, null
    )

    @JvmStatic
    fun createCartSku(
        skuId: String,
        isSub: Boolean,
        skuName: String,
        price: Float,
        vPrice: Float,
        period: String
    ) = CartSkuProductBean(
        createBuySku("https://order-api.shop.example/cart/add?id=$skuId&currency=USD"),
        isSub, skuId, skuName, "$$price", price, "$$vPrice", vPrice, period
    )
}
