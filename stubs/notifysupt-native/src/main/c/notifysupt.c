/*
 * Stand-in for the notification support library "notifysupt" that the notification viewer loads
 * (natives of com.altevio.utilities.notificationviewer.AppHelper). It is not the engine's library:
 * it works on files under the engine stand-in home, i.e. the Java system property
 * engine.standin.home, else the environment variable ENGINE_STANDIN_HOME, else ~/.engine-standin.
 *   <home>/notify/notifications.log  the notification log (its path is all this library gives)
 *   <home>/notify/oem.txt            optional support texts, one "oemId=text" per line
 *   <home>/notify/shutdown           a file created there is the shutdown signal (it is consumed)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

static void standin_home(JNIEnv *env, char *buf, size_t len)
{
    const char *dir = NULL;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    jstring val = NULL;
    if (get) {
        jstring key = (*env)->NewStringUTF(env, "engine.standin.home");
        val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (val) {
        dir = (*env)->GetStringUTFChars(env, val, NULL);
        snprintf(buf, len, "%s", dir);
        (*env)->ReleaseStringUTFChars(env, val, dir);
        if (buf[0])
            return;
    }
    dir = getenv("ENGINE_STANDIN_HOME");
    if (dir && dir[0])
        snprintf(buf, len, "%s", dir);
    else
        snprintf(buf, len, "%s/.engine-standin", getenv("HOME") ? getenv("HOME") : ".");
}

static void notify_file(JNIEnv *env, const char *name, char *buf, size_t len)
{
    char home[3072];
    standin_home(env, home, sizeof home);
    snprintf(buf, len, "%s/notify/%s", home, name);
}

JNIEXPORT jstring JNICALL
Java_com_altevio_utilities_notificationviewer_AppHelper_getNotificationLogFilePath(JNIEnv *env, jclass cls)
{
    char path[4096];
    notify_file(env, "notifications.log", path, sizeof path);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL
Java_com_altevio_utilities_notificationviewer_AppHelper_getOEMInfo(JNIEnv *env, jclass cls, jint oemId, jint appId)
{
    char path[4096], line[4096], text[4096];
    FILE *f;
    notify_file(env, "oem.txt", path, sizeof path);
    f = fopen(path, "r");
    if (f) {
        while (fgets(line, sizeof line, f)) {
            char *eq = strchr(line, '='), *end;
            long id = strtol(line, &end, 10);
            if (eq == NULL || end != eq || end == line || id != oemId)
                continue;
            fclose(f);
            line[strcspn(line, "\r\n")] = 0;
            return (*env)->NewStringUTF(env, eq + 1);
        }
        fclose(f);
    }
    if (oemId < 0)
        snprintf(text, sizeof text, "For help, contact the technical support of your vendor.");
    else
        snprintf(text, sizeof text, "For help, contact the technical support of vendor %d (application %d).",
                 (int) oemId, (int) appId);
    return (*env)->NewStringUTF(env, text);
}

/* Blocks until <home>/notify/shutdown is created after the call began; removes it and returns 0. */
JNIEXPORT jint JNICALL
Java_com_altevio_utilities_notificationviewer_AppHelper_waitForShutdownSignal(JNIEnv *env, jclass cls)
{
    char path[4096];
    struct stat st;
    time_t since = time(NULL);
    notify_file(env, "shutdown", path, sizeof path);
    for (;;) {
        if (stat(path, &st) == 0) {
            unlink(path);
            if (st.st_mtime >= since)
                return 0;
        }
        sleep(1);
    }
}
