/*
 * Builds and caches a map from config keys to pairs of product id and type, read from a Firebase
 * Remote Config JSON string. The entries getter parses that string and labels each id "inapp" or
 * "subs" using evict. If the map is still empty, it falls back to CloudParamsConfiguredUtil sku
 * ids keyed by index. getCachedProducts runs that parse only while the map is empty, and
 * getInstance hands out one shared instance.
 */
package billing

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import app.store.CacheStore
import java.util.concurrent.ConcurrentHashMap

class SkuConfigProvider :
    CacheStore {

    /**
     * Shared by every read of entries and never cleared, so each parse adds or overwrites keys but
     * never drops old ones.
     */
    private val productTypes = ConcurrentHashMap<String, Pair<String, String>>()


    override fun hasEntry(productId: String): Boolean {
        return productId.contains("svip")
    }


    override val entries: ConcurrentHashMap<String, Pair<String, String>> get() {
        val skuList = FirebaseRemoteConfig.getInstance()
            .getString("Configure_payment_ID_by_country_5")
        try {
            val jsonSkuList = JSONObject(skuList)
            val itor = jsonSkuList.keys()
            while (itor.hasNext()) {
                val key = itor.next()
                val value = jsonSkuList.getString(key)
                // Empty values are skipped. Malformed JSON throws before the loop and leaves the
                // map as it was.
                if (value.isNotEmpty()) {
                    if (evict(
                            value
                        )
                    ) {
                        productTypes[key] = Pair(value, "inapp")
                    } else {
                        productTypes[key] = Pair(value, "subs")
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The fallback runs only when neither the remote list nor an earlier call filled the map,
        // so index keys such as "0" never mix with remote keys.
        if (productTypes.isEmpty()) {
            CloudParamsConfiguredUtil.getInstance().skuIds.forEachIndexed { i, id ->
                if (evict(id)) {
                    productTypes[i.toString()] = Pair(id, "inapp")
                } else {
                    productTypes[i.toString()] = Pair(id, "subs")
                }
            }
        }
        return productTypes
    }

    override fun evict(productId: String): Boolean {
        // Ids containing permanent or payment are labelled inapp; every other id is labelled subs.
        return productId.contains("permanent") || productId.contains("payment")
    }

    fun getCachedProducts() : ConcurrentHashMap<String, Pair<String, String>> {
        if (productTypes.isEmpty()) {
            return entries
        }

        return productTypes
    }

    companion object {
        @Volatile
        private var instance: SkuConfigProvider? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked first read see a fully
         * built instance, and the second check inside the lock stops two threads from each
         * creating one.
         */
        fun getInstance(): SkuConfigProvider {
            var temp = instance
            if (temp == null) {
                synchronized(this) {
                    temp = instance
                    if (temp == null) {
                        temp = SkuConfigProvider()
                        instance = temp
                    }
                }
            }
            return temp!!

        }
    }
}
