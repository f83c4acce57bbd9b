/*
 * Exposes device checks to a Cordova web app: each action named in execute runs one probe of the
 * Android environment and answers through the callback context with a small JSON string built by
 * the shared PluginUtils helpers. Most probes read Build fields, system services or application
 * flags at once and resolve right away. The root check runs on Cordova's thread pool and resolves
 * or rejects later. Plugin initialization loads a native library and then applies text zoom
 * preferences to the WebView.
 */
package com.telleza.device.status

import android.app.KeyguardManager
import android.app.LocaleConfig
import android.app.LocaleManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Debug
import android.os.LocaleList

import com.telleza.commons.PluginUtils

import java.util.ArrayList
import java.util.Locale

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.engine.SystemWebView
import org.json.JSONArray
import org.json.JSONObject

class DeviceStatus : CordovaPlugin() {

    /**
     * Attempts to detect if the application is running in emulator.
     */
    private fun checkEmulator(context: CallbackContext): Boolean {
        // Build.PRODUCT is read once into a local because it is tested against several substrings
        // below.
        val buildProduct = Build.PRODUCT

        // The flag is true as soon as any one heuristic matches; only the brand test needs two
        // fields, with brand and device both starting with generic.
        return PluginUtils.helpers.resolveWith(context, JSONObject().apply {
            put(
                "emulator", (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                        Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.HARDWARE.contains("goldfish") ||
                        Build.HARDWARE.contains("ranchu") ||
                        Build.MODEL.contains("google_sdk") ||
                        Build.MODEL.contains("Emulator") ||
                        Build.MODEL.contains("Android SDK built for x86") ||
                        Build.MANUFACTURER.contains("Genymotion") ||
                        buildProduct.contains("sdk_google") ||
                        buildProduct.contains("google_sdk") ||
                        buildProduct.contains("sdk") ||
                        buildProduct.contains("sdk_x86") ||
                        buildProduct.contains("sdk_gphone64_arm64") ||
                        buildProduct.contains("vbox86p") ||
                        buildProduct.contains("emulator") ||
                        buildProduct.contains("simulator")
            )
        }.toString())
    }

    /**
     * Reports whether the device is secured with a PIN, pattern or password.
     */
    private fun checkDeviceSecured(context: CallbackContext): Boolean {
        return PluginUtils.helpers.resolveWith(context, JSONObject().apply {
            // The boolean is stored as its string form, so the JSON carries "true" or "false" as
            // text, unlike the other checks, which store real booleans.
            put("secure", isKeyguardSecure().toString())
        }.toString())
    }

    /**
     * Retrieves the device's default language.
     */
    private fun getLanguage(context: CallbackContext): Boolean {
        // Only the language part of the default locale is sent, so a default of en-US yields "en".
        val lang = Locale.getDefault().language
        // Retrieve the device's default language
        return PluginUtils.helpers.resolveWith(
            context, JSONObject().apply {
                put("lang", lang)
            }.toString()
        )
    }

    /**
     * Initialize and sets up the application's locale configuration.
     */
    private fun initLocale(context: CallbackContext, arg: JSONObject): Boolean {
        // When the argument has no localeList key, this comma-separated default tag list is used.
        val localeList: String = arg.optString("localeList", "pl,en-US,en-GB")

        // If API level is sufficient, uses the LocaleManager to set the application's override locale configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val localeManager: LocaleManager = cordova.context.getSystemService(LocaleManager::class.java)
            // forLanguageTags splits the string on commas, so the default yields three locales in
            // that order; on older API levels nothing is applied, yet the call below still
            // resolves with OK.
            localeManager.overrideLocaleConfig = LocaleConfig(LocaleList.forLanguageTags(localeList))
        }

        return PluginUtils.helpers.resolveWith(context, JSONObject().apply {
            put("locale", "OK")
        }.toString())
    }


    /**
     * Checks if the application is in debug mode.
     */
    private fun checkDebuggable(context: CallbackContext): Boolean {
        // The infix and binds tighter than !=, so the flags are masked first and the result is
        // then compared with zero.
        val isDebuggable = cordova.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        return PluginUtils.helpers.resolveWith(context, JSONObject().apply {
            put("debug", isDebuggable)
        }.toString())
    }

    /**
     * Checks if a debugger is currently attached to the process.
     */
    private fun checkDebuggerAttached(context: CallbackContext): Boolean {
        // This reflects only the moment of the call; a debugger attached later is seen only by a
        // later request.
        val isDebuggerAttached = Debug.isDebuggerConnected()

        return PluginUtils.helpers.resolveWith(context, JSONObject().apply {
            put("debuggerAttached", isDebuggerAttached)
        }.toString())
    }

    /**
     * Checks if a device uses a secure keyguard, such as a PIN, Pattern, or Password.
     */
    private fun isKeyguardSecure(): Boolean {
        val keyguardManager = cordova.context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The value is queried on each call, so a lock screen change is seen by the next
        // deviceIsSecured request.
        return keyguardManager.isDeviceSecure()
    }

    /**
     * Starts the check for root-related modifications of the device on a background thread.
     */
    private fun runModificationCheck(context: CallbackContext): Boolean {
        // The checks run off the calling thread, so execute returns before the result is known and
        // the callback is completed from the pool thread.
        cordova.getThreadPool().execute(Runnable {
            this.reportRootDetection(
                context
            )
        })

        // True only acknowledges the action; the real answer arrives through reportRootDetection.
        return true
    }


    /**
     * Retrieves the device's root detection status and reports it to a callback context.
     */
    private fun reportRootDetection(context: CallbackContext) {
        // Collects one label per positive check, in the fixed order below, which becomes the order
        // of the flags array.
        val listFlags: MutableList<String> = ArrayList<String>()
        try {
            val detector = RootDetectorHelper
            if (detector.getInstance().isDetectedDevKeys) {
                listFlags.add("DEV_KEYS")
            }
            if (detector.getInstance().isDetectedTestKeys) {
                listFlags.add("TEST_KEYS")
            }
            // This label is added when release keys are not found, so its name marks a missing
            // property rather than a present one.
            if (detector.getInstance().isNotFoundReleaseKeys) {
                listFlags.add("RELEASE_KEYS")
            }
            if (detector.getInstance().isPermissiveSelinux) {
                listFlags.add("SE_LINUX")
            }
            if (detector.getInstance().isSuExists) {
                listFlags.add("SU_EXISTS")
            }
            if (detector.getInstance().isAccessedSuperuserApk) {
                listFlags.add("ACCESSED_SUPERUSER_APK")
            }
            if (detector.getInstance().isFoundSuBinary) {
                listFlags.add("FOUND_SU_BINARY")
            }
            if (detector.getInstance().isFoundXposed) {
                listFlags.add("FOUND_XPOSED")
            }
            if (detector.getInstance().isFoundResetprop) {
                listFlags.add("FOUND_RESETPROP")
            }
            if (detector.getInstance().isFoundHooks) {
                listFlags.add("FOUND_HOOKS")
            }

            // With no labels the result is {"modified":false} and has no flags key; with, say,
            // SU_EXISTS and FOUND_HOOKS it is
            // {"modified":true,"flags":["SU_EXISTS","FOUND_HOOKS"]}.
            val json = JSONObject().apply {
                put("modified", listFlags.isNotEmpty())
                if (listFlags.isNotEmpty()) {
                    put("flags", JSONArray(listFlags))
                }
            }

            PluginUtils.helpers.resolveWith(context, json.toString())
        } catch (e: java.lang.Exception) {
            // Any exception from the checks turns the whole result into a rejection with code
            // internal, and labels already collected are dropped; the exception's toString is used
            // when it has no message.
            PluginUtils.helpers.rejectWith(context, "internal", e.message ?: e.toString())

        }
    }


    /**
     * Applies the text zoom setting to the WebView based on the Cordova preferences.
     */
    private fun applyTextZoom() {
        val preferences = webView?.preferences
        // Stays null when either webView or its preferences is missing; otherwise the preference
        // defaults to true when unset.
        val enableTextZoom = if (webView != null && preferences != null) preferences.getBoolean(
            "TextZoomEnable",
            true
        )
        else null

        // Comparing with true skips both the null and the false cases.
        if (enableTextZoom == true) {
            // The zoom is a percentage, and it is 100 when TextZoom is unset.
            val textZoom = webView.preferences.getInteger("TextZoom", 100)
            val view = webView.engine.view
            // The local name shadows the plugin's webView property; the settings are reached
            // through the engine's view cast to SystemWebView.
            val webView = view as SystemWebView
            webView.settings.textZoom = textZoom
        }
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // Each action maps to one private check; any other name is rejected through the shared
        // helper.
        return when (action) {
            "isEmulator" -> this.checkEmulator(callbackContext)
            "isDebug" -> this.checkDebuggable(callbackContext)
            "isDebuggerAttached" -> this.checkDebuggerAttached(callbackContext)
            "deviceIsSecured" -> this.checkDeviceSecured(callbackContext)
            "initLocale" -> this.initLocale(callbackContext, PluginUtils.helpers.getFirstArgument(args))
            "isModified" -> this.runModificationCheck(callbackContext)
            "getLanguage" -> this.getLanguage(callbackContext)
            else -> PluginUtils.helpers.rejectUnknownAction(callbackContext, action)
        }
    }

    override fun initialize(ci: CordovaInterface?, webView: CordovaWebView?) {
        // This must run first so that cordova and webView are set before the text zoom step reads
        // them.
        super.initialize(ci, webView)
        // The library is loaded before any action runs, and System.loadLibrary throws an error if
        // it cannot be found.
        System.loadLibrary("native-lib")

        // Apply the text zoom settings from the Cordova preferences.
        applyTextZoom()
    }

}
