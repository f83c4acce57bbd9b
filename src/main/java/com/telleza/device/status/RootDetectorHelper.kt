/*
 * Answers device-integrity questions from build tags, system files, the process's memory map,
 * class lookups and a which su subprocess. Nothing is cached, so every property read repeats its
 * check and follows changes such as new build tags. One shared instance comes from getInstance,
 * because the constructor is private. Failed file reads, a failed subprocess and a missing class
 * all give false rather than an exception.
 */
package com.telleza.device.status

import android.os.Build

import java.io.File

/**
 * Root and hook checks read by DeviceStatus; each property runs its check when read.
 */
class RootDetectorHelper private constructor() {

    /**
     * This is a substring test on the tag string, so a tag list such as "dev-keys,other" still
     * matches.
     */
    val isDetectedDevKeys: Boolean
        get() = buildTags().contains("dev-keys")

    val isDetectedTestKeys: Boolean
        get() = buildTags().contains("test-keys")

    /**
     * With no tags at all this is true, because buildTags turns a null Build.TAGS into an empty
     * string.
     */
    val isNotFoundReleaseKeys: Boolean
        get() = !buildTags().contains("release-keys")

    /** SELinux reports "0" in its enforce file when it runs permissive. */
    val isPermissiveSelinux: Boolean
        get() = readFile("/sys/fs/selinux/enforce")?.trim() == "0"

    /** The device's `which` finds a `su` binary. */
    val isSuExists: Boolean
        get() = try {
            // which prints a path only when it finds su, so any output line counts as found.
            val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            try {
                process.inputStream.bufferedReader().readLine() != null
            } finally {
                // This runs whether or not the read succeeded, so the child process is ended on
                // both paths.
                process.destroy()
            }
        } catch (e: Exception) {
            false
        }

    val isAccessedSuperuserApk: Boolean
        get() = File("/system/app/Superuser.apk").exists()

    val isFoundSuBinary: Boolean
        get() = SU_PATHS.any { File(it).exists() }

    val isFoundXposed: Boolean
        get() = XPOSED_CLASSES.any {
            try {
                Class.forName(it)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

    val isFoundResetprop: Boolean
        get() = RESETPROP_PATHS.any { File(it).exists() }

    /** Hooking libraries mapped into this process. */
    val isFoundHooks: Boolean
        get() = readFile("/proc/self/maps")?.let { maps -> HOOK_LIBRARIES.any { maps.contains(it, true) } } ?: false

    private fun buildTags(): String = Build.TAGS ?: ""

    private fun readFile(path: String): String? =
        try {
            File(path).readText()
        } catch (e: Exception) {
            // An unreadable or missing file gives null, which the SELinux and hooks checks read as
            // false.
            null
        }

    companion object {
        /**
         * The instance is built once when the companion loads, and getInstance returns this same
         * object every time.
         */
        private val INSTANCE = RootDetectorHelper()

        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup", "/data/local/xbin/su", "/data/local/bin/su",
            "/data/local/su", "/su/bin/su"
        )
        private val XPOSED_CLASSES = listOf("de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers")
        private val RESETPROP_PATHS = listOf("/sbin/resetprop", "/system/bin/resetprop", "/data/adb/magisk/resetprop")
        private val HOOK_LIBRARIES = listOf("frida", "XposedBridge", "substrate", "libriru")

        @JvmStatic
        fun getInstance(): RootDetectorHelper = INSTANCE
    }
}
