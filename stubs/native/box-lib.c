/*
 * Stand-in for the 3D box renderer (libbox-lib) that jp.dradania.box3dtool.GLBox3DTool loads,
 * without the drawing: every call is accepted and nothing is drawn.
 */
#include <jni.h>

#define FN(name) JNIEXPORT void JNICALL Java_jp_dradania_box3dtool_GLBox3DTool_##name

FN(Initialize)(JNIEnv *env, jobject self, jstring h) { }

FN(Render)(JNIEnv *env, jobject self, jstring h) { }

FN(ClearGLView)(JNIEnv *env, jobject self, jstring h) { }

FN(EulerRotationWithTranslation)(JNIEnv *env, jobject self, jfloat rx, jfloat ry, jfloat rz,
        jfloat x, jfloat y, jfloat z, jstring h) { }

FN(RodriguesRotationWithTranslation)(JNIEnv *env, jobject self, jfloat rx, jfloat ry, jfloat rz,
        jfloat x, jfloat y, jfloat z, jstring h) { }

FN(SetWinsize)(JNIEnv *env, jobject self, jint w, jint ht, jstring h) { }

FN(ChangeBoxType)(JNIEnv *env, jobject self, jint type, jstring h) { }

FN(ChangeViewType)(JNIEnv *env, jobject self, jint type, jstring h) { }

FN(SetFullMode)(JNIEnv *env, jobject self, jboolean full, jstring h) { }

FN(RemoveGL)(JNIEnv *env, jobject self, jstring h) { }
