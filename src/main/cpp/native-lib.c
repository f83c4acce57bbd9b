#include <jni.h>

/* Loaded by DeviceStatus at start; no native method is called. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
