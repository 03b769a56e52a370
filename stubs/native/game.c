/*
 * Stand-in for the game engine's native library (libgame), which is not rebuilt here. It implements
 * AppVersion's four callbacks and shows each value it receives through android.util.Log.i, tag "game".
 */
#include <jni.h>
#include <stdio.h>

static void show(JNIEnv *env, const char *name, jstring value) {
	char text[2048];
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	snprintf(text, sizeof text, "%s: %s", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

#define CALLBACK(name) JNIEXPORT void JNICALL Java_com_rendarex_sdk_AppVersion_##name(JNIEnv *env, jclass cls, jstring value) { show(env, #name, value); }

CALLBACK(onSetAppVersion)
CALLBACK(onSetChannel)
CALLBACK(onSetExtInfo)
CALLBACK(onSetUniqueId)
