package app.domain

import android.content.Context
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * 티비위키 gateway(tvwiki.store) / 도메인 동적 감지.
 *
 * - fetchFallbackHubDomain: xn-- 허브 페이지 HTML에서 tvwiki 도메인 추출
 * - resolveGatewayDomain: Location / Refresh / wikimove 쿠키 타겟 /go 추적
 * - isDomainAccessible: 4단계 연결성 체크
 */
object DomainUpdater {

    @JvmField
    val domainPattern: Pattern = Pattern.compile("https?://(tvwiki\\d+\\.net)/?", Pattern.CASE_INSENSITIVE)

    @JvmField
    val urlPattern: Pattern = Pattern.compile("url=([^;\\s'\"]+)", Pattern.CASE_INSENSITIVE)

    @JvmField
    val wikimoveTargetPattern: Pattern = Pattern.compile("wikimove_tgt=([a-zA-Z0-9.-]+)", Pattern.CASE_INSENSITIVE)

    /** Extract the tvwiki domain from the fallback hub page HTML */
    fun fetchFallbackHubDomain(): String? {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.followRedirects(true)
        clientBuilder.followSslRedirects(true)
        val client = clientBuilder.build()

        val request = Request.Builder().apply {
            url("https://xn--9w3b43d58f04atzyznd.com/")
            header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Safari/537.36")
            header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
        }.build()

        return try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val html = response.body?.string() ?: return null
                val matcher = domainPattern.matcher(html)
                if (matcher.find()) {
                    "https://${matcher.group(1)}"
                } else { null }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Resolve the current domain through the tvwiki.store gateway
     */
    suspend fun resolveGatewayDomain(): String? {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.followRedirects(false)
        clientBuilder.followSslRedirects(false)
        val client = clientBuilder.build()

        val entryUrl = "https://tvwiki.store"
        val request = Request.Builder().apply {
            url(entryUrl)
            header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Safari/537.36")
            header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
            header("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7")
        }.build()

        var discoveredTarget: String? = null
        var discoveredHost: String? = null
        val cookies = mutableListOf<String>()
        var bodyText: String? = null

        try {
            client.newCall(request).execute().use { response ->
                // 1. Check Location header
                val location = response.header("Location")
                if (!location.isNullOrEmpty()) {
                    val matcher = domainPattern.matcher(location)
                    if (matcher.find()) return "https://${matcher.group(1)}"
                }

                // 2. Check Refresh header
                val refresh = response.header("Refresh") ?: response.header("refresh")
                if (!refresh.isNullOrEmpty()) {
                    val m = urlPattern.matcher(refresh)
                    if (m.find()) discoveredTarget = m.group(1)?.trim()?.removeSurrounding("'")
                }

                // 3. Collect cookies
                val setCookies = response.headers("Set-Cookie")
                for (cookie in setCookies) {
                    val first = cookie.split(";").firstOrNull()?.trim()
                    if (!first.isNullOrEmpty()) cookies.add(first)
                }

                // 4. Extract host from wikimove_tgt cookie
                for (c in cookies) {
                    val m = wikimoveTargetPattern.matcher(c)
                    if (m.find()) {
                        discoveredHost = m.group(1)?.trim()
                        break
                    }
                }

                bodyText = response.body?.string()
            }
        } catch (e: Exception) { return null }

        // 5. Fall back to a meta refresh or a /go link in the body
        if (discoveredTarget.isNullOrEmpty() && !bodyText.isNullOrEmpty()) {
            val m = Pattern.compile("""<meta[^>]+http-equiv=["']?refresh["']?[^>]+content=["'][^"']*url=([^"'>\s]+)""", Pattern.CASE_INSENSITIVE).matcher(bodyText)
            if (m.find()) discoveredTarget = m.group(1)?.trim()?.removeSurrounding("'")
            else {
                val goMatch = Pattern.compile("""(/go\?[a-zA-Z0-9_=&%]+)""", Pattern.CASE_INSENSITIVE).matcher(bodyText)
                if (goMatch.find()) discoveredTarget = goMatch.group(1)?.trim()
            }
        }

        // 6. Follow the redirect path after a 1100ms delay
        if (!discoveredTarget.isNullOrEmpty()) {
            val goUrl = if (discoveredTarget.startsWith("http://") || discoveredTarget.startsWith("https://")) discoveredTarget else "$entryUrl${if (discoveredTarget.startsWith("/")) "" else "/"}$discoveredTarget"
            delay(1100)

            val goReq = Request.Builder().apply {
                url(goUrl)
                header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Safari/537.36")
                header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                header("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7")
                header("Referer", "$entryUrl/")
                if (cookies.isNotEmpty()) header("Cookie", cookies.joinToString("; "))
            }.build()

            try {
                client.newCall(goReq).execute().use { response ->
                    val location = response.header("Location")
                    if (!location.isNullOrEmpty()) {
                        val m = domainPattern.matcher(location)
                        if (m.find()) return "https://${m.group(1)}"
                    }
                    // Check cookie headers for wikimove_tgt again
                    for (h in response.headers("Set-Cookie")) {
                        val m = wikimoveTargetPattern.matcher(h)
                        if (m.find()) {
                            val host = m.group(1)?.trim()
                            if (!host.isNullOrEmpty()) return "https://$host"
                        }
                    }
                }
            } catch (e: Exception) {}
        }

        return discoveredHost?.let {
            domainPattern.let { p ->
                val url = if (it.startsWith("http://") || it.startsWith("https://")) it else "https://$it"
                with(p.matcher(url)) {
                    if (find()) "https://${group(1)}" else null
                }
            }
        }
    }

    /**
     * Verify that the base URL is reachable and returns a non-empty page
     */
    suspend fun isDomainAccessible(url: String): Boolean {
        // 0) 직접 연결: 성공하면 바로 내용 확인, 실패(예외 포함)하면 일반 연결로 넘어감
        val direct = try {
            BaseUrlStore.directClient.newCall(Request.Builder().apply {
                url("$url/")
                header("Referer", url)
            }.build()).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
        if (!direct) {
            // 1) 일반 연결: 403/503/429(CF 챌린지 등)는 차단으로 보고 바로 실패
            when (val normalOutcome = try {
                BaseUrlStore.normalClient.newCall(Request.Builder().apply {
                    url("$url/")
                    header("Referer", url)
                }.build()).execute().use { if (it.isSuccessful) 0 else if (it.code in listOf(403, 503, 429)) 1 else 2 }
            } catch (e: Exception) {
                2
            }) {
                0 -> {} // fall through to content check
                1 -> return false
                2 -> {
                    // 2) 그 밖의 실패나 네트워크 오류면 SplitSocket 전략(4, 2, 0)을 바꿔가며 최대 3회 재시도
                    var reached = false
                    for (retryIter in 1..3) {
                        val strategy = when (retryIter) {
                            1 -> 4
                            2 -> 2
                            else -> 0
                        }
                        SplitSocketPolicy.strategy.set(strategy)
                        val splitOutcome = try {
                            BaseUrlStore.splitSocketClient.newCall(Request.Builder().apply {
                                url("$url/")
                                header("Referer", url)
                            }.build()).execute().use { if (it.isSuccessful) 0 else if (it.code in listOf(403, 503, 429)) 1 else 2 }
                        } catch (e: Exception) {
                            2
                        } finally {
                            SplitSocketPolicy.reset()
                        }

                        if (splitOutcome == 0) {
                            reached = true
                            break
                        }
                        if (splitOutcome == 1) {
                            return false
                        }
                        // 2 (network error) -> retry cycle
                        if (retryIter < 3) {
                            try { Thread.sleep(200) } catch (e: Exception) {} // 짧은 대기 후 재시도
                        }
                    }
                    if (!reached) return false
                }
            }
        }

        // 3) 메인 화면 HTML을 받아 내용 확인
        return try {
            val html = BaseUrlStore.fetchHtml(url)
            if (html.isNullOrEmpty()) return false
            // Cloudflare 챌린지 페이지는 유효한 도메인이지만 아직 통과 전인 상태이므로 접근 가능으로 간주
            if (html.contains("Just a moment...") || html.contains("cf-turnstile") || html.contains("_cf_chl_opt")) return true
            // TVWiki 표지(제목, 로고 등)가 없어도 접근 가능으로 간주
            true
        } catch (e: Exception) {
            // 내용 확인이 실패해도 연결은 확인된 상태이므로 접근 가능으로 간주
            true
        }
    }

    /**
     * 도메인 업데이트가 필요한지 확인 (30분 버퍼 기반)
     */
    fun shouldCheckForUpdate(context: Context): Boolean {
        val prefs = context.getSharedPreferences("domain_updater_prefs", Context.MODE_PRIVATE)
        val lastCheck = prefs.getLong("last_check_time", 0L)
        val currentTime = System.currentTimeMillis()

        // 30분 = 1,800,000 밀리초
        return (currentTime - lastCheck) > 1800000
    }
}
