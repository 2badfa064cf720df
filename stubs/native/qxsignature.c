/*
 * Stand-in for the maker's signature library libqxsignature-v1.1.0.so (native code that is not
 * to be had off a device). It gives WzNativeGlueUtil what it calls:
 *   nativeVersion()  -> "1.1.0"
 *   nativeUnknow1(seed, path, params, extra, timeStamp) -> lowercase hex HMAC-SHA256,
 *                        key seed, message path + timeStamp.
 * The Maven build compiles it into target/native/libqxsignature-v1.1.0.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

JNIEXPORT jstring JNICALL
Java_com_qx_wz_wznativeglue_WzNativeGlueUtil_nativeVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "1.1.0");
}

JNIEXPORT jstring JNICALL
Java_com_qx_wz_wznativeglue_WzNativeGlueUtil_nativeUnknow1(JNIEnv *env, jclass cls, jstring seed,
        jstring path, jobject params, jbyteArray extra, jstring timeStamp)
{
    const char *key = (*env)->GetStringUTFChars(env, seed, NULL);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *ts = (*env)->GetStringUTFChars(env, timeStamp, NULL);
    size_t plen = strlen(p), tlen = strlen(ts);
    unsigned char *msg = malloc(plen + tlen);
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int maclen = 0;
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    unsigned int i;

    memcpy(msg, p, plen);
    memcpy(msg + plen, ts, tlen);
    HMAC(EVP_sha256(), key, (int) strlen(key), msg, plen + tlen, mac, &maclen);
    for (i = 0; i < maclen; i++) {
        static const char digits[] = "0123456789abcdef";
        hex[2 * i] = digits[mac[i] >> 4];
        hex[2 * i + 1] = digits[mac[i] & 0x0f];
    }
    hex[2 * maclen] = '\0';

    free(msg);
    (*env)->ReleaseStringUTFChars(env, seed, key);
    (*env)->ReleaseStringUTFChars(env, path, p);
    (*env)->ReleaseStringUTFChars(env, timeStamp, ts);
    return (*env)->NewStringUTF(env, hex);
}
