/*
 * Starts MainActivity through StartedApp and checks that each of eight service names resolves to a
 * plugin of the expected class.
 */
package com.telleza.poland.mobile.auth.bank.prodma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityStartsCordovaWithAllEightPlugins() {
        StartedApp app = StartedApp.start();
        // Each row pairs the service name used by the calls with the fully qualified class
        // expected for it.
        String[][] plugins = {
                {"CommonsPlugin", "com.telleza.commons.CommonsPlugin"},
                {"SharingPlugin", "com.telleza.sharing.SharingPlugin"},
                {"SmsPlugin", "com.telleza.sms.SmsPlugin"},
                {"SslPinningPlugin", "com.telleza.ssl.pinning.SslPinningPlugin"},
                {"CookieManager", "com.telleza.cordova.webview.cookie.CookieManager"},
                {"DeviceStatus", "com.telleza.device.status.DeviceStatus"},
                {"RootChecker", "org.apache.cordova.rootChecker.RootChecker"},
                {"StoreVersionGMS", "org.apache.cordova.store.version.StoreVersionGMS"},
        };
        for (String[] plugin : plugins) {
            CordovaPlugin created = app.plugin(plugin[0]);
            // The service name is the failure message, so a missing plugin is reported by name
            // before the class check runs.
            assertNotNull(plugin[0], created);
            assertEquals(plugin[1], created.getClass().getName());
        }
    }
}
