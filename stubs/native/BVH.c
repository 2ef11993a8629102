/*
 * Stand-in for the sensor maker's swing analysis (libBVH) that ca.com.quaneza.BVHManager
 * loads. Only AnalyzeSwingParamFromBvh is called, so only it is here. It reads the BVH motion values
 * plainly: each frame holds 10 values, the root's X/Y/Z position (left-right, up-down,
 * front-back), the root's X/Y/Z rotation in degrees (forward tilt, rotation, horizontal tilt),
 * then the chest's X/Y/Z rotation and one more value. It returns the 210 parameters that
 * GolfSwingParam reads (parameter i = result[i-1]) followed by the rotation speed in deg/s at Hz from
 * the address frame on; the parameters it does not compute stay 0. An empty array means failure.
 */
#include <jni.h>

#define PARAMS 210
#define COLUMNS 10
#define GRAPH_MAX 600

enum { POS_X, POS_Y, POS_Z, FORWARD, ROTATION, HORIZONTAL, CHEST_X, CHEST_ROTATION };

JNIEXPORT jdoubleArray JNICALL Java_ca_com_quaneza_BVHManager_AnalyzeSwingParamFromBvh(JNIEnv *env,
        jobject self, jdoubleArray values, jdouble hz, jint address, jint top, jint follow,
        jboolean isLefty)
{
    jsize frames = (*env)->GetArrayLength(env, values) / COLUMNS;
    if (hz <= 0 || address < 0 || top <= address || follow <= top || follow >= frames) {
        return (*env)->NewDoubleArray(env, 0);
    }
    jdouble *v = (*env)->GetDoubleArrayElements(env, values, NULL);
    /* A lefty's swing is mirrored (side, rotation and horizontal tilt) so that it reads like a righty's. */
    double mirror = isLefty ? -1 : 1;
#define AT(frame, column) (v[(frame) * COLUMNS + (column)] * ((column) == POS_X || (column) == ROTATION \
        || (column) == HORIZONTAL || (column) == CHEST_ROTATION ? mirror : 1))
/* Rotation speed in deg/s at a frame, from the change since the frame before. */
#define SPEED(frame) ((frame) > 0 ? (AT(frame, ROTATION) - AT((frame) - 1, ROTATION)) * hz : 0)

    /* Front: the first frame after the top at which the rotation is back at its address value. */
    int front = top + 1;
    while (front < follow && AT(front, ROTATION) < AT(address, ROTATION)) front++;

    int graph = frames - address < GRAPH_MAX ? frames - address : GRAPH_MAX;
    double out[PARAMS + GRAPH_MAX] = { 0 };
/* GolfSwingParam numbers the parameters from 1. */
#define P(i) out[(i) - 1]

    int phase[4] = { address, top, front, follow };
    int first[4] = { 1, 4, 7, 19 };
    for (int i = 0; i < 4; i++) {
        P(first[i]) = AT(phase[i], FORWARD);
        P(first[i] + 1) = AT(phase[i], HORIZONTAL);
        P(first[i] + 2) = AT(phase[i], ROTATION);
    }

    /* Highest, lowest and range of each angle from address to follow. */
    int column[3] = { FORWARD, HORIZONTAL, ROTATION };
    for (int i = 0; i < 3; i++) {
        double max = AT(address, column[i]), min = max;
        for (int f = address; f <= follow; f++) {
            double a = AT(f, column[i]);
            if (a > max) max = a;
            if (a < min) min = a;
        }
        P(64 + 3 * i) = max;
        P(65 + 3 * i) = min;
        P(66 + 3 * i) = max - min;
    }

    /* Rotation speed: the fastest turn of the downswing, and how long after the top it came. */
    int peak = top + 1;
    for (int f = top + 1; f <= follow; f++) {
        if (SPEED(f) > SPEED(peak)) peak = f;
    }
    P(33) = SPEED(peak);
    P(128) = P(33) * hz / (peak - top);

    /* Twist of the hips against the chest at the top and at the front. */
    P(39) = AT(top, ROTATION) - AT(top, CHEST_ROTATION);
    P(36) = AT(front, ROTATION) - AT(front, CHEST_ROTATION);

    /* Phase times in ms. */
    P(135) = (top - address) * 1000.0 / hz;
    P(138) = (front - top) * 1000.0 / hz;
    P(139) = (follow - front) * 1000.0 / hz;

    /* Movement of the root over each phase: left-right, front-back, up-down. */
    int move[3] = { POS_X, POS_Z, POS_Y };
    for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
            P(196 + 3 * i + j) = AT(phase[i + 1], move[j]) - AT(phase[i], move[j]);
        }
    }

    for (int i = 0; i < graph; i++) {
        out[PARAMS + i] = SPEED(address + i);
    }
    (*env)->ReleaseDoubleArrayElements(env, values, v, JNI_ABORT);

    jdoubleArray result = (*env)->NewDoubleArray(env, PARAMS + graph);
    (*env)->SetDoubleArrayRegion(env, result, 0, PARAMS + graph, out);
    return result;
}
