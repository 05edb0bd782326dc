/*
 * Stand-in for the payment service's native library SafePay_1 behind com.baidu.cards.SafePay,
 * which can't be had. Built with the machine's gcc by the build (pom.xml, exec step "safepay")
 * into ${project.build.directory}/native/libSafePay_1.so. It holds no key: init does nothing,
 * getpw gives no key (an empty string), and encrypt, having no key to encrypt with, gives an
 * empty string, so no token is ever sent in plain text. It decodes nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_baidu_cards_SafePay_init(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
}

JNIEXPORT jstring JNICALL Java_com_baidu_cards_SafePay_encrypt(JNIEnv *env, jobject self, jstring json) {
    (void) self;
    (void) json;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_baidu_cards_SafePay_getpw(JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, "");
}
