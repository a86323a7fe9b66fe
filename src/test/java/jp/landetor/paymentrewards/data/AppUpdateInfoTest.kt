/*
 * Checks that update URLs resolve only beneath an HTTPS base, and that an update document is
 * refused when any required field is missing or malformed.
 */
package jp.landetor.paymentrewards.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppUpdateInfoTest {
    private val base = "https://updates.example.jp/app"

    /**
     * Every document built here starts with versionCode 3 and versionName 0.3.0, followed by the
     * fields under test.
     */
    private fun parse(fields: String) = AppUpdateInfo.parse("""{"versionCode":3,"versionName":"0.3.0"$fields}""", base)

    @Test
    fun urlsResolveUnderTheHttpsBaseOnly() {
        // A trailing slash on the base still yields a single slash before the file name.
        assertEquals("https://updates.example.jp/app/rules.json", RemoteUpdateUrls.resolve("$base/", "rules.json").toString())
        assertNull(RemoteUpdateUrls.resolve("http://updates.example.jp/app", "rules.json"))
        assertNull(RemoteUpdateUrls.resolve(base, "https://other.example.jp/rules.json"))
        assertNull(RemoteUpdateUrls.resolve("", "rules.json"))
    }

    @Test
    fun updateDocumentsWithABadFieldAreRefused() {
        // A relative apkUrl with a 64-character sha256 is accepted and resolved under the base;
        // the three-character sha256 below is refused.
        assertEquals("https://updates.example.jp/app/v3.apk", parse(""","apkUrl":"v3.apk","sha256":"${"a".repeat(64)}"""")?.downloadUrl)
        assertNull(parse(""","apkUrl":"http://updates.example.jp/app/v3.apk""""))
        assertNull(parse(""","apkUrl":"https://other.example.jp/v3.apk""""))
        assertNull(parse(""","apkUrl":"v3.apk","sha256":"abc""""))
        // Dropping versionName, or versionCode on the next line, makes the whole document null.
        assertNull(AppUpdateInfo.parse("""{"versionCode":3,"apkUrl":"v3.apk"}""", base))
        assertNull(AppUpdateInfo.parse("""{"versionName":"0.3.0","apkUrl":"v3.apk"}""", base))
    }
}
