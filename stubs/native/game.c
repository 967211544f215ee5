/*
 * Stand-in for the game's native library (the C++ game and the cocos2d-x engine are not in this
 * repository). It implements the two native methods of gms.nativeBridge.NativeBridge and hands each
 * one back to the engine stand-in, org.cocos2dx.lib.Cocos2dxHelper, which prints and keeps it.
 */
#include <jni.h>

static void hand_back(JNIEnv *env, const char *method, jobject first, jobject second) {
    jclass helper = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxHelper");
    if (helper == NULL) return;
    jmethodID id = (*env)->GetStaticMethodID(env, helper, method,
            "(Ljava/lang/String;Ljava/lang/String;)V");
    if (id == NULL) return;
    (*env)->CallStaticVoidMethod(env, helper, id, first, second);
}

JNIEXPORT void JNICALL Java_gms_nativeBridge_NativeBridge_callback(JNIEnv *env, jclass cls,
        jint commandId, jstring result) {
    char digits[16];
    int n = commandId, i = 15;
    int negative = n < 0;
    unsigned int u = negative ? -(unsigned int) n : (unsigned int) n;
    digits[i] = 0;
    do { digits[--i] = (char) ('0' + u % 10); u /= 10; } while (u > 0);
    if (negative) digits[--i] = '-';
    hand_back(env, "onNativeCallback", (*env)->NewStringUTF(env, digits + i), result);
}

JNIEXPORT void JNICALL Java_gms_nativeBridge_NativeBridge_nativeDispatchEvent(JNIEnv *env,
        jclass cls, jstring eventName, jstring json) {
    hand_back(env, "onNativeEvent", eventName, json);
}
