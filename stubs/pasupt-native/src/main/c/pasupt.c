/*
 * STAND-IN for the licence service library "pasupt" behind the natives of
 * com.altevio.utilities.guipaadm.PhoneActivationSupport (the phone activation wizard).
 * It is not the vendor's library and holds no licence data.
 *
 * IT REFUSES EVERY PRODUCT KEY AND EVERY ACTIVATION, ALWAYS. No product key is valid or can be
 * applied, no authorization code is computed, no activation code is decoded, no product key is
 * decoded and no licence is ever added. No key, setting, file, environment or date makes it
 * accept: nothing here reads any of them.
 *
 * Answers, computed from the input only:
 *   isValidProductKey    false for a key that is not 30 characters of the product key alphabet;
 *                        a key of that form it cannot verify, so it throws PS_KEY_REFUSED
 *   checkApplyProductKey returns PS_KEY_REFUSED
 *   computeAuthorizationCode, decodeProductKey  throw PS_KEY_REFUSED
 *   decodeActivationData throws PS_ACTIVATION_REFUSED
 *   pvAddLicense, pvAddLicenseEntry  throw PS_NO_LICENSE_ADDED
 *   getErrorString       a description of these codes, a generic text for any other
 * The codes lie in the range the wizard's summary page reports as an invalid product key.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define PS_KEY_REFUSED        7001
#define PS_ACTIVATION_REFUSED 7002
#define PS_NO_LICENSE_ADDED   7003

#define KEY_LENGTH 30
static const char KEY_ALPHABET[] = "ABCDEFGHIJKLMPQRSTUVWXYZ123456789";

/* throws com.altevio.utilities.guipaadm.PSResultException(code) */
static void refuse(JNIEnv *env, int code)
{
    jclass cls = (*env)->FindClass(env, "com/altevio/utilities/guipaadm/PSResultException");
    jmethodID ctor;
    jobject ex;
    if (cls == NULL)
        return;                         /* NoClassDefFoundError is pending */
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
    if (ctor == NULL)
        return;
    ex = (*env)->NewObject(env, cls, ctor, (jint) code);
    if (ex != NULL)
        (*env)->Throw(env, (jthrowable) ex);
}

static int well_formed_key(JNIEnv *env, jstring key)
{
    const char *s;
    int ok;
    size_t i, n;
    if (key == NULL)
        return 0;
    s = (*env)->GetStringUTFChars(env, key, NULL);
    if (s == NULL)
        return 0;
    n = strlen(s);
    ok = n == KEY_LENGTH;
    for (i = 0; ok && i < n; i++)
        ok = strchr(KEY_ALPHABET, s[i]) != NULL;
    (*env)->ReleaseStringUTFChars(env, key, s);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_isValidProductKey(JNIEnv *env, jclass cls,
        jstring productKey)
{
    if (!well_formed_key(env, productKey))
        return JNI_FALSE;
    refuse(env, PS_KEY_REFUSED);
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_checkApplyProductKey(JNIEnv *env, jclass cls,
        jstring productKey)
{
    return PS_KEY_REFUSED;
}

JNIEXPORT jstring JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_getErrorString(JNIEnv *env, jclass cls,
        jint errorCode)
{
    char buf[160];
    switch (errorCode) {
    case PS_KEY_REFUSED:
        snprintf(buf, sizeof buf, "Status %d: the product key was refused "
                 "(licence service stand-in, it refuses every key).", (int) errorCode);
        break;
    case PS_ACTIVATION_REFUSED:
        snprintf(buf, sizeof buf, "Status %d: the activation code was refused "
                 "(licence service stand-in, it refuses every activation).", (int) errorCode);
        break;
    case PS_NO_LICENSE_ADDED:
        snprintf(buf, sizeof buf, "Status %d: no licence was added "
                 "(licence service stand-in, it adds none).", (int) errorCode);
        break;
    default:
        snprintf(buf, sizeof buf, "Status %d.", (int) errorCode);
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_computeAuthorizationCode(JNIEnv *env, jclass cls,
        jstring productKey)
{
    refuse(env, PS_KEY_REFUSED);
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_decodeActivationData(JNIEnv *env, jclass cls,
        jstring activationCode)
{
    refuse(env, PS_ACTIVATION_REFUSED);
    return NULL;
}

/* the native one of the two decodeProductKey overloads */
JNIEXPORT void JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_decodeProductKey(JNIEnv *env, jclass cls,
        jstring productKey, jobject pinfo)
{
    refuse(env, PS_KEY_REFUSED);
}

JNIEXPORT void JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_pvAddLicense(JNIEnv *env, jclass cls,
        jstring productKey)
{
    refuse(env, PS_NO_LICENSE_ADDED);
}

JNIEXPORT void JNICALL
Java_com_altevio_utilities_guipaadm_PhoneActivationSupport_pvAddLicenseEntry(JNIEnv *env, jclass cls,
        jstring productKey, jstring licenseKey)
{
    refuse(env, PS_NO_LICENSE_ADDED);
}
