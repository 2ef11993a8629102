/*
 * Stand-in for the 3D box renderer (libbox-lib) that jp.dradania.box3dtool.GLBox3DTool loads.
 * A renderer is not rebuilt here: each view's state (window size, box type, view direction,
 * full mode and the last pose) is kept under the view's hash-code key, and nothing is drawn.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct Box {
    char key[32];
    int width, height, boxType, viewType, fullMode, euler;
    float rotation[3], translation[3];
    struct Box *next;
} Box;

static Box *boxes = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The state kept under the key, made on first use (each view's GL thread calls with its own key). */
static Box *find(JNIEnv *env, jstring hashcode)
{
    const char *key = (*env)->GetStringUTFChars(env, hashcode, NULL);
    pthread_mutex_lock(&lock);
    Box *b = boxes;
    while (b != NULL && strcmp(b->key, key) != 0) b = b->next;
    if (b == NULL) {
        b = calloc(1, sizeof(Box));
        strncpy(b->key, key, sizeof(b->key) - 1);
        b->next = boxes;
        boxes = b;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, hashcode, key);
    return b;
}

static void pose(Box *b, int euler, jfloat rx, jfloat ry, jfloat rz, jfloat x, jfloat y, jfloat z)
{
    b->euler = euler;
    b->rotation[0] = rx; b->rotation[1] = ry; b->rotation[2] = rz;
    b->translation[0] = x; b->translation[1] = y; b->translation[2] = z;
}

#define FN(name) JNIEXPORT void JNICALL Java_jp_dradania_box3dtool_GLBox3DTool_##name

FN(Initialize)(JNIEnv *env, jobject self, jstring h) { find(env, h); }

FN(Render)(JNIEnv *env, jobject self, jstring h) { find(env, h); }

FN(ClearGLView)(JNIEnv *env, jobject self, jstring h) { find(env, h); }

FN(EulerRotationWithTranslation)(JNIEnv *env, jobject self, jfloat rx, jfloat ry, jfloat rz,
        jfloat x, jfloat y, jfloat z, jstring h) { pose(find(env, h), 1, rx, ry, rz, x, y, z); }

FN(RodriguesRotationWithTranslation)(JNIEnv *env, jobject self, jfloat rx, jfloat ry, jfloat rz,
        jfloat x, jfloat y, jfloat z, jstring h) { pose(find(env, h), 0, rx, ry, rz, x, y, z); }

FN(SetWinsize)(JNIEnv *env, jobject self, jint w, jint ht, jstring h)
{
    Box *b = find(env, h);
    b->width = w;
    b->height = ht;
}

FN(ChangeBoxType)(JNIEnv *env, jobject self, jint type, jstring h) { find(env, h)->boxType = type; }

FN(ChangeViewType)(JNIEnv *env, jobject self, jint type, jstring h) { find(env, h)->viewType = type; }

FN(SetFullMode)(JNIEnv *env, jobject self, jboolean full, jstring h) { find(env, h)->fullMode = full; }

/* Forgets the view's state; the entry itself stays for the key, so no other thread loses it. */
FN(RemoveGL)(JNIEnv *env, jobject self, jstring h)
{
    Box *b = find(env, h);
    memset(&b->width, 0, (char *) &b->next - (char *) &b->width);
}
