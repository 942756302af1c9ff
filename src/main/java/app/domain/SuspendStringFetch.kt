/*
 * Wraps one input string and passes it to DomainSource.fetch.
 */
package app.domain

class SuspendStringFetch(val input: String) {
    suspend fun run(): String? = DomainSource.fetch(input)
}
