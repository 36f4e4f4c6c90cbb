/*
 * Stand-in for the two servers the app talks to, which can't be had here: the address service
 * (domain-config.example) and the site with its media host (app-site.example, media.example).
 * One HTTPS MockWebServer on 127.0.0.1, port 443, answers for all those names over HTTP/1.1, with
 * header names in their usual mixed case: stubs/hosts points them here (jdk.net.hosts.file), and
 * the certificate made at start is put into a trust store that javax.net.ssl.trustStore names.
 * GET /app/address answers the site address the stand-in was started with; other GETs serve the
 * files in stubs/site with the content-type their extension gives and a Set-Cookie computed from
 * the path, or a 404 page; a POST answers its body with a Set-Cookie computed from it. While a test
 * sets failure, every request gets that answer instead. The server keeps the requests it received
 * (server.takeRequest()).
 */
package stubs

import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import java.io.File
import java.net.InetAddress
import java.security.KeyStore

class SiteStub(private val siteAddress: String = "https://app-site.example/") {
    val server = MockWebServer()
    var failure: MockResponse? = null

    private val contentTypes = mapOf(
        "html" to "text/html; charset=utf-8",
        "js" to "application/javascript; charset=utf-8",
        "css" to "text/css; charset=utf-8",
        "png" to "image/png"
    )

    fun start(): SiteStub {
        val certificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("domain-config.example")
            .addSubjectAlternativeName("app-site.example")
            .addSubjectAlternativeName("media.example")
            .build()
        trust(certificate)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        return this
    }

    fun shutdown() {
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        failure?.let { return it }
        val path = request.requestUrl!!.encodedPath
        if (request.method == "POST") {
            val body = request.body.snapshot()
            return MockResponse()
                .setHeader("Content-Type", "text/plain; charset=utf-8")
                .addHeader("Set-Cookie", "posted=${body.md5().hex()}; path=/")
                .setBody(Buffer().write(body))
        }
        if (path == "/app/address") {
            return MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(siteAddress)
        }
        val file = File("stubs/site", path)
        if (!file.isFile) {
            return MockResponse().setResponseCode(404)
                .setHeader("Content-Type", contentTypes.getValue("html"))
                .setBody("<html><head><title>404</title></head><body>$path not found</body></html>")
        }
        return MockResponse()
            .setHeader("Content-Type", contentTypes[file.extension] ?: "application/octet-stream")
            .addHeader("Set-Cookie", "file=${path.encodeUtf8().md5().hex()}; path=/")
            .setBody(Buffer().write(file.readBytes()))
    }

    private fun trust(certificate: HeldCertificate) {
        val password = "stub".toCharArray()
        val trustStore = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stub", certificate.certificate)
            trustStore.outputStream().use { store(it, password) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", String(password))
    }
}
