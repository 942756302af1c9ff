/*
 * Checks for a newer base domain, unless the check is throttled and not forced, by asking the
 * gateway resolver first and the fallback hub second. It then verifies that the domain is
 * reachable and compares it with BaseUrlStore's current URL. A changed domain is saved to the
 * repository and to BaseUrlStore and returned; every other outcome, including an exception, yields
 * null.
 */
package app.domain

import android.content.Context
import android.util.Log
import com.example.wiki.data.local.DomainRepository

class DomainUpdateWorker(
    private val context: Context,
    private val force: Boolean,
    private val repository: DomainRepository
) {
    suspend fun checkAndUpdate(): String? {
        val prefs = context.getSharedPreferences("domain_updater_prefs", Context.MODE_PRIVATE)
        if (!force && !DomainUpdater.shouldCheckForUpdate(context)) {
            return null
        }
        
        // The time is stamped before any network work, so a failed or empty lookup still records
        // this attempt.
        prefs.edit().putLong("last_check_time", System.currentTimeMillis()).apply()
        
        return try {
            var newDomain = DomainUpdater.resolveGatewayDomain()
            if (newDomain.isNullOrEmpty()) {
                newDomain = DomainUpdater.fetchFallbackHubDomain()
            }
            if (newDomain.isNullOrEmpty()) return null
            
            val cleanNewDomain = newDomain.trimEnd('/')
            
            // Verify if the new domain is actually accessible
            if (!DomainUpdater.isDomainAccessible(cleanNewDomain)) return null
            
            val defaultDomain = BaseUrlStore.getBaseUrl().trimEnd('/')
            
            // Already up-to-date
            if (cleanNewDomain.equals(defaultDomain, ignoreCase = true)) return null
            
            // Update local config
            repository.saveDomain(cleanNewDomain)
            BaseUrlStore.setBaseUrl(cleanNewDomain)
            cleanNewDomain
        } catch (ex: Exception) {
            Log.e("DomainUpdater", "Exception during checkAndUpdate: ${ex.message}", ex)
            null
        }
    }
}
