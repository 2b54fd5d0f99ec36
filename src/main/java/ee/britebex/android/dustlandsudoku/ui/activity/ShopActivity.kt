/*
 * Shows a shop screen built from the billing service's item list, inflating one row per item into
 * a vertical layout, or a single error row when the list is null or empty. Each row's view is
 * stored in a map keyed by SKU, so the purchase callbacks can find the right button and loading
 * view later. A row's button reflects the product's status, and only not-yet-owned items get a
 * click handler that starts a purchase and swaps the button for a running loading view. The
 * success and fail callbacks stop that loading view and fade the button back in; clicks and
 * completed purchases are also logged as analytics events.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Toast
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.service.billing.Product
import ee.britebex.android.dustlandsudoku.service.billing.ProductStatus
import ee.britebex.android.dustlandsudoku.service.billing.PurchaseFailure
import ee.britebex.android.dustlandsudoku.service.billing.ShopItem
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.loadingview.LoadingView
import ee.britebex.android.dustlandsudoku.view.text.TextView

class ShopActivity(args: ActivityArgs, theme: Theme) : Activity(args, theme) {

    private lateinit var shopLinearLayout: LinearLayout
    private lateinit var title: TextView
    private lateinit var space: Space

    override val activityLayoutId = R.layout.shop

    override val isExitable = false

    /**
     * SKU to inflated row view, filled while rows are built in onCreate and read by
     * onPurchaseSuccess and onPurchaseFail; a repeated SKU overwrites the earlier entry, so
     * callbacks reach only the last row with that SKU.
     */
    private val shopItemViewGroups = HashMap<String, View>()

    /**
     * Views are looked up first because the height setter and both row builders below use them;
     * the heading space is sized before any rows are added.
     */
    override fun onCreate() {
        shopLinearLayout = findViewById(R.id.shop_linear_layout) as LinearLayout
        space = findViewById(R.id.shop_heading_space) as Space
        title = findViewById(R.id.shop_heading) as TextView
        addThemeables(title)

        val shopItems = billingService.shopItems

        setHeightTo(space, getHeadingSpaceHeight())

        // A null list and an empty list are told apart: null gives the no-connection message,
        // empty gives the no-items message, and only a non-empty list builds item rows.
        when {
            shopItems == null ->
                showShopError(getString(R.string.shop_no_connection))

            shopItems.isEmpty() ->
                showShopError(getString(R.string.shop_no_items))

            else -> {
                shopItems.forEach {
                    addShopItemToLinearLayout(it)
                }
            }
        }
    }

    override fun onBackPressed() {
        navigateTo(Navigatable.MAIN_MENU)
    }

    override fun onPurchaseSuccess(product: Product) {
        val skuId = product.skuId
        val view = shopItemViewGroups[skuId]

        // The result views are looked up through the row stored for this SKU, so the row must have
        // been built by addShopItemToLinearLayout.
        val button = view?.findViewById(R.id.shop_item_button) as ButtonView
        val loadingView = view?.findViewById(R.id.shop_item_loading) as LoadingView

        // PURCHASED shows the purchased label and any other status shows the pending label; either
        // way the button is disabled so the item cannot be bought again.
        val buttonText = context.getString(when(product.status){
            ProductStatus.PURCHASED -> R.string.shop_item_purchased
            else -> R.string.shop_item_pending
        })
        button.text = buttonText
        button.isEnabled = false

        // The loading view is hidden instantly (duration 0) and set to GONE, and only after it
        // stops running and that fade ends does the button, already relabelled, fade back in.
        with(loadingView) {
            stopRunning {
                fadeOut(loadingView, 0, true) {
                    fadeIn(button)
                }
            }
        }

        logBought(skuId)
    }

    /**
     * Restores the row the same way as a success, but leaves the button text and enabled state
     * untouched, so the item can be bought again.
     */
    override fun onPurchaseFail(skuId: String, failure: PurchaseFailure) {
        val view = shopItemViewGroups[skuId]

        val button = view?.findViewById(R.id.shop_item_button) as ButtonView
        val loadingView = view?.findViewById(R.id.shop_item_loading) as LoadingView

        with(loadingView) {
            stopRunning {
                fadeOut(loadingView, 0, true) {
                    fadeIn(button)
                }
            }
        }

        showPurchaseFailToast(failure)
    }

    private fun showPurchaseFailToast(failure: PurchaseFailure) {
        // Only PRODUCT_MISSING shows a toast, with the not-found message inserted into the failure
        // pattern; a cancelled purchase or failed payment returns with no message.
        when(failure) {
            PurchaseFailure.PRODUCT_MISSING -> {
                val pattern = context.getString(R.string.shop_purchase_failure)
                val message = context.getString(R.string.shop_product_not_found)
                Toast.makeText(context, String.format(pattern, message), Toast.LENGTH_SHORT).show()
            }
            PurchaseFailure.USER_CANCELLED ->
                return
            PurchaseFailure.PAYMENT_FAILED ->
                return
        }
    }

    private fun showShopError(msg: String) {
        val layoutInflater = context.layoutInflater
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly at the end.
        val shopError = layoutInflater.inflate(R.layout.shop_error, shopLinearLayout, false)
        val title = shopError.findViewById(R.id.shop_error_msg) as TextView
        title.text = msg
        addThemeables(title)
        shopLinearLayout.addView(shopError)
    }

    private fun addShopItemToLinearLayout(shopItem: ShopItem) {
        val layoutInflater = context.layoutInflater
        val shopItemView = layoutInflater.inflate(R.layout.shop_item, shopLinearLayout, false)

        //save to hashmap
        val skuId = shopItem.skuId
        shopItemViewGroups[skuId] = shopItemView

        val itemName = shopItemView.findViewById(R.id.shop_item_name) as TextView
        val itemDescription = shopItemView.findViewById(R.id.shop_item_description) as TextView
        val itemButton = shopItemView.findViewById(R.id.shop_item_button) as ButtonView
        val loadingView = shopItemView.findViewById(R.id.shop_item_loading) as LoadingView

        addThemeables(
            itemName,
            itemDescription,
            itemButton,
            loadingView
        )

        itemName.text = cutProductName(shopItem.name)
        itemDescription.text = shopItem.description

        val product = billingService.getProduct(shopItem.skuId)
        val status = product.status
        // Only MISSING gets a price label and a click handler; PENDING and PURCHASED disable the
        // button, and any other status leaves the button as inflated.
        when(status) {
            ProductStatus.MISSING -> {
                val pattern = context.getString(R.string.shop_buy_button_format)
                val buttonText = String.format(pattern, shopItem.price)
                itemButton.text = buttonText

                // On click the button fades out as INVISIBLE, not GONE, so it keeps its space
                // while the loading view fades in at once and starts running once that fade ends.
                itemButton.setOnClickListener {
                    logBuyClicked(shopItem.skuId)
                    billingService.buyItem(shopItem.skuId)
                    fadeOut(it, shouldGoGone = false)
                    fadeIn(loadingView, 0) {
                        loadingView.startRunning()
                    }
                }
            }
            ProductStatus.PENDING -> {
                val buttonText = context.getString(R.string.shop_item_pending)
                itemButton.text = buttonText
                itemButton.isEnabled = false
            }
            ProductStatus.PURCHASED -> {
                val buttonText = context.getString(R.string.shop_item_purchased)
                itemButton.text = buttonText
                itemButton.isEnabled = false
            }
            else -> {}
        }

        shopLinearLayout.addView(shopItemView)
    }

    // Drops everything from the first " (" on; names without it are kept whole
    private fun cutProductName(name: String): String {
        // indexOf gives -1 when " (" is absent, so subSequence throws and the catch returns the
        // name whole; for "Hints (Pack)" the index is 5 and the result is "Hints".
        val delimiterIndex = name.indexOf(" (")
        return try {
            name.subSequence(0, delimiterIndex).toString()
        } catch (exception: StringIndexOutOfBoundsException) {
            name
        }
    }

    internal fun logBuyClicked(skuId: String) {
        val bundle = Bundle()
        val skuIdParam = getString(R.string.analytic_param_sku_id)
        val eventName = getString(R.string.analytic_log_buy_clicked)
        bundle.putString(skuIdParam, skuId)
        logAnalyticsEvent(eventName, bundle)
    }

    private fun logBought(skuId: String) {
        val bundle = Bundle()
        val skuIdParam = getString(R.string.analytic_param_sku_id)
        val eventName = getString(R.string.analytic_log_bought)
        bundle.putString(skuIdParam, skuId)
        logAnalyticsEvent(eventName, bundle)
    }

    // The heading space takes a quarter of the root view's height
    private fun getHeadingSpaceHeight(): Int {
        // For a root view 1920 pixels tall the space gets 480; a root view not yet laid out has
        // height 0, which gives 0.
        val screenHeight = rootView.height.toDouble()
        return (screenHeight * 0.25).toInt()
    }

    private fun setHeightTo(view: View, height: Int) {
        // The params object is assigned back to the view, not just changed, so the view sees the
        // new height.
        val params = view.layoutParams
        params.height = height
        view.layoutParams = params
    }

    /**
     * The view is forced visible and opaque first, so the fade always runs from full alpha 1 to 0
     * even if it was hidden; at the end it becomes GONE (frees its layout space) or INVISIBLE
     * (keeps it), then endAction runs.
     */
    internal fun fadeOut(view: View, duration: Long = 300, shouldGoGone: Boolean = false, endAction: (() -> Unit)? = null) {
        view.visibility = View.VISIBLE
        view.alpha = 1f

        view.animate()
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                view.alpha = 0f
                if (shouldGoGone) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.INVISIBLE
                }

                endAction?.invoke()
            }
            .start()
    }

    /**
     * The view is made visible at alpha 0 before animating to 1; alpha is set to 1 again when the
     * animation ends, before endAction is called.
     */
    internal fun fadeIn(view: View, duration: Long = 300, endAction: (() -> Unit)? = null) {
        view.visibility = View.VISIBLE
        view.alpha = 0f

        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .withEndAction {
                view.alpha = 1f
                endAction?.invoke()
            }
            .start()
    }

    companion object {
        private val TAG = ShopActivity::class.java.simpleName
    }
}
