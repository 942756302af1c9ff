package com.example.wiki.data.local

import android.content.Context

/**
 * Keeps the site's domain in its own preferences file.
 */
class DomainRepository(context: Context) {

    private val prefs = context.getSharedPreferences("domain_prefs", Context.MODE_PRIVATE)

    fun saveDomain(domain: String) {
        prefs.edit().putString("domain", domain).apply()
    }
}
