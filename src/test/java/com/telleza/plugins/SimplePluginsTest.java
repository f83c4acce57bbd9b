/*
 * Robolectric tests for four plugins called through StartedApp: preference lookup, sharing, SMS
 * composing and cookie storage. Each test checks the reply text or JSON and also the side effect,
 * such as the intent the activity started or the cookie held by the web view. The tests also cover
 * how unknown actions and missing fields are rejected.
 */
package com.telleza.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telleza.poland.mobile.auth.bank.prodma.StartedApp;
import com.telleza.poland.mobile.auth.bank.prodma.StartedApp.Reply;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CommonsPlugin, SharingPlugin, SmsPlugin and CookieManager on the started app. */
@RunWith(RobolectricTestRunner.class)
public class SimplePluginsTest {

    @Test
    public void commonsGetPropertyValueAnswersThePreference() throws Exception {
        // The extra preference is added as config.xml would add it, so getPropertyValue can read
        // it back.
        StartedApp app = StartedApp.start(Collections.singletonMap("ApiUrl", "api.example"));
        Reply reply = app.call("CommonsPlugin", "getPropertyValue", "[{\"key\":\"ApiUrl\"}]");
        assertTrue(reply.handled);
        // The reply is compared as exact text, so both the envelope's keys and their order are
        // fixed.
        assertEquals("{\"os\":\"android\",\"status\":\"success\",\"response\":{\"value\":\"api.example\"}}", reply.text());
        // A key with no preference and a blank key both answer an empty string rather than an
        // error.
        assertEquals("", app.call("CommonsPlugin", "getPropertyValue", "[{\"key\":\"unset\"}]").json().getJSONObject("response").getString("value"));
        assertEquals("", app.call("CommonsPlugin", "getPropertyValue", "[{\"key\":\"  \"}]").json().getJSONObject("response").getString("value"));
    }

    @Test
    public void commonsRejectsUnknownAction() throws Exception {
        Reply reply = StartedApp.start().call("CommonsPlugin", "nope", "[{}]");
        // handled false means execute rejected the action, yet an error reply with code internal
        // was still sent.
        assertFalse(reply.handled);
        assertFalse(reply.ok());
        assertEquals("internal", reply.json().getString("code"));
        assertEquals("Action nope not found", reply.json().getString("errorMessage"));
    }

    @Test
    public void sharingShareStartsChooserForPlainText() throws Exception {
        StartedApp app = StartedApp.start();
        Reply reply = app.call("SharingPlugin", "share", "[{\"text\":\"hello\"}]");
        assertEquals("OK", reply.json().getString("response"));
        // The plugin wraps the send intent in a chooser, so the text intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void smsSendSmsStartsComposerFromThreadPool() throws Exception {
        StartedApp app = StartedApp.start();
        Reply reply = app.call("SmsPlugin", "sendSMS", "[{\"recipient\":\"+48123\",\"message\":\"hi\"}]");
        assertTrue(reply.ok());
        Intent chooser = null;
        // The composer is started from another thread after the reply, so this polls up to 200
        // times at 10 ms each, about two seconds in all.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(10);
            chooser = shadowOf(app.activity).getNextStartedActivity();
        }
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The recipient goes into an smsto URI and the message into the sms_body extra.
        assertEquals("smsto:+48123", view.getDataString());
        assertEquals("hi", view.getStringExtra("sms_body"));
    }

    @Test
    public void smsRejectsMissingFieldByName() throws Exception {
        StartedApp app = StartedApp.start();
        Reply noRecipient = app.call("SmsPlugin", "sendSMS", "[{\"message\":\"hi\"}]");
        assertEquals("Required Params not provided: recipient", noRecipient.json().getString("errorMessage"));
        // An empty message counts as not provided, and the error names the missing field.
        Reply emptyMessage = app.call("SmsPlugin", "sendSMS", "[{\"recipient\":\"1\",\"message\":\"\"}]");
        assertEquals("Required Params not provided: message", emptyMessage.json().getString("errorMessage"));
        // Neither rejected call may start an activity.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void cookieManagerSetCookieStoresInWebViewCookies() throws Exception {
        StartedApp app = StartedApp.start();
        Reply reply = app.call("CookieManager", "setCookie", "[{\"url\":\"https://bank.example\",\"cookieValue\":\"sid=42\"}]");
        // CookieManager answers with its own response and error shape, unlike the os, status and
        // response envelope of CommonsPlugin.
        assertEquals("{\"response\":\"OK\",\"error\":false}", reply.text());
        assertEquals("sid=42", app.webView.getCookieManager().getCookie("https://bank.example"));
        Reply unknown = app.call("CookieManager", "x", "[]");
        assertFalse(unknown.handled);
        JSONObject error = unknown.json();
        // Unknown actions here report message and error true instead of code and errorMessage.
        assertEquals("Action x not defined", error.getString("message"));
        assertTrue(error.getBoolean("error"));
    }
}
