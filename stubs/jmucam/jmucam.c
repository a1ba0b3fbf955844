/*
 * Stand-in for jmucam, the native library of the Lanreno (MUCam) microscope camera, which this
 * machine lacks. It is no driver: it implements the JNI methods of
 * cn.com.lanreno.module.capture.LanrenoUCam for one simulated camera, so that MUCamCapture can
 * run every job. The build (mvn -B verify, mvn compile) makes target/native/libjmucam.so from it.
 *
 * The simulated camera:
 * - one camera, handle MUCAM_HANDLE, type 1 (MC1001, "Lanreno 1.3MP"), frame format 5 (BGR);
 * - binning sizes 1280x1024, 640x512, 320x256, all of the same field of view;
 * - a new frame every FRAME_PERIOD seconds (about 30 per second); getFrame returns false until
 *   one is ready;
 * - the scene is a bright-field view of a counting grid with an L-shaped mark at its top left,
 *   lit off-centre, with cells drifting across it; it is grey, and the lamp gives it a
 *   colour cast (CAST_R, CAST_G, CAST_B) that White Balance can take away;
 * - a pixel's value is the scene times the exposure / 128 times its channel's cast and gain,
 *   plus its channel's offset and a little noise, clipped to 0..255;
 * - ROI edges are inclusive and in pixels of the current binning size, as the frame is shown
 *   (after flip and mirror).
 *
 * getFrame runs on the capture thread while the setters come from the event thread: the state
 * is guarded by one mutex, and getFrame renders from a copy of it.
 *
 * MBL_GetImageAverageBrightnessBGR8 and MBL_WhiteBalanceImageBGR8 compute on the data given.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MUCAM_HANDLE ((jlong) 0x4d55434dL)
#define MUCAM_TYPE_MC1001 1
#define MUCAM_FORMAT_COLOR_BGR 5

#define SENSOR_W 1280
#define SENSOR_H 1024
#define BINNING_COUNT 3
static const int BINNING_W[BINNING_COUNT] = { 1280, 640, 320 };
static const int BINNING_H[BINNING_COUNT] = { 1024, 512, 256 };

/* gains 0.25 .. 4.0 in steps of 1/64; index 48 is 1.0 */
#define GAIN_COUNT 241
#define GAIN_UNITY 48
#define GAIN_VALUE(i) ((16 + (i)) / 64.0f)

#define EXPOSURE_MIN 1.0f
#define EXPOSURE_MAX 1000.0f
#define EXPOSURE_DEFAULT 128.0f

#define OFFSET_MIN 0
#define OFFSET_MAX 64

#define FRAME_PERIOD (1.0 / 30.0)

/* the lamp's colour cast */
#define CAST_R 1.22f
#define CAST_G 1.00f
#define CAST_B 0.78f

/* the scene's value 1.0 at exposure 128, gain 1 */
#define SCENE_SCALE 186.0f

typedef struct {
	int found;
	int opened;
	int binning;
	int roi;
	int roiTop, roiLeft, roiBottom, roiRight;
	int flip;
	int mirror;
	int gain[3];   /* indices, R G B */
	int offset[3]; /* R G B */
	float exposure;
	long frame;
	double lastFrame;
} Camera;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Camera cam;

static double now_seconds(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void reset_camera(void)
{
	memset(&cam, 0, sizeof cam);
	cam.gain[0] = cam.gain[1] = cam.gain[2] = GAIN_UNITY;
	cam.exposure = EXPOSURE_DEFAULT;
	cam.lastFrame = -1;
}

/* Takes the lock when the handle names the camera found; returns 0 (not locked) otherwise. */
static int lock_camera(jlong handle)
{
	pthread_mutex_lock(&lock);
	if (handle == MUCAM_HANDLE && cam.found)
		return 1;
	pthread_mutex_unlock(&lock);
	return 0;
}

static void unlock_camera(void)
{
	pthread_mutex_unlock(&lock);
}

static int clampi(int v, int lo, int hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

/* ------------------------------------------------------------------------------------------ */
/* The scene, in sensor pixels (1280 x 1024), values about 0..1                              */
/* ------------------------------------------------------------------------------------------ */

#define CELL_COUNT 14

typedef struct {
	float x, y, r;
} Cell;

/* Where each cell is at frame t: it drifts across and comes back in on the other side. */
static void place_cells(long t, Cell *cells)
{
	for (int i = 0; i < CELL_COUNT; i++) {
		float r = 28 + (i * 37) % 34;
		float vx = ((i * 53) % 11 - 5) * 0.9f + 0.6f;
		float vy = ((i * 29) % 9 - 4) * 0.7f + 0.3f;
		float spanx = SENSOR_W + 2 * r, spany = SENSOR_H + 2 * r;
		float x = fmodf((i * 389) % SENSOR_W + vx * t, spanx);
		float y = fmodf((i * 241) % SENSOR_H + vy * t + 12.0f * sinf(t * 0.05f + i), spany);
		if (x < 0)
			x += spanx;
		if (y < 0)
			y += spany;
		cells[i].x = x - r;
		cells[i].y = y - r;
		cells[i].r = r;
	}
}

/* The still part: off-centre lighting, the counting grid and the L mark. */
static float background(float sx, float sy)
{
	float dx = (sx - 380) / 900.0f, dy = (sy - 300) / 900.0f;
	float v = 0.78f - 0.24f * (dx * dx + dy * dy);
	int gx = (int) sx % 128, gy = (int) sy % 128;
	if (gx < 3 || gy < 3)
		v *= 0.72f;
	if ((sx >= 40 && sx < 64 && sy >= 40 && sy < 200) || (sx >= 40 && sx < 140 && sy >= 176 && sy < 200))
		v *= 0.3f;
	return v;
}

/* A cell seen in bright field: a bright halo, a dark rim, grey cytoplasm and a darker nucleus. */
static float cell_factor(float d)
{
	if (d >= 1.15f)
		return 1.0f;
	if (d >= 1.0f)
		return 1.12f;
	if (d >= 0.85f)
		return 0.55f;
	if (d >= 0.4f)
		return 0.88f;
	return 0.62f;
}

/* Sensor noise of -2..2 from a xorshift generator. */
static int noise(uint32_t *state)
{
	uint32_t x = *state;
	x ^= x << 13;
	x ^= x >> 17;
	x ^= x << 5;
	*state = x;
	return (int) (x % 5) - 2;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI methods of LanrenoUCam                                                                 */
/* ------------------------------------------------------------------------------------------ */

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_cn_com_lanreno_module_capture_LanrenoUCam_##name

JNIFN(jlong, MUCam_1findCamera)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (!cam.found) {
		reset_camera();
		cam.found = 1;
	}
	pthread_mutex_unlock(&lock);
	return MUCAM_HANDLE;
}

JNIFN(void, MUCam_1releaseCamera)(JNIEnv *env, jclass cls, jlong handle)
{
	if (lock_camera(handle)) {
		cam.found = 0;
		cam.opened = 0;
		unlock_camera();
	}
}

JNIFN(jint, MUCam_1getType)(JNIEnv *env, jclass cls, jlong handle)
{
	if (!lock_camera(handle))
		return 0;
	unlock_camera();
	return MUCAM_TYPE_MC1001;
}

JNIFN(jboolean, MUCam_1openCamera)(JNIEnv *env, jclass cls, jlong handle)
{
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.opened = 1;
	unlock_camera();
	return JNI_TRUE;
}

JNIFN(void, MUCam_1closeCamera)(JNIEnv *env, jclass cls, jlong handle)
{
	if (lock_camera(handle)) {
		cam.opened = 0;
		unlock_camera();
	}
}

JNIFN(jint, MUCam_1getFrameFormat)(JNIEnv *env, jclass cls, jlong handle)
{
	if (!lock_camera(handle))
		return 0;
	unlock_camera();
	return MUCAM_FORMAT_COLOR_BGR;
}

JNIFN(jboolean, MUCam_1getFrame)(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer)
{
	if (buffer == NULL || !lock_camera(handle))
		return JNI_FALSE;
	double now = now_seconds();
	if (!cam.opened || (cam.lastFrame >= 0 && now - cam.lastFrame < FRAME_PERIOD)) {
		unlock_camera();
		return JNI_FALSE;
	}
	cam.lastFrame = now;
	cam.frame++;
	Camera c = cam;
	unlock_camera();

	/* the full frame of this binning, and the part of it that is sent */
	int fw = BINNING_W[c.binning], fh = BINNING_H[c.binning];
	int left = 0, top = 0, w = fw, h = fh;
	if (c.roi) {
		left = c.roiLeft;
		top = c.roiTop;
		w = c.roiRight - c.roiLeft + 1;
		h = c.roiBottom - c.roiTop + 1;
	}
	if ((*env)->GetArrayLength(env, buffer) < (jsize) w * h * 3)
		return JNI_FALSE;

	float scale = (float) SENSOR_W / fw;
	float level = SCENE_SCALE * c.exposure / 128.0f;
	float k[3] = { /* B, G, R */
		level * CAST_B * GAIN_VALUE(c.gain[2]),
		level * CAST_G * GAIN_VALUE(c.gain[1]),
		level * CAST_R * GAIN_VALUE(c.gain[0]),
	};
	int off[3] = { c.offset[2], c.offset[1], c.offset[0] };

	Cell cells[CELL_COUNT];
	place_cells(c.frame, cells);
	uint32_t seed = (uint32_t) c.frame * 2654435761u | 1u;

	unsigned char *row = malloc((size_t) w * 3);
	float *sxs = malloc(sizeof(float) * w);
	if (row == NULL || sxs == NULL) {
		free(row);
		free(sxs);
		return JNI_FALSE;
	}
	for (int x = 0; x < w; x++) {
		int dx = left + x;
		int px = c.mirror ? fw - 1 - dx : dx;
		sxs[x] = (px + 0.5f) * scale;
	}
	for (int y = 0; y < h; y++) {
		int dy = top + y;
		int py = c.flip ? fh - 1 - dy : dy;
		float sy = (py + 0.5f) * scale;

		/* the cells this row crosses */
		int near[CELL_COUNT], n = 0;
		for (int i = 0; i < CELL_COUNT; i++) {
			if (fabsf(sy - cells[i].y) < cells[i].r * 1.15f)
				near[n++] = i;
		}
		unsigned char *p = row;
		for (int x = 0; x < w; x++) {
			float sx = sxs[x];
			float v = background(sx, sy);
			for (int j = 0; j < n; j++) {
				const Cell *cl = &cells[near[j]];
				float ddx = sx - cl->x, ddy = sy - cl->y;
				float lim = cl->r * 1.15f;
				if (fabsf(ddx) < lim) {
					float d = sqrtf(ddx * ddx + ddy * ddy) / cl->r;
					v *= cell_factor(d);
				}
			}
			for (int ch = 0; ch < 3; ch++) {
				int q = (int) (v * k[ch] + 0.5f) + off[ch] + noise(&seed);
				*p++ = (unsigned char) clampi(q, 0, 255);
			}
		}
		(*env)->SetByteArrayRegion(env, buffer, (jsize) y * w * 3, w * 3, (const jbyte *) row);
	}
	free(row);
	free(sxs);
	return JNI_TRUE;
}

JNIFN(jint, MUCam_1getBinningCount)(JNIEnv *env, jclass cls, jlong handle)
{
	if (!lock_camera(handle))
		return 0;
	unlock_camera();
	return BINNING_COUNT;
}

JNIFN(jboolean, MUCam_1getBinningList)(JNIEnv *env, jclass cls, jlong handle, jintArray w, jintArray h)
{
	if (w == NULL || h == NULL || !lock_camera(handle))
		return JNI_FALSE;
	unlock_camera();
	jsize n = (*env)->GetArrayLength(env, w);
	if ((*env)->GetArrayLength(env, h) < n)
		n = (*env)->GetArrayLength(env, h);
	if (n > BINNING_COUNT)
		n = BINNING_COUNT;
	(*env)->SetIntArrayRegion(env, w, 0, n, (const jint *) BINNING_W);
	(*env)->SetIntArrayRegion(env, h, 0, n, (const jint *) BINNING_H);
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1setBinningIndex)(JNIEnv *env, jclass cls, jlong handle, jint index)
{
	if (!lock_camera(handle))
		return JNI_FALSE;
	jboolean ok = JNI_FALSE;
	if (index >= 0 && index < BINNING_COUNT) {
		cam.binning = index;
		cam.roi = 0;
		ok = JNI_TRUE;
	}
	unlock_camera();
	return ok;
}

static int get1(JNIEnv *env, jintArray a, int *v)
{
	if (a == NULL || (*env)->GetArrayLength(env, a) < 1)
		return 0;
	(*env)->GetIntArrayRegion(env, a, 0, 1, (jint *) v);
	return 1;
}

static void set1(JNIEnv *env, jintArray a, int v)
{
	jint j = v;
	(*env)->SetIntArrayRegion(env, a, 0, 1, &j);
}

JNIFN(jboolean, MUCam_1setROI)(JNIEnv *env, jclass cls, jlong handle, jintArray top, jintArray left,
		jintArray bottom, jintArray right)
{
	int t, l, b, r;
	if (!get1(env, top, &t) || !get1(env, left, &l) || !get1(env, bottom, &b) || !get1(env, right, &r))
		return JNI_FALSE;
	if (!lock_camera(handle))
		return JNI_FALSE;
	int fw = BINNING_W[cam.binning], fh = BINNING_H[cam.binning];
	t = clampi(t, 0, fh - 1);
	b = clampi(b, 0, fh - 1);
	l = clampi(l, 0, fw - 1);
	r = clampi(r, 0, fw - 1);
	jboolean ok = JNI_FALSE;
	if (l <= r && t <= b) {
		cam.roi = 1;
		cam.roiTop = t;
		cam.roiLeft = l;
		cam.roiBottom = b;
		cam.roiRight = r;
		ok = JNI_TRUE;
	}
	unlock_camera();
	if (ok) {
		set1(env, top, t);
		set1(env, left, l);
		set1(env, bottom, b);
		set1(env, right, r);
	}
	return ok;
}

JNIFN(jboolean, MUCam_1setFlip)(JNIEnv *env, jclass cls, jlong handle, jboolean flip)
{
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.flip = flip ? 1 : 0;
	unlock_camera();
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1setMirror)(JNIEnv *env, jclass cls, jlong handle, jboolean mirror)
{
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.mirror = mirror ? 1 : 0;
	unlock_camera();
	return JNI_TRUE;
}

JNIFN(jint, MUCam_1getGainCount)(JNIEnv *env, jclass cls, jlong handle)
{
	if (!lock_camera(handle))
		return 0;
	unlock_camera();
	return GAIN_COUNT;
}

JNIFN(jboolean, MUCam_1getGainList)(JNIEnv *env, jclass cls, jlong handle, jfloatArray gains)
{
	if (gains == NULL || !lock_camera(handle))
		return JNI_FALSE;
	unlock_camera();
	jsize n = (*env)->GetArrayLength(env, gains);
	if (n > GAIN_COUNT)
		n = GAIN_COUNT;
	for (jsize i = 0; i < n; i++) {
		jfloat g = GAIN_VALUE(i);
		(*env)->SetFloatArrayRegion(env, gains, i, 1, &g);
	}
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1setRGBGainIndex)(JNIEnv *env, jclass cls, jlong handle, jint r, jint g, jint b)
{
	if (r < 0 || r >= GAIN_COUNT || g < 0 || g >= GAIN_COUNT || b < 0 || b >= GAIN_COUNT)
		return JNI_FALSE;
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.gain[0] = r;
	cam.gain[1] = g;
	cam.gain[2] = b;
	unlock_camera();
	return JNI_TRUE;
}

/* The index of the gain nearest to v. */
static int nearest_gain(float v)
{
	if (!(v == v)) /* NaN */
		return GAIN_UNITY;
	float i = floorf(v * 64.0f + 0.5f) - 16;
	if (i < 0)
		return 0;
	if (i > GAIN_COUNT - 1)
		return GAIN_COUNT - 1;
	return (int) i;
}

JNIFN(jboolean, MUCam_1setRGBGainValue)(JNIEnv *env, jclass cls, jlong handle, jfloat r, jfloat g, jfloat b,
		jintArray ri, jintArray gi, jintArray bi)
{
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.gain[0] = nearest_gain(r);
	cam.gain[1] = nearest_gain(g);
	cam.gain[2] = nearest_gain(b);
	int rr = cam.gain[0], gg = cam.gain[1], bb = cam.gain[2];
	unlock_camera();
	if (ri != NULL && (*env)->GetArrayLength(env, ri) > 0)
		set1(env, ri, rr);
	if (gi != NULL && (*env)->GetArrayLength(env, gi) > 0)
		set1(env, gi, gg);
	if (bi != NULL && (*env)->GetArrayLength(env, bi) > 0)
		set1(env, bi, bb);
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1getOffsetRange)(JNIEnv *env, jclass cls, jlong handle, jintArray min, jintArray max)
{
	if (min == NULL || max == NULL || !lock_camera(handle))
		return JNI_FALSE;
	unlock_camera();
	set1(env, min, OFFSET_MIN);
	set1(env, max, OFFSET_MAX);
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1setRGBOffset)(JNIEnv *env, jclass cls, jlong handle, jint r, jint g, jint b)
{
	if (r < OFFSET_MIN || r > OFFSET_MAX || g < OFFSET_MIN || g > OFFSET_MAX || b < OFFSET_MIN || b > OFFSET_MAX)
		return JNI_FALSE;
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.offset[0] = r;
	cam.offset[1] = g;
	cam.offset[2] = b;
	unlock_camera();
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1getExposureRange)(JNIEnv *env, jclass cls, jlong handle, jfloatArray min, jfloatArray max)
{
	if (min == NULL || max == NULL || !lock_camera(handle))
		return JNI_FALSE;
	unlock_camera();
	jfloat lo = EXPOSURE_MIN, hi = EXPOSURE_MAX;
	(*env)->SetFloatArrayRegion(env, min, 0, 1, &lo);
	(*env)->SetFloatArrayRegion(env, max, 0, 1, &hi);
	return JNI_TRUE;
}

JNIFN(jboolean, MUCam_1setExposure)(JNIEnv *env, jclass cls, jlong handle, jfloat exposure)
{
	if (!(exposure >= EXPOSURE_MIN && exposure <= EXPOSURE_MAX))
		return JNI_FALSE;
	if (!lock_camera(handle))
		return JNI_FALSE;
	cam.exposure = exposure;
	unlock_camera();
	return JNI_TRUE;
}

/* ------------------------------------------------------------------------------------------ */
/* Image computations                                                                         */
/* ------------------------------------------------------------------------------------------ */

/* The mean brightness (luma, 0..255) of a BGR image, rounded. */
JNIFN(jint, MBL_1GetImageAverageBrightnessBGR8)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height)
{
	if (data == NULL || width <= 0 || height <= 0)
		return 0;
	jsize len = (*env)->GetArrayLength(env, data);
	long long n = (long long) width * height;
	if (n * 3 > len)
		n = len / 3;
	if (n <= 0)
		return 0;
	unsigned char *p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
	if (p == NULL)
		return 0;
	unsigned long long sum = 0;
	for (long long i = 0; i < n * 3; i += 3)
		sum += 29u * p[i] + 150u * p[i + 1] + 77u * p[i + 2]; /* B G R weights of 0.114 0.587 0.299, x256 */
	(*env)->ReleasePrimitiveArrayCritical(env, data, p, JNI_ABORT);
	return (jint) ((sum + n * 128) / (n * 256));
}

/*
 * Per-channel correction ratios for the region (clipped to the image) that make its mean R, G
 * and B equal to their common mean: 1.0 each when the region is already balanced, or empty.
 * The image itself is left as it is.
 */
JNIFN(void, MBL_1WhiteBalanceImageBGR8)(JNIEnv *env, jclass cls, jbyteArray data, jint imageWidth,
		jint imageHeight, jint left, jint top, jint width, jint height, jfloatArray rGain,
		jfloatArray gGain, jfloatArray bGain)
{
	jfloat ratio[3] = { 1.0f, 1.0f, 1.0f }; /* R G B */
	int x0 = left, y0 = top, x1 = left + width, y1 = top + height;
	if (x0 < 0)
		x0 = 0;
	if (y0 < 0)
		y0 = 0;
	if (x1 > imageWidth)
		x1 = imageWidth;
	if (y1 > imageHeight)
		y1 = imageHeight;
	if (data != NULL && x0 < x1 && y0 < y1
			&& (long long) imageWidth * imageHeight * 3 <= (*env)->GetArrayLength(env, data)) {
		unsigned char *p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
		if (p != NULL) {
			double sum[3] = { 0, 0, 0 }; /* B G R */
			for (int y = y0; y < y1; y++) {
				const unsigned char *q = p + ((size_t) y * imageWidth + x0) * 3;
				for (int x = x0; x < x1; x++, q += 3) {
					sum[0] += q[0];
					sum[1] += q[1];
					sum[2] += q[2];
				}
			}
			(*env)->ReleasePrimitiveArrayCritical(env, data, p, JNI_ABORT);
			double mean = (sum[0] + sum[1] + sum[2]) / 3;
			if (sum[0] > 0 && sum[1] > 0 && sum[2] > 0) {
				ratio[0] = (jfloat) (mean / sum[2]);
				ratio[1] = (jfloat) (mean / sum[1]);
				ratio[2] = (jfloat) (mean / sum[0]);
			}
		}
	}
	if (rGain != NULL && (*env)->GetArrayLength(env, rGain) > 0)
		(*env)->SetFloatArrayRegion(env, rGain, 0, 1, &ratio[0]);
	if (gGain != NULL && (*env)->GetArrayLength(env, gGain) > 0)
		(*env)->SetFloatArrayRegion(env, gGain, 0, 1, &ratio[1]);
	if (bGain != NULL && (*env)->GetArrayLength(env, bGain) > 0)
		(*env)->SetFloatArrayRegion(env, bGain, 0, 1, &ratio[2]);
}
