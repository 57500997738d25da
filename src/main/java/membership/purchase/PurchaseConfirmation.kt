/*
 * Marks purchase confirmation outcomes; Confirmed pairs the Google purchase request with its
 * confirm result.
 */
package membership.purchase

import com.ellerix.membership.api.bean.ConfirmResultBean
import com.ellerix.membership.api.bean.GooglePurchaseBean

interface PurchaseConfirmation {

    class Confirmed(
        val request: GooglePurchaseBean,
        val result: ConfirmResultBean
    ) : PurchaseConfirmation
}
