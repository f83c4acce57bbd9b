/*
 * Tests SslPinningPlugin's pin setup and its sendRequest action against an okhttp MockWebServer on
 * the loopback address. Each test enqueues canned responses and starts the server once through
 * url(). It then sends request objects and checks both what the server received and what the
 * plugin replied. The pinning test serves HTTPS with a freshly generated certificate that the JVM
 * trusts through a temporary trust store, so only the pin decides the outcome.
 */
package com.telleza.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.telleza.poland.mobile.auth.bank.prodma.StartedApp;
import com.telleza.poland.mobile.auth.bank.prodma.StartedApp.Reply;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SslPinningPlugin against a real HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SslPinningPluginTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own server, which
     * tearDown shuts down.
     */
    private final MockWebServer server = new MockWebServer();
    private StartedApp app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) throws Exception {
        // Port 0 lets the system pick a free port, and because the server starts here, each test
        // calls url once, after enqueueing its responses.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url(path).toString();
    }

    private Reply send(String request) throws Exception {
        // The request object becomes the single element of the arguments array.
        return app.call("SslPinningPlugin", "sendRequest", "[" + request + "]");
    }

    @Test
    public void initializeReportsWhetherPinsAreConfigured() throws Exception {
        // One domain entry with one pin is enough for initialize to report pinning as enabled.
        assertTrue(app.call("SslPinningPlugin", "initialize", "[{\"certs\":[{\"domain\":\"bank.example\",\"certs\":[\"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=\"],\"subdomains\":true}]}]")
                .json().getJSONObject("response").getBoolean("certPinningEnabled"));
        assertTrue(app.call("SslPinningPlugin", "certPinningEnabled", "[]").json().getJSONObject("response").getBoolean("certPinningEnabled"));
        StartedApp other = StartedApp.start();
        // A separately started app given an empty certs list reports pinning as disabled.
        assertFalse(other.call("SslPinningPlugin", "initialize", "[{\"certs\":[]}]").json().getJSONObject("response").getBoolean("certPinningEnabled"));
    }

    @Test
    public void sendRequestCarriesHeadersAndCookiesBothWays() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":1}").addHeader("Set-Cookie", "sid=abc; Path=/").addHeader("X-Reply", "yes"));
        server.enqueue(new MockResponse().setBody("raw"));
        String url = url("/api/x");
        // A URL ending in /api/x becomes the same origin followed by /frontend-web; the lang
        // cookie is stored under that address and must still reach the /api/x request.
        String base = url.substring(0, url.indexOf("/api")) + "/frontend-web";
        app.webView.getCookieManager().setCookie(base, "lang=pl");

        // X-Skip carries the string null, which the plugin drops instead of sending.
        JSONObject reply = send("{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{\"X-Test\":\"1\",\"X-Skip\":\"null\"}}").json();
        RecordedRequest first = server.takeRequest();
        assertEquals("1", first.getHeader("X-Test"));
        assertEquals(null, first.getHeader("X-Skip"));
        assertEquals("lang=pl", first.getHeader("Cookie"));
        assertEquals(200, reply.getInt("status"));
        // Response header names come back lower-cased, each mapped to an array of values.
        assertEquals("yes", reply.getJSONObject("headers").getJSONArray("x-reply").getString(0));
        assertEquals(1, reply.getJSONObject("data").getInt("a"));

        JSONObject raw = send("{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{},\"responseType\":\"text\"}").json();
        // values lists every Cookie header line, so one line must equal sid=abc exactly, which is
        // the cookie set by the first response being sent back.
        assertTrue(server.takeRequest().getHeaders().values("Cookie").contains("sid=abc"));
        // With responseType text, data holds the body Base64-encoded.
        assertEquals("raw", new String(Base64.decode(raw.getString("data"), 0)));
    }

    @Test
    public void sendRequestPostsJsonBodyAndFormData() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        String url = url("/post");
        // With no Content-Type header the body string is sent as JSON; result() makes each call
        // finish before the next one is sent.
        send("{\"url\":\"" + url + "\",\"method\":\"POST\",\"headers\":{},\"body\":\"{\\\"x\\\":2}\"}").result();
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"x\":2}", json.getBody().readUtf8());
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));

        send("{\"url\":\"" + url + "\",\"method\":\"POST\",\"headers\":{\"Content-Type\":\"application/x-www-form-urlencoded\"},\"body\":\"\",\"data\":{\"user\":\"jan kowalski\"}}").result();
        // Form data is URL-encoded from the data object, ignoring the empty body, with a space
        // written as %20 rather than a plus sign.
        assertEquals("user=jan%20kowalski", server.takeRequest().getBody().readUtf8());

        send("{\"url\":\"" + url + "\",\"method\":\"POST\",\"headers\":{\"Content-Type\":\"text/plain\"},\"body\":\"hi\"}").result();
        // An explicit text/plain type gains a utf-8 charset parameter.
        assertEquals("text/plain; charset=utf-8", server.takeRequest().getHeader("Content-Type"));
    }

    @Test
    public void sendRequestErrorPaths() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"e\":\"missing\"}"));
        String url = url("/none");
        Reply notFound = send("{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{}}");
        // A 404 is an error reply, yet it still carries the status and the parsed body.
        assertFalse(notFound.ok());
        assertEquals(404, notFound.json().getInt("status"));
        assertEquals("missing", notFound.json().getJSONObject("data").getString("e"));

        Reply noBody = send("{\"url\":\"" + url + "\",\"method\":\"POST\",\"headers\":{}}");
        assertFalse(noBody.ok());
        // A POST with no body field fails with this exact message.
        assertEquals("Method POST require to have body", noBody.json().getString("errorMessage"));

        assertFalse(send("{\"url\":\"" + url + "\",\"method\":\"GET\"}").ok());
    }

    @Test
    public void pinMismatchGivesSslNotVerified() throws Exception {
        // The self-signed certificate names both loopback forms, so the host-name check passes
        // whichever name the client uses.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        String url = url("/pinned");
        // A PKCS12 store holds the certificate as a trusted entry; it is written to a temp file
        // and named through the javax.net.ssl system properties, so the default trust manager
        // accepts the server.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate.certificate());
        File trustStore = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            // Before any pin is set the HTTPS call succeeds, so the later failure comes from
            // pinning alone.
            assertEquals(200, send("{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{}}").json().getInt("status"));
            // Pins the server's own host name with a pin that this certificate does not match.
            app.call("SslPinningPlugin", "initialize", "[{\"certs\":[{\"domain\":\"" + server.getHostName() + "\",\"certs\":[\"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=\"]}]}]");
            Reply reply = send("{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{}}");
            // The pin failure is reported in the reply as status -1, with SSL_NOT_VERIFIED in
            // data.text.
            assertEquals(-1, reply.json().getInt("status"));
            assertEquals("SSL_NOT_VERIFIED", reply.json().getJSONObject("data").getString("text"));
        } finally {
            // The properties are cleared even on failure, so later tests in the same JVM don't
            // read this trust store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
