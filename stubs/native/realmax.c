/*
 * Stand-in for the native half of the project's AR SDK (librealmax, behind the native methods of
 * com.vallevia.sdk.jni.realmaxSDK): the device (camera tracker) and the renderer. Nothing is
 * tracked in camera images and nothing is drawn. It keeps the SDK's native state (created,
 * started, stopped, destroyed; the datasets and models of the configuration; the registered
 * callbacks) and plays a device that finds the first dataset's picture as soon as AR starts,
 * provided that dataset's files are there. A touch then hits the tracked model.
 * Built by the pom with gcc into target/librealmax.so.
 */
#include <jni.h>
#include <unistd.h>

/* status codes of realmaxSDK */
#define ARSDK_STARTED 201
#define ARSDK_RESUMED 202
#define ARSDK_STOPPED 203
#define ARSDK_DESTROYED 205

#define FN(name) Java_com_vallevia_sdk_jni_realmaxSDK_##name

static int created = 0;
static int everStarted = 0;
static int status = ARSDK_DESTROYED;
static int datasetCount = 0;
static int datasetsFound = 0;
static int modelNum = 0;
/* model index the device tracks, -1 when none */
static int trackedModel = -1;
static jobject trackingCb, progressCb, touchCb, animationCb;

/* Calls obj.name(arg), or obj.name() when sig is "()V". */
static void callback(JNIEnv *env, jobject obj, const char *name, const char *sig, jint arg)
{
	if (obj == NULL)
		return;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (sig[1] == ')')
		(*env)->CallVoidMethod(env, obj, m);
	else
		(*env)->CallVoidMethod(env, obj, m, arg);
}

static void keep(JNIEnv *env, jobject *ref, jobject obj)
{
	if (*ref != NULL)
		(*env)->DeleteGlobalRef(env, *ref);
	*ref = obj == NULL ? NULL : (*env)->NewGlobalRef(env, obj);
}

static int fileThere(JNIEnv *env, jobjectArray paths, int i)
{
	jstring s = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
	if (s == NULL)
		return 0;
	const char *p = (*env)->GetStringUTFChars(env, s, NULL);
	int there = access(p, R_OK) == 0;
	(*env)->ReleaseStringUTFChars(env, s, p);
	return there;
}

/* ---- lifecycle ---- */

JNIEXPORT jboolean JNICALL FN(rmCreate)(JNIEnv *env, jclass c, jobject context)
{
	created = 1;
	everStarted = 0;
	status = ARSDK_STOPPED;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(rmStart)(JNIEnv *env, jclass c)
{
	if (!created)
		return JNI_FALSE;
	status = everStarted ? ARSDK_RESUMED : ARSDK_STARTED;
	everStarted = 1;
	/* the device: with all datasets loaded, the first picture is found at once */
	if (datasetCount > 0 && datasetsFound == datasetCount && modelNum > 0) {
		callback(env, progressCb, "loadNFTProgress", "(I)V", 100);
		callback(env, trackingCb, "tracking", "()V", 0);
		trackedModel = 0;
		callback(env, trackingCb, "tracked", "(I)V", trackedModel);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(rmStop)(JNIEnv *env, jclass c)
{
	if (!created)
		return JNI_FALSE;
	status = ARSDK_STOPPED;
	if (trackedModel >= 0) {
		trackedModel = -1;
		callback(env, trackingCb, "lost", "(I)V", 0);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(rmDestroy)(JNIEnv *env, jclass c)
{
	if (!created)
		return JNI_FALSE;
	created = 0;
	trackedModel = -1;
	status = ARSDK_DESTROYED;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(rmGetStatus)(JNIEnv *env, jclass c)
{
	return status;
}

JNIEXPORT jintArray JNICALL FN(rmGetCoreVersion)(JNIEnv *env, jclass c)
{
	jint v[] = { 1, 0, 0 };
	jintArray a = (*env)->NewIntArray(env, 3);
	(*env)->SetIntArrayRegion(env, a, 0, 3, v);
	return a;
}

JNIEXPORT void JNICALL FN(rmDisplayParametersChanged)(JNIEnv *env, jclass c, jint rotation, jint w, jint h, jint dpi)
{
}

/* ---- configuration ---- */

JNIEXPORT jint JNICALL FN(rmSetParentPath)(JNIEnv *env, jclass c, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int ret = access(p, R_OK) == 0 ? 0 : -1;
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ret;
}

JNIEXPORT void JNICALL FN(rmSetDatasetParam)(JNIEnv *env, jclass c, jobjectArray dst, jobjectArray trained, jobjectArray feature)
{
	datasetCount = (*env)->GetArrayLength(env, dst);
	datasetsFound = 0;
	for (int i = 0; i < datasetCount; i++)
		if (fileThere(env, trained, i) && fileThere(env, feature, i))
			datasetsFound++;
}

JNIEXPORT void JNICALL FN(rmSetModelNum)(JNIEnv *env, jclass c, jint n)
{
	modelNum = n;
}

JNIEXPORT void JNICALL FN(rmSetModelParam)(JNIEnv *env, jclass c, jstring dstPath, jstring modelName,
		jdoubleArray translate, jdoubleArray euler, jdoubleArray scale, jdouble dis)
{
}

/* ---- models (the renderer places them; nothing is drawn here) ---- */

JNIEXPORT void JNICALL FN(rmSetModelTranslate)(JNIEnv *env, jclass c, jint model, jdoubleArray v) {}
JNIEXPORT void JNICALL FN(rmSetModelScale)(JNIEnv *env, jclass c, jint model, jdoubleArray v) {}
JNIEXPORT void JNICALL FN(rmSetModelRotate)(JNIEnv *env, jclass c, jint model, jdoubleArray v) {}
JNIEXPORT void JNICALL FN(rmSetModelEulerRotate)(JNIEnv *env, jclass c, jint model, jdoubleArray v) {}
JNIEXPORT void JNICALL FN(rmSetModelVisibility)(JNIEnv *env, jclass c, jint model, jboolean visible) {}
JNIEXPORT void JNICALL FN(rmStartAnimation)(JNIEnv *env, jclass c, jint model, jint loops, jstring channel) {}
JNIEXPORT void JNICALL FN(rmStopAnimation)(JNIEnv *env, jclass c, jint model) {}
JNIEXPORT void JNICALL FN(rmPauseAnimation)(JNIEnv *env, jclass c, jint model) {}
JNIEXPORT void JNICALL FN(rmResumeAnimation)(JNIEnv *env, jclass c, jint model) {}

JNIEXPORT void JNICALL FN(rmTouchPress)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	/* the tracked model covers the picture, so a touch hits it */
	if (trackedModel >= 0)
		callback(env, touchCb, "ModelTouchCallback", "(I)V", trackedModel);
}

/* ---- callbacks ---- */

JNIEXPORT void JNICALL FN(rmInitTrackingCallback)(JNIEnv *env, jclass c, jobject o) { keep(env, &trackingCb, o); }
JNIEXPORT void JNICALL FN(rmFinalTrackingCallback)(JNIEnv *env, jclass c) { keep(env, &trackingCb, NULL); }
JNIEXPORT void JNICALL FN(rmInitProgressCallback)(JNIEnv *env, jclass c, jobject o) { keep(env, &progressCb, o); }
JNIEXPORT void JNICALL FN(rmFinalProgressCallback)(JNIEnv *env, jclass c) { keep(env, &progressCb, NULL); }
JNIEXPORT void JNICALL FN(rmInitModelTouchCallback)(JNIEnv *env, jclass c, jobject o) { keep(env, &touchCb, o); }
JNIEXPORT void JNICALL FN(rmFinalModelTouchCallback)(JNIEnv *env, jclass c) { keep(env, &touchCb, NULL); }
JNIEXPORT void JNICALL FN(rmInitAnimationCallback)(JNIEnv *env, jclass c, jobject o) { keep(env, &animationCb, o); }
JNIEXPORT void JNICALL FN(rmFinalAnimationCallback)(JNIEnv *env, jclass c) { keep(env, &animationCb, NULL); }

/* ---- camera and GL surface ---- */

JNIEXPORT void JNICALL FN(rmSwitchCamera)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL FN(rmFinalSwitchCamera)(JNIEnv *env, jclass c) {}

JNIEXPORT jboolean JNICALL FN(rmVideoInit)(JNIEnv *env, jclass c, jint w, jint h, jint type, jboolean prop)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(rmVideoFrame)(JNIEnv *env, jclass c, jbyteArray frame) {}
JNIEXPORT void JNICALL FN(rmSurfaceCreated)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL FN(rmSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) {}

JNIEXPORT void JNICALL FN(rmDrawFrame)(JNIEnv *env, jclass c, jint w, jint h, jint rotation, jfloatArray transMat)
{
	/* camera transform: identity */
	jfloat m[16] = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	if (transMat != NULL && (*env)->GetArrayLength(env, transMat) >= 16)
		(*env)->SetFloatArrayRegion(env, transMat, 0, 16, m);
}
