/*
 * Wraps Google Play Billing for one-time in-app products and keeps a persisted flag saying whether
 * either listed product is owned. Creating the instance builds the client and connects. A
 * successful setup queries owned purchases and product details. Purchases from that query or from
 * the purchase-update callback pass through processPurchases, which acknowledges owned purchases
 * and stores the flag, notifying listeners on the main thread only when it changes. Product
 * details are cached by product id; launchPurchaseFlow reads that cache and queries first when an
 * entry is missing.
 */
package com.fenvalix.inline.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.fenvalix.common.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Acts as its own PurchasesUpdatedListener: initBillingClient registers this instance, so
 * purchase-flow results arrive at onPurchasesUpdated below.
 */
class BillingManager private constructor(private val appContext: Context) : PurchasesUpdatedListener {

    /**
     * Nullable and assigned only in initBillingClient; public methods return early or report null
     * when it is absent.
     */
    private var billingClient: BillingClient? = null
    
    /**
     * Holds the owned flag, so isProPurchased answers from storage even before the billing service
     * connects.
     */
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * onProductDetailsFetched has an empty default, so implementers need only handle purchase
     * changes.
     */
    interface BillingUpdatesListener {
        fun onPurchasesUpdated(isPro: Boolean)
        fun onProductDetailsFetched(details: ProductDetails?) {}
    }

    /**
     * Copy-on-write lets a listener add or remove itself during notification without a
     * ConcurrentModificationException; each forEach iterates a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<BillingUpdatesListener>()
    /**
     * Billing callbacks may arrive off the main thread, so notifications are relaunched on Main
     * before listeners run.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A plain map filled by the query callback and read by launchPurchaseFlow; entries are
     * overwritten by later queries and never removed.
     */
    private val productDetailsMap = mutableMapOf<String, ProductDetails>()

    /**
     * The contains check keeps a listener from being registered twice and notified twice per
     * event.
     */
    fun addListener(listener: BillingUpdatesListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: BillingUpdatesListener) {
        listeners.remove(listener)
    }

    private fun notifyPurchasesUpdated(isPro: Boolean) {
        scope.launch {
            listeners.forEach { it.onPurchasesUpdated(isPro) }
        }
    }

    private fun notifyProductDetailsFetched(details: ProductDetails?) {
        scope.launch {
            listeners.forEach { it.onProductDetailsFetched(details) }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must follow the fields above;
     * the setup callback uses prefs, listeners, scope and the details map.
     */
    init {
        initBillingClient()
    }

    private fun initBillingClient() {
        // Allows pending one-time purchases; these stay out of the owned flag because
        // processPurchases only counts the PURCHASED state.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()

        billingClient = BillingClient.newBuilder(appContext)
            .setListener(this)
            .enablePendingPurchases(pendingPurchasesParams)
            .enableAutoServiceReconnection()
            .build()

        startConnection()
    }

    /**
     * Public so callers can retry; only an OK setup triggers the purchase and product-details
     * queries.
     */
    fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Logger.logInfo("BillingManager: Connected to Play Billing")
                    queryPurchases()
                    queryProductDetails()
                } else {
                    Logger.logWarning("BillingManager: Billing setup failed with code ${billingResult.responseCode}: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                Logger.logInfo("BillingManager: Billing service disconnected (handled by auto reconnection)")
            }
        })
    }

    /**
     * Queries INAPP purchases only; the processed result replaces the stored flag, so an empty
     * list clears it.
     */
    fun queryPurchases() {
        val client = billingClient ?: return
        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        client.queryPurchasesAsync(queryParams) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchaseList)
            } else {
                Logger.logWarning("BillingManager: queryPurchasesAsync failed: ${billingResult.responseCode}: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * The callback always receives the standard product's details, never the sale product's. It
     * gets null when there is no client or the query fails.
     */
    fun queryProductDetails(callback: ((ProductDetails?) -> Unit)? = null) {
        val client = billingClient
        if (client == null) {
            callback?.invoke(null)
            return
        }

        val productList = ALL_PRODUCT_IDS.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        client.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, result ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val productDetailsList = result.productDetailsList
                val unfetchedProductList = result.unfetchedProductList

                // Merges into the cache, so ids reported as unfetched keep any details fetched
                // earlier.
                productDetailsList.forEach { productDetailsMap[it.productId] = it }

                val fetchedIds = productDetailsList.map { "${it.productId}(${it.productType})" }
                val unfetchedIds = unfetchedProductList.map { "${it.productId}(code=${it.statusCode})" }

                Logger.logInfo("BillingManager: queryProductDetailsAsync OK. " +
                        "fetchedCount=${productDetailsList.size} $fetchedIds, " +
                        "unfetchedCount=${unfetchedProductList.size} $unfetchedIds, " +
                        "proProductDetails=${getProProductDetails() != null}, " +
                        "proSaleProductDetails=${getProSaleProductDetails() != null}")

                // Listeners receive the standard product's details, which may be null if only the
                // sale product was returned.
                notifyProductDetailsFetched(getProProductDetails())

                callback?.invoke(getProProductDetails())
            } else {
                Logger.logWarning("BillingManager: queryProductDetailsAsync failed: responseCode=${billingResult.responseCode}, debugMessage=${billingResult.debugMessage}")
                callback?.invoke(null)
            }
        }
    }

    /**
     * A purchase counts when any of its products is in ALL_PRODUCT_IDS and its state is PURCHASED.
     * For example, a list holding one PENDING powerline_pro purchase leaves isProOwned false.
     */
    private fun processPurchases(purchaseList: List<Purchase>) {
        var isProOwned = false

        for (purchase in purchaseList) {
            for (product in purchase.products) {
                if (ALL_PRODUCT_IDS.contains(product)) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        isProOwned = true
                        if (!purchase.isAcknowledged) {
                            acknowledgePurchase(purchase)
                        }
                    }
                    // Stops at the first matching product, so a purchase listing both ids is
                    // acknowledged at most once per pass.
                    break
                }
            }
        }

        setProPurchased(isProOwned)
    }

    /**
     * The outcome is only logged; the owned flag has already been decided and does not depend on
     * acknowledgement succeeding.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val client = billingClient ?: return
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        client.acknowledgePurchase(acknowledgeParams) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.logInfo("BillingManager: Purchase acknowledged successfully")
            } else {
                Logger.logWarning("BillingManager: Acknowledge failed: ${billingResult.responseCode}: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * A canceled flow leaves the stored flag untouched. An OK code with a null list falls through
     * to the warning branch.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            processPurchases(purchaseList)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.logInfo("BillingManager: User canceled purchase flow")
        } else {
            Logger.logWarning("BillingManager: onPurchasesUpdated error ${billingResult.responseCode}: ${billingResult.debugMessage}")
        }
    }

    fun isProPurchased(): Boolean {
        return prefs.getBoolean(KEY_IS_PRO, false)
    }

    /**
     * Comparing with the stored value first means listeners hear only real changes, not every
     * repeated query. apply writes asynchronously.
     */
    private fun setProPurchased(isPro: Boolean) {
        if (isProPurchased() != isPro) {
            prefs.edit().putBoolean(KEY_IS_PRO, isPro).apply()
            notifyPurchasesUpdated(isPro)
        }
    }

    fun getProProductDetails(): ProductDetails? = productDetailsMap[PRODUCT_ID_PRO]

    fun getProSaleProductDetails(): ProductDetails? = productDetailsMap[PRODUCT_ID_PRO_SALE]

    /**
     * The returned result is the real launchBillingFlow result only when details are cached.
     * Otherwise it is a synthetic OK meaning a query was started, and later failure is reported
     * only through onFallback.
     */
    @JvmOverloads
    fun launchPurchaseFlow(activity: Activity, productId: String = PRODUCT_ID_PRO, onFallback: (() -> Unit)? = null): com.android.billingclient.api.BillingResult {
        Logger.logInfo("BillingManager: launchPurchaseFlow called for productId=$productId. cached=${productDetailsMap.containsKey(productId)}")

        val cachedDetails = productDetailsMap[productId]
        if (cachedDetails != null) {
            return launchWithDetails(activity, cachedDetails, onFallback)
        }

        // No cached details! Query them first, then launch the flow asynchronously!
        Logger.logInfo("BillingManager: details for $productId not cached, querying product details asynchronously...")
        // Whatever details the query passes to its callback are ignored here; the cache is read
        // again after the query so the requested id can be found.
        queryProductDetails { fetchedDetails ->
            activity.runOnUiThread {
                // After fetching, look up the specific productId first, and fall back to the standard product if needed!
                val finalDetails = productDetailsMap[productId] ?: if (productId == PRODUCT_ID_PRO_SALE) {
                    productDetailsMap[PRODUCT_ID_PRO]
                } else {
                    null
                }

                if (finalDetails != null) {
                    Logger.logInfo("BillingManager: Product details fetched asynchronously for ${finalDetails.productId}, launching billing flow now.")
                    launchWithDetails(activity, finalDetails, onFallback)
                } else {
                    Logger.logWarning("BillingManager: Failed to fetch product details (product not found or unfetched), triggering error callback")
                    onFallback?.invoke()
                }
            }
        }
        
        return com.android.billingclient.api.BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.OK)
            .setDebugMessage("Fetching product details asynchronously")
            .build()
    }

    /**
     * Checks readiness before building params, because a disconnected client cannot launch a flow.
     * In that case it returns SERVICE_DISCONNECTED after calling onFallback.
     */
    private fun launchWithDetails(activity: Activity, details: ProductDetails, onFallback: (() -> Unit)?): com.android.billingclient.api.BillingResult {
        val client = billingClient
        if (client == null || !client.isReady) {
            Logger.logWarning("BillingManager: Billing client not ready (client=$client, isReady=${client?.isReady})")
            onFallback?.invoke()
            return com.android.billingclient.api.BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("Billing client not ready")
                .build()
        }

        // Prefers the single offer's token and otherwise takes the first entry of the offer list;
        // when both are absent, no token is set on the params.
        val offerToken = details.oneTimePurchaseOfferDetails?.offerToken
            ?: details.oneTimePurchaseOfferDetailsList?.firstOrNull()?.offerToken

        Logger.logInfo("BillingManager: Preparing billing flow with details for productId=${details.productId}, offerToken=$offerToken, formattedPrice=${details.oneTimePurchaseOfferDetails?.formattedPrice}")

        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)

        if (!offerToken.isNullOrEmpty()) {
            productDetailsParamsBuilder.setOfferToken(offerToken)
        }

        val productDetailsParamsList = listOf(productDetailsParamsBuilder.build())
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        Logger.logInfo("BillingManager: Calling client.launchBillingFlow...")
        val result = client.launchBillingFlow(activity, billingFlowParams)
        Logger.logInfo("BillingManager: launchBillingFlow returned code=${result.responseCode}, debugMessage=${result.debugMessage}")
        
        // Any non-OK launch code invokes onFallback, so callers see one failure path for both the
        // cached and the fetched cases.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Logger.logWarning("BillingManager: launchBillingFlow failed with code ${result.responseCode}: ${result.debugMessage}")
            onFallback?.invoke()
        }
        return result
    }

    companion object {
        const val PRODUCT_ID_PRO = "powerline_pro"
        const val PRODUCT_ID_PRO_SALE = "powerline_pro_sale"
        /**
         * Drives both the product-details query and the ownership check, so an id added here is
         * fetched and counted as owned.
         */
        val ALL_PRODUCT_IDS = listOf(PRODUCT_ID_PRO, PRODUCT_ID_PRO_SALE)
        private const val PREFS_NAME = "billing_prefs"
        private const val KEY_IS_PRO = "is_pro_purchased"

        @Volatile
        private var instance: BillingManager? = null

        /**
         * Uses double-checked locking on the volatile field so concurrent first calls still create
         * one instance. It keeps the application context, not the caller's.
         */
        @JvmStatic
        fun getInstance(context: Context): BillingManager =
            instance ?: synchronized(this) {
                instance ?: BillingManager(context.applicationContext).also { instance = it }
            }
    }
}
