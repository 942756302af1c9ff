package app.domain

object DomainSource {
    /** The page at url as text; null on a failed response or an I/O error */
    suspend fun fetch(url: String): String? = BaseUrlStore.fetchHtml(url)
}
