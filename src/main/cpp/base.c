/*
 * The native library base behind NetWorkHelper.log, log1 and nativeKey: AES/ECB/PKCS5Padding
 * with nativeKey()'s bytes as the AES-128 key, the cipher text carried as Base64 (NO_WRAP).
 * The work is done by javax.crypto and android.util.Base64, called through JNI.
 */
#include <jni.h>
#include <stddef.h>

#define ENCRYPT_MODE 1
#define DECRYPT_MODE 2
#define BASE64_NO_WRAP 2

static const char KEY[] = "Cb9xQ2mZ7rT4wL1p";

/* AES/ECB/PKCS5Padding over data with KEY; NULL with a Java exception pending on failure. */
static jbyteArray crypt(JNIEnv *env, jint mode, jbyteArray data) {
    jbyteArray keyBytes = (*env)->NewByteArray(env, 16);
    if (keyBytes == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, keyBytes, 0, 16, (const jbyte *) KEY);

    jclass specCls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (specCls == NULL) return NULL;
    jmethodID specInit = (*env)->GetMethodID(env, specCls, "<init>", "([BLjava/lang/String;)V");
    jobject spec = (*env)->NewObject(env, specCls, specInit, keyBytes, (*env)->NewStringUTF(env, "AES"));
    if (spec == NULL) return NULL;

    jclass cipherCls = (*env)->FindClass(env, "javax/crypto/Cipher");
    if (cipherCls == NULL) return NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherCls, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherCls, getInstance,
            (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cipherCls, "init", "(ILjava/security/Key;)V");
    (*env)->CallVoidMethod(env, cipher, init, mode, spec);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID doFinal = (*env)->GetMethodID(env, cipherCls, "doFinal", "([B)[B");
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, data);
    return (*env)->ExceptionCheck(env) ? NULL : out;
}

JNIEXPORT jstring JNICALL
Java_com_calbetor_lib_base_NetWorkHelper_nativeKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, KEY);
}

JNIEXPORT jstring JNICALL
Java_com_calbetor_lib_base_NetWorkHelper_log(JNIEnv *env, jclass cls, jstring plaintext) {
    if (plaintext == NULL) return NULL;
    jclass stringCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringCls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray plain = (jbyteArray) (*env)->CallObjectMethod(env, plaintext, getBytes,
            (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;

    jbyteArray encrypted = crypt(env, ENCRYPT_MODE, plain);
    if (encrypted == NULL) return NULL;

    jclass base64Cls = (*env)->FindClass(env, "android/util/Base64");
    if (base64Cls == NULL) return NULL;
    jmethodID encode = (*env)->GetStaticMethodID(env, base64Cls, "encodeToString", "([BI)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, base64Cls, encode, encrypted, BASE64_NO_WRAP);
}

JNIEXPORT jstring JNICALL
Java_com_calbetor_lib_base_NetWorkHelper_log1(JNIEnv *env, jclass cls, jstring ciphertext) {
    if (ciphertext == NULL) return NULL;
    jclass base64Cls = (*env)->FindClass(env, "android/util/Base64");
    if (base64Cls == NULL) return NULL;
    jmethodID decode = (*env)->GetStaticMethodID(env, base64Cls, "decode", "(Ljava/lang/String;I)[B");
    jbyteArray encrypted = (jbyteArray) (*env)->CallStaticObjectMethod(env, base64Cls, decode,
            ciphertext, BASE64_NO_WRAP);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jbyteArray plain = crypt(env, DECRYPT_MODE, encrypted);
    if (plain == NULL) return NULL;

    jclass stringCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID newString = (*env)->GetMethodID(env, stringCls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, stringCls, newString, plain, (*env)->NewStringUTF(env, "UTF-8"));
}
