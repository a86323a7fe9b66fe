/*
 * Runs RemoteUpdateRepository against a real HTTPS server on localhost with a freshly generated
 * certificate. It covers the app update offer, refusal of a download URL under another scheme, and
 * a rule catalogue that is synced and then loaded from the cache by a new view model. serve
 * registers one handler per document under /updates, starts the server on a free port and swaps
 * the process-wide default HTTPS socket factory for one that trusts the generated certificate.
 * stopServer restores the saved factory and stops the server after each test. While a test runs,
 * HttpsURLConnection's default factory trusts this certificate.
 */
package jp.landetor.paymentrewards.data

import android.app.Application
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import javax.net.ssl.HttpsURLConnection
import jp.landetor.paymentrewards.MainActivity
import jp.landetor.paymentrewards.domain.RateSpec
import jp.landetor.paymentrewards.domain.RewardRuleCatalog
import jp.landetor.paymentrewards.domain.RuleCatalogSource
import jp.landetor.paymentrewards.openExternalUrl
import jp.landetor.paymentrewards.ui.AppUpdateBanner
import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Remote updates from an HTTPS server on this machine, whose certificate only this test trusts.
 */
@RunWith(AndroidJUnit4::class)
class RemoteUpdateRepositoryTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address.
     */
    private val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext())
    }
    /**
     * The original factory is saved before any test replaces it, so stopServer can restore it.
     */
    private val defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    /**
     * serve starts the server, so each test passes all of its documents in a single call.
     */
    private fun serve(vararg documents: Pair<String, String>): RemoteUpdateRepository {
        documents.forEach { (name, body) ->
            server.createContext("/updates/$name") { exchange ->
                val bytes = body.toByteArray()
                // The exact byte length is sent as the content length, so clients read the body
                // without chunking.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        // The factory is replaced after the server starts and before the repository is built, so
        // the repository's requests go through the new factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory(),
        )
        // The base has no trailing slash; document names such as version.json and app.apk are
        // resolved beneath /updates.
        return RemoteUpdateRepository(application, baseUrl = "https://localhost:${server.address.port}/updates")
    }

    @After
    fun stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory)
        server.stop(0)
    }

    @Test
    fun newerVersionIsOfferedAndTheBannerOpensItsDownload() {
        val repository = serve("version.json" to """{"versionCode":2,"versionName":"0.2.0","apkUrl":"app.apk","releaseNotes":"改善"}""")
        // !! makes the test fail at once if the newer version is not offered.
        val update = runBlocking { repository.checkForAppUpdate() }!!
        // The relative apkUrl app.apk is expected back as an absolute URL under the base.
        val downloadUrl = "https://localhost:${server.address.port}/updates/app.apk"
        assertEquals(downloadUrl, update.downloadUrl)

        // The activity content is replaced with just the banner, and its URL handler is
        // openExternalUrl.
        composeRule.activity.setContent { AppUpdateBanner(update) { openExternalUrl(composeRule.activity, it) } }
        composeRule.onNodeWithText("新しいバージョン 0.2.0 があります").assertExists()
        composeRule.onNodeWithText("ダウンロード").performClick()
        val started = shadowOf(composeRule.activity).nextStartedActivity
        // Opening the download is expected to start an ACTION_VIEW intent whose data is the
        // download URL.
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(downloadUrl, started.dataString)
    }

    @Test
    fun updateDocumentWithAnotherSchemeIsRejected() {
        // The apkUrl uses http on the same host, and the whole update is refused as null.
        val repository = serve("version.json" to """{"versionCode":2,"versionName":"0.2.0","apkUrl":"http://localhost/app.apk"}""")
        assertNull(runBlocking { repository.checkForAppUpdate() })
    }

    @Test
    fun newerCatalogIsSyncedAndLoadedFromTheCacheAtTheNextStart() {
        val repository = serve(
            "rules.json" to """{"schemaVersion":1,"catalogVersion":20270101,"lastReviewedOn":"2027-01-01",
                "releaseNotes":"PayPayを1%に","paymentRules":[{"id":"paypay-default","rate":{"type":"fixed","value":1.0,"display":"1%"}}]}""",
        )
        // Synced against the default catalogue, the served version 20270101 is accepted, so the
        // result is non-null.
        val synced = runBlocking { repository.syncRuleCatalog(RewardRuleCatalog.default) }!!
        assertEquals(20270101, synced.catalog.catalogVersion)

        // A new view model built on the same application reads the synced catalogue back from the
        // cache instead of the network.
        val catalog = RewardNavigatorViewModel(application).uiState.value.ruleCatalog
        assertEquals(20270101, catalog.catalogVersion)
        assertEquals(RuleCatalogSource.CACHED, catalog.source)
        assertEquals("PayPayを1%に", catalog.releaseNotes)
        // The served document listed only paypay-default, and its fixed 1.0 rate with the 1% label
        // is what the cached catalogue now holds.
        assertEquals(RateSpec.Fixed(1.0, "1%"), catalog.paymentRules.single { it.id == "paypay-default" }.rate)
    }
}
