/*
 * Stand-in for libClient, the native game engine and renderer, which is not to be had here.
 * Each native method that the Java side calls prints its name and arguments on standard output,
 * and appends the same line to the file named by the CLIENT_LOG environment variable when set.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void emit(const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    printf("libClient: %s\n", line);
    fflush(stdout);
    const char *path = getenv("CLIENT_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    if (log) {
        fprintf(log, "%s\n", line);
        fclose(log);
    }
}

/* The class name of an object, or "null". */
static void class_name(JNIEnv *env, jobject object, char *out, size_t size)
{
    snprintf(out, size, "null");
    if (object == NULL) {
        return;
    }
    jclass type = (*env)->GetObjectClass(env, object);
    jclass class_type = (*env)->GetObjectClass(env, type);
    jmethodID get_name = (*env)->GetMethodID(env, class_type, "getName", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, type, get_name);
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

/* A string argument, quoted, or "null". */
static void text(JNIEnv *env, jstring string, char *out, size_t size)
{
    snprintf(out, size, "null");
    if (string == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(out, size, "\"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
}

#define BOOL(b) ((b) ? "true" : "false")

/* MainActivity */

JNIEXPORT void JNICALL Java_com_game_MainActivity_nativeSetMainActivity(JNIEnv *env, jobject self, jobject activity)
{
    char name[256];
    class_name(env, activity, name, sizeof name);
    emit("nativeSetMainActivity(%s)", name);
}

JNIEXPORT void JNICALL Java_com_game_MainActivity_nativeSetAssetsManager(JNIEnv *env, jobject self, jobject assets)
{
    char name[256];
    class_name(env, assets, name, sizeof name);
    emit("nativeSetAssetsManager(%s)", name);
}

JNIEXPORT void JNICALL Java_com_game_MainActivity_nativeReleaseMainActivity(JNIEnv *env, jobject self)
{
    emit("nativeReleaseMainActivity()");
}

/* RenderView */

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeExit(JNIEnv *env, jobject self)
{
    emit("nativeExit()");
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeResume(JNIEnv *env, jobject self)
{
    emit("nativeResume()");
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeStop(JNIEnv *env, jobject self)
{
    emit("nativeStop()");
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeTouch(JNIEnv *env, jobject self, jint touch, jint action, jint x, jint y)
{
    emit("nativeTouch(%d, %d, %d, %d)", touch, action, x, y);
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeChar(JNIEnv *env, jobject self, jbyteArray buffer, jint length)
{
    char chars[1024];
    jsize size = buffer ? (*env)->GetArrayLength(env, buffer) : 0;
    if (size > length) {
        size = length;
    }
    if (size > (jsize) sizeof chars - 1) {
        size = sizeof chars - 1;
    }
    if (size > 0) {
        (*env)->GetByteArrayRegion(env, buffer, 0, size, (jbyte *) chars);
    }
    chars[size > 0 ? size : 0] = '\0';
    emit("nativeChar(\"%s\", %d)", chars, length);
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeKey(JNIEnv *env, jobject self, jint key, jint action)
{
    emit("nativeKey(%d, %d)", key, action);
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeLoginResponse(JNIEnv *env, jobject self, jboolean success)
{
    emit("nativeLoginResponse(%s)", BOOL(success));
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeLoginVerify(JNIEnv *env, jobject self, jboolean success)
{
    emit("nativeLoginVerify(%s)", BOOL(success));
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeLoginInfo(JNIEnv *env, jobject self, jstring user, jstring session, jstring uid, jstring ext)
{
    char a[512], b[512], c[512], d[512];
    text(env, user, a, sizeof a);
    text(env, session, b, sizeof b);
    text(env, uid, c, sizeof c);
    text(env, ext, d, sizeof d);
    emit("nativeLoginInfo(%s, %s, %s, %s)", a, b, c, d);
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeHttpResponse(JNIEnv *env, jobject self, jint code, jstring message, jstring extra)
{
    char a[2048], b[512];
    text(env, message, a, sizeof a);
    text(env, extra, b, sizeof b);
    emit("nativeHttpResponse(%d, %s, %s)", code, a, b);
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeLogout(JNIEnv *env, jobject self)
{
    emit("nativeLogout()");
}

JNIEXPORT void JNICALL Java_com_game_RenderView_nativeKillFocus(JNIEnv *env, jobject self, jboolean focus)
{
    emit("nativeKillFocus(%s)", BOOL(focus));
}

/* RenderFrame */

JNIEXPORT void JNICALL Java_com_game_RenderFrame_nativeInit(JNIEnv *env, jobject self, jint width, jint height, jfloat scale, jstring version, jboolean update)
{
    char a[512];
    text(env, version, a, sizeof a);
    emit("nativeInit(%d, %d, %.2f, %s, %s)", width, height, scale, a, BOOL(update));
}

JNIEXPORT void JNICALL Java_com_game_RenderFrame_nativeResize(JNIEnv *env, jobject self, jint width, jint height, jfloat scale)
{
    emit("nativeResize(%d, %d, %.2f)", width, height, scale);
}

JNIEXPORT void JNICALL Java_com_game_RenderFrame_nativeActivite(JNIEnv *env, jobject self)
{
    emit("nativeActivite()");
}
