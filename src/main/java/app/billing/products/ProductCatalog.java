/*
 * Supplies three fixed lists of cart products built through CartSkuFactory.createCartSku: two
 * subscription offers, two point packs and a promotional set. Each call builds a new list and
 * calls the factory again, and the lists come from Kotlin's listOf, so they cannot grow or shrink.
 */
package app.billing.products;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class ProductCatalog {

    /**
     * Subscription entries pass true and an ISO 8601 period, P1Y for a year and P1M for a month.
     */
    public static final List<CartSkuProductBean> subscriptionPlans() {
        List productBeans = CollectionsKt.listOf(new CartSkuProductBean[]{
                CartSkuFactory.createCartSku("6014038", true, "Year Plan - 12000 Point", 89.99F, 179.99F, "P1Y"),
                CartSkuFactory.createCartSku("6014040", true, "Month Plan - 600 Point", 9.99F, 19.99F, "P1M")
        });
        return productBeans;
    }


    /**
     * Point packs pass false and an empty period string, unlike the subscription entries.
     */
    public static final List<CartSkuProductBean> pointPacks() {
        List packBeans = CollectionsKt.listOf(new CartSkuProductBean[]{
                CartSkuFactory.createCartSku("6013266", false, "2000 Points", 24.99F, 49.99F, ""),
                CartSkuFactory.createCartSku("6013265", false, "1000 Points", 18.99F, 26.99F, "")
        });
        return packBeans;
    }

    /**
     * Reuses the year plan of subscriptionPlans with the same id and prices, but its month plan
     * has id 6013668 and 14.99 where the regular one has 6014040 and 9.99.
     */
    public static final List<CartSkuProductBean> promotionPlans() {
        List promoBeans = CollectionsKt.listOf(new CartSkuProductBean[]{
                CartSkuFactory.createCartSku("6014038", true, "Year Plan - 12000 Point", 89.99F, 179.99F, "P1Y"),
                CartSkuFactory.createCartSku("6013668", true, "Month Plan - 600 Point", 14.99F, 19.99F, "P1M")
        });
        return promoBeans;
    }
}
