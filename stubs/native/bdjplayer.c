/*
 * Stand-in for the native Blu-ray player: the JNI side of the native methods of com.cl.bdj.helper.
 * Plain state in static variables; disc facts from <bdj.disc>/player.properties, settings from BDJ_*
 * environment variables (README lists both). Times handed to Java are in nanoseconds.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stdarg.h>
#include <time.h>
#include <dirent.h>
#include <sys/stat.h>
#include <unistd.h>
#include <limits.h>
#include <pthread.h>

#define MAXP 1024
#define MAXL 256
#define PW 1920 /* the video plane */
#define PH 1080
#define MS 1000000LL

/* the disc: built whole, then published (never freed) */
typedef struct { int n; char disc[PATH_MAX], *key[MAXP], *val[MAXP]; } Disc;
static Disc *s_D;
static const char *s_Root[4];
static JavaVM *s_VM;
static jclass s_Facade;
static jmethodID s_Execute;

static int s_PSR[128];
static int s_Title, s_PlayList = -1, s_Playing, s_Still, s_StillState, s_Offset = 0xFF;
static int s_VFSState, s_MainCodec, s_SubCodec, s_NotifyCount;
static float s_Rate = 1.0f;
static long long s_Base, s_Anchor, s_StopTime = -1, s_Played;
static jlong s_Notify[64];
static int s_NotifyDone[64], s_Rebases;
static pthread_mutex_t s_Lock = PTHREAD_MUTEX_INITIALIZER; /* the rebase and the notifications */

typedef struct { int src[4], dst[4], clip, vt, ready, active; } Plane;
static Plane s_Plane[8];

/* settings and disc facts */

static long envl(const char *name, long def) {
	const char *v = getenv(name);
	return v && *v ? strtol(v, NULL, 0) : def;
}

static char *trim(char *s) {
	char *e;
	while (*s == ' ' || *s == '\t') s++;
	e = s + strlen(s);
	while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n')) *--e = 0;
	return s;
}

/* (re)reads bdj.disc and its player.properties */
static Disc *load(JNIEnv *env) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "bdj.disc"));
	char path[PATH_MAX + 32], line[4096];
	Disc *d = calloc(1, sizeof(Disc));
	FILE *f;
	if (v) {
		const char *c = (*env)->GetStringUTFChars(env, v, NULL);
		if (!realpath(c, d->disc))
			snprintf(d->disc, sizeof d->disc, "%s", c);
		(*env)->ReleaseStringUTFChars(env, v, c);
	}
	snprintf(path, sizeof path, "%s/player.properties", d->disc);
	f = d->disc[0] ? fopen(path, "r") : NULL;
	while (f && d->n < MAXP && fgets(line, sizeof line, f)) {
		char *k = trim(line), *eq = strchr(k, '='), key[300];
		unsigned long o, a;
		int n;
		if ('#' == *k || !eq)
			continue;
		*eq = 0;
		k = trim(k);
		/* app.<org>.<app>.x: the ids are hex, kept in one spelling */
		if (2 == sscanf(k, "app.%lx.%lx.%n", &o, &a, &n) && n > 0)
			snprintf(key, sizeof key, "app.%lx.%lx.%s", o, a, k + n);
		else
			snprintf(key, sizeof key, "%s", k);
		d->key[d->n] = strdup(key);
		d->val[d->n++] = strdup(trim(eq + 1));
	}
	if (f)
		fclose(f);
	__atomic_store_n(&s_D, d, __ATOMIC_RELEASE);
	return d;
}

static Disc *disc(JNIEnv *env) {
	Disc *d = __atomic_load_n(&s_D, __ATOMIC_ACQUIRE);
	return d ? d : load(env);
}

static const char *prop(JNIEnv *env, const char *fmt, ...) {
	char key[300];
	Disc *d = disc(env);
	int i;
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(key, sizeof key, fmt, ap);
	va_end(ap);
	for (i = 0; i < d->n; i++)
		if (!strcmp(d->key[i], key))
			return d->val[i];
	return NULL;
}

/* comma separated numbers */
static int nums(const char *s, long long *out, int max, int base) {
	int n = 0;
	char *e;
	while (s && *s && n < max) {
		out[n++] = strtoll(s, &e, base);
		s = strchr(e, ',');
		if (s)
			s++;
	}
	return n;
}

/* playlists */

/* item durations in ns; -1 when the playlist does not exist */
static int items(JNIEnv *env, int pl, long long *d) {
	const char *s = prop(env, "playlist.%05d.items", pl);
	int i, n;
	if (!s)
		return -1;
	n = nums(s, d, MAXL, 10);
	for (i = 0; i < n; i++)
		d[i] *= MS;
	return n;
}

static long long plnum(JNIEnv *env, int pl, const char *what, long long def) {
	const char *s = prop(env, "playlist.%05d.%s", pl, what);
	return s ? strtoll(s, NULL, 0) : def;
}

/* the start of an item, or with item END the playlist's duration; -1 when there is no such item */
#define END 0x7FFFFFFF
static long long itemStart(JNIEnv *env, int pl, int item) {
	long long d[MAXL], t = 0;
	int i, n = items(env, pl, d);
	if (END == item)
		item = n;
	else if (item < 0 || item >= n)
		return -1;
	for (i = 0; i < item; i++)
		t += d[i];
	return n < 0 ? -1 : t;
}

#define total(env, pl) itemStart(env, pl, END)

static long long markTime(JNIEnv *env, int pl, int mark) {
	long long m[MAXL];
	int n = nums(prop(env, "playlist.%05d.marks", pl), m, MAXL, 10);
	return mark < 0 || mark >= n ? -1 : m[mark] * MS;
}

static int itemAt(JNIEnv *env, int pl, long long t) {
	long long d[MAXL], s = 0;
	int i, n = items(env, pl, d);
	for (i = 0; i < n && t >= 0; i++) {
		s += d[i];
		if (t < s || (t == s && i == n - 1))
			return i;
	}
	return -1;
}

static int markAt(JNIEnv *env, int pl, long long t) {
	long long m[MAXL];
	int i, r = -1, n = nums(prop(env, "playlist.%05d.marks", pl), m, MAXL, 10);
	for (i = 0; i < n; i++)
		if (m[i] * MS <= t)
			r = i;
	return r;
}

/* playlist.<n>.video: {w, h, aspect x, y, codec, PiP codec} */
static int video(JNIEnv *env, int pl, int *v) {
	const char *s = prop(env, "playlist.%05d.video", pl);
	memset(v, 0, 6 * sizeof(int));
	return s ? sscanf(s, "%dx%d,%d:%d,%d,%d", v, v + 1, v + 2, v + 3, v + 4, v + 5) : 0;
}

/* media time */

static long long nowMs(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* last play/sync time + elapsed time x rate, up to the end or stop time */
static long long mediaNow(JNIEnv *env) {
	long long t = s_Base, end;
	if (!s_Playing || s_Still)
		return t;
	t += (long long) ((nowMs() - s_Anchor) * (double) s_Rate * MS);
	end = total(env, s_PlayList);
	if (s_StopTime >= 0 && (end < 0 || s_StopTime < end))
		end = s_StopTime;
	if (end >= 0 && t > end)
		t = end;
	return t < 0 ? 0 : t;
}

/* s_Played: the media time reached before the jump or rate change. mediaNow(NULL) is safe: while
 * playing the disc is loaded (play() read it), and it does not read the disc otherwise. */
static void rebase(long long t) {
	pthread_mutex_lock(&s_Lock);
	s_Played = mediaNow(NULL);
	s_Rebases++;
	s_Base = t;
	s_Anchor = nowMs();
	pthread_mutex_unlock(&s_Lock);
}

/* messages back to the middleware */

/* executeCommand(15, {msg, arg1, "0"}) from a thread of the player */
static void command15(const char *msg, const char *arg1) {
	JNIEnv *env;
	jobjectArray a;
	if ((*s_VM)->AttachCurrentThread(s_VM, (void **) &env, NULL))
		return;
	a = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/String"), (*env)->NewStringUTF(env, "0"));
	(*env)->SetObjectArrayElement(env, a, 0, (*env)->NewStringUTF(env, msg));
	(*env)->SetObjectArrayElement(env, a, 1, (*env)->NewStringUTF(env, arg1));
	(*env)->CallStaticIntMethod(env, s_Facade, s_Execute, 15, a);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*s_VM)->DetachCurrentThread(s_VM);
}

/* arg: the message in the low 8 bits, its first argument above them */
static void *postThread(void *arg) {
	char msg[16], arg1[24];
	usleep(20000);
	snprintf(msg, sizeof msg, "%ld", (long) arg & 0xFF);
	snprintf(arg1, sizeof arg1, "%ld", (long) arg >> 8);
	command15(msg, arg1);
	return NULL;
}

/* a playback event (cmd 15 msg arg1) from the player's own thread */
static void post(long msg, long arg1) {
	pthread_t t;
	if (s_Facade && !pthread_create(&t, NULL, postThread, (void *) (msg | arg1 << 8)))
		pthread_detach(t);
}

/* a line on the middleware's standard output */
static void say(JNIEnv *env, const char *text) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	char name[32];
	int i;
	s_VM = vm;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6))
		return JNI_ERR;
	s_Facade = (*env)->FindClass(env, "com/cl/bdj/main/BDJCFacade");
	if (s_Facade) {
		s_Facade = (*env)->NewGlobalRef(env, s_Facade);
		s_Execute = (*env)->GetStaticMethodID(env, s_Facade, "executeCommand", "(I[Ljava/lang/Object;)I");
	}
	(*env)->ExceptionClear(env);
	for (i = 0; i < 128; i++) {
		snprintf(name, sizeof name, "BDJ_PSR_%d", i);
		s_PSR[i] = (int) envl(name, 0);
	}
	s_PSR[31] = (int) envl("BDJ_PLAYER_VERSION", 0x0240);
	return JNI_VERSION_1_6;
}

static jstring str(JNIEnv *env, const char *s) {
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

#define ARGS JNIEnv *env, jobject o
#define FN(cls, ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_##cls##_##name
#define MC(ret, name) FN(BDJMediaControlHelper, ret, name)
#define PC(ret, name) FN(BDJPlaneControlHelper, ret, name)

/* RegistryHelper, BDJMessageHelper, CUtil */

#define SWITCH(name, var) FN(RegistryHelper, jboolean, name)(ARGS) { return 0 != envl(var, 0); }
SWITCH(isDebugLogEnabled, "BDJ_DEBUG_LOG")
SWITCH(isMonitorFreeMemory, "BDJ_MONITOR_FREE_MEMORY")
SWITCH(isTraceKeyEvent, "BDJ_TRACE_KEY_EVENT")
SWITCH(isTraceVFSManager, "BDJ_TRACE_VFS")
SWITCH(isIgnoreSecurity, "BDJ_IGNORE_SECURITY")
SWITCH(isLogBDFeature, "BDJ_LOG_BD_FEATURE")
SWITCH(isTraceSecurityManager, "BDJ_TRACE_SECURITY")
SWITCH(isUseComboDec, "BDJ_USE_COMBO_DEC")

FN(RegistryHelper, jint, getTraceModeOfPlayListPlayer)(ARGS) { return (jint) envl("BDJ_TRACE_PLAYLIST_PLAYER", 0); }

FN(BDJMessageHelper, jboolean, isTimeStampReserved)(ARGS) { return 0 != envl("BDJ_TIMESTAMP_RESERVED", 0); }

FN(CUtil, jstring, getCRLCachePath)(ARGS) {
	const char *v = getenv("BDJ_CRL_CACHE");
	return str(env, v ? v : "/BDJ_CRL");
}

FN(CUtil, void, outputDebugString)(ARGS, jstring s) {
	const char *t = (*env)->GetStringUTFChars(env, s, NULL);
	char buf[1024];
	snprintf(buf, sizeof buf, "[PLAYER DEBUG] %s", t);
	(*env)->ReleaseStringUTFChars(env, s, t);
	say(env, trim(buf));
}

/* RegisterAccessHelper */

FN(RegisterAccessHelper, jint, getPSR)(ARGS, jint n) {
	if (n < 0 || n >= 128)
		return -1;
	if (4 == n)
		return s_Title;
	if (s_PlayList >= 0 && (6 == n || 7 == n || 8 == n)) {
		long long t = mediaNow(env);
		return 6 == n ? s_PlayList : 7 == n ? itemAt(env, s_PlayList, t) : (jint) (t / 1000 * 45 / 1000);
	}
	return s_PSR[n];
}

/* BDJTitleInfoHelper */

/* the disc id as 32 hex digits (zeros when player.properties gives none) */
static void discId(JNIEnv *env, char *out) {
	const char *id = prop(env, "disc.id");
	size_t n;
	if (!id)
		id = "";
	if (!strncasecmp(id, "0x", 2))
		id += 2;
	n = strlen(id);
	snprintf(out, 33, "%s%s", "00000000000000000000000000000000" + (n < 32 ? n : 32), n > 32 ? id + n - 32 : id);
}

#define DISCID(name) FN(BDJTitleInfoHelper, jstring, name)(ARGS) { char id[33]; discId(env, id); return str(env, id); }
DISCID(getCurrentDiscIdFromC)
DISCID(getCurrent32LengthDiscIDFromC)

FN(BDJTitleInfoHelper, jint, getCurrentTitleNumberFromC)(ARGS) { return s_Title; }

/* the disc's titles: each n of a title.<n>. key, in the order of player.properties */
FN(BDJTitleInfoHelper, jintArray, getTitleNumbersFromC)(ARGS) {
	Disc *d = disc(env);
	jint t[MAXL];
	int i, j, n = 0, v;
	jintArray r;
	for (i = 0; i < d->n; i++) {
		if (1 != sscanf(d->key[i], "title.%d.", &v))
			continue;
		for (j = 0; j < n && t[j] != v; j++)
			;
		if (j == n && n < MAXL)
			t[n++] = v;
	}
	r = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, r, 0, n, t);
	return r;
}

FN(BDJTitleInfoHelper, jboolean, checkPlayListAccessible)(ARGS, jint title, jint pl) {
	long long v[MAXL];
	const char *s = prop(env, "title.%d.playlists", title);
	int i, n = nums(s, v, MAXL, 10);
	for (i = 0; i < n; i++)
		if (v[i] == pl)
			return JNI_TRUE;
	return !s;
}

FN(BDJTitleInfoHelper, void, notifyInvalidOnlineCertificate)(ARGS) { say(env, "[PLAYER] invalid online certificate"); }

/* BDJVFSHelper */

static void setProp(JNIEnv *env, const char *k, const char *v) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID sp = (*env)->GetStaticMethodID(env, sys, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	if (v)
		(*env)->CallStaticObjectMethod(env, sys, sp, str(env, k), str(env, v));
}

static char s_Area[4][PATH_MAX];

/* roots 2, 3 end with a separator (the security code appends names); created if missing */
static const char *area(int n, const char *var, const char *def) {
	const char *v = getenv(var);
	v = v && *v ? v : def;
	snprintf(s_Area[n], PATH_MAX, "%s%s", v, '/' == v[strlen(v) - 1] ? "" : "/");
	mkdir(s_Area[n], 0777);
	return s_Area[n];
}

FN(BDJVFSHelper, void, initStorageRoot)(ARGS) {
	s_Root[1] = load(env)->disc[0] ? s_D->disc : NULL;
	s_Root[2] = area(2, "BDJ_APDA_ROOT", "/BDJ_APDA");
	s_Root[3] = area(3, "BDJ_BUDA_ROOT", "/BDJ_BUDA");
	setProp(env, "bluray.vfs.root", s_Root[1]);
	setProp(env, "dvb.persistent.root", s_Root[2]);
	setProp(env, "bluray.bindingunit.root", s_Root[3]);
}

FN(BDJVFSHelper, jstring, getStorageRoot)(ARGS, jint n) { return n >= 1 && n <= 3 ? str(env, s_Root[n]) : NULL; }

FN(BDJVFSHelper, jint, getDiscType)(ARGS) {
	const char *t = prop(env, "disc.type");
	return t ? (jint) strtol(t, NULL, 0) : 0;
}

FN(BDJVFSHelper, jobjectArray, getDiscInfo)(ARGS) {
	const char *org = prop(env, "disc.org");
	char s[16], id[33];
	jobjectArray r;
	if (!org)
		return NULL;
	snprintf(s, sizeof s, "%08lx", strtoul(org, NULL, 16));
	discId(env, id);
	r = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
	(*env)->SetObjectArrayElement(env, r, 0, str(env, s));
	(*env)->SetObjectArrayElement(env, r, 1, str(env, id));
	return r;
}

FN(BDJVFSHelper, void, setVFSState)(ARGS, jint n) { s_VFSState = n; }

FN(BDJVFSHelper, jboolean, CheckIntegrity)(ARGS, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int ok = 0 == access(p, R_OK);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ok;
}

FN(BDJVFSHelper, void, returnToDiscPackage)(ARGS, jboolean notify) {
	s_VFSState = 0;
	say(env, "[PLAYER] return to disc package");
}

/* AppsDatabaseHelper */

#define UL(id) ((unsigned long) (unsigned) (id))

static char s_CacheBase[PATH_MAX + 16];

static const char *cacheBase(JNIEnv *env) {
	snprintf(s_CacheBase, sizeof s_CacheBase, "%s/BDMV/JAR/", disc(env)->disc);
	return s_CacheBase;
}

FN(AppsDatabaseHelper, jobjectArray, getTitleAppList)(ARGS, jint title) {
	char buf[4096], *p, *save = NULL;
	const char *s = prop(env, "title.%d.apps", title);
	jint rows[MAXL][4];
	int i, n = 0;
	jobjectArray r;
	s_Title = title;
	snprintf(buf, sizeof buf, "%s", s ? s : "");
	for (p = strtok_r(buf, ",", &save); p && n < MAXL; p = strtok_r(NULL, ",", &save)) {
		unsigned long org, app;
		const char *v;
		if (2 != sscanf(trim(p), "%lx.%lx", &org, &app))
			continue;
		rows[n][0] = (jint) org;
		rows[n][1] = (jint) app;
		v = prop(env, "app.%lx.%lx.binding", org, app);
		rows[n][2] = v ? atoi(v) : 3;
		v = prop(env, "app.%lx.%lx.autostart", org, app);
		rows[n++][3] = v ? atoi(v) : 1;
	}
	r = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[I"), NULL);
	for (i = 0; i < n; i++) {
		jintArray a = (*env)->NewIntArray(env, 4);
		(*env)->SetIntArrayRegion(env, a, 0, 4, rows[i]);
		(*env)->SetObjectArrayElement(env, r, i, a);
	}
	return r;
}

FN(AppsDatabaseHelper, jstring, getAppJarCacheBase)(ARGS, jint org, jint app) { return str(env, cacheBase(env)); }

FN(AppsDatabaseHelper, jstring, getAppCacheBase)(ARGS) { return str(env, cacheBase(env)); }

FN(AppsDatabaseHelper, jstring, getAppBaseDirectory)(ARGS, jint org, jint app) { return str(env, prop(env, "app.%lx.%lx.base", UL(org), UL(app))); }

FN(AppsDatabaseHelper, jstring, getAppClassname)(ARGS, jint org, jint app) { return str(env, prop(env, "app.%lx.%lx.class", UL(org), UL(app))); }

FN(AppsDatabaseHelper, jstring, getFileAccessInfo)(ARGS) {
	const char *s = prop(env, "disc.fileaccess");
	return str(env, s ? s : "");
}

/* {"jar", "00001.jar"} or {"dir", "00001"} for each entry of BDMV/JAR */
FN(AppsDatabaseHelper, jobjectArray, getAppCacheInfo)(ARGS) {
	char *names[MAXL], path[PATH_MAX * 2];
	const char *base = cacheBase(env);
	int i, n = 0;
	struct dirent *e;
	struct stat st;
	DIR *d = opendir(base);
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jobjectArray r, row;
	while (d && n < MAXL && (e = readdir(d))) {
		size_t l = strlen(e->d_name);
		snprintf(path, sizeof path, "%s%s", base, e->d_name);
		if ('.' != e->d_name[0] && !stat(path, &st)
				&& (S_ISDIR(st.st_mode) || (l > 4 && !strcasecmp(e->d_name + l - 4, ".jar"))))
			names[n++] = strdup(e->d_name);
	}
	if (d)
		closedir(d);
	r = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[Ljava/lang/String;"), NULL);
	for (i = 0; i < n; i++) {
		size_t l = strlen(names[i]);
		row = (*env)->NewObjectArray(env, 2, sc, str(env, l > 4 && !strcasecmp(names[i] + l - 4, ".jar") ? "jar" : "dir"));
		(*env)->SetObjectArrayElement(env, row, 1, str(env, names[i]));
		(*env)->SetObjectArrayElement(env, r, i, row);
		free(names[i]);
	}
	return r;
}

/* BDJPlaneControlHelper */

/* the current playlist's video size, else the plane's */
static void videoSize(JNIEnv *env, int *w, int *h) {
	int v[6];
	*w = PW;
	*h = PH;
	if (s_PlayList >= 0 && video(env, s_PlayList, v) >= 2 && v[0] > 0 && v[1] > 0) {
		*w = v[0];
		*h = v[1];
	}
}

static void resetPlane(JNIEnv *env, Plane *p) {
	int w, h;
	videoSize(env, &w, &h);
	memset(p, 0, sizeof *p);
	p->src[2] = w;
	p->src[3] = h;
	p->dst[2] = PW;
	p->dst[3] = PH;
	p->ready = p->active = 1;
}

static Plane *plane(JNIEnv *env, int n) {
	if (n < 0 || n >= 8)
		return NULL;
	if (!s_Plane[n].ready)
		resetPlane(env, &s_Plane[n]);
	return &s_Plane[n];
}

PC(jintArray, getAWTVideoSizeFromC)(ARGS, jint n) {
	Plane *p = plane(env, n);
	jintArray r;
	if (!p)
		return NULL;
	r = (*env)->NewIntArray(env, 8);
	(*env)->SetIntArrayRegion(env, r, 0, 4, p->src);
	(*env)->SetIntArrayRegion(env, r, 4, 4, p->dst);
	return r;
}

PC(jboolean, setAWTVideoSizeToC)(ARGS, jint n, jintArray rects) {
	Plane *p = plane(env, n);
	int r[8], w, h;
	if (!p)
		return JNI_FALSE;
	(*env)->GetIntArrayRegion(env, rects, 0, 8, r);
	if (r[2] <= 0 || r[3] <= 0 || r[6] < 0 || r[7] < 0)
		return JNI_FALSE;
	videoSize(env, &w, &h);
	memcpy(p->src, r, sizeof p->src);
	memcpy(p->dst, r + 4, sizeof p->dst);
	p->clip = r[0] || r[1] || r[2] != w || r[3] != h;
	p->vt = 0;
	return JNI_TRUE;
}

/* {clip set, x, y, w, h, scale x, y, position x, y}; scale 1: the full video fills the plane */
PC(jfloatArray, getVideoTransformationFromC)(ARGS, jint n) {
	Plane *p = plane(env, n);
	float t[9];
	int w, h, i;
	jfloatArray r;
	if (!p)
		return NULL;
	videoSize(env, &w, &h);
	t[0] = (float) p->clip;
	for (i = 0; i < 4; i++)
		t[1 + i] = (float) p->src[i];
	t[5] = (float) p->dst[2] * w / ((float) p->src[2] * PW);
	t[6] = (float) p->dst[3] * h / ((float) p->src[3] * PH);
	t[7] = (float) p->dst[0] / PW;
	t[8] = (float) p->dst[1] / PH;
	r = (*env)->NewFloatArray(env, 9);
	(*env)->SetFloatArrayRegion(env, r, 0, 9, t);
	return r;
}

PC(jboolean, setVideoTransformationToC)(ARGS, jint n, jintArray clip, jfloat sx, jfloat sy,
		jfloat px, jfloat py) {
	Plane *p = plane(env, n);
	int w, h;
	if (!p || sx < 0 || sy < 0)
		return JNI_FALSE;
	videoSize(env, &w, &h);
	p->clip = NULL != clip;
	if (clip)
		(*env)->GetIntArrayRegion(env, clip, 0, 4, p->src);
	else {
		p->src[0] = p->src[1] = 0;
		p->src[2] = w;
		p->src[3] = h;
	}
	if (p->src[2] <= 0 || p->src[3] <= 0) {
		resetPlane(env, p);
		return JNI_FALSE;
	}
	p->dst[0] = (int) (px * PW + 0.5f);
	p->dst[1] = (int) (py * PH + 0.5f);
	p->dst[2] = (int) (p->src[2] * sx * PW / w + 0.5f);
	p->dst[3] = (int) (p->src[3] * sy * PH / h + 0.5f);
	p->vt = 1;
	return JNI_TRUE;
}

PC(jboolean, isVideoTransformation)(ARGS, jint n) {
	Plane *p = plane(env, n);
	return p && p->vt;
}

PC(void, resetVideoTransformation)(ARGS, jint n) {
	Plane *p = plane(env, n);
	if (p)
		resetPlane(env, p);
}

/* true while the video does not fill the plane from its full source */
PC(jboolean, isPlaneScaling)(ARGS, jint n) {
	Plane *p = plane(env, n);
	return p && (p->clip || p->dst[0] || p->dst[1] || p->dst[2] != PW || p->dst[3] != PH);
}

PC(void, inactivatePlane)(ARGS, jint n) {
	Plane *p = plane(env, n);
	if (p)
		p->active = 0;
}

PC(jboolean, is3DOutputMode)(ARGS) { return 0 != envl("BDJ_3D_OUTPUT", 0); }

/* BDJMediaControlHelper */

MC(jlong, getPlayListInfo)(ARGS, jint kind, jint pl, jlongArray args) {
	jlong a[2] = { -1, -1 };
	long long m[MAXL];
	int n;
	if (args)
		(*env)->GetLongArrayRegion(env, args, 0, (*env)->GetArrayLength(env, args) < 2 ? 1 : 2, a);
	if (total(env, pl) < 0)
		return -1;
	switch (kind) {
		case 4097:
			return total(env, pl);
		case 4098: /* start of {item, mark}; 65535 or -1 is none */
			if (a[0] >= 0 && 65535 != a[0])
				return itemStart(env, pl, (int) a[0]);
			if (a[1] >= 0 && 65535 != a[1])
				return markTime(env, pl, (int) a[1]);
			return 0;
		case 4099:
			return itemAt(env, pl, a[0]);
		case 4100: /* UO mask of the item */
			if (a[0] < 0 || itemStart(env, pl, (int) a[0]) < 0)
				return -1;
			n = nums(prop(env, "playlist.%05d.uomask", pl), m, MAXL, 16);
			return a[0] < n ? m[a[0]] : 0;
		case 4101:
			return plnum(env, pl, "version", -1);
		case 4102:
			return markAt(env, pl, a[0]);
		case 4103:
			return pl == s_PlayList ? itemAt(env, pl, mediaNow(env)) : -1;
	}
	return -1;
}

MC(jstring, getCurrentBDLocatorFromC)(ARGS, jboolean markForm) {
	char b[64];
	long long t = mediaNow(env);
	int n = s_PlayList < 0 ? -1 : markForm ? markAt(env, s_PlayList, t) : itemAt(env, s_PlayList, t);
	if (s_PlayList < 0)
		return NULL;
	snprintf(b, sizeof b, n < 0 ? "bd://PLAYLIST:%05d" : markForm ? "bd://PLAYLIST:%05d.MARK:%d" : "bd://PLAYLIST:%05d.ITEM:%d", s_PlayList, n);
	return str(env, b);
}

MC(jfloatArray, getCurrentSpeed)(ARGS) {
	jfloat r = s_Still ? 0.0f : s_Rate;
	jfloatArray a = (*env)->NewFloatArray(env, 1);
	(*env)->SetFloatArrayRegion(env, a, 0, 1, &r);
	return a;
}

MC(jintArray, getVideoAttributeFromC)(ARGS, jint pl, jlong t) {
	int v[6];
	jintArray r;
	if (video(env, pl, v) < 4)
		return NULL;
	r = (*env)->NewIntArray(env, 4);
	(*env)->SetIntArrayRegion(env, r, 0, 4, v);
	return r;
}

/* streams of a type (README: playlist.<n>.streams.<t>) */
MC(jint, getNumberOfStreams)(ARGS, jint type, jint pl, jint item) {
	char w[16];
	if (itemStart(env, pl, item) < 0)
		return -1;
	snprintf(w, sizeof w, "streams.%d", type);
	return (jint) plnum(env, pl, w, 0);
}

MC(jint, getNumberOfOffsetSequenceId)(ARGS, jint pl, jint item) { return itemStart(env, pl, item) < 0 ? -1 : (jint) plnum(env, pl, "offsets", 0); }

MC(jint, getGraphicsOffsetSequenceId)(ARGS) { return s_Offset; }

MC(void, setGraphicsOffsetSequenceId)(ARGS, jint id) { s_Offset = id; }

MC(jboolean, is3DPlayList)(ARGS, jint pl) { return 0 != plnum(env, pl, "3d", 0); }

MC(jboolean, isPlayListExist)(ARGS, jint pl) { return total(env, pl) >= 0; }

MC(jboolean, prefetchPlayList)(ARGS, jint pl) { return total(env, pl) >= 0; }

/* {main codec, PiP codec, 1 when the decoder already has both} */
MC(jintArray, getVideoStreamCodec)(ARGS, jint pl, jint secondary, jlong t) {
	int v[6], r[3];
	jintArray a;
	if (video(env, pl, v) < 5)
		return NULL;
	r[0] = v[4];
	r[1] = secondary > 0 ? v[5] : 0;
	r[2] = r[0] == s_MainCodec && r[1] == s_SubCodec;
	a = (*env)->NewIntArray(env, 3);
	(*env)->SetIntArrayRegion(env, a, 0, 3, r);
	return a;
}

/* the decoder reports the change (message 40) when done */
MC(jboolean, setVideoCodec)(ARGS, jint main, jint sub) {
	s_MainCodec = main;
	s_SubCodec = sub;
	post(40, 0);
	return JNI_TRUE;
}

/* the decoder is released: the next prefetch loads the codecs again */
MC(jboolean, deallocate)(ARGS, jint res) {
	s_MainCodec = s_SubCodec = 0;
	return JNI_TRUE;
}

MC(jlong, getCurrentMediaNanosecond)(ARGS) { return mediaNow(env); }

/* PSR 14 bit 31: PiP displayed */
MC(jboolean, getPiPDisplay)(ARGS) { return (s_PSR[14] >> 31) & 1; }

MC(jint, setRate)(ARGS, jfloat rate) {
	rebase(mediaNow(env));
	s_Rate = rate;
	return 0;
}

/* a freeze or release while playing is reported done (message 41) */
MC(jint, still)(ARGS, jboolean freeze) {
	rebase(mediaNow(env));
	s_Still = freeze;
	if (s_Playing)
		post(41, 0);
	return 0;
}

MC(void, setStillState)(ARGS, jboolean b) { s_StillState = b; }

MC(jboolean, isStillState)(ARGS) { return s_StillState; }

MC(void, cancelRateChangeRequest)(ARGS) {
	rebase(mediaNow(env));
	s_Still = 0;
}

MC(jint, setPlayListStopTime)(ARGS, jlong t) {
	s_StopTime = t;
	return 0;
}

MC(jint, stopPlayList)(ARGS) {
	rebase(mediaNow(env));
	s_Playing = 0;
	return 0;
}

MC(jint, getPlayListPlaybackType)(ARGS, jint pl) { return total(env, pl) < 0 ? -1 : (jint) plnum(env, pl, "type", 1); }

/* starts pl at media time t with the locator's streams (PSR 1, 2, 14 when given) */
static jint play(JNIEnv *env, int pl, long long t, int pa, int sv, int sa, int pg) {
	if (t < 0)
		return -1;
	rebase(t);
	s_PlayList = pl;
	s_Playing = 1;
	s_Still = 0;
	if (pa > 0)
		s_PSR[1] = pa;
	if (pg > 0)
		s_PSR[2] = (s_PSR[2] & ~0xFFF) | pg;
	if (sv > 0)
		s_PSR[14] = (s_PSR[14] & ~0xFF00) | (sv << 8);
	if (sa > 0)
		s_PSR[14] = (s_PSR[14] & ~0xFF) | sa;
	plane(env, 2)->active = plane(env, 3)->active = 1;
	return 0;
}

MC(jint, playPlayList)(ARGS, jint pl, jint mark, jint item, jint pv, jint pa, jint sv, jint sa,
		jint pg, jlong start) {
	long long t = total(env, pl) < 0 ? -1 : 0;
	if (t >= 0 && item >= 0 && 65535 != item)
		t = itemStart(env, pl, item);
	else if (t >= 0 && mark >= 0 && 65535 != mark)
		t = markTime(env, pl, mark);
	return play(env, pl, t, pa, sv, sa, pg);
}

MC(jint, playPlayListAtTime)(ARGS, jint pl, jint pv, jint pa, jint sv, jint sa, jint pg, jlong t,
		jlong start) {
	return play(env, pl, t > total(env, pl) ? -1 : t, pa, sv, sa, pg);
}

MC(jint, linkPlayItemInPlayList)(ARGS, jint item) {
	long long t = s_Playing ? itemStart(env, s_PlayList, item) : -1;
	if (t < 0)
		return -1;
	rebase(t);
	return 0;
}

/* the mark reached by the skip is reported (message 22) */
MC(jint, skipToMark)(ARGS, jint mark) {
	long long t = s_Playing ? markTime(env, s_PlayList, mark) : -1;
	if (t < 0)
		return -1;
	rebase(t);
	post(22, mark);
	return 0;
}

MC(void, syncMediaTime)(ARGS, jlong t) { rebase(t); }

/* message 17 for each stored time in (from, to] not yet reported */
static void notifyCrossed(long long from, long long to) {
	jlong hit[64];
	char buf[32];
	int i, n = 0;
	pthread_mutex_lock(&s_Lock);
	for (i = 0; i < s_NotifyCount; i++)
		if (!s_NotifyDone[i] && from < s_Notify[i] && s_Notify[i] <= to) {
			s_NotifyDone[i] = 1;
			hit[n++] = s_Notify[i];
		}
	pthread_mutex_unlock(&s_Lock);
	for (i = 0; i < n; i++) {
		snprintf(buf, sizeof buf, "%lld", (long long) hit[i]);
		command15("17", buf);
	}
}

/* every 20 ms while playing: the stored times the media time passed; a jump passes none */
static void *watchThread(void *arg) {
	long long last = mediaNow(NULL), played, base, t;
	int rebases = s_Rebases, jumped, playing;
	for (;;) {
		usleep(20000);
		pthread_mutex_lock(&s_Lock);
		playing = s_Playing && !s_Still;
		jumped = rebases != s_Rebases;
		played = s_Played;
		base = s_Base;
		t = mediaNow(NULL);
		if (playing)
			rebases = s_Rebases;
		pthread_mutex_unlock(&s_Lock);
		if (!playing)
			continue;
		if (jumped) {
			notifyCrossed(last, played);
			last = base - 1;
		}
		notifyCrossed(last, t);
		last = t;
	}
	return NULL;
}

/* the times are reported again after each call (the middleware calls it before each play) */
MC(void, setMediaTimeNotification)(ARGS, jlongArray times) {
	static int started;
	pthread_t t;
	int n = times ? (*env)->GetArrayLength(env, times) : 0;
	pthread_mutex_lock(&s_Lock);
	s_NotifyCount = n < 64 ? n : 64;
	if (s_NotifyCount)
		(*env)->GetLongArrayRegion(env, times, 0, s_NotifyCount, s_Notify);
	memset(s_NotifyDone, 0, sizeof s_NotifyDone);
	if (!started && s_Facade && !pthread_create(&t, NULL, watchThread, NULL)) {
		started = 1;
		pthread_detach(t);
	}
	pthread_mutex_unlock(&s_Lock);
}
