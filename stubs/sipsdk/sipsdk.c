/*
 * Stand-in for the maker's native SIP engine (libsipsdkjni), which cannot be had.
 *
 * It implements every native method of net.obvovan.cloudonixsdk.nativeif.jniif.SipSdkIfJNI in
 * plain C, so the SDK's Java code runs unchanged on it. It keeps state from its inputs (settings,
 * account, registration, a table of calls, the wrapped structs) and reports events the way the
 * engine does: only through the SwigDirector_JNISipCallbacks_* upcalls, from one engine thread per
 * client, in order, after the call that caused them has returned. It does no SIP, no network and
 * no media. It cannot verify a licence, so setLicense always reports LICENSING_INVALID_KEY_ERROR.
 *
 * The far end of a call is not part of the engine: the natives of the test helper
 * sipsdk.RemoteParty (stubs/sipsdk/java) at the end of this file act as the remote party.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define J(name) Java_net_obvovan_cloudonixsdk_nativeif_jniif_SipSdkIfJNI_##name
#define PTR(type, p) ((type *)(intptr_t)(p))
#define CALLBACKS "(Lnet/obvovan/cloudonixsdk/nativeif/jniif/JNISipCallbacks;"
#define VERSION "1.0.0"
#define LOG_INFO 4
#define DEFAULT_EXPIRY 600

/* Enum values: the order of the Java swigValues arrays. */
enum {
	CallState_Disconnected, CallState_Incoming, CallState_Calling, CallState_Ringing,
	CallState_Confirmed, CallState_LocalHold, CallState_RemoteHold, CallState_LocalRemoteHold,
	CallState_Connecting, CallState_Early, CallState_Starting, CallState_MediaActive,
	CallState_DisconnectedMediaChanged, CallState_DisconnectedDueToBusy,
	CallState_DisconnectedDueToNetworkChange, CallState_DisconnectedDueToNoMedia,
	CallState_DisconnectedDueToTimeout
};
enum {
	REGISTRATION_SUCCESS, REGISTRATION_ERROR_CREDENTIALS, REGISTRATION_ERROR_TIMEOUT,
	REGISTRATION_UNREGISTERED, REGISTRATION_RESOLVE_ERROR, REGISTRATION_SERVICE_UNAVAILABLE,
	REGISTRATION_ERROR_UNKNOWN
};
enum { LICENSING_SUCCESS, LICENSING_INVALID_KEY_ERROR, LICENSING_EXPIRED_KEY_ERROR };

/* The director upcalls; a queued event's type is the index of the upcall that reports it. */
enum {
	UP_SIP_STARTED, UP_SIP_START_FAILED, UP_REGISTER_STATE, UP_CALL_STATE, UP_SIP_STOPPED,
	UP_LOG, UP_DESTROY_MEDIA_SESSION, UP_USE_IPV6, UP_GET_SERVER_URL, UP_LICENSE,
	UP_NAT_TYPE_DETECTED, UP_COUNT
};

static const struct { const char *name, *sig; } upcall_methods[UP_COUNT] = {
	{ "SwigDirector_JNISipCallbacks_onSipStarted", CALLBACKS ")V" },
	{ "SwigDirector_JNISipCallbacks_onSipStartFailed", CALLBACKS ")V" },
	{ "SwigDirector_JNISipCallbacks_onRegisterState", CALLBACKS "II)V" },
	{ "SwigDirector_JNISipCallbacks_onCallState", CALLBACKS "Ljava/lang/String;ILjava/lang/String;)V" },
	{ "SwigDirector_JNISipCallbacks_onSipStopped", CALLBACKS ")V" },
	{ "SwigDirector_JNISipCallbacks_onLog", CALLBACKS "ILjava/lang/String;)V" },
	{ "SwigDirector_JNISipCallbacks_onDestroyMediaSession", CALLBACKS ")V" },
	{ "SwigDirector_JNISipCallbacks_useIPv6", CALLBACKS ")Z" },
	{ "SwigDirector_JNISipCallbacks_getServerUrl", CALLBACKS ")Ljava/lang/String;" },
	{ "SwigDirector_JNISipCallbacks_onLicense", CALLBACKS "ILjava/lang/String;)V" },
	{ "SwigDirector_JNISipCallbacks_onNATTypeDetected", CALLBACKS "I)V" },
};

struct channel_statistics {
	jlong averageJitterMs, maxJitterMs, discardedPackets;
	jint fractionLost;
	jlong cumulativeLost, extendedMax, jitterSamples;
	jint rttMs, bytesSent, packetsSent, bytesReceived, packetsReceived;
	char *codecName;
	jfloat MOS;
	jint remoteFractionLoss;
	jlong last_SR_timestamp;
	jint audioBitRate, seconds, duration;
};

struct audio_device {
	jboolean aec, agc, ns;
	jfloat maxVolume;
};

/* The Bluetooth, earpiece, headset and speaker devices: an AudioDevice and nothing more. */
struct route_device {
	struct audio_device base;
};

struct audio_device_configurations {
	char *audioEngine;
	struct route_device *bluetoothDevice, *earpieceDevice, *headsetDevice, *speakerDevice;
};

struct license {
	char *licenseKey, *certificate;
};

struct callbacks {
	jobject self;	/* global ref to the connected Java JNISipCallbacks */
};

struct setting {
	struct setting *next;
	char *key, *value;
};

struct event {
	struct event *next;
	int type, a, b;
	char *s1, *s2;
};

enum { PHASE_CALLING, PHASE_RINGING, PHASE_ACTIVE, PHASE_HOLD, PHASE_INCOMING };
static const char *const phase_names[] = {
	"CALLING", "RINGING", "ACTIVE_CALL", "LOCAL_HOLD", "WAITING_FOR_USER"
};

struct call {
	struct call *next;
	char key[32], session_id[64];
	char *url, *headers;
	time_t start;
	int phase, mute, hold;
};

struct account {
	char *server, *domain, *user, *password, *display_name, *transport, *workflow;
	int port, use_dns_srv;
};

struct client {
	struct client *next;		/* live clients, newest first */
	struct callbacks *cb;
	pthread_t thread;		/* the engine thread: pops events, runs the upcalls */
	pthread_cond_t wake;		/* an event was queued, or quit */
	struct event *events, **events_tail;
	int busy, quit, detached;
	int initialized, registered, network_up, log_level, audio_route, ec_delay, dump_statistics;
	int registering;		/* setAccount asked for registration; unregister, deleteAccount end it */
	struct account account;		/* server == NULL: no account */
	struct setting *pending, *settings;
	struct call *calls;
	char *audio_engine;
	struct audio_device devices[4];	/* bluetooth, earpiece, headset, speaker */
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;	/* guards all clients */
static pthread_cond_t idle = PTHREAD_COND_INITIALIZER;		/* an engine thread finished an event */
static struct client *clients;
static int stepping, permits;	/* RemoteParty.step: events wait for a permit each */
static unsigned call_count;
static JavaVM *vm;
static jclass jni_class;	/* global ref to SipSdkIfJNI */
static jmethodID upcall_ids[UP_COUNT];

static void *zalloc(size_t size)
{
	void *p = calloc(1, size);

	if (!p)
		abort();
	return p;
}

/* Wall-clock seconds as the JVM reads them: time() may answer from a coarse clock a tick behind. */
static time_t now(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_REALTIME, &ts);
	return ts.tv_sec;
}

static char *dup_str(const char *s)
{
	return strcpy(zalloc(strlen(s) + 1), s);
}

/* A copy of a Java string (modified UTF-8); "" for null. */
static char *dup_jstring(JNIEnv *env, jstring s)
{
	const char *utf = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *copy = dup_str(utf ? utf : "");

	if (utf)
		(*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

static jstring new_jstring(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* Setter of a char * field of a wrapped struct: null stores NULL. */
static void set_string(JNIEnv *env, char **field, jstring s)
{
	free(*field);
	*field = s ? dup_jstring(env, s) : NULL;
}

static struct client *lock_client(jlong p)
{
	if (!p)
		return NULL;
	pthread_mutex_lock(&lock);
	return PTR(struct client, p);
}

/* Queues an event for the client's engine thread. Lock held. */
static void post(struct client *c, int type, int a, int b, const char *s1, const char *s2)
{
	struct event *ev = zalloc(sizeof(*ev));

	ev->type = type;
	ev->a = a;
	ev->b = b;
	ev->s1 = s1 ? dup_str(s1) : NULL;
	ev->s2 = s2 ? dup_str(s2) : NULL;
	*c->events_tail = ev;
	c->events_tail = &ev->next;
	pthread_cond_signal(&c->wake);
}

static void post_log(struct client *c, int level, const char *format, ...)
{
	char line[512];
	va_list args;

	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);
	post(c, UP_LOG, level, 0, line, NULL);
}

static void free_event(struct event *ev)
{
	free(ev->s1);
	free(ev->s2);
	free(ev);
}

static struct setting *find_setting(struct setting *list, const char *key)
{
	while (list && strcmp(list->key, key))
		list = list->next;
	return list;
}

static void put_setting(struct setting **list, const char *key, const char *value)
{
	struct setting *s = find_setting(*list, key);

	if (s) {
		free(s->value);
	} else {
		s = zalloc(sizeof(*s));
		s->key = dup_str(key);
		s->next = *list;
		*list = s;
	}
	s->value = dup_str(value);
}

static void free_settings(struct setting **list)
{
	struct setting *s;

	while ((s = *list)) {
		*list = s->next;
		free(s->key);
		free(s->value);
		free(s);
	}
}

static const char *setting(struct client *c, const char *key)
{
	struct setting *s = find_setting(c->settings, key);

	return s ? s->value : NULL;
}

/* Expiry of a registration: the committed REGISTRATION_TIMEOUT if numeric, else 600 s. */
static int expiry(struct client *c)
{
	const char *value = setting(c, "REGISTRATION_TIMEOUT");
	char *end;
	long n;

	if (!value || !*value)
		return DEFAULT_EXPIRY;
	n = strtol(value, &end, 10);
	return *end || n <= 0 || n > INT_MAX ? DEFAULT_EXPIRY : (int)n;
}

/* The first codec the committed settings enable; opus when none does. */
static const char *codec(struct client *c)
{
	static const char *const codecs[][2] = {
		{ "USE_OPUS", "opus" }, { "USE_G722", "G722" }, { "USE_G711", "PCMU" }, { "USE_ILBC", "iLBC" }
	};
	const char *value;
	size_t i;

	for (i = 0; i < sizeof(codecs) / sizeof(codecs[0]); i++) {
		value = setting(c, codecs[i][0]);
		if (value && (!strcmp(value, "1") || !strcasecmp(value, "true")))
			return codecs[i][1];
	}
	return "opus";
}

static void free_account(struct account *a)
{
	free(a->server);
	free(a->domain);
	free(a->user);
	free(a->password);
	free(a->display_name);
	free(a->transport);
	free(a->workflow);
	memset(a, 0, sizeof(*a));
}

static void store_account(JNIEnv *env, struct client *c, jstring server, jstring domain,
	jstring user, jstring password, jint port, jint use_dns_srv, jstring display_name,
	jstring transport, jstring workflow)
{
	struct account *a = &c->account;

	free_account(a);
	a->server = dup_jstring(env, server);
	a->domain = dup_jstring(env, domain);
	a->user = dup_jstring(env, user);
	a->password = dup_jstring(env, password);
	a->port = port;
	a->use_dns_srv = use_dns_srv;
	a->display_name = dup_jstring(env, display_name);
	a->transport = dup_jstring(env, transport);
	a->workflow = dup_jstring(env, workflow);
}

/* Registers the stored account: success when user and server are set, else a credentials error. */
static void do_register(struct client *c)
{
	struct account *a = &c->account;

	c->registered = a->server && *a->server && *a->user;
	if (c->registered) {
		post_log(c, LOG_INFO, "registered \"%s\" <sip:%s@%s>", a->display_name, a->user, a->server);
		post(c, UP_REGISTER_STATE, REGISTRATION_SUCCESS, expiry(c), NULL, NULL);
	} else
		post(c, UP_REGISTER_STATE, REGISTRATION_ERROR_CREDENTIALS, 0, NULL, NULL);
}

static struct call *find_call(JNIEnv *env, struct client *c, jstring jkey)
{
	char *key = dup_jstring(env, jkey);
	struct call *call = c->calls;

	while (call && strcmp(call->key, key))
		call = call->next;
	free(key);
	return call;
}

static struct call *add_call(struct client *c, const char *url, const char *headers, int phase)
{
	struct call *call = zalloc(sizeof(*call)), **link = &c->calls;
	unsigned n = ++call_count;

	snprintf(call->key, sizeof(call->key), "call-%u", n);
	call->start = now();
	snprintf(call->session_id, sizeof(call->session_id), "%08lx-%04x-%u@sipsdk-stand-in",
		(unsigned long)call->start, (unsigned)getpid() & 0xffff, n);
	call->url = dup_str(url);
	call->headers = dup_str(headers);
	call->phase = phase;
	while (*link)
		link = &(*link)->next;
	*link = call;
	return call;
}

static void free_call(struct call *call)
{
	free(call->url);
	free(call->headers);
	free(call);
}

static void report(struct client *c, struct call *call, int state)
{
	post(c, UP_CALL_STATE, state, 0, call->key, call->url);
}

/* The call leaves the table before its disconnected state is reported. */
static void end_call(struct client *c, struct call *call, int state)
{
	struct call **link = &c->calls;

	while (*link != call)
		link = &(*link)->next;
	*link = call->next;
	report(c, call, state);
	free_call(call);
}

/* No media flows: counters are 0, the time comes from the call's start. */
static void fill_statistics(struct client *c, struct call *call, struct channel_statistics *s)
{
	free(s->codecName);
	memset(s, 0, sizeof(*s));
	s->codecName = dup_str(codec(c));
	if (call)
		s->seconds = s->duration = (jint)(now() - call->start);
}

static void free_client(struct client *c)
{
	struct event *ev;
	struct call *call;

	while ((ev = c->events)) {
		c->events = ev->next;
		free_event(ev);
	}
	while ((call = c->calls)) {
		c->calls = call->next;
		free_call(call);
	}
	free_account(&c->account);
	free_settings(&c->pending);
	free_settings(&c->settings);
	free(c->audio_engine);
	pthread_cond_destroy(&c->wake);
	free(c);
}

static void upcall(JNIEnv *env, jobject self, const struct event *ev)
{
	jmethodID id = upcall_ids[ev->type];

	switch (ev->type) {
	case UP_REGISTER_STATE:
		(*env)->CallStaticVoidMethod(env, jni_class, id, self, ev->a, ev->b);
		break;
	case UP_CALL_STATE:
		(*env)->CallStaticVoidMethod(env, jni_class, id, self, new_jstring(env, ev->s1), ev->a,
			new_jstring(env, ev->s2));
		break;
	case UP_LOG:
	case UP_LICENSE:
		(*env)->CallStaticVoidMethod(env, jni_class, id, self, ev->a, new_jstring(env, ev->s1));
		break;
	case UP_NAT_TYPE_DETECTED:
		(*env)->CallStaticVoidMethod(env, jni_class, id, self, ev->a);
		break;
	default:
		(*env)->CallStaticVoidMethod(env, jni_class, id, self);
		break;
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/*
 * Pops the client's events in order and runs their upcalls without the lock, since upcalls call
 * back into the natives. Uses only the refs cached by swig_module_init: FindClass here would not
 * see the classes of the loader (e.g. Robolectric's sandbox) that loaded the SDK.
 */
static void *engine_thread(void *arg)
{
	struct client *c = arg;
	JavaVMAttachArgs args = { JNI_VERSION_1_6, "sipsdk-engine", NULL };
	JNIEnv *env;
	struct event *ev;
	jobject self;
	int detached;

	if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, &args) != JNI_OK)
		return NULL;
	pthread_mutex_lock(&lock);
	for (;;) {
		while (!c->quit && (!c->events || (stepping && !permits)))
			pthread_cond_wait(&c->wake, &lock);
		if (c->quit)
			break;
		if (stepping)
			permits--;
		ev = c->events;
		c->events = ev->next;
		if (!c->events)
			c->events_tail = &c->events;
		c->busy = 1;
		(*env)->PushLocalFrame(env, 8);
		self = c->cb && c->cb->self ? (*env)->NewLocalRef(env, c->cb->self) : NULL;
		pthread_mutex_unlock(&lock);
		if (self)
			upcall(env, self, ev);
		(*env)->PopLocalFrame(env, NULL);
		free_event(ev);
		pthread_mutex_lock(&lock);
		c->busy = 0;
		pthread_cond_broadcast(&idle);
	}
	detached = c->detached;
	pthread_mutex_unlock(&lock);
	(*vm)->DetachCurrentThread(vm);
	if (detached)
		free_client(c);
	return NULL;
}

/* Enums */

#define ENUM_GETTER(jname, value) \
	JNIEXPORT jint JNICALL J(jname)(JNIEnv *env, jclass jc) { return value; }

ENUM_GETTER(CallState_1Disconnected_1get, CallState_Disconnected)
ENUM_GETTER(CallState_1Incoming_1get, CallState_Incoming)
ENUM_GETTER(CallState_1Calling_1get, CallState_Calling)
ENUM_GETTER(CallState_1Ringing_1get, CallState_Ringing)
ENUM_GETTER(CallState_1Confirmed_1get, CallState_Confirmed)
ENUM_GETTER(CallState_1LocalHold_1get, CallState_LocalHold)
ENUM_GETTER(CallState_1RemoteHold_1get, CallState_RemoteHold)
ENUM_GETTER(CallState_1LocalRemoteHold_1get, CallState_LocalRemoteHold)
ENUM_GETTER(CallState_1Connecting_1get, CallState_Connecting)
ENUM_GETTER(CallState_1Early_1get, CallState_Early)
ENUM_GETTER(CallState_1Starting_1get, CallState_Starting)
ENUM_GETTER(CallState_1MediaActive_1get, CallState_MediaActive)
ENUM_GETTER(CallState_1DisconnectedMediaChanged_1get, CallState_DisconnectedMediaChanged)
ENUM_GETTER(CallState_1DisconnectedDueToBusy_1get, CallState_DisconnectedDueToBusy)
ENUM_GETTER(CallState_1DisconnectedDueToNetworkChange_1get, CallState_DisconnectedDueToNetworkChange)
ENUM_GETTER(CallState_1DisconnectedDueToNoMedia_1get, CallState_DisconnectedDueToNoMedia)
ENUM_GETTER(CallState_1DisconnectedDueToTimeout_1get, CallState_DisconnectedDueToTimeout)
ENUM_GETTER(REGISTRATION_1SUCCESS_1get, REGISTRATION_SUCCESS)
ENUM_GETTER(REGISTRATION_1ERROR_1CREDENTIALS_1get, REGISTRATION_ERROR_CREDENTIALS)
ENUM_GETTER(REGISTRATION_1ERROR_1TIMEOUT_1get, REGISTRATION_ERROR_TIMEOUT)
ENUM_GETTER(REGISTRATION_1UNREGISTERED_1get, REGISTRATION_UNREGISTERED)
ENUM_GETTER(REGISTRATION_1RESOLVE_1ERROR_1get, REGISTRATION_RESOLVE_ERROR)
ENUM_GETTER(REGISTRATION_1SERVICE_1UNAVAILABLE_1get, REGISTRATION_SERVICE_UNAVAILABLE)
ENUM_GETTER(REGISTRATION_1ERROR_1UNKNOWN_1get, REGISTRATION_ERROR_UNKNOWN)
ENUM_GETTER(LICENSING_1SUCCESS_1get, LICENSING_SUCCESS)
ENUM_GETTER(LICENSING_1INVALID_1KEY_1ERROR_1get, LICENSING_INVALID_KEY_ERROR)
ENUM_GETTER(LICENSING_1EXPIRED_1KEY_1ERROR_1get, LICENSING_EXPIRED_KEY_ERROR)

/* Struct wrappers: field accessors take the struct's address (0 after delete: no-op, 0/null). */

#define FIELD_AS(wrapper, type, jname, field, jtype) \
	JNIEXPORT void JNICALL J(wrapper##_1##jname##_1set)(JNIEnv *env, jclass jc, jlong p, jobject o, jtype v) \
	{ if (p) PTR(type, p)->field = v; } \
	JNIEXPORT jtype JNICALL J(wrapper##_1##jname##_1get)(JNIEnv *env, jclass jc, jlong p, jobject o) \
	{ return p ? PTR(type, p)->field : 0; }
#define FIELD(wrapper, type, field, jtype) FIELD_AS(wrapper, type, field, field, jtype)
#define STRING_FIELD(wrapper, type, field) \
	JNIEXPORT void JNICALL J(wrapper##_1##field##_1set)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring v) \
	{ if (p) set_string(env, &PTR(type, p)->field, v); } \
	JNIEXPORT jstring JNICALL J(wrapper##_1##field##_1get)(JNIEnv *env, jclass jc, jlong p, jobject o) \
	{ return p ? new_jstring(env, PTR(type, p)->field) : NULL; }

FIELD(ChannelStatistics, struct channel_statistics, averageJitterMs, jlong)
FIELD(ChannelStatistics, struct channel_statistics, maxJitterMs, jlong)
FIELD(ChannelStatistics, struct channel_statistics, discardedPackets, jlong)
FIELD(ChannelStatistics, struct channel_statistics, fractionLost, jint)
FIELD(ChannelStatistics, struct channel_statistics, cumulativeLost, jlong)
FIELD(ChannelStatistics, struct channel_statistics, extendedMax, jlong)
FIELD(ChannelStatistics, struct channel_statistics, jitterSamples, jlong)
FIELD(ChannelStatistics, struct channel_statistics, rttMs, jint)
FIELD(ChannelStatistics, struct channel_statistics, bytesSent, jint)
FIELD(ChannelStatistics, struct channel_statistics, packetsSent, jint)
FIELD(ChannelStatistics, struct channel_statistics, bytesReceived, jint)
FIELD(ChannelStatistics, struct channel_statistics, packetsReceived, jint)
STRING_FIELD(ChannelStatistics, struct channel_statistics, codecName)
FIELD(ChannelStatistics, struct channel_statistics, MOS, jfloat)
FIELD(ChannelStatistics, struct channel_statistics, remoteFractionLoss, jint)
FIELD_AS(ChannelStatistics, struct channel_statistics, last_1SR_1timestamp, last_SR_timestamp, jlong)
FIELD(ChannelStatistics, struct channel_statistics, audioBitRate, jint)
FIELD(ChannelStatistics, struct channel_statistics, seconds, jint)
FIELD(ChannelStatistics, struct channel_statistics, duration, jint)

JNIEXPORT jlong JNICALL J(new_1ChannelStatistics)(JNIEnv *env, jclass jc)
{
	return (jlong)(intptr_t)zalloc(sizeof(struct channel_statistics));
}

JNIEXPORT void JNICALL J(delete_1ChannelStatistics)(JNIEnv *env, jclass jc, jlong p)
{
	struct channel_statistics *s = PTR(struct channel_statistics, p);

	if (s)
		free(s->codecName);
	free(s);
}

FIELD(AudioDevice, struct audio_device, aec, jboolean)
FIELD(AudioDevice, struct audio_device, agc, jboolean)
FIELD(AudioDevice, struct audio_device, ns, jboolean)
FIELD(AudioDevice, struct audio_device, maxVolume, jfloat)

JNIEXPORT jlong JNICALL J(new_1AudioDevice)(JNIEnv *env, jclass jc)
{
	return (jlong)(intptr_t)zalloc(sizeof(struct audio_device));
}

JNIEXPORT void JNICALL J(delete_1AudioDevice)(JNIEnv *env, jclass jc, jlong p)
{
	free(PTR(struct audio_device, p));
}

#define ROUTE_DEVICE(wrapper) \
	JNIEXPORT jlong JNICALL J(new_1##wrapper)(JNIEnv *env, jclass jc) \
	{ return (jlong)(intptr_t)zalloc(sizeof(struct route_device)); } \
	JNIEXPORT void JNICALL J(delete_1##wrapper)(JNIEnv *env, jclass jc, jlong p) \
	{ free(PTR(struct route_device, p)); } \
	JNIEXPORT jlong JNICALL J(wrapper##_1SWIGUpcast)(JNIEnv *env, jclass jc, jlong p) \
	{ return p ? (jlong)(intptr_t)&PTR(struct route_device, p)->base : 0; }

ROUTE_DEVICE(BluetoothDevice)
ROUTE_DEVICE(EarpieceDevice)
ROUTE_DEVICE(HeadsetDevice)
ROUTE_DEVICE(SpeakerDevice)

/* The device setters store the device's address, as a pointer member does. */
#define DEVICE_FIELD(field) \
	JNIEXPORT void JNICALL J(AudioDeviceConfigurations_1##field##_1set)(JNIEnv *env, jclass jc, jlong p, jobject o, jlong d, jobject od) \
	{ if (p) PTR(struct audio_device_configurations, p)->field = PTR(struct route_device, d); } \
	JNIEXPORT jlong JNICALL J(AudioDeviceConfigurations_1##field##_1get)(JNIEnv *env, jclass jc, jlong p, jobject o) \
	{ return p ? (jlong)(intptr_t)PTR(struct audio_device_configurations, p)->field : 0; }

STRING_FIELD(AudioDeviceConfigurations, struct audio_device_configurations, audioEngine)
DEVICE_FIELD(bluetoothDevice)
DEVICE_FIELD(earpieceDevice)
DEVICE_FIELD(headsetDevice)
DEVICE_FIELD(speakerDevice)

JNIEXPORT jlong JNICALL J(new_1AudioDeviceConfigurations)(JNIEnv *env, jclass jc)
{
	return (jlong)(intptr_t)zalloc(sizeof(struct audio_device_configurations));
}

JNIEXPORT void JNICALL J(delete_1AudioDeviceConfigurations)(JNIEnv *env, jclass jc, jlong p)
{
	struct audio_device_configurations *d = PTR(struct audio_device_configurations, p);

	if (d)
		free(d->audioEngine);
	free(d);
}

STRING_FIELD(License, struct license, licenseKey)
STRING_FIELD(License, struct license, certificate)

JNIEXPORT jlong JNICALL J(new_1License)(JNIEnv *env, jclass jc)
{
	return (jlong)(intptr_t)zalloc(sizeof(struct license));
}

JNIEXPORT void JNICALL J(delete_1License)(JNIEnv *env, jclass jc, jlong p)
{
	struct license *l = PTR(struct license, p);

	if (l) {
		free(l->licenseKey);
		free(l->certificate);
	}
	free(l);
}

/* JNISipCallbacks */

JNIEXPORT jlong JNICALL J(new_1JNISipCallbacks)(JNIEnv *env, jclass jc)
{
	return (jlong)(intptr_t)zalloc(sizeof(struct callbacks));
}

JNIEXPORT void JNICALL J(delete_1JNISipCallbacks)(JNIEnv *env, jclass jc, jlong p)
{
	struct callbacks *cb = PTR(struct callbacks, p);
	struct client *c;

	if (!cb)
		return;
	pthread_mutex_lock(&lock);
	for (c = clients; c; c = c->next)
		if (c->cb == cb)
			c->cb = NULL;
	pthread_mutex_unlock(&lock);
	if (cb->self)
		(*env)->DeleteGlobalRef(env, cb->self);
	free(cb);
}

/* Keeps a strong global ref whatever weak_global says, so that events always arrive. */
JNIEXPORT void JNICALL J(JNISipCallbacks_1director_1connect)(JNIEnv *env, jclass jc, jobject obj,
	jlong p, jboolean mem_own, jboolean weak_global)
{
	struct callbacks *cb = PTR(struct callbacks, p);
	jobject ref, old;

	if (!cb)
		return;
	ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
	pthread_mutex_lock(&lock);
	old = cb->self;
	cb->self = ref;
	pthread_mutex_unlock(&lock);
	if (old)
		(*env)->DeleteGlobalRef(env, old);
}

/* The ref stays strong either way. */
JNIEXPORT void JNICALL J(JNISipCallbacks_1change_1ownership)(JNIEnv *env, jclass jc, jobject obj,
	jlong p, jboolean take_or_release)
{
}

/* The base implementations of the callbacks, plain and SwigExplicit: they do nothing. */

JNIEXPORT void JNICALL J(JNISipCallbacks_1onSipStarted)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onSipStartedSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onSipStartFailed)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onSipStartFailedSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onRegisterState)(JNIEnv *env, jclass jc, jlong p, jobject o, jint result, jint expiry) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onRegisterStateSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o, jint result, jint expiry) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onCallState)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key, jint state, jstring url) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onCallStateSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key, jint state, jstring url) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onSipStopped)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onSipStoppedSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onLog)(JNIEnv *env, jclass jc, jlong p, jobject o, jint level, jstring line) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onLogSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o, jint level, jstring line) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onDestroyMediaSession)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onDestroyMediaSessionSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o) {}
JNIEXPORT jboolean JNICALL J(JNISipCallbacks_1useIPv6)(JNIEnv *env, jclass jc, jlong p, jobject o) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL J(JNISipCallbacks_1useIPv6SwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL J(JNISipCallbacks_1getServerUrl)(JNIEnv *env, jclass jc, jlong p, jobject o) { return new_jstring(env, ""); }
JNIEXPORT jstring JNICALL J(JNISipCallbacks_1getServerUrlSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o) { return new_jstring(env, ""); }
JNIEXPORT void JNICALL J(JNISipCallbacks_1onLicense)(JNIEnv *env, jclass jc, jlong p, jobject o, jint state, jstring description) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onLicenseSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o, jint state, jstring description) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onNATTypeDetected)(JNIEnv *env, jclass jc, jlong p, jobject o, jint type) {}
JNIEXPORT void JNICALL J(JNISipCallbacks_1onNATTypeDetectedSwigExplicitJNISipCallbacks)(JNIEnv *env, jclass jc, jlong p, jobject o, jint type) {}

/* JniSIPSdkClient: each call takes the lock for its whole run, so its events follow its return. */

JNIEXPORT jlong JNICALL J(new_1JniSIPSdkClient)(JNIEnv *env, jclass jc, jlong cbp, jobject cbo)
{
	struct client *c = zalloc(sizeof(*c));

	c->cb = PTR(struct callbacks, cbp);
	c->events_tail = &c->events;
	c->network_up = 1;
	pthread_cond_init(&c->wake, NULL);
	pthread_mutex_lock(&lock);
	if (pthread_create(&c->thread, NULL, engine_thread, c)) {
		perror("sipsdk: engine thread");
		abort();
	}
	c->next = clients;
	clients = c;
	pthread_mutex_unlock(&lock);
	return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL J(delete_1JniSIPSdkClient)(JNIEnv *env, jclass jc, jlong p)
{
	struct client *c = lock_client(p), **link;

	if (!c)
		return;
	for (link = &clients; *link && *link != c; link = &(*link)->next)
		;
	if (*link)
		*link = c->next;
	c->quit = 1;
	c->detached = pthread_equal(pthread_self(), c->thread);
	pthread_cond_signal(&c->wake);
	pthread_cond_broadcast(&idle);
	pthread_mutex_unlock(&lock);
	if (c->detached) {
		/* Deleted from its own upcall: the engine thread frees it when the upcall returns. */
		pthread_detach(c->thread);
		return;
	}
	pthread_join(c->thread, NULL);
	free_client(c);
}

/* The Android context is not needed. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1setAndroidObjects)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jobject context)
{
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1start)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->initialized = 1;
	post(c, UP_SIP_STARTED, 0, 0, NULL, NULL);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1stop)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->initialized = 0;
	post(c, UP_SIP_STOPPED, 0, 0, NULL, NULL);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1exit)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	J(JniSIPSdkClient_1stop)(env, jc, p, o);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1setAccount)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring server, jstring domain, jstring user, jstring password, jint port, jint use_dns_srv,
	jstring display_name, jstring transport, jstring workflow)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	store_account(env, c, server, domain, user, password, port, use_dns_srv, display_name,
		transport, workflow);
	c->registering = 1;
	do_register(c);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1setConfiguration)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring server, jstring domain, jstring user, jstring password, jint port, jint use_dns_srv,
	jstring display_name, jstring transport, jstring workflow)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	store_account(env, c, server, domain, user, password, port, use_dns_srv, display_name,
		transport, workflow);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1deleteAccount)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	free_account(&c->account);
	c->registered = c->registering = 0;
	post(c, UP_REGISTER_STATE, REGISTRATION_UNREGISTERED, 0, NULL, NULL);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1unregister)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->registered = c->registering = 0;
	post(c, UP_REGISTER_STATE, REGISTRATION_UNREGISTERED, 0, NULL, NULL);
	pthread_mutex_unlock(&lock);
}

/* Registers the account again; nothing happens unless setAccount asked for registration. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1reregister)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	if (c->account.server && c->registering)
		do_register(c);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1networkChanged)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	J(JniSIPSdkClient_1reregister)(env, jc, p, o);
}

/* The network comes back: the account registers again if the network was down. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1networkStarted)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	if (!c->network_up && c->account.server && c->registering)
		do_register(c);
	c->network_up = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1networkStopped)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->network_up = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL J(JniSIPSdkClient_1isRegistered)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);
	jint registered;

	if (!c)
		return 0;
	registered = c->registered;
	pthread_mutex_unlock(&lock);
	return registered;
}

JNIEXPORT jint JNICALL J(JniSIPSdkClient_1isInitialized)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);
	jint initialized;

	if (!c)
		return 0;
	initialized = c->initialized;
	pthread_mutex_unlock(&lock);
	return initialized;
}

/* Settings wait in pending until commitConfig makes them current. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1setConfig)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring jkey, jstring jvalue)
{
	struct client *c = lock_client(p);
	char *key, *value;

	if (!c)
		return;
	key = dup_jstring(env, jkey);
	value = dup_jstring(env, jvalue);
	put_setting(&c->pending, key, value);
	free(key);
	free(value);
	pthread_mutex_unlock(&lock);
}

/* Pending settings become current; one log line names them. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1commitConfig)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);
	struct setting *s;
	char line[480] = "settings committed:";
	size_t n = strlen(line);

	if (!c)
		return;
	for (s = c->pending; s; s = s->next) {
		put_setting(&c->settings, s->key, s->value);
		if (n < sizeof(line))
			n += snprintf(line + n, sizeof(line) - n, " %s=%s", s->key, s->value);
	}
	free_settings(&c->pending);
	post_log(c, LOG_INFO, "%s", line);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1setLogLevel)(JNIEnv *env, jclass jc, jlong p, jobject o, jint level)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->log_level = level;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1adjustAudioRoute)(JNIEnv *env, jclass jc, jlong p, jobject o, jint route)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->audio_route = route;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1setEcFixedDelay)(JNIEnv *env, jclass jc, jlong p, jobject o, jint ms)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	c->ec_delay = ms;
	post_log(c, LOG_INFO, "echo canceller fixed delay %d ms", ms);
	pthread_mutex_unlock(&lock);
}

/* Keeps a copy of the audio engine name and of each route's device settings. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1setDeviceConfigurations)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jlong dp, jobject dobj)
{
	struct audio_device_configurations *d = PTR(struct audio_device_configurations, dp);
	struct route_device *routes[4];
	struct client *c;
	int i;

	if (!d || !(c = lock_client(p)))
		return;
	routes[0] = d->bluetoothDevice;
	routes[1] = d->earpieceDevice;
	routes[2] = d->headsetDevice;
	routes[3] = d->speakerDevice;
	free(c->audio_engine);
	c->audio_engine = d->audioEngine ? dup_str(d->audioEngine) : NULL;
	for (i = 0; i < 4; i++)
		if (routes[i])
			c->devices[i] = routes[i]->base;
	post_log(c, LOG_INFO, "audio engine %s, speaker aec=%d agc=%d ns=%d maxVolume=%.2f",
		c->audio_engine ? c->audio_engine : "default", c->devices[3].aec, c->devices[3].agc,
		c->devices[3].ns, c->devices[3].maxVolume);
	pthread_mutex_unlock(&lock);
}

static void dial(JNIEnv *env, jlong p, jstring dest, jstring headers)
{
	struct client *c = lock_client(p);
	char *url, *extra;
	struct call *call;

	if (!c)
		return;
	url = dup_jstring(env, dest);
	extra = dup_jstring(env, headers);
	call = add_call(c, url, extra, PHASE_CALLING);
	report(c, call, CallState_Calling);
	call->phase = PHASE_RINGING;
	report(c, call, CallState_Ringing);
	free(url);
	free(extra);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1dial)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring dest)
{
	dial(env, p, dest, NULL);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1dialWithHeaders)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring dest, jstring headers)
{
	dial(env, p, dest, headers);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1answer)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;

	if (!c)
		return;
	call = find_call(env, c, key);
	if (call && call->phase == PHASE_INCOMING) {
		call->phase = PHASE_ACTIVE;
		report(c, call, CallState_Confirmed);
		report(c, call, CallState_MediaActive);
	}
	pthread_mutex_unlock(&lock);
}

/* reject and hangup: the call leaves the table, then CallState_Disconnected. */
static void hangup(JNIEnv *env, jlong p, jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;

	if (!c)
		return;
	call = find_call(env, c, key);
	if (call)
		end_call(c, call, CallState_Disconnected);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1reject)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key)
{
	hangup(env, p, key);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1hangup)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key)
{
	hangup(env, p, key);
}

/* Holds an active call or resumes a held one. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1localHold)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key, jint enabled)
{
	struct client *c = lock_client(p);
	struct call *call;

	if (!c)
		return;
	call = find_call(env, c, key);
	if (call && enabled && call->phase == PHASE_ACTIVE) {
		call->phase = PHASE_HOLD;
		call->hold = 1;
		report(c, call, CallState_LocalHold);
	} else if (call && !enabled && call->phase == PHASE_HOLD) {
		call->phase = PHASE_ACTIVE;
		call->hold = 0;
		report(c, call, CallState_MediaActive);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1mute)(JNIEnv *env, jclass jc, jlong p, jobject o, jint enabled)
{
	struct client *c = lock_client(p);
	struct call *call;

	if (!c)
		return;
	for (call = c->calls; call; call = call->next)
		call->mute = enabled != 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1muteByKey)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key, jint enabled)
{
	struct client *c = lock_client(p);
	struct call *call;

	if (!c)
		return;
	call = find_call(env, c, key);
	if (call)
		call->mute = enabled != 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL J(JniSIPSdkClient_1getMute)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;
	jint mute;

	if (!c)
		return 0;
	call = find_call(env, c, key);
	mute = call ? call->mute : 0;
	pthread_mutex_unlock(&lock);
	return mute;
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1DTMF)(JNIEnv *env, jclass jc, jlong p, jobject o, jstring key,
	jchar digit)
{
	struct client *c = lock_client(p);
	struct call *call;
	char d = digit >= 0x20 && digit < 0x7f ? (char)digit : '?';

	if (!c)
		return;
	call = find_call(env, c, key);
	if (call)
		post_log(c, LOG_INFO, "DTMF '%c' sent on call %s", d, call->key);
	else
		post_log(c, LOG_INFO, "DTMF '%c' not sent: no such call", d);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1getStatistics)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key, jlong sp, jobject so)
{
	struct channel_statistics *s = PTR(struct channel_statistics, sp);
	struct client *c;

	if (!s || !(c = lock_client(p)))
		return;
	fill_statistics(c, find_call(env, c, key), s);
	pthread_mutex_unlock(&lock);
}

/* With the flag set, one onLog line per call with its statistics. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1dumpStatisticsToLog)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jboolean enabled)
{
	struct client *c = lock_client(p);
	struct channel_statistics s = { 0 };
	struct call *call;

	if (!c)
		return;
	c->dump_statistics = enabled;
	for (call = enabled ? c->calls : NULL; call; call = call->next) {
		fill_statistics(c, call, &s);
		post_log(c, LOG_INFO, "statistics %s: codec %s, duration %d s, packets sent %d, "
			"received %d, lost %lld, jitter %lld ms, rtt %d ms, MOS %.1f", call->key,
			s.codecName, s.duration, s.packetsSent, s.packetsReceived,
			(long long)s.cumulativeLost, (long long)s.averageJitterMs, s.rttMs, s.MOS);
	}
	free(s.codecName);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL J(JniSIPSdkClient_1getCallState)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;
	jstring state;

	if (!c)
		return new_jstring(env, "IDLE");
	call = find_call(env, c, key);
	state = new_jstring(env, call ? phase_names[call->phase] : "IDLE");
	pthread_mutex_unlock(&lock);
	return state;
}

JNIEXPORT jstring JNICALL J(JniSIPSdkClient_1getCallUrl)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;
	jstring url;

	if (!c)
		return new_jstring(env, "");
	call = find_call(env, c, key);
	url = new_jstring(env, call ? call->url : "");
	pthread_mutex_unlock(&lock);
	return url;
}

JNIEXPORT jstring JNICALL J(JniSIPSdkClient_1getSessionId)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;
	jstring id;

	if (!c)
		return new_jstring(env, "");
	call = find_call(env, c, key);
	id = new_jstring(env, call ? call->session_id : "");
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT jint JNICALL J(JniSIPSdkClient_1getCallStartTime)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jstring key)
{
	struct client *c = lock_client(p);
	struct call *call;
	jint start;

	if (!c)
		return 0;
	call = find_call(env, c, key);
	start = call ? (jint)call->start : 0;
	pthread_mutex_unlock(&lock);
	return start;
}

JNIEXPORT jint JNICALL J(JniSIPSdkClient_1getNumberOfCalls)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	struct client *c = lock_client(p);
	struct call *call;
	jint n = 0;

	if (!c)
		return 0;
	for (call = c->calls; call; call = call->next)
		n++;
	pthread_mutex_unlock(&lock);
	return n;
}

/* null for an index out of range. */
JNIEXPORT jstring JNICALL J(JniSIPSdkClient_1getCallKeyForIndex)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jint index)
{
	struct client *c = lock_client(p);
	struct call *call;
	jstring key;

	if (!c)
		return NULL;
	for (call = index >= 0 ? c->calls : NULL; call && index > 0; call = call->next)
		index--;
	key = call ? new_jstring(env, call->key) : NULL;
	pthread_mutex_unlock(&lock);
	return key;
}

JNIEXPORT jstring JNICALL J(JniSIPSdkClient_1sdkVersion)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
	return new_jstring(env, VERSION);
}

/* A licence cannot be verified here: every one is refused. */
JNIEXPORT void JNICALL J(JniSIPSdkClient_1setLicense)(JNIEnv *env, jclass jc, jlong p, jobject o,
	jlong lp, jobject lo)
{
	struct client *c = lock_client(p);

	if (!c)
		return;
	post(c, UP_LICENSE, LICENSING_INVALID_KEY_ERROR, 0,
		"licence not verified: the SIP engine stand-in cannot verify licences", NULL);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(JniSIPSdkClient_1revokeLicense)(JNIEnv *env, jclass jc, jlong p, jobject o)
{
}

/* Caches what the engine threads need: they cannot look classes up themselves. */
JNIEXPORT void JNICALL J(swig_1module_1init)(JNIEnv *env, jclass cls)
{
	int i;

	(*env)->GetJavaVM(env, &vm);
	if (jni_class)
		(*env)->DeleteGlobalRef(env, jni_class);
	jni_class = (*env)->NewGlobalRef(env, cls);
	for (i = 0; i < UP_COUNT; i++) {
		upcall_ids[i] = (*env)->GetStaticMethodID(env, cls, upcall_methods[i].name, upcall_methods[i].sig);
		if (!upcall_ids[i])
			return;		/* NoSuchMethodError pending */
	}
}

/*
 * sipsdk.RemoteParty, the far end: places incoming calls on the most recently created client,
 * answers and ends calls of any client by key.
 */

static struct call *find_remote_call(JNIEnv *env, jstring key, struct client **owner)
{
	struct client *c;
	struct call *call = NULL;

	for (c = clients; c && !call; c = c->next)
		if ((call = find_call(env, c, key)))
			*owner = c;
	return call;
}

JNIEXPORT jstring JNICALL Java_sipsdk_RemoteParty_call(JNIEnv *env, jclass jc, jstring from)
{
	struct client *c;
	struct call *call;
	char *url;
	jstring key = NULL;

	pthread_mutex_lock(&lock);
	if ((c = clients)) {
		url = dup_jstring(env, from);
		call = add_call(c, url, "", PHASE_INCOMING);
		report(c, call, CallState_Incoming);
		key = new_jstring(env, call->key);
		free(url);
	}
	pthread_mutex_unlock(&lock);
	return key;
}

JNIEXPORT void JNICALL Java_sipsdk_RemoteParty_answer(JNIEnv *env, jclass jc, jstring key)
{
	struct client *c;
	struct call *call;

	pthread_mutex_lock(&lock);
	call = find_remote_call(env, key, &c);
	if (call && (call->phase == PHASE_CALLING || call->phase == PHASE_RINGING)) {
		call->phase = PHASE_ACTIVE;
		report(c, call, CallState_Confirmed);
		report(c, call, CallState_MediaActive);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_sipsdk_RemoteParty_end(JNIEnv *env, jclass jc, jstring key, jint state)
{
	struct client *c;
	struct call *call;

	pthread_mutex_lock(&lock);
	call = find_remote_call(env, key, &c);
	if (call)
		end_call(c, call, state);
	pthread_mutex_unlock(&lock);
}

/* The headers the far end received with the call key ("" when none), or null for no such call. */
JNIEXPORT jstring JNICALL Java_sipsdk_RemoteParty_headers(JNIEnv *env, jclass jc, jstring key)
{
	struct client *c;
	struct call *call;
	jstring headers;

	pthread_mutex_lock(&lock);
	call = find_remote_call(env, key, &c);
	headers = call ? new_jstring(env, call->headers) : NULL;
	pthread_mutex_unlock(&lock);
	return headers;
}

/*
 * Switches the engines to step mode and delivers one queued event: returns once its upcall has
 * returned, or false at once when no event is queued.
 */
JNIEXPORT jboolean JNICALL Java_sipsdk_RemoteParty_step(JNIEnv *env, jclass jc)
{
	struct client *c;

	pthread_mutex_lock(&lock);
	stepping = 1;
	for (c = clients; c && !c->events; c = c->next)
		;
	if (c) {
		permits = 1;
		pthread_cond_signal(&c->wake);
		while (permits || c->busy)
			pthread_cond_wait(&idle, &lock);
	}
	pthread_mutex_unlock(&lock);
	return c != NULL;
}
