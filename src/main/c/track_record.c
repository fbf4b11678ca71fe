/*
 * Native side of TrackRecord: writes and reads track files, and routes WokaoWebView.loadUrl.
 * File: a 32-byte header ("TRK1", start ms as int64, startOffset and interval as int32, zeros)
 * then 20-byte samples of five int32 (altitude*10, lat*1e6, lon*1e6, ms since start, steps);
 * all numbers little-endian. An all-zero sample ends a track.
 * A handle is a malloc'd struct: for writing (file open) or for reading (bytes in memory).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HDR 32
#define SMP 20

typedef struct {
	FILE *f;		/* set while writing */
	unsigned char *buf;	/* every byte of the track so far */
	size_t len, cap, pos;	/* pos: next sample to read */
	int ended;		/* writing: the end sample was written */
	int hdr[3];		/* writing: startOffset, interval, header written */
	int q[4], nq;		/* reading: base64 values waiting for a whole quartet */
} Track;

#define T(h) ((Track *)(intptr_t)(h))

static int add(Track *t, const unsigned char *p, size_t n)
{
	if (t->len + n > t->cap) {
		size_t cap = t->cap ? t->cap : 1024;
		unsigned char *b;
		while (cap < t->len + n) cap *= 2;
		if (!(b = realloc(t->buf, cap))) return -1;
		t->buf = b;
		t->cap = cap;
	}
	memcpy(t->buf + t->len, p, n);
	t->len += n;
	if (t->f && fwrite(p, 1, n, t->f) != n) return -1;
	return 0;
}

static void put(unsigned char *p, uint64_t v, int n)
{
	int i;
	for (i = 0; i < n; i++) p[i] = (unsigned char)(v >> (8 * i));
}

static int64_t get(const unsigned char *p, int n)
{
	uint64_t v = 0;
	int i;
	for (i = n - 1; i >= 0; i--) v = v << 8 | p[i];
	return n == 4 ? (int64_t)(int32_t)(uint32_t)v : (int64_t)v;
}

/* 0 when the handle holds a whole header with the right magic */
static int header(Track *t)
{
	if (!t || t->len < HDR) return -1;
	return memcmp(t->buf, "TRK1", 4) ? -2 : 0;
}

JNIEXPORT jlong JNICALL Java_com_letv_run4fun_TrackRecord__100(JNIEnv *env, jobject o, jstring path, jint first, jint second)
{
	const char *p;
	Track *t;
	if (!path || !(p = (*env)->GetStringUTFChars(env, path, NULL))) return 0;
	t = calloc(1, sizeof(Track));
	if (t && !(t->f = fopen(p, "wb"))) {
		free(t);
		t = NULL;
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!t) return 0;
	t->hdr[0] = first;
	t->hdr[1] = second;
	return (jlong)(intptr_t)t;
}

JNIEXPORT void JNICALL Java_com_letv_run4fun_TrackRecord__101(JNIEnv *env, jobject o, jlong h, jlong start)
{
	unsigned char b[HDR] = "TRK1";
	Track *t = T(h);
	if (!t || !t->f || t->hdr[2]) return;
	put(b + 4, (uint64_t)start, 8);
	put(b + 12, (uint32_t)t->hdr[0], 4);
	put(b + 16, (uint32_t)t->hdr[1], 4);
	t->hdr[2] = 1;
	add(t, b, HDR);
}

JNIEXPORT void JNICALL Java_com_letv_run4fun_TrackRecord__102(JNIEnv *env, jobject o, jlong h,
	jlong a0, jlong a1, jlong a2, jlong a3, jlong a4, jlong b0, jlong b1, jlong b2, jlong b3, jlong b4,
	jlong c0, jlong c1, jlong c2, jlong c3, jlong c4, jlong d0, jlong d1, jlong d2, jlong d3, jlong d4)
{
	jlong v[4][5] = {{a0, a1, a2, a3, a4}, {b0, b1, b2, b3, b4}, {c0, c1, c2, c3, c4}, {d0, d1, d2, d3, d4}};
	unsigned char b[SMP];
	Track *t = T(h);
	int i, j, zero;
	if (!t || !t->f || !t->hdr[2]) return;
	for (i = 0; i < 4 && !t->ended; i++) {
		for (j = 0, zero = 1; j < 5; j++) {
			put(b + 4 * j, (uint32_t)v[i][j], 4);
			zero &= v[i][j] == 0;
		}
		if (add(t, b, SMP)) return;
		t->ended = zero;
	}
}

JNIEXPORT jbyteArray JNICALL Java_com_letv_run4fun_TrackRecord__103(JNIEnv *env, jobject o, jlong h)
{
	Track *t = T(h);
	jbyteArray a;
	if (!t || !(a = (*env)->NewByteArray(env, (jsize)t->len))) return NULL;
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)t->len, (const jbyte *)t->buf);
	return a;
}

JNIEXPORT void JNICALL Java_com_letv_run4fun_TrackRecord__105(JNIEnv *env, jobject o, jlong h)
{
	Track *t = T(h);
	if (!t) return;
	if (t->f) fclose(t->f);
	free(t->buf);
	free(t);
}

JNIEXPORT jlong JNICALL Java_com_letv_run4fun_TrackRecord__110(JNIEnv *env, jobject o, jstring path)
{
	unsigned char b[4096];
	const char *p;
	FILE *f = NULL;
	Track *t;
	size_t n;
	int ok = 1;
	if (!path || !(p = (*env)->GetStringUTFChars(env, path, NULL))) return 0;
	if (*p) ok = (f = fopen(p, "rb")) != NULL;
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!ok || !(t = calloc(1, sizeof(Track)))) {
		if (f) fclose(f);
		return 0;
	}
	t->pos = HDR;
	while (f && ok && (n = fread(b, 1, sizeof b, f)) > 0) ok = !add(t, b, n);
	if (f) fclose(f);
	if (!ok) {
		free(t->buf);
		free(t);
		return 0;
	}
	return (jlong)(intptr_t)t;
}

JNIEXPORT jint JNICALL Java_com_letv_run4fun_TrackRecord__111(JNIEnv *env, jobject o, jlong h, jlongArray x)
{
	Track *t = T(h);
	jlong v;
	int r = header(t);
	if (r) return r;
	if (!x || (*env)->GetArrayLength(env, x) < 2) return -3;
	v = get(t->buf + 4, 8);
	(*env)->SetLongArrayRegion(env, x, 1, 1, &v);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_letv_run4fun_TrackRecord__112(JNIEnv *env, jobject o, jlong h, jlongArray x)
{
	Track *t = T(h);
	jlong v[5];
	int i, r = header(t);
	if (r) return r;
	if (t->pos + SMP > t->len) return -1;
	if (!x || (*env)->GetArrayLength(env, x) < 6) return -3;
	for (i = 0; i < 5; i++) v[i] = get(t->buf + t->pos + 4 * i, 4);
	(*env)->SetLongArrayRegion(env, x, 1, 5, v);
	t->pos += SMP;
	return 0;
}

JNIEXPORT void JNICALL Java_com_letv_run4fun_TrackRecord__114(JNIEnv *env, jobject o, jlong h, jstring s)
{
	static const char A[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	Track *t = T(h);
	const char *p, *c, *k;
	unsigned char b[3];
	if (!t || t->f || !s || !(p = (*env)->GetStringUTFChars(env, s, NULL))) return;
	for (c = p; *c; c++) {
		if (*c == '=') t->q[t->nq++] = -1;
		else if ((k = strchr(A, *c)) != NULL) t->q[t->nq++] = (int)(k - A);
		else continue;	/* whitespace and anything else */
		if (t->nq < 4) continue;
		t->nq = 0;
		if (t->q[0] < 0 || t->q[1] < 0) continue;
		b[0] = (unsigned char)(t->q[0] << 2 | t->q[1] >> 4);
		b[1] = (unsigned char)(t->q[1] << 4 | (t->q[2] < 0 ? 0 : t->q[2] >> 2));
		b[2] = (unsigned char)((t->q[2] < 0 ? 0 : t->q[2]) << 6 | (t->q[3] < 0 ? 0 : t->q[3]));
		add(t, b, t->q[2] < 0 ? 1 : t->q[3] < 0 ? 2 : 3);
	}
	(*env)->ReleaseStringUTFChars(env, s, p);
}

JNIEXPORT void JNICALL Java_com_letv_run4fun_TrackRecord__116(JNIEnv *env, jobject o, jlong h)
{
	Track *t = T(h);
	if (t && t->f) fflush(t->f);
}

JNIEXPORT void JNICALL Java_com_letv_run4fun_TrackRecord__107(JNIEnv *env, jobject o, jobject view, jobject assets, jstring url)
{
	jclass c;
	jmethodID m;
	if (!view || !(c = (*env)->FindClass(env, "android/webkit/WebView"))) return;
	if ((m = (*env)->GetMethodID(env, c, "loadUrl", "(Ljava/lang/String;)V")) != NULL)
		(*env)->CallNonvirtualVoidMethod(env, view, c, m, url);
	(*env)->DeleteLocalRef(env, c);
}
