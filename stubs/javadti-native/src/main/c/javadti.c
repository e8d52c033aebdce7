/*
 * STAND-IN for the engine's DTI library libjavadti.so: the natives of
 * com.altevio.psql.utilities.javadti.javadtiJNI that the project reaches, answered from a small
 * engine state kept in files, not from an engine.
 *
 * Engine state home: Java system property engine.standin.home, else env ENGINE_STANDIN_HOME,
 * else $HOME/.engine-standin (read at JPvConnectServer). Files under the home:
 *   databases  name TAB dictionary path TAB data paths (;) TAB flags (P_DBFLAG_* bits) TAB secured 0/1
 *   dsns       dsn name TAB database name TAB description TAB flags
 *   settings   setting id TAB value (written by the Set calls; the catalog gives the defaults)
 *   monitor    monitor data read by the monitor calls (format in the README)
 *   peaks      peak usage counts the stand-in keeps
 *   services   the service manager stand-in's list (name TAB state TAB start type): while it lists
 *              the engine's transactional service as stopped, JPvConnectServer refuses (7022)
 * The settings catalog (settings.catalog) lies beside this library.
 * Servers: only the local host's names (localhost, the host name, its first label, its canonical name).
 * The SQL side of a database (its tables and dictionary) is the JDBC driver stand-in's
 * (com.altevio.jdbc.v2.Driver, over ${home}/sql/<name in lower case>.mv.db): JPvOpenDatabase logs
 * in through it, JPvGetTableStat reads the dictionary and the table there, JPvDropDatabase removes it.
 * Where a caller passes arguments in another order than the wrapper declares, the natives
 * follow the caller: JPvGetSettingList takes (count in/out, list) as Setting.getList passes them,
 * JPvGetEngineInformation (text, API version, major, minor, engine type) as DSNInfo passes them,
 * and JPvGetBtrvFileList takes its capacity from the array (DBDictionary passes its buffer size in
 * the subdirectories slot; subdirectories are not listed).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define P_OK 0
#define P_E_INVALID_PATH 3
#define PCM_SUCCESS_WITH_INFO 38
#define P_E_INVALID_HANDLE 7001
#define P_E_BUFFER_TOO_SMALL 7003
#define P_E_FAIL 7004
#define P_E_INVALID_DATA_TYPE 7005
#define P_E_OUT_OF_RANGE 7006
#define P_E_INVALID_SELECTION 7007
#define P_E_INVALID_SEQUENCE 7008
#define P_E_INVALID_CLIENT 7010
#define P_E_ACCESS_RIGHT 7011
#define P_E_DUPLICATE_NAME 7012
#define P_E_NOT_EXIST 7013
#define P_E_NOT_INITED 7014
#define P_E_FILE_NOT_OPEN 7015
#define P_E_INVALID_NAME 7018
#define P_E_DSN_ALREADY_EXIST 7019
#define P_E_DSN_DOES_NOT_EXIST 7020
#define P_E_COMPONENT_NOT_LOADED 7022
#define P_E_INVALID_ID 8001
#define P_E_ID_NOT_AVAILABLE 8002
#define P_E_INVALID_SETTING_VALUE 8004
#define DEFAULT_VALUE 1

#define JNIF(ret, name) JNIEXPORT ret JNICALL Java_com_altevio_psql_utilities_javadti_javadtiJNI_##name
#define PTR(T, p) ((T *)(intptr_t)(p))

/* ---------- structs behind the Java wrappers ---------- */
typedef struct { char clientID[32]; jint serviceAgentID, taskNumber; } PVCLIENTID;
typedef struct {
  jint clientSite, clientPlatform; char netAddress[64]; jint numCursors;
  jlong recordsDeleted, recordsUpdated, recordsInserted, recordsRead, diskAccesses, cacheAccesses, currentLocks;
  jint transState, transLevel; jlong btrvID, connectionNumber; char userName[64];
} PVMKDECLIENTINFO;
typedef struct { jshort openMode, locksFlag, waitFlag; jint transState; char fileName[256]; } PVMKDECLIENTHDLINFO;
typedef struct {
  jlong currentLicensesInUse, peakLicensesInUse; jint maxLicenses;
  jlong curFilesInUse, peakFilesInUse; jint maxFiles;
  jlong curHandlesInUse, peakHandlesInUse; jint maxHandles;
  jlong curTransInUse, peakTransInUse; jint maxTrans;
  jlong curClients, peakClients; jint maxClients;
  jlong curThreads, peakThreads; jint maxThreads;
  jlong curLocksInUse, peakLocksInUse;
  jlong curSessionCountInUse, peakSessionCountInUse, maxSessionCount;
  jlong curLicDataInUseMB, peakLicDataInUseMB, maxLicDataMB;
  jlong engineUpTime;
} PVMKDEUSAGEEX;
typedef PVMKDEUSAGEEX PVMKDEUSAGEEX2;
typedef struct { jlong protocolId, totalRequestsProcessed, currentRemoteSessions, peakRemoteSessions; } PVCOMMPROTOCOLSTAT;
#define MAX_PROTOCOLS 8
typedef struct {
  jlong totalEngineRequestsProcessed, currentQueuedRequests, peakQueuedRequests, maxQueuedRequests;
  jlong currentRemoteSessions, peakRemoteSessions, maxRemoteSessions;
  jlong currentActiveThreads, peakActiveThreads, maxActiveThreads;
  jlong numProtocols, totalTimeouts, totalRecoveries;
  PVCOMMPROTOCOLSTAT protocolStat[MAX_PROTOCOLS];
} PVCOMMSTATEX;
typedef struct { jint major, minor, build; char target[16]; } PVVERSION;
typedef struct {
  char szHostName[64], szDSN[64], szAppDesc[64], szIP[64], szUserName[64];
  jint ui16Status; jlong ui32CurStatusTime, ui32ConnectTime, ui32ProcessId, ui32ThreadId;
} PVSQLCONNINFO;
typedef PVSQLCONNINFO PVSQLCONNINFO2;
typedef struct { jlong clientIndex; jshort openMode, locksFlag, waitFlag; jint transState; char userName[64]; } PVFILEHDLINFO;
typedef struct {
  jlong clientIndex; jshort openMode, locksFlag, waitFlag; jint transState; char userName[64];
  jint taskNumber, clientSite; jlong connectionNumber; char netAddress[64];
} PVFILEHDLINFOEX;
typedef struct { jint year, month, day, hour, minute, second, millisecond; } PVDATETIME;
typedef struct {
  jshort openMode, locksFlag, transFlag, tTSFlag, readOnly, continuousOpsFlag, referentialIntgFlag;
  jlong aFLIndex, activeCursors, pageSize; PVDATETIME openTimeStamp; jlong physFileSizeKB;
} PVFILEINFO;
typedef PVFILEINFO PVFILEINFO2;
typedef struct { char cName[64]; jlong numOfSettings; } PVCATEGORYINFO;
typedef struct { jint sType; char sName[64]; jint sRank, sClientServer; } PVSETTINGINFO;
typedef struct { jint trueStrSize; char trueStr[64]; jint falseStrSize; char falseStr[64]; } PVBOOLSTR;
typedef struct { jlong dsnDescSize; char dsnDesc[256]; jlong dsnDBQSize; char dsnDBQ[64]; } PVDSNINFO;
typedef struct {
  char tableName[64], tableLocation[256], dictionaryPath[256];
  jint recordLength, pageSize, numberOfIndexes, numberOfDuplicatePtrs, numberOfUnusedPages, freespaceThreshold, numberOfRecords;
  jshort fileVersion, variableRecords, varRecBlankTruncation, recordCompression, keyOnlyFile, indexBalancing,
    usesAlternateCollatingSeq, systemData, pageCompression;
} TABLESTAT2;

/* ---------- helpers ---------- */
static char lastError[256];

static int fail(int code, const char *fmt, const char *arg) {
  snprintf(lastError, sizeof lastError, fmt, arg);
  return code;
}

static void cpy(char *dst, size_t n, const char *src) {
  snprintf(dst, n, "%s", src ? src : "");
}

/* splits a line at TABs in place, keeping empty fields; strips the line end */
static int split(char *line, char **f, int max) {
  int n = 0;
  line[strcspn(line, "\r\n")] = 0;
  while (n < max) {
    f[n++] = line;
    char *t = strchr(line, '\t');
    if (!t) break;
    *t = 0;
    line = t + 1;
  }
  return n;
}

static void jstr(JNIEnv *e, jstring s, char *dst, size_t n) {
  if (!s) { dst[0] = 0; return; }
  const char *c = (*e)->GetStringUTFChars(e, s, NULL);
  cpy(dst, n, c);
  (*e)->ReleaseStringUTFChars(e, s, c);
}

static void setLong(JNIEnv *e, jlongArray a, jlong v) { if (a) (*e)->SetLongArrayRegion(e, a, 0, 1, &v); }
static void setInt(JNIEnv *e, jintArray a, jint v) { if (a) (*e)->SetIntArrayRegion(e, a, 0, 1, &v); }
static jlong getLong(JNIEnv *e, jlongArray a) { jlong v = 0; if (a) (*e)->GetLongArrayRegion(e, a, 0, 1, &v); return v; }

/* copies text and its terminating NUL into a Java byte buffer of capacity min(size[0], length) */
static int putText(JNIEnv *e, const char *s, jlongArray size, jbyteArray buf) {
  jlong cap = (*e)->GetArrayLength(e, buf);
  if (size && getLong(e, size) < cap) cap = getLong(e, size);
  jlong need = (jlong)strlen(s) + 1;
  setLong(e, size, need);
  if (need > cap) return P_E_BUFFER_TOO_SMALL;
  (*e)->SetByteArrayRegion(e, buf, 0, (jsize)need, (const jbyte *)s);
  return P_OK;
}

static int mkdirs(const char *path) {
  char p[1024];
  cpy(p, sizeof p, path);
  for (char *s = p + 1; *s; s++)
    if (*s == '/') { *s = 0; mkdir(p, 0777); *s = '/'; }
  return mkdir(p, 0777) == 0 || errno == EEXIST ? 0 : -1;
}

/* a text file as lines */
typedef struct { char **line; int n; } LINES;

static LINES readLines(const char *path) {
  LINES l = {NULL, 0};
  FILE *f = fopen(path, "r");
  if (!f) return l;
  char buf[4096];
  while (fgets(buf, sizeof buf, f)) {
    buf[strcspn(buf, "\r\n")] = 0;
    l.line = realloc(l.line, sizeof(char *) * (l.n + 1));
    l.line[l.n++] = strdup(buf);
  }
  fclose(f);
  return l;
}

static void freeLines(LINES *l) {
  for (int i = 0; i < l->n; i++) free(l->line[i]);
  free(l->line);
  l->line = NULL;
  l->n = 0;
}

static int writeLines(const char *home, const char *name, LINES *l) {
  char path[1100], tmp[1110];
  if (mkdirs(home)) return fail(P_E_FAIL, "cannot create %s", home);
  snprintf(path, sizeof path, "%s/%s", home, name);
  snprintf(tmp, sizeof tmp, "%s.tmp", path);
  FILE *f = fopen(tmp, "w");
  if (!f) return fail(P_E_FAIL, "cannot write %s", path);
  for (int i = 0; i < l->n; i++)
    if (l->line[i]) fprintf(f, "%s\n", l->line[i]);
  fclose(f);
  return rename(tmp, path) ? fail(P_E_FAIL, "cannot write %s", path) : P_OK;
}

/* the index of the line whose first field equals name (case-insensitive), else -1 */
static int findLine(LINES *l, const char *name) {
  size_t n = strlen(name);
  for (int i = 0; i < l->n; i++)
    if (l->line[i] && l->line[i][0] != '#' && strncasecmp(l->line[i], name, n) == 0
        && (l->line[i][n] == '\t' || l->line[i][n] == 0))
      return i;
  return -1;
}

/* ---------- settings catalog (shipped beside the library) ---------- */
typedef struct { long id; char name[64]; } CATEGORY;
typedef struct { long id; char text[64]; } OPTION;
typedef struct {
  long id, category; int type, clientServer, available, rank;
  char name[64], def[256], help[512], trueStr[64], falseStr[64];
  long min, max; OPTION opt[16]; int nopt;
} SETTING;

static CATEGORY categories[32];
static int ncategories;
static SETTING *settings;
static int nsettings;
static int catalogLoaded;

static int loadCatalog(void) {
  if (catalogLoaded) return P_OK;
  Dl_info info;
  char path[1024];
  if (!dladdr((void *)loadCatalog, &info)) return fail(P_E_FAIL, "%s", "cannot locate the library");
  cpy(path, sizeof path, info.dli_fname);
  char *slash = strrchr(path, '/');
  if (slash) slash[1] = 0; else path[0] = 0;
  strncat(path, "settings.catalog", sizeof path - strlen(path) - 1);
  LINES l = readLines(path);
  if (!l.n) return fail(P_E_FAIL, "cannot read %s", path);
  for (int i = 0; i < l.n; i++) {
    char *f[16];
    int n = split(l.line[i], f, 16);
    if (f[0][0] == 'C' && n >= 3 && ncategories < 32) {
      categories[ncategories].id = atol(f[1]);
      cpy(categories[ncategories++].name, 64, f[2]);
    } else if (f[0][0] == 'S' && n >= 13) {
      settings = realloc(settings, sizeof(SETTING) * (nsettings + 1));
      SETTING *s = memset(&settings[nsettings++], 0, sizeof(SETTING));
      s->id = atol(f[1]); s->category = atol(f[2]); s->type = atoi(f[3]);
      s->clientServer = atoi(f[4]); s->available = atoi(f[5]); s->rank = atoi(f[6]);
      cpy(s->name, sizeof s->name, f[7]); cpy(s->def, sizeof s->def, f[8]);
      s->min = atol(f[9]); s->max = atol(f[10]); cpy(s->help, sizeof s->help, f[12]);
      /* options: true|false strings, or id=text|id=text for selections */
      for (char *o = strtok(f[11], "|"); o; o = strtok(NULL, "|")) {
        char *eq = strchr(o, '=');
        if (s->type == 0) cpy(s->nopt++ ? s->falseStr : s->trueStr, 64, o);
        else if (eq && s->nopt < 16) {
          s->opt[s->nopt].id = atol(o);
          cpy(s->opt[s->nopt++].text, 64, eq + 1);
        }
      }
    }
  }
  freeLines(&l);
  catalogLoaded = 1;
  return P_OK;
}

static SETTING *findSetting(long id) {
  if (loadCatalog()) return NULL;
  for (int i = 0; i < nsettings; i++)
    if (settings[i].id == id) return &settings[i];
  return NULL;
}

static OPTION *findOption(SETTING *s, long id) {
  for (int i = 0; i < s->nopt; i++)
    if (s->opt[i].id == id) return &s->opt[i];
  return NULL;
}

/* ---------- monitor state ---------- */
typedef struct { char name[256]; long pageSize; char ro, locks, trans; PVDATETIME opened; } MFILE;
typedef struct { char file[256], client[32]; int openMode; char locks; int wait, trans; } MHANDLE;
typedef struct {
  char id[32]; int agent, task; char user[64]; long conn; int site; char addr[64];
  long locks; int trans, level; long read, ins, del, upd, disk, cache, btrv;
} MCLIENT;
typedef struct { char user[64], host[64], ip[64], app[64], dsn[64]; int status; long statusMs, connectS, pid, tid; } MSESSION;
typedef struct {
  PVVERSION version; time_t started;
  MFILE *file; int nfile; MHANDLE *handle; int nhandle; MCLIENT *client; int nclient; MSESSION *session; int nsession;
  PVCOMMPROTOCOLSTAT proto[MAX_PROTOCOLS]; int nproto;
  long threads[3], licenses[3], dataMB, comm[6];
  long maxFiles, maxHandles, maxClients, maxTrans, maxSessions, maxData;
} MONITOR;

#define GROW(arr, n) (arr = realloc(arr, sizeof(*arr) * ((n) + 1)), memset(&arr[n], 0, sizeof(*arr)), &arr[(n)++])

static void freeMonitor(MONITOR *m) {
  if (!m) return;
  free(m->file); free(m->handle); free(m->client); free(m->session); free(m);
}

static int badLine(MONITOR *m, const char *path, int line) {
  char where[1200];
  snprintf(where, sizeof where, "%s line %d", path, line);
  freeMonitor(m);
  return fail(P_E_FAIL, "malformed monitor state: %s", where);
}

static int loadMonitor(const char *home, MONITOR **out) {
  char path[1100];
  snprintf(path, sizeof path, "%s/monitor", home);
  MONITOR *m = calloc(1, sizeof(MONITOR));
  cpy(m->version.target, sizeof m->version.target, "UXSV");  /* the stand-in runs on Linux */
  LINES l = readLines(path);
  for (int i = 0; i < l.n; i++) {
    char *f[20];
    if (!l.line[i][0] || l.line[i][0] == '#') continue;
    int n = split(l.line[i], f, 20);
    const char *k = f[0];
#define NEED(c) if (n < (c)) { freeLines(&l); return badLine(m, path, i + 1); }
    if (!strcmp(k, "version")) {
      NEED(5) m->version.major = atoi(f[1]); m->version.minor = atoi(f[2]); m->version.build = atoi(f[3]);
      cpy(m->version.target, sizeof m->version.target, f[4]);
    } else if (!strcmp(k, "started")) {
      NEED(2) struct tm t = {0};
      if (sscanf(f[1], "%d-%d-%d %d:%d:%d", &t.tm_year, &t.tm_mon, &t.tm_mday, &t.tm_hour, &t.tm_min, &t.tm_sec) != 6)
        { freeLines(&l); return badLine(m, path, i + 1); }
      t.tm_year -= 1900; t.tm_mon -= 1; t.tm_isdst = -1;
      m->started = mktime(&t);
    } else if (!strcmp(k, "file")) {
      NEED(7) MFILE *x = GROW(m->file, m->nfile);
      cpy(x->name, sizeof x->name, f[1]); x->pageSize = atol(f[2]);
      x->ro = f[3][0]; x->locks = f[4][0]; x->trans = f[5][0];
      sscanf(f[6], "%d-%d-%d %d:%d:%d", &x->opened.year, &x->opened.month, &x->opened.day,
             &x->opened.hour, &x->opened.minute, &x->opened.second);
    } else if (!strcmp(k, "handle")) {
      NEED(7) MHANDLE *x = GROW(m->handle, m->nhandle);
      cpy(x->file, sizeof x->file, f[1]); cpy(x->client, sizeof x->client, f[2]);
      x->openMode = atoi(f[3]); x->locks = f[4][0]; x->wait = atoi(f[5]); x->trans = atoi(f[6]);
    } else if (!strcmp(k, "client")) {
      NEED(18) MCLIENT *x = GROW(m->client, m->nclient);
      cpy(x->id, sizeof x->id, f[1]); x->agent = atoi(f[2]); x->task = atoi(f[3]);
      cpy(x->user, sizeof x->user, f[4]); x->conn = atol(f[5]); x->site = atoi(f[6]);
      cpy(x->addr, sizeof x->addr, f[7]); x->locks = atol(f[8]); x->trans = atoi(f[9]); x->level = atoi(f[10]);
      x->read = atol(f[11]); x->ins = atol(f[12]); x->del = atol(f[13]); x->upd = atol(f[14]);
      x->disk = atol(f[15]); x->cache = atol(f[16]); x->btrv = atol(f[17]);
    } else if (!strcmp(k, "session")) {
      NEED(11) MSESSION *x = GROW(m->session, m->nsession);
      cpy(x->user, 64, f[1]); cpy(x->host, 64, f[2]); cpy(x->ip, 64, f[3]); cpy(x->app, 64, f[4]); cpy(x->dsn, 64, f[5]);
      x->status = atoi(f[6]); x->statusMs = atol(f[7]); x->connectS = atol(f[8]); x->pid = atol(f[9]); x->tid = atol(f[10]);
    } else if (!strcmp(k, "threads") || !strcmp(k, "licenses")) {
      NEED(4) long *t = k[0] == 't' ? m->threads : m->licenses;
      for (int j = 0; j < 3; j++) t[j] = atol(f[j + 1]);
    } else if (!strcmp(k, "limit")) {
      NEED(3) long v = atol(f[2]);
      if (!strcmp(f[1], "files")) m->maxFiles = v;
      else if (!strcmp(f[1], "handles")) m->maxHandles = v;
      else if (!strcmp(f[1], "clients")) m->maxClients = v;
      else if (!strcmp(f[1], "transactions")) m->maxTrans = v;
      else if (!strcmp(f[1], "sessions")) m->maxSessions = v;
      else if (!strcmp(f[1], "data")) m->maxData = v;
      else { freeLines(&l); return badLine(m, path, i + 1); }
    } else if (!strcmp(k, "data")) {
      NEED(2) m->dataMB = atol(f[1]);
    } else if (!strcmp(k, "comm")) {
      NEED(7) for (int j = 0; j < 6; j++) m->comm[j] = atol(f[j + 1]);
    } else if (!strcmp(k, "protocol")) {
      NEED(5) if (m->nproto < MAX_PROTOCOLS) {
        PVCOMMPROTOCOLSTAT *p = &m->proto[m->nproto++];
        p->protocolId = atol(f[1]); p->totalRequestsProcessed = atol(f[2]);
        p->currentRemoteSessions = atol(f[3]); p->peakRemoteSessions = atol(f[4]);
      }
    } else {
      freeLines(&l);
      return badLine(m, path, i + 1);
    }
#undef NEED
  }
  freeLines(&l);
  *out = m;
  return P_OK;
}

static MFILE *findFile(MONITOR *m, const char *name) {
  for (int i = 0; i < m->nfile; i++)
    if (!strcmp(m->file[i].name, name)) return &m->file[i];
  return NULL;
}

static int findClient(MONITOR *m, const char *id) {
  for (int i = 0; i < m->nclient; i++)
    if (!strcmp(m->client[i].id, id)) return i;
  return -1;
}

/* the idx-th handle (0-based) whose file (or client) matches */
static MHANDLE *nthHandle(MONITOR *m, const char *file, const char *client, long idx, long *count) {
  MHANDLE *hit = NULL;
  long n = 0;
  for (int i = 0; i < m->nhandle; i++)
    if ((file && !strcmp(m->handle[i].file, file)) || (client && !strcmp(m->handle[i].client, client))) {
      if (n == idx) hit = &m->handle[i];
      n++;
    }
  if (count) *count = n;
  return hit;
}

/* ---------- connections ---------- */
#define MAX_CONN 64
typedef struct {
  int used; char server[256], home[1024];
  MONITOR *files, *clients, *sessions;
  char **dbNames; int nDbNames;
} CONN;

static CONN conns[MAX_CONN];
static int started;

static CONN *conn(jint h) {
  return (h >= 1 && h <= MAX_CONN && conns[h - 1].used) ? &conns[h - 1] : NULL;
}

#define CONN_OR_FAIL(h) CONN *c = conn(h); if (!c) return P_E_INVALID_HANDLE

static void homeOf(JNIEnv *e, char *home, size_t n) {
  jclass sys = (*e)->FindClass(e, "java/lang/System");
  jmethodID gp = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring v = (*e)->CallStaticObjectMethod(e, sys, gp, (*e)->NewStringUTF(e, "engine.standin.home"));
  const char *env = getenv("ENGINE_STANDIN_HOME");
  if (v) jstr(e, v, home, n);
  else if (env && *env) cpy(home, n, env);
  else snprintf(home, n, "%s/.engine-standin", getenv("HOME") ? getenv("HOME") : ".");
}

static int isLocalName(const char *name) {
  char host[256] = "";
  struct addrinfo hints = {0}, *ai = NULL;
  gethostname(host, sizeof host - 1);
  size_t shortLen = strcspn(host, ".");
  if (!strcasecmp(name, "localhost") || !strcasecmp(name, host)
      || (strlen(name) == shortLen && !strncasecmp(name, host, shortLen)))
    return 1;
  /* the host's canonical (fully qualified) name */
  hints.ai_flags = AI_CANONNAME;
  int local = !getaddrinfo(host, NULL, &hints, &ai) && ai && ai->ai_canonname && !strcasecmp(name, ai->ai_canonname);
  if (ai) freeaddrinfo(ai);
  return local;
}

/* whether the home's services file lists the service as stopped */
static int serviceStopped(const char *home, const char *service) {
  char path[1100], line[1024];
  int stopped = 0;
  snprintf(path, sizeof path, "%s/services", home);
  FILE *f = fopen(path, "r");
  if (!f) return 0;
  while (fgets(line, sizeof line, f)) {
    char *tab = strchr(line, '\t');
    if (line[0] == '#' || !tab || strncasecmp(line, service, tab - line) || strlen(service) != (size_t)(tab - line)) continue;
    stopped = !strncasecmp(tab + 1, "stopped", 7);
    break;
  }
  fclose(f);
  return stopped;
}

JNIF(jint, JPvStart)(JNIEnv *e, jclass c) { started = 1; return P_OK; }
JNIF(jint, JPvStop)(JNIEnv *e, jclass c) { started = 0; return P_OK; }

JNIF(jint, JPvConnectServer)(JNIEnv *e, jclass cl, jstring server, jstring user, jstring pwd, jintArray h) {
  char name[256];
  if (!started) return fail(P_E_NOT_INITED, "%s", "the DTI session is not started");
  jstr(e, server, name, sizeof name);
  if (!isLocalName(name)) return fail(P_E_FAIL, "cannot reach server %s", name);
  char home[1024];
  homeOf(e, home, sizeof home);
  if (serviceStopped(home, "Pervasive.SQL (transactional)"))
    return fail(P_E_COMPONENT_NOT_LOADED, "the engine of %s is not running: its transactional service is stopped", name);
  for (int i = 0; i < MAX_CONN; i++)
    if (!conns[i].used) {
      memset(&conns[i], 0, sizeof(CONN));
      conns[i].used = 1;
      cpy(conns[i].server, sizeof conns[i].server, name);
      homeOf(e, conns[i].home, sizeof conns[i].home);
      setInt(e, h, i + 1);
      return P_OK;
    }
  return fail(P_E_FAIL, "%s", "too many connections");
}

static void freeDbNames(CONN *c) {
  for (int i = 0; i < c->nDbNames; i++) free(c->dbNames[i]);
  free(c->dbNames);
  c->dbNames = NULL;
  c->nDbNames = 0;
}

JNIF(jint, JPvDisconnect)(JNIEnv *e, jclass cl, jint h) {
  CONN_OR_FAIL(h);
  freeMonitor(c->files); freeMonitor(c->clients); freeMonitor(c->sessions);
  freeDbNames(c);
  c->used = 0;
  return P_OK;
}

JNIF(jint, JPvGetServerName)(JNIEnv *e, jclass cl, jint h, jlongArray size, jbyteArray buf) {
  CONN_OR_FAIL(h);
  return putText(e, c->server, size, buf);
}

JNIF(jint, JPvGetError)(JNIEnv *e, jclass cl, jbyteArray buf, jintArray len) {
  jint cap = (*e)->GetArrayLength(e, buf);
  jint n = (jint)strlen(lastError);
  if (n >= cap) n = cap - 1;
  (*e)->SetByteArrayRegion(e, buf, 0, n, (const jbyte *)lastError);
  setInt(e, len, n);
  return P_OK;
}

/* ---------- monitor calls ---------- */
static int snapshot(JNIEnv *e, CONN *c, MONITOR **slot, jlongArray count, int what) {
  freeMonitor(*slot);
  *slot = NULL;
  int rc = loadMonitor(c->home, slot);
  if (rc) return rc;
  setLong(e, count, what == 0 ? (*slot)->nfile : what == 1 ? (*slot)->nclient : (*slot)->nsession);
  return P_OK;
}

/* by-name lookups use the open snapshot, or read the state afresh */
static MONITOR *current(CONN *c, MONITOR *snap, MONITOR **tmp) {
  *tmp = NULL;
  if (snap) return snap;
  return loadMonitor(c->home, tmp) ? NULL : *tmp;
}

JNIF(jint, JPvGetOpenFilesData)(JNIEnv *e, jclass cl, jint h, jlongArray n) {
  CONN_OR_FAIL(h);
  return snapshot(e, c, &c->files, n, 0);
}

JNIF(jint, JPvFreeOpenFilesData)(JNIEnv *e, jclass cl, jint h) {
  CONN_OR_FAIL(h);
  freeMonitor(c->files);
  c->files = NULL;
  return P_OK;
}

JNIF(jint, JPvGetOpenFileName)(JNIEnv *e, jclass cl, jint h, jlong idx, jlongArray size, jbyteArray buf) {
  CONN_OR_FAIL(h);
  if (!c->files) return P_E_INVALID_SEQUENCE;
  if (idx < 0 || idx >= c->files->nfile) return P_E_OUT_OF_RANGE;
  return putText(e, c->files->file[idx].name, size, buf);
}

JNIF(jint, JPvGetFileInfo)(JNIEnv *e, jclass cl, jint h, jstring name, jlong p) {
  CONN_OR_FAIL(h);
  char fn[256];
  MONITOR *tmp, *m = current(c, c->files, &tmp);
  if (!m) return P_E_FAIL;
  jstr(e, name, fn, sizeof fn);
  MFILE *f = findFile(m, fn);
  int rc = f ? P_OK : fail(P_E_FILE_NOT_OPEN, "%s is not open", fn);
  if (f) {
    PVFILEINFO *i = memset(PTR(PVFILEINFO, p), 0, sizeof(PVFILEINFO));
    MHANDLE *first = nthHandle(m, fn, NULL, 0, &i->activeCursors);
    i->openMode = first ? first->openMode : 0;
    i->locksFlag = f->locks; i->transFlag = f->trans; i->readOnly = f->ro;
    i->tTSFlag = i->continuousOpsFlag = i->referentialIntgFlag = 'N';
    i->aFLIndex = f - m->file; i->pageSize = f->pageSize; i->openTimeStamp = f->opened;
    struct stat st;
    i->physFileSizeKB = stat(fn, &st) ? 0 : (st.st_size + 1023) / 1024;
  }
  freeMonitor(tmp);
  return rc;
}

JNIF(jint, JPvGetFileHandlesData)(JNIEnv *e, jclass cl, jint h, jstring name, jlongArray n) {
  CONN_OR_FAIL(h);
  char fn[256];
  long count = 0;
  MONITOR *tmp, *m = current(c, c->files, &tmp);
  if (!m) return P_E_FAIL;
  jstr(e, name, fn, sizeof fn);
  int rc = findFile(m, fn) ? P_OK : fail(P_E_FILE_NOT_OPEN, "%s is not open", fn);
  nthHandle(m, fn, NULL, -1, &count);
  setLong(e, n, count);
  freeMonitor(tmp);
  return rc;
}

/* the extended form also gives the client's connection, task, site and address */
static int fileHandleInfo(JNIEnv *e, jint h, jstring name, jlong idx, jlong p, int ex) {
  CONN_OR_FAIL(h);
  char fn[256];
  MONITOR *tmp, *m = current(c, c->files, &tmp);
  if (!m) return P_E_FAIL;
  jstr(e, name, fn, sizeof fn);
  MHANDLE *x = nthHandle(m, fn, NULL, idx, NULL);
  int rc = x ? P_OK : findFile(m, fn) ? P_E_OUT_OF_RANGE : fail(P_E_FILE_NOT_OPEN, "%s is not open", fn);
  if (x) {
    PVFILEHDLINFOEX *i = memset(PTR(PVFILEHDLINFOEX, p), 0, ex ? sizeof(PVFILEHDLINFOEX) : sizeof(PVFILEHDLINFO));
    int ci = findClient(m, x->client);
    i->clientIndex = ci;
    i->openMode = x->openMode; i->locksFlag = x->locks; i->waitFlag = x->wait; i->transState = x->trans;
    cpy(i->userName, sizeof i->userName, ci >= 0 ? m->client[ci].user : "");
    if (ex && ci >= 0) {
      MCLIENT *cl = &m->client[ci];
      i->taskNumber = cl->task; i->clientSite = cl->site; i->connectionNumber = cl->conn;
      cpy(i->netAddress, sizeof i->netAddress, cl->addr);
    }
  }
  freeMonitor(tmp);
  return rc;
}

JNIF(jint, JPvGetFileHandleInfo)(JNIEnv *e, jclass cl, jint h, jstring name, jlong idx, jlong p) {
  return fileHandleInfo(e, h, name, idx, p, 0);
}

JNIF(jint, JPvGetFileHandleInfoEx)(JNIEnv *e, jclass cl, jint h, jstring name, jlong idx, jlong p) {
  return fileHandleInfo(e, h, name, idx, p, 1);
}

JNIF(jint, JPvGetMkdeClientsData)(JNIEnv *e, jclass cl, jint h, jlongArray n) {
  CONN_OR_FAIL(h);
  return snapshot(e, c, &c->clients, n, 1);
}

JNIF(jint, JPvFreeMkdeClientsData)(JNIEnv *e, jclass cl, jint h) {
  CONN_OR_FAIL(h);
  freeMonitor(c->clients);
  c->clients = NULL;
  return P_OK;
}

JNIF(jint, JPvGetMkdeClientId)(JNIEnv *e, jclass cl, jint h, jlong idx, jlong p) {
  CONN_OR_FAIL(h);
  if (!c->clients) return P_E_INVALID_SEQUENCE;
  if (idx < 0 || idx >= c->clients->nclient) return P_E_OUT_OF_RANGE;
  MCLIENT *x = &c->clients->client[idx];
  PVCLIENTID *id = PTR(PVCLIENTID, p);
  cpy(id->clientID, sizeof id->clientID, x->id);
  id->serviceAgentID = x->agent;
  id->taskNumber = x->task;
  return P_OK;
}

static MCLIENT *clientOf(CONN *c, MONITOR **tmp, jlong p, MONITOR **m) {
  PVCLIENTID *id = PTR(PVCLIENTID, p);
  *m = current(c, c->clients, tmp);
  if (!*m) return NULL;
  int i = findClient(*m, id->clientID);
  return i >= 0 && (*m)->client[i].task == id->taskNumber ? &(*m)->client[i] : NULL;
}

JNIF(jint, JPvGetMkdeClientInfo)(JNIEnv *e, jclass cl, jint h, jlong idp, jlong p) {
  CONN_OR_FAIL(h);
  MONITOR *tmp, *m;
  MCLIENT *x = clientOf(c, &tmp, idp, &m);
  if (x) {
    PVMKDECLIENTINFO *i = memset(PTR(PVMKDECLIENTINFO, p), 0, sizeof(PVMKDECLIENTINFO));
    long handles = 0;
    nthHandle(m, NULL, x->id, -1, &handles);
    i->clientSite = x->site; cpy(i->netAddress, sizeof i->netAddress, x->addr); i->numCursors = (jint)handles;
    i->recordsRead = x->read; i->recordsInserted = x->ins; i->recordsDeleted = x->del; i->recordsUpdated = x->upd;
    i->diskAccesses = x->disk; i->cacheAccesses = x->cache; i->currentLocks = x->locks;
    i->transState = x->trans; i->transLevel = x->level; i->btrvID = x->btrv; i->connectionNumber = x->conn;
    cpy(i->userName, sizeof i->userName, x->user);
  }
  freeMonitor(tmp);
  return x ? P_OK : P_E_INVALID_CLIENT;
}

JNIF(jint, JPvGetMkdeClientHandlesData)(JNIEnv *e, jclass cl, jint h, jlong idp, jlongArray n) {
  CONN_OR_FAIL(h);
  MONITOR *tmp, *m;
  long count = 0;
  MCLIENT *x = clientOf(c, &tmp, idp, &m);
  if (x) nthHandle(m, NULL, x->id, -1, &count);
  setLong(e, n, count);
  freeMonitor(tmp);
  return x ? P_OK : P_E_INVALID_CLIENT;
}

JNIF(jint, JPvGetMkdeClientHandleInfo)(JNIEnv *e, jclass cl, jint h, jlong idp, jlong idx, jlong p) {
  CONN_OR_FAIL(h);
  MONITOR *tmp, *m;
  MCLIENT *x = clientOf(c, &tmp, idp, &m);
  MHANDLE *y = x ? nthHandle(m, NULL, x->id, idx, NULL) : NULL;
  if (y) {
    PVMKDECLIENTHDLINFO *i = PTR(PVMKDECLIENTHDLINFO, p);
    i->openMode = y->openMode; i->locksFlag = y->locks; i->waitFlag = y->wait; i->transState = y->trans;
    cpy(i->fileName, sizeof i->fileName, y->file);
  }
  freeMonitor(tmp);
  return y ? P_OK : x ? P_E_OUT_OF_RANGE : P_E_INVALID_CLIENT;
}

JNIF(jint, JPvGetSQLConnectionsData)(JNIEnv *e, jclass cl, jint h, jlongArray n) {
  CONN_OR_FAIL(h);
  return snapshot(e, c, &c->sessions, n, 2);
}

JNIF(jint, JPvFreeSQLConnectionsData)(JNIEnv *e, jclass cl, jint h) {
  CONN_OR_FAIL(h);
  freeMonitor(c->sessions);
  c->sessions = NULL;
  return P_OK;
}

JNIF(jint, JPvGetSQLConnectionInfo)(JNIEnv *e, jclass cl, jint h, jlong idx, jlong p) {
  CONN_OR_FAIL(h);
  if (!c->sessions) return P_E_INVALID_SEQUENCE;
  if (idx < 0 || idx >= c->sessions->nsession) return P_E_OUT_OF_RANGE;
  MSESSION *x = &c->sessions->session[idx];
  PVSQLCONNINFO *i = PTR(PVSQLCONNINFO, p);
  cpy(i->szUserName, 64, x->user); cpy(i->szHostName, 64, x->host); cpy(i->szIP, 64, x->ip);
  cpy(i->szAppDesc, 64, x->app); cpy(i->szDSN, 64, x->dsn);
  i->ui16Status = x->status; i->ui32CurStatusTime = x->statusMs; i->ui32ConnectTime = x->connectS;
  i->ui32ProcessId = x->pid; i->ui32ThreadId = x->tid;
  return P_OK;
}

JNIF(jint, JPvGetMkdeVersion)(JNIEnv *e, jclass cl, jint h, jlong p) {
  CONN_OR_FAIL(h);
  MONITOR *m;
  int rc = loadMonitor(c->home, &m);
  if (rc) return rc;
  *PTR(PVVERSION, p) = m->version;
  freeMonitor(m);
  return P_OK;
}

/* the engine's version is the version line of the monitor state (as for JPvGetMkdeVersion; none
   gives 0, which the callers refuse); the API version follows the engine's major version; the
   engine is a server on this machine, a Unix one (engine type 3) */
JNIF(jint, JPvGetEngineInformation)(JNIEnv *e, jclass cl, jint h, jbyteArray text, jlongArray api,
                                    jlongArray major, jlongArray minor, jlongArray type) {
  CONN_OR_FAIL(h);
  MONITOR *m;
  const char *kind = "Server";
  int rc = loadMonitor(c->home, &m);
  if (rc) return rc;
  if ((*e)->GetArrayLength(e, text) <= (jsize)strlen(kind)) rc = P_E_BUFFER_TOO_SMALL;
  else {
    (*e)->SetByteArrayRegion(e, text, 0, (jsize)strlen(kind) + 1, (const jbyte *)kind);
    setLong(e, api, m->version.major);
    setLong(e, major, m->version.major);
    setLong(e, minor, m->version.minor);
    setLong(e, type, 3);
  }
  freeMonitor(m);
  return rc;
}

/* peak counts survive between calls in the home's peaks file */
static long peak(LINES *peaks, const char *name, long cur) {
  char line[64];
  int i = findLine(peaks, name);
  long old = i >= 0 ? atol(strchr(peaks->line[i], '\t') + 1) : 0;
  if (cur <= old) return old;
  snprintf(line, sizeof line, "%s\t%ld", name, cur);
  if (i >= 0) { free(peaks->line[i]); peaks->line[i] = strdup(line); }
  else { peaks->line = realloc(peaks->line, sizeof(char *) * (peaks->n + 1)); peaks->line[peaks->n++] = strdup(line); }
  return cur;
}

static int usage(jint h, jlong p) {
  CONN_OR_FAIL(h);
  MONITOR *m;
  char path[1100];
  int rc = loadMonitor(c->home, &m);
  if (rc) return rc;
  PVMKDEUSAGEEX *u = memset(PTR(PVMKDEUSAGEEX, p), 0, sizeof(PVMKDEUSAGEEX));
  long trans = 0, locks = 0;
  for (int i = 0; i < m->nclient; i++) {
    trans += m->client[i].trans != 0;
    locks += m->client[i].locks;
  }
  snprintf(path, sizeof path, "%s/peaks", c->home);
  LINES peaks = readLines(path);
  u->curFilesInUse = m->nfile; u->peakFilesInUse = peak(&peaks, "files", m->nfile); u->maxFiles = (jint)m->maxFiles;
  u->curHandlesInUse = m->nhandle; u->peakHandlesInUse = peak(&peaks, "handles", m->nhandle); u->maxHandles = (jint)m->maxHandles;
  u->curClients = m->nclient; u->peakClients = peak(&peaks, "clients", m->nclient); u->maxClients = (jint)m->maxClients;
  u->curTransInUse = trans; u->peakTransInUse = peak(&peaks, "transactions", trans); u->maxTrans = (jint)m->maxTrans;
  u->curLocksInUse = locks; u->peakLocksInUse = peak(&peaks, "locks", locks);
  u->curSessionCountInUse = m->nsession; u->peakSessionCountInUse = peak(&peaks, "sessions", m->nsession);
  u->maxSessionCount = m->maxSessions;
  u->curLicDataInUseMB = m->dataMB; u->peakLicDataInUseMB = peak(&peaks, "data", m->dataMB); u->maxLicDataMB = m->maxData;
  u->curThreads = m->threads[0]; u->peakThreads = m->threads[1]; u->maxThreads = (jint)m->threads[2];
  u->engineUpTime = m->started ? (jlong)difftime(time(NULL), m->started) : 0;
  u->currentLicensesInUse = m->licenses[0]; u->peakLicensesInUse = m->licenses[1]; u->maxLicenses = (jint)m->licenses[2];
  rc = writeLines(c->home, "peaks", &peaks);
  freeLines(&peaks);
  freeMonitor(m);
  return rc;
}

JNIF(jint, JPvGetMkdeUsageEx)(JNIEnv *e, jclass cl, jint h, jlong p) { return usage(h, p); }
JNIF(jint, JPvGetMkdeUsageEx2)(JNIEnv *e, jclass cl, jint h, jlong p) { return usage(h, p); }

JNIF(jint, JPvGetMkdeCommStatEx)(JNIEnv *e, jclass cl, jint h, jlong p) {
  CONN_OR_FAIL(h);
  MONITOR *m;
  int rc = loadMonitor(c->home, &m);
  if (rc) return rc;
  PVCOMMSTATEX *s = memset(PTR(PVCOMMSTATEX, p), 0, sizeof(PVCOMMSTATEX));
  s->numProtocols = m->nproto;
  for (int i = 0; i < m->nproto; i++) {
    s->protocolStat[i] = m->proto[i];
    s->totalEngineRequestsProcessed += m->proto[i].totalRequestsProcessed;
    s->currentRemoteSessions += m->proto[i].currentRemoteSessions;
    s->peakRemoteSessions += m->proto[i].peakRemoteSessions;
  }
  s->totalTimeouts = m->comm[0]; s->totalRecoveries = m->comm[1];
  s->currentActiveThreads = m->comm[2]; s->peakActiveThreads = m->comm[3]; s->maxActiveThreads = m->comm[4];
  s->maxRemoteSessions = m->comm[5];
  freeMonitor(m);
  return P_OK;
}

/* the caller's wrapper owns the result and deletes it, so it gets a copy */
JNIF(jlong, PVCOMMSTATEX_1getNprotocolStat)(JNIEnv *e, jclass cl, jlong p, jint i) {
  PVCOMMPROTOCOLSTAT *copy = calloc(1, sizeof(PVCOMMPROTOCOLSTAT));
  if (i >= 0 && i < MAX_PROTOCOLS) *copy = PTR(PVCOMMSTATEX, p)->protocolStat[i];
  return (jlong)(intptr_t)copy;
}

/* ---------- settings ---------- */
static int settingFor(jint h, jlong id, SETTING **s, CONN **c) {
  *c = conn(h);
  if (!*c) return P_E_INVALID_HANDLE;
  int rc = loadCatalog();
  if (rc) return rc;
  *s = findSetting(id);
  if (!*s) return P_E_INVALID_ID;
  return (*s)->available ? P_OK : P_E_ID_NOT_AVAILABLE;
}

/* the value text: the catalog default, or the value set under the home */
static void valueOf(CONN *c, SETTING *s, int which, char *out, size_t n) {
  char path[1100], id[32];
  cpy(out, n, s->def);
  if (which == DEFAULT_VALUE) return;
  snprintf(path, sizeof path, "%s/settings", c->home);
  snprintf(id, sizeof id, "%ld", s->id);
  LINES l = readLines(path);
  int i = findLine(&l, id);
  if (i >= 0) cpy(out, n, strchr(l.line[i], '\t') + 1);
  freeLines(&l);
}

static int storeValue(CONN *c, SETTING *s, const char *value) {
  char path[1100], line[600];
  snprintf(path, sizeof path, "%s/settings", c->home);
  snprintf(line, sizeof line, "%ld", s->id);
  LINES l = readLines(path);
  int i = findLine(&l, line);
  snprintf(line, sizeof line, "%ld\t%s", s->id, value);
  if (i >= 0) { free(l.line[i]); l.line[i] = strdup(line); }
  else { l.line = realloc(l.line, sizeof(char *) * (l.n + 1)); l.line[l.n++] = strdup(line); }
  int rc = writeLines(c->home, "settings", &l);
  freeLines(&l);
  return rc;
}

#define SETTING_OR_FAIL(h, id) SETTING *s; CONN *c; int rc = settingFor(h, id, &s, &c); if (rc) return rc
#define TYPE_OR_FAIL(cond) if (!(cond)) return P_E_INVALID_DATA_TYPE

JNIF(jint, JPvGetCategoryListCount)(JNIEnv *e, jclass cl, jint h, jlongArray n) {
  CONN_OR_FAIL(h);
  int rc = loadCatalog();
  if (!rc) setLong(e, n, ncategories);
  return rc;
}

JNIF(jint, JPvGetCategoryList)(JNIEnv *e, jclass cl, jint h, jlongArray ids, jlongArray max) {
  CONN_OR_FAIL(h);
  int rc = loadCatalog();
  if (rc) return rc;
  jlong cap = getLong(e, max);
  setLong(e, max, ncategories);
  if (cap < ncategories || (*e)->GetArrayLength(e, ids) < ncategories) return P_E_BUFFER_TOO_SMALL;
  for (jsize i = 0; i < ncategories; i++) (*e)->SetLongArrayRegion(e, ids, i, 1, (jlong *)&categories[i].id);
  return P_OK;
}

static long countIn(long category) {
  long n = 0;
  for (int i = 0; i < nsettings; i++) n += settings[i].category == category;
  return n;
}

JNIF(jint, JPvGetCategoryInfo)(JNIEnv *e, jclass cl, jint h, jlong id, jlong p) {
  CONN_OR_FAIL(h);
  int rc = loadCatalog();
  if (rc) return rc;
  for (int i = 0; i < ncategories; i++)
    if (categories[i].id == id) {
      PVCATEGORYINFO *info = PTR(PVCATEGORYINFO, p);
      cpy(info->cName, sizeof info->cName, categories[i].name);
      info->numOfSettings = countIn(id);
      return P_OK;
    }
  return P_E_INVALID_ID;
}

JNIF(jint, JPvGetSettingListCount)(JNIEnv *e, jclass cl, jint h, jlong category, jlongArray n) {
  CONN_OR_FAIL(h);
  int rc = loadCatalog();
  if (!rc) setLong(e, n, countIn(category));
  return rc;
}

JNIF(jint, JPvGetSettingList)(JNIEnv *e, jclass cl, jint h, jlong category, jlongArray count, jlongArray list) {
  CONN_OR_FAIL(h);
  int rc = loadCatalog();
  if (rc) return rc;
  jlong cap = getLong(e, count), n = countIn(category);
  setLong(e, count, n);
  if (cap < n || (*e)->GetArrayLength(e, list) < n) return P_E_BUFFER_TOO_SMALL;
  jsize k = 0;
  for (int i = 0; i < nsettings; i++)
    if (settings[i].category == category) (*e)->SetLongArrayRegion(e, list, k++, 1, (jlong *)&settings[i].id);
  return P_OK;
}

JNIF(jint, JPvIsSettingAvailable)(JNIEnv *e, jclass cl, jint h, jlong id) {
  SETTING_OR_FAIL(h, id);
  return P_OK;
}

JNIF(jint, JPvGetSettingInfo)(JNIEnv *e, jclass cl, jint h, jlong id, jlong p) {
  SETTING *s;
  CONN *c;
  int rc = settingFor(h, id, &s, &c);
  if (rc && rc != P_E_ID_NOT_AVAILABLE) return rc;
  PVSETTINGINFO *i = PTR(PVSETTINGINFO, p);
  i->sType = s->type; i->sRank = s->rank; i->sClientServer = s->clientServer;
  cpy(i->sName, sizeof i->sName, s->name);
  return P_OK;
}

JNIF(jint, JPvGetBooleanValue)(JNIEnv *e, jclass cl, jint h, jlong id, jshortArray v, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 0);
  char val[256];
  valueOf(c, s, which, val, sizeof val);
  jshort b = atoi(val) != 0;
  (*e)->SetShortArrayRegion(e, v, 0, 1, &b);
  return P_OK;
}

JNIF(jint, JPvGetLongValue)(JNIEnv *e, jclass cl, jint h, jlong id, jintArray v, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 1);
  char val[256];
  valueOf(c, s, which, val, sizeof val);
  setInt(e, v, atoi(val));
  return P_OK;
}

JNIF(jint, JPvGetStringValueSize)(JNIEnv *e, jclass cl, jint h, jlong id, jlongArray size, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 2);
  char val[256];
  valueOf(c, s, which, val, sizeof val);
  setLong(e, size, (jlong)strlen(val) + 1);
  return P_OK;
}

JNIF(jint, JPvGetStringValue)(JNIEnv *e, jclass cl, jint h, jlong id, jlongArray size, jbyteArray buf, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 2);
  char val[256];
  valueOf(c, s, which, val, sizeof val);
  return putText(e, val, size, buf);
}

JNIF(jint, JPvGetSelectionValue)(JNIEnv *e, jclass cl, jint h, jlong id, jlongArray items, jintArray count, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 3 || s->type == 4);
  char val[256];
  jint cap = 0, n = 0;
  (*e)->GetIntArrayRegion(e, count, 0, 1, &cap);
  valueOf(c, s, which, val, sizeof val);
  for (char *t = strtok(val, ","); t; t = strtok(NULL, ",")) {
    jlong item = atol(t);
    if (n < cap && n < (*e)->GetArrayLength(e, items)) (*e)->SetLongArrayRegion(e, items, n, 1, &item);
    n++;
  }
  setInt(e, count, n);
  return n > cap ? P_E_BUFFER_TOO_SMALL : P_OK;
}

JNIF(jint, JPvCountSelectionItems)(JNIEnv *e, jclass cl, jint h, jlong id, jlongArray n) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 3 || s->type == 4);
  setLong(e, n, s->nopt);
  return P_OK;
}

JNIF(jint, JPvGetAllPossibleSelections)(JNIEnv *e, jclass cl, jint h, jlong id, jlongArray items, jlongArray n) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 3 || s->type == 4);
  jlong cap = getLong(e, n);
  setLong(e, n, s->nopt);
  if (cap < s->nopt || (*e)->GetArrayLength(e, items) < s->nopt) return P_E_BUFFER_TOO_SMALL;
  for (jsize i = 0; i < s->nopt; i++) (*e)->SetLongArrayRegion(e, items, i, 1, (jlong *)&s->opt[i].id);
  return P_OK;
}

JNIF(jint, JPvGetSelectionStringSize)(JNIEnv *e, jclass cl, jint h, jlong id, jlong item, jlongArray size) {
  SETTING_OR_FAIL(h, id);
  OPTION *o = findOption(s, item);
  if (!o) return P_E_INVALID_SELECTION;
  setLong(e, size, (jlong)strlen(o->text) + 1);
  return P_OK;
}

JNIF(jint, JPvGetSelectionString)(JNIEnv *e, jclass cl, jint h, jlong id, jlong item, jlongArray size, jbyteArray buf) {
  SETTING_OR_FAIL(h, id);
  OPTION *o = findOption(s, item);
  return o ? putText(e, o->text, size, buf) : P_E_INVALID_SELECTION;
}

JNIF(jint, JPvGetValueLimit)(JNIEnv *e, jclass cl, jint h, jlong id, jintArray min, jintArray max) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 1);
  setInt(e, min, (jint)s->min);
  setInt(e, max, (jint)s->max);
  return P_OK;
}

JNIF(jint, JPvGetBooleanStrings)(JNIEnv *e, jclass cl, jint h, jlong id, jlong p) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 0);
  PVBOOLSTR *b = PTR(PVBOOLSTR, p);
  cpy(b->trueStr, sizeof b->trueStr, s->trueStr);
  cpy(b->falseStr, sizeof b->falseStr, s->falseStr);
  b->trueStrSize = (jint)strlen(b->trueStr) + 1;
  b->falseStrSize = (jint)strlen(b->falseStr) + 1;
  return P_OK;
}

JNIF(jint, JPvGetSettingHelpSize)(JNIEnv *e, jclass cl, jlong id, jlongArray size) {
  SETTING *s = findSetting(id);
  if (!s) return catalogLoaded ? P_E_INVALID_ID : P_E_FAIL;
  setLong(e, size, (jlong)strlen(s->help) + 1);
  return P_OK;
}

JNIF(jint, JPvGetSettingHelp)(JNIEnv *e, jclass cl, jlong id, jlongArray size, jbyteArray buf) {
  SETTING *s = findSetting(id);
  if (!s) return catalogLoaded ? P_E_INVALID_ID : P_E_FAIL;
  return putText(e, s->help, size, buf);
}

JNIF(jint, JPvSetBooleanValue)(JNIEnv *e, jclass cl, jint h, jlong id, jint v, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 0);
  return storeValue(c, s, v ? "1" : "0");
}

JNIF(jint, JPvSetLongValue)(JNIEnv *e, jclass cl, jint h, jlong id, jint v, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 1);
  char val[32];
  /* a negative maximum is symbolic (memory or disk bound): only the minimum applies */
  if (v < s->min || (s->max >= 0 && v > s->max)) return P_E_OUT_OF_RANGE;
  snprintf(val, sizeof val, "%d", (int)v);
  return storeValue(c, s, val);
}

JNIF(jint, JPvSetStringValue)(JNIEnv *e, jclass cl, jint h, jlong id, jstring v, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 2);
  char val[256];
  jstr(e, v, val, sizeof val);
  if (strpbrk(val, "\t\n")) return P_E_INVALID_SETTING_VALUE;
  return storeValue(c, s, val);
}

JNIF(jint, JPvSetSelectionValue)(JNIEnv *e, jclass cl, jint h, jlong id, jlong n, jintArray ids, jint which) {
  SETTING_OR_FAIL(h, id);
  TYPE_OR_FAIL(s->type == 3 || s->type == 4);
  char val[256] = "";
  if (n < 1 || (s->type == 3 && n != 1) || n > (*e)->GetArrayLength(e, ids)) return P_E_INVALID_SELECTION;
  for (jsize i = 0; i < n; i++) {
    jint item;
    (*e)->GetIntArrayRegion(e, ids, i, 1, &item);
    if (!findOption(s, item)) return P_E_INVALID_SELECTION;
    snprintf(val + strlen(val), sizeof val - strlen(val), "%s%d", i ? "," : "", (int)item);
  }
  return storeValue(c, s, val);
}

/* ---------- the SQL side: the JDBC driver stand-in over the same home ---------- */
static char sqlState[8];

/* takes a pending Java exception into lastError (and its SQLState); 1 when there was one */
static int caught(JNIEnv *e) {
  jthrowable x = (*e)->ExceptionOccurred(e);
  if (!x) return 0;
  (*e)->ExceptionClear(e);
  sqlState[0] = 0;
  jclass sq = (*e)->FindClass(e, "java/sql/SQLException");
  if (sq && (*e)->IsInstanceOf(e, x, sq)) {
    jstring st = (*e)->CallObjectMethod(e, x, (*e)->GetMethodID(e, sq, "getSQLState", "()Ljava/lang/String;"));
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e); else jstr(e, st, sqlState, sizeof sqlState);
  }
  jclass t = (*e)->FindClass(e, "java/lang/Throwable");
  jstring m = (*e)->CallObjectMethod(e, x, (*e)->GetMethodID(e, t, "toString", "()Ljava/lang/String;"));
  if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e); else jstr(e, m, lastError, sizeof lastError);
  return 1;
}

/* a refused login is a missing access right; anything else a failure (lastError says what) */
static int sqlFailure(void) {
  return strcmp(sqlState, "28000") ? P_E_FAIL : P_E_ACCESS_RIGHT;
}

/* the driver class through the loader of this library's Java class, else (in the RCP host, where
   that loader does not see it) from the driver stand-in's plug-in */
static jclass driverClass(JNIEnv *e) {
  jclass d = (*e)->FindClass(e, "com/altevio/jdbc/v2/Driver");
  if (d) return d;
  (*e)->ExceptionClear(e);
  jclass pf = (*e)->FindClass(e, "org/eclipse/core/runtime/Platform");
  jobject b = pf ? (*e)->CallStaticObjectMethod(e, pf, (*e)->GetStaticMethodID(e, pf, "getBundle",
      "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;"), (*e)->NewStringUTF(e, "com.altevio.jdbc.v2")) : NULL;
  if (!(*e)->ExceptionCheck(e) && b)
    d = (*e)->CallObjectMethod(e, b, (*e)->GetMethodID(e, (*e)->FindClass(e, "org/osgi/framework/Bundle"), "loadClass",
        "(Ljava/lang/String;)Ljava/lang/Class;"), (*e)->NewStringUTF(e, "com.altevio.jdbc.v2.Driver"));
  if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); return NULL; }
  return d;
}

/* a JDBC connection to the database as the user, or NULL (lastError and sqlState say why) */
static jobject sqlOpen(JNIEnv *e, const char *db, const char *user, const char *pwd) {
  char url[400];
  sqlState[0] = 0;
  jclass d = driverClass(e);
  if (!d) {
    fail(P_E_FAIL, "%s", "the SQL side of the engine (com.altevio.jdbc.v2.Driver) cannot be loaded");
    return NULL;
  }
  jobject driver = (*e)->NewObject(e, d, (*e)->GetMethodID(e, d, "<init>", "()V"));
  if (caught(e)) return NULL;
  jclass pc = (*e)->FindClass(e, "java/util/Properties");
  jobject props = (*e)->NewObject(e, pc, (*e)->GetMethodID(e, pc, "<init>", "()V"));
  jmethodID set = (*e)->GetMethodID(e, pc, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;");
  (*e)->CallObjectMethod(e, props, set, (*e)->NewStringUTF(e, "user"), (*e)->NewStringUTF(e, user));
  (*e)->CallObjectMethod(e, props, set, (*e)->NewStringUTF(e, "password"), (*e)->NewStringUTF(e, pwd));
  snprintf(url, sizeof url, "jdbc:pervasive://localhost/%s", db);
  jobject c = (*e)->CallObjectMethod(e, driver,
      (*e)->GetMethodID(e, d, "connect", "(Ljava/lang/String;Ljava/util/Properties;)Ljava/sql/Connection;"),
      (*e)->NewStringUTF(e, url), props);
  return caught(e) ? NULL : c;
}

static void sqlClose(JNIEnv *e, jobject c) {
  (*e)->CallVoidMethod(e, c, (*e)->GetMethodID(e, (*e)->FindClass(e, "java/sql/Connection"), "close", "()V"));
  caught(e);
}

/* the first row of a query (one text parameter or none) as text: 1 a row, 0 none, -1 an error */
static int sqlRow(JNIEnv *e, jobject c, const char *sql, const char *param, char out[][256], int n) {
  jclass pc = (*e)->FindClass(e, "java/sql/PreparedStatement"), rc = (*e)->FindClass(e, "java/sql/ResultSet");
  jobject ps = (*e)->CallObjectMethod(e, c, (*e)->GetMethodID(e, (*e)->FindClass(e, "java/sql/Connection"),
      "prepareStatement", "(Ljava/lang/String;)Ljava/sql/PreparedStatement;"), (*e)->NewStringUTF(e, sql));
  if (caught(e)) return -1;
  int found = -1;
  jobject rs = NULL;
  if (param) (*e)->CallVoidMethod(e, ps, (*e)->GetMethodID(e, pc, "setString", "(ILjava/lang/String;)V"), 1,
                                  (*e)->NewStringUTF(e, param));
  if (!caught(e)) rs = (*e)->CallObjectMethod(e, ps, (*e)->GetMethodID(e, pc, "executeQuery", "()Ljava/sql/ResultSet;"));
  if (!caught(e) && rs) {
    found = (*e)->CallBooleanMethod(e, rs, (*e)->GetMethodID(e, rc, "next", "()Z"));
    jmethodID get = caught(e) ? NULL : (*e)->GetMethodID(e, rc, "getString", "(I)Ljava/lang/String;");
    for (int i = 0; get && found == 1 && i < n; i++) {
      jstring v = (*e)->CallObjectMethod(e, rs, get, i + 1);
      if (caught(e)) found = -1; else jstr(e, v, out[i], 256);
    }
    if (!get) found = -1;
  }
  (*e)->CallVoidMethod(e, ps, (*e)->GetMethodID(e, (*e)->FindClass(e, "java/sql/Statement"), "close", "()V"));
  caught(e);
  return found;
}

/* removes the SQL side of a database: <home>/sql/<name in lower case>.mv.db and .trace.db */
static void dropSqlSide(JNIEnv *e, const char *home, const char *name) {
  char low[256], path[1400];
  jclass lc = (*e)->FindClass(e, "java/util/Locale");
  jobject root = (*e)->GetStaticObjectField(e, lc, (*e)->GetStaticFieldID(e, lc, "ROOT", "Ljava/util/Locale;"));
  jstring s = (*e)->CallObjectMethod(e, (*e)->NewStringUTF(e, name), (*e)->GetMethodID(e, (*e)->FindClass(e,
      "java/lang/String"), "toLowerCase", "(Ljava/util/Locale;)Ljava/lang/String;"), root);
  if (caught(e)) return;
  jstr(e, s, low, sizeof low);
  snprintf(path, sizeof path, "%s/sql/%s.mv.db", home, low);
  unlink(path);
  snprintf(path, sizeof path, "%s/sql/%s.trace.db", home, low);
  unlink(path);
}

/* ---------- databases and DSNs ---------- */
enum { DB_NAME, DB_DICT, DB_DATA, DB_FLAGS, DB_SECURED };

static LINES table(CONN *c, const char *name) {
  char path[1100];
  snprintf(path, sizeof path, "%s/%s", c->home, name);
  return readLines(path);
}

/* field k of the database or DSN named name, copied to out */
static int field(CONN *c, const char *file, const char *name, int k, char *out, size_t n, int missing) {
  LINES l = table(c, file);
  int i = findLine(&l, name), rc = missing;
  if (i >= 0) {
    char *f[8];
    int nf = split(l.line[i], f, 8);
    cpy(out, n, k < nf ? f[k] : "");
    rc = P_OK;
  }
  freeLines(&l);
  return rc;
}

JNIF(jint, JPvGetDbNamesData)(JNIEnv *e, jclass cl, jint h, jlongArray n) {
  CONN_OR_FAIL(h);
  freeDbNames(c);
  LINES l = table(c, "databases");
  for (int i = 0; i < l.n; i++) {
    if (!l.line[i][0] || l.line[i][0] == '#') continue;
    l.line[i][strcspn(l.line[i], "\t")] = 0;
    c->dbNames = realloc(c->dbNames, sizeof(char *) * (c->nDbNames + 1));
    c->dbNames[c->nDbNames++] = strdup(l.line[i]);
  }
  freeLines(&l);
  setLong(e, n, c->nDbNames);
  return P_OK;
}

JNIF(jint, JPvGetDbName)(JNIEnv *e, jclass cl, jint h, jlong seq, jlongArray size, jbyteArray buf) {
  CONN_OR_FAIL(h);
  if (seq < 1 || seq > c->nDbNames) return P_E_OUT_OF_RANGE;
  return putText(e, c->dbNames[seq - 1], size, buf);
}

JNIF(jint, JPvFreeDbNamesData)(JNIEnv *e, jclass cl, jint h) {
  CONN_OR_FAIL(h);
  freeDbNames(c);
  return P_OK;
}

static int dbText(JNIEnv *e, jint h, jstring db, int k, jlongArray size, jbyteArray buf) {
  CONN_OR_FAIL(h);
  char name[256], val[1024];
  jstr(e, db, name, sizeof name);
  int rc = field(c, "databases", name, k, val, sizeof val, P_E_NOT_EXIST);
  return rc ? fail(rc, "no database %s", name) : putText(e, val, size, buf);
}

JNIF(jint, JPvGetDbDataPath)(JNIEnv *e, jclass cl, jint h, jstring db, jlongArray size, jbyteArray buf) {
  return dbText(e, h, db, DB_DATA, size, buf);
}

JNIF(jint, JPvGetDbDictionaryPath)(JNIEnv *e, jclass cl, jint h, jstring db, jlongArray size, jbyteArray buf) {
  return dbText(e, h, db, DB_DICT, size, buf);
}

JNIF(jint, JPvGetDbFlags)(JNIEnv *e, jclass cl, jint h, jstring db, jlongArray flags) {
  CONN_OR_FAIL(h);
  char name[256], val[32];
  jstr(e, db, name, sizeof name);
  int rc = field(c, "databases", name, DB_FLAGS, val, sizeof val, P_E_NOT_EXIST);
  if (!rc) setLong(e, flags, atol(val));
  return rc;
}

JNIF(jint, JPvIsDatabaseSecured)(JNIEnv *e, jclass cl, jint h, jstring db, jlongArray bits) {
  CONN_OR_FAIL(h);
  char name[256], val[32];
  jstr(e, db, name, sizeof name);
  int rc = field(c, "databases", name, DB_SECURED, val, sizeof val, P_E_NOT_EXIST);
  /* secured by its catalog entry, or by SET SECURITY: the SQL side then refuses Master without a password */
  if (!rc && atol(val) != 1) {
    jobject sql = sqlOpen(e, name, "Master", "");
    if (sql) sqlClose(e, sql);
    else if (!strcmp(sqlState, "28000")) cpy(val, sizeof val, "1");
  }
  if (!rc) setLong(e, bits, atol(val));
  return rc;
}

static int validName(const char *s) {
  return *s && !strpbrk(s, "\t\n;");
}

JNIF(jint, JPvCreateDatabase2)(JNIEnv *e, jclass cl, jint h, jstring db, jstring dict, jstring data, jlong flags, jint codePage) {
  CONN_OR_FAIL(h);
  char name[256], d[1024], p[1024], line[2400];
  struct stat st;
  jstr(e, db, name, sizeof name); jstr(e, dict, d, sizeof d); jstr(e, data, p, sizeof p);
  if (!validName(name)) return P_E_INVALID_NAME;
  if (stat(d, &st) || !S_ISDIR(st.st_mode)) return fail(P_E_INVALID_PATH, "no directory %s", d);
  LINES l = table(c, "databases");
  int rc = P_E_DUPLICATE_NAME;
  if (findLine(&l, name) < 0) {
    snprintf(line, sizeof line, "%s\t%s\t%s\t%ld\t0", name, d, *p ? p : d, (long)flags);
    l.line = realloc(l.line, sizeof(char *) * (l.n + 1));
    l.line[l.n++] = strdup(line);
    rc = writeLines(c->home, "databases", &l);
  }
  freeLines(&l);
  return rc;
}

JNIF(jint, JPvModifyDatabase)(JNIEnv *e, jclass cl, jint h, jstring oldDb, jstring newDb, jstring dict, jstring data, jlong flags) {
  CONN_OR_FAIL(h);
  char old[256], nw[256], d[1024], p[1024], line[2400];
  jstr(e, oldDb, old, sizeof old); jstr(e, newDb, nw, sizeof nw); jstr(e, dict, d, sizeof d); jstr(e, data, p, sizeof p);
  LINES l = table(c, "databases");
  int i = findLine(&l, old), rc = P_OK;
  if (i < 0) rc = fail(P_E_NOT_EXIST, "no database %s", old);
  else if (*nw && strcasecmp(nw, old) && findLine(&l, nw) >= 0) rc = P_E_DUPLICATE_NAME;
  else if (*nw && !validName(nw)) rc = P_E_INVALID_NAME;
  else {
    char *f[8];
    int nf = split(l.line[i], f, 8);
    snprintf(line, sizeof line, "%s\t%s\t%s\t%ld\t%s", *nw ? nw : f[DB_NAME], *d ? d : (nf > 1 ? f[DB_DICT] : ""),
             *p ? p : (nf > 2 ? f[DB_DATA] : ""), (long)flags, nf > 4 ? f[DB_SECURED] : "0");
    free(l.line[i]);
    l.line[i] = strdup(line);
    rc = writeLines(c->home, "databases", &l);
  }
  freeLines(&l);
  return rc;
}

JNIF(jint, JPvDropDatabase)(JNIEnv *e, jclass cl, jint h, jstring db, jchar deleteFiles) {
  CONN_OR_FAIL(h);
  char name[256];
  jstr(e, db, name, sizeof name);
  LINES l = table(c, "databases");
  int i = findLine(&l, name), rc = P_E_NOT_EXIST;
  if (i >= 0) {
    l.line[i][strcspn(l.line[i], "\t")] = 0;
    cpy(name, sizeof name, l.line[i]);
    free(l.line[i]);
    l.line[i] = NULL;
    rc = writeLines(c->home, "databases", &l);
    /* a database of the same name made later starts empty */
    if (!rc) dropSqlSide(e, c->home, name);
  }
  freeLines(&l);
  return rc;
}

enum { DSN_NAME, DSN_DB, DSN_DESC, DSN_FLAGS };

static int dsnInfo(JNIEnv *e, jint h, jstring dsn, jlong p) {
  CONN_OR_FAIL(h);
  char name[256];
  PVDSNINFO *i = PTR(PVDSNINFO, p);
  jstr(e, dsn, name, sizeof name);
  int rc = field(c, "dsns", name, DSN_DB, i->dsnDBQ, sizeof i->dsnDBQ, P_E_DSN_DOES_NOT_EXIST);
  if (!rc) field(c, "dsns", name, DSN_DESC, i->dsnDesc, sizeof i->dsnDesc, P_OK);
  i->dsnDBQSize = (jlong)strlen(i->dsnDBQ) + 1;
  i->dsnDescSize = (jlong)strlen(i->dsnDesc) + 1;
  return rc;
}

JNIF(jint, JPvGetDSN)(JNIEnv *e, jclass cl, jint h, jstring dsn, jlong p) { return dsnInfo(e, h, dsn, p); }

JNIF(jint, JPvGetDSNEx)(JNIEnv *e, jclass cl, jint h, jstring dsn, jlong p, jintArray type) {
  return dsnInfo(e, h, dsn, p);
}

/* DSN names, each followed by ';' */
static int dsnList(CONN *c, char *out, size_t n) {
  LINES l = table(c, "dsns");
  int count = 0;
  out[0] = 0;
  for (int i = 0; i < l.n; i++) {
    if (!l.line[i][0] || l.line[i][0] == '#') continue;
    l.line[i][strcspn(l.line[i], "\t")] = 0;
    snprintf(out + strlen(out), n - strlen(out), "%s;", l.line[i]);
    count++;
  }
  freeLines(&l);
  return count;
}

JNIF(jint, JPvCountDSNs)(JNIEnv *e, jclass cl, jint h, jlongArray n, jchar flags) {
  CONN_OR_FAIL(h);
  char list[8192];
  setLong(e, n, dsnList(c, list, sizeof list));
  return P_OK;
}

JNIF(jint, JPvListDSNs)(JNIEnv *e, jclass cl, jint h, jlongArray size, jbyteArray buf, jchar flags) {
  CONN_OR_FAIL(h);
  char list[8192];
  dsnList(c, list, sizeof list);
  return putText(e, list, size, buf);
}

JNIF(jint, JPvCreateDSN2)(JNIEnv *e, jclass cl, jint h, jstring dsn, jstring db, jstring desc, jint flags, jint binds) {
  CONN_OR_FAIL(h);
  char name[256], dbName[256], d[256], line[900];
  jstr(e, dsn, name, sizeof name); jstr(e, db, dbName, sizeof dbName); jstr(e, desc, d, sizeof d);
  if (!validName(name) || strpbrk(d, "\t\n")) return P_E_INVALID_NAME;
  LINES l = table(c, "dsns");
  int rc = P_E_DSN_ALREADY_EXIST;
  if (findLine(&l, name) < 0) {
    snprintf(line, sizeof line, "%s\t%s\t%s\t%d", name, dbName, d, (int)flags);
    l.line = realloc(l.line, sizeof(char *) * (l.n + 1));
    l.line[l.n++] = strdup(line);
    rc = writeLines(c->home, "dsns", &l);
  }
  freeLines(&l);
  return rc;
}

JNIF(jint, JPvDeleteDSN)(JNIEnv *e, jclass cl, jint h, jstring dsn) {
  CONN_OR_FAIL(h);
  char name[256];
  jstr(e, dsn, name, sizeof name);
  LINES l = table(c, "dsns");
  int i = findLine(&l, name), rc = P_E_DSN_DOES_NOT_EXIST;
  if (i >= 0) {
    free(l.line[i]);
    l.line[i] = NULL;
    rc = writeLines(c->home, "dsns", &l);
  }
  freeLines(&l);
  return rc;
}

/* ---------- open databases: the Btrieve file list and table statistics ---------- */
#define MAX_DB 64
#define DB_BASE 1000
typedef struct {
  int used; char home[1024], name[256], user[256], pwd[256];
  char *listPath, **names; int nnames, next;  /* the file list being handed out in chunks */
} DBOPEN;

static DBOPEN dbs[MAX_DB];

#define DB_OR_FAIL(h) DBOPEN *d = (h > DB_BASE && h <= DB_BASE + MAX_DB && dbs[h - DB_BASE - 1].used) \
  ? &dbs[h - DB_BASE - 1] : NULL; if (!d) return P_E_INVALID_HANDLE

/* the directories of a database: its data directories, then its dictionary directory (also in
   dict); their count, or -1 when the database is not in the catalog */
static int dbDirs(const char *home, const char *db, char dirs[][1024], int max, char *dict) {
  char path[1100];
  snprintf(path, sizeof path, "%s/databases", home);
  LINES l = readLines(path);
  int i = findLine(&l, db), n = -1;
  if (i >= 0) {
    char *f[8];
    int nf = split(l.line[i], f, 8);
    n = 0;
    for (char *p = nf > DB_DATA ? strtok(f[DB_DATA], ";") : NULL; p && n < max - 1; p = strtok(NULL, ";"))
      if (*p) cpy(dirs[n++], 1024, p);
    cpy(dict, 1024, nf > DB_DICT ? f[DB_DICT] : "");
    if (*dict) cpy(dirs[n++], 1024, dict);
  }
  freeLines(&l);
  return n;
}

JNIF(jint, JPvOpenDatabase)(JNIEnv *e, jclass cl, jint h, jstring db, jstring user, jstring pwd, jintArray out) {
  CONN_OR_FAIL(h);
  char name[256], u[256], p[256], val[256];
  jstr(e, db, name, sizeof name); jstr(e, user, u, sizeof u); jstr(e, pwd, p, sizeof p);
  if (field(c, "databases", name, DB_NAME, val, sizeof val, P_E_NOT_EXIST)) return fail(P_E_NOT_EXIST, "no database %s", name);
  jobject sql = sqlOpen(e, val, u, p);
  if (!sql) return sqlFailure();
  sqlClose(e, sql);
  for (int i = 0; i < MAX_DB; i++)
    if (!dbs[i].used) {
      memset(&dbs[i], 0, sizeof(DBOPEN));
      dbs[i].used = 1;
      cpy(dbs[i].home, sizeof dbs[i].home, c->home); cpy(dbs[i].name, sizeof dbs[i].name, val);
      cpy(dbs[i].user, sizeof dbs[i].user, u); cpy(dbs[i].pwd, sizeof dbs[i].pwd, p);
      setInt(e, out, DB_BASE + i + 1);
      return P_OK;
    }
  return fail(P_E_FAIL, "%s", "too many open databases");
}

static void freeList(DBOPEN *d) {
  for (int i = 0; i < d->nnames; i++) free(d->names[i]);
  free(d->names); free(d->listPath);
  d->names = NULL; d->listPath = NULL; d->nnames = d->next = 0;
}

JNIF(jint, JPvCloseDatabase)(JNIEnv *e, jclass cl, jint h) {
  DB_OR_FAIL(h);
  freeList(d);
  d->used = 0;
  return P_OK;
}

/* 1 when path is one of the directories or lies below one */
static int within(const char *path, char dirs[][1024], int n) {
  char real[PATH_MAX], dir[PATH_MAX];
  if (!realpath(path, real)) return 0;
  for (int i = 0; i < n; i++) {
    size_t k = realpath(dirs[i], dir) ? strlen(dir) : 0;
    if (k && !strncmp(real, dir, k) && (real[k] == 0 || real[k] == '/' || k == 1)) return 1;
  }
  return 0;
}

/* 1 when the file starts as a data file does: 'F','C' */
static int isDataFile(const char *path) {
  char head[2];
  FILE *f = fopen(path, "rb");
  int yes = f && fread(head, 1, 2, f) == 2 && head[0] == 'F' && head[1] == 'C';
  if (f) fclose(f);
  return yes;
}

static int byName(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

/* the data files directly in the directory, sorted (a name with ';' cannot be listed) */
static int listDataFiles(DBOPEN *d, const char *dir) {
  DIR *dp = opendir(dir);
  struct dirent *de;
  if (!dp) return -1;
  while ((de = readdir(dp))) {
    char p[PATH_MAX + 300];
    struct stat st;
    snprintf(p, sizeof p, "%s/%s", dir, de->d_name);
    if (stat(p, &st) || !S_ISREG(st.st_mode) || strchr(de->d_name, ';') || !isDataFile(p)) continue;
    d->names = realloc(d->names, sizeof(char *) * (d->nnames + 1));
    d->names[d->nnames++] = strdup(de->d_name);
  }
  closedir(dp);
  qsort(d->names, d->nnames, sizeof(char *), byName);
  return 0;
}

/* the names separated by ';', as many as the array holds; PCM_SuccessWithInfo while more follow */
JNIF(jint, JPvGetBtrvFileList)(JNIEnv *e, jclass cl, jint h, jstring dir, jint subDirsToo, jbyteArray buf, jintArray len) {
  DB_OR_FAIL(h);
  char path[1024];
  jstr(e, dir, path, sizeof path);
  if (!d->listPath || strcmp(d->listPath, path)) {
    char dirs[16][1024], dict[1024];
    struct stat st;
    freeList(d);
    int n = dbDirs(d->home, d->name, dirs, 16, dict);
    if (n < 0) return fail(P_E_NOT_EXIST, "no database %s", d->name);
    if (stat(path, &st) || !S_ISDIR(st.st_mode) || !within(path, dirs, n))
      return fail(P_E_INVALID_PATH, "%s is no directory of the database", path);
    if (listDataFiles(d, path)) return fail(P_E_INVALID_PATH, "cannot read %s", path);
    d->listPath = strdup(path);
  }
  jsize cap = (*e)->GetArrayLength(e, buf);
  char *chunk = calloc((size_t)cap + 1, 1);
  size_t used = 0;
  while (d->next < d->nnames && used + (used ? 1 : 0) + strlen(d->names[d->next]) < (size_t)cap) {
    if (used) chunk[used++] = ';';
    strcpy(chunk + used, d->names[d->next]);
    used += strlen(d->names[d->next++]);
  }
  int rc = d->next < d->nnames ? PCM_SUCCESS_WITH_INFO : P_OK;
  if (!used && rc) rc = P_E_BUFFER_TOO_SMALL;
  if (cap) (*e)->SetByteArrayRegion(e, buf, 0, (jsize)used + 1, (const jbyte *)chunk);
  setInt(e, len, (jint)used);
  if (rc != PCM_SUCCESS_WITH_INFO) freeList(d);
  free(chunk);
  return rc;
}

static int le16(const unsigned char *b) { return b[0] | b[1] << 8; }

/* the statistics a data file's header and record slots give (see the README); 0 when it is none */
static int fileStat(const char *path, TABLESTAT2 *s) {
  unsigned char h[64];
  FILE *f = fopen(path, "rb");
  int ok = f && fread(h, 1, 64, f) == 64 && h[0] == 'F' && h[1] == 'C' && le16(h + 2) == 1 && le16(h + 8);
  if (ok) {
    long start = (long)(h[4] | h[5] << 8 | h[6] << 16 | (unsigned long)h[7] << 24);
    int flags = (short)le16(h + 14), slot = 1 + le16(h + 8), records = 0, state;
    s->recordLength = le16(h + 8); s->pageSize = (short)le16(h + 10); s->numberOfIndexes = h[12];
    s->fileVersion = h[13]; s->numberOfDuplicatePtrs = h[16]; s->numberOfUnusedPages = (short)le16(h + 18);
    s->variableRecords = (flags & 1) != 0; s->varRecBlankTruncation = (flags & 2) != 0;
    s->recordCompression = (flags & 8) != 0; s->keyOnlyFile = (flags & 16) != 0; s->indexBalancing = (flags & 32) != 0;
    s->freespaceThreshold = ((flags >> 6) & 3) * 10;
    s->systemData = (flags & 512) && !(flags & 4096); s->pageCompression = (flags & 8192) != 0;
    s->usesAlternateCollatingSeq = le16(h + 22) != 0;
    for (long at = start; !fseek(f, at, SEEK_SET) && (state = fgetc(f)) != EOF; at += slot) records += state == 1;
    s->numberOfRecords = records;
  }
  if (f) fclose(f);
  return ok;
}

/* the table's dictionary entry and rows on the SQL side; from its data file when the table has one */
JNIF(jint, JPvGetTableStat)(JNIEnv *e, jclass cl, jint h, jstring table, jlong p) {
  DB_OR_FAIL(h);
  char name[256], row[4][256], dirs[16][1024], dict[1024], file[PATH_MAX + 1100], sql[700];
  TABLESTAT2 *s = memset(PTR(TABLESTAT2, p), 0, sizeof(TABLESTAT2));
  jstr(e, table, name, sizeof name);
  int n = dbDirs(d->home, d->name, dirs, 16, dict);
  if (n < 0) return fail(P_E_NOT_EXIST, "no database %s", d->name);
  jobject c = sqlOpen(e, d->name, d->user, d->pwd);
  if (!c) return sqlFailure();
  int rc = sqlRow(e, c, "SELECT f.\"Xf$Name\", f.\"Xf$Loc\", "
      "(SELECT MAX(x.\"Xe$Offset\" + x.\"Xe$Size\") FROM \"X$Field\" x WHERE x.\"Xe$File\" = f.\"Xf$Id\" AND x.\"Xe$DataType\" <> 255), "
      "(SELECT COUNT(DISTINCT i.\"Xi$Number\") FROM \"X$Index\" i WHERE i.\"Xi$File\" = f.\"Xf$Id\") "
      "FROM \"X$File\" f WHERE f.\"Xf$Name\" = ?", name, row, 4);
  if (rc == 1) {
    cpy(s->tableName, sizeof s->tableName, row[0]);
    cpy(s->tableLocation, sizeof s->tableLocation, row[1]);
    cpy(s->dictionaryPath, sizeof s->dictionaryPath, dict);
    int found = 0;
    for (int i = 0; i < (row[1][0] == '/' ? 1 : n) && !found; i++) {
      if (row[1][0] == '/') cpy(file, sizeof file, row[1]); else snprintf(file, sizeof file, "%s/%s", dirs[i], row[1]);
      found = fileStat(file, s);
    }
    if (found) cpy(s->tableLocation, sizeof s->tableLocation, file);
    else {
      /* a table the SQL side alone keeps */
      s->recordLength = atoi(row[2]);
      s->numberOfIndexes = atoi(row[3]);
      char *q = sql + snprintf(sql, sizeof sql, "SELECT COUNT(*) FROM \"");
      for (const char *t = row[0]; *t && q < sql + sizeof sql - 4; t++) { if (*t == '"') *q++ = '"'; *q++ = *t; }
      strcpy(q, "\"");
      rc = sqlRow(e, c, sql, NULL, row, 1);
      s->numberOfRecords = atoi(row[0]);
    }
  }
  sqlClose(e, c);
  return rc == 1 ? P_OK : rc == 0 ? fail(P_E_NOT_EXIST, "no table %s", name) : sqlFailure();
}

/* ---------- struct allocation and field accessors ---------- */
#define NEWDEL(T) \
  JNIF(jlong, new_1##T)(JNIEnv *e, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(T)); } \
  JNIF(void, delete_1##T)(JNIEnv *e, jclass c, jlong p) { free(PTR(T, p)); }
#define GETN(T, jt, F) JNIF(jt, get_1##T##_1##F)(JNIEnv *e, jclass c, jlong p) { return (jt)PTR(T, p)->F; }
#define GETS(T, F) JNIF(jstring, get_1##T##_1##F)(JNIEnv *e, jclass c, jlong p) { return (*e)->NewStringUTF(e, PTR(T, p)->F); }
#define SETS(T, F) JNIF(void, set_1##T##_1##F)(JNIEnv *e, jclass c, jlong p, jstring v) { jstr(e, v, PTR(T, p)->F, sizeof PTR(T, p)->F); }
#define GETP(T, F) JNIF(jlong, get_1##T##_1##F)(JNIEnv *e, jclass c, jlong p) { return (jlong)(intptr_t)&PTR(T, p)->F; }

NEWDEL(PVCLIENTID) GETS(PVCLIENTID, clientID) GETN(PVCLIENTID, jint, serviceAgentID) GETN(PVCLIENTID, jint, taskNumber)

NEWDEL(PVMKDECLIENTINFO)
GETN(PVMKDECLIENTINFO, jint, clientSite) GETN(PVMKDECLIENTINFO, jint, clientPlatform) GETS(PVMKDECLIENTINFO, netAddress)
GETN(PVMKDECLIENTINFO, jint, numCursors) GETN(PVMKDECLIENTINFO, jlong, recordsDeleted) GETN(PVMKDECLIENTINFO, jlong, recordsUpdated)
GETN(PVMKDECLIENTINFO, jlong, recordsInserted) GETN(PVMKDECLIENTINFO, jlong, recordsRead) GETN(PVMKDECLIENTINFO, jlong, diskAccesses)
GETN(PVMKDECLIENTINFO, jlong, cacheAccesses) GETN(PVMKDECLIENTINFO, jlong, currentLocks) GETN(PVMKDECLIENTINFO, jint, transState)
GETN(PVMKDECLIENTINFO, jint, transLevel) GETN(PVMKDECLIENTINFO, jlong, btrvID) GETN(PVMKDECLIENTINFO, jlong, connectionNumber)
GETS(PVMKDECLIENTINFO, userName)

NEWDEL(PVMKDECLIENTHDLINFO)
GETN(PVMKDECLIENTHDLINFO, jshort, openMode) GETN(PVMKDECLIENTHDLINFO, jshort, locksFlag) GETN(PVMKDECLIENTHDLINFO, jshort, waitFlag)
GETN(PVMKDECLIENTHDLINFO, jint, transState) GETS(PVMKDECLIENTHDLINFO, fileName) SETS(PVMKDECLIENTHDLINFO, fileName)

#define USAGE_COMMON(T) \
  GETN(T, jlong, currentLicensesInUse) GETN(T, jlong, peakLicensesInUse) GETN(T, jint, maxLicenses) \
  GETN(T, jlong, curFilesInUse) GETN(T, jlong, peakFilesInUse) GETN(T, jint, maxFiles) \
  GETN(T, jlong, curHandlesInUse) GETN(T, jlong, peakHandlesInUse) GETN(T, jint, maxHandles) \
  GETN(T, jlong, curTransInUse) GETN(T, jlong, peakTransInUse) \
  GETN(T, jlong, curClients) GETN(T, jlong, peakClients) GETN(T, jint, maxClients) \
  GETN(T, jlong, curThreads) GETN(T, jlong, peakThreads) GETN(T, jint, maxThreads) \
  GETN(T, jlong, curLocksInUse) GETN(T, jlong, peakLocksInUse)
NEWDEL(PVMKDEUSAGEEX) USAGE_COMMON(PVMKDEUSAGEEX) GETN(PVMKDEUSAGEEX, jint, maxTrans)
NEWDEL(PVMKDEUSAGEEX2) USAGE_COMMON(PVMKDEUSAGEEX2)
GETN(PVMKDEUSAGEEX2, jlong, curSessionCountInUse) GETN(PVMKDEUSAGEEX2, jlong, peakSessionCountInUse)
GETN(PVMKDEUSAGEEX2, jlong, maxSessionCount) GETN(PVMKDEUSAGEEX2, jlong, curLicDataInUseMB)
GETN(PVMKDEUSAGEEX2, jlong, peakLicDataInUseMB) GETN(PVMKDEUSAGEEX2, jlong, maxLicDataMB)
GETN(PVMKDEUSAGEEX2, jlong, engineUpTime)

NEWDEL(PVCOMMPROTOCOLSTAT)
GETN(PVCOMMPROTOCOLSTAT, jlong, protocolId) GETN(PVCOMMPROTOCOLSTAT, jlong, totalRequestsProcessed)
GETN(PVCOMMPROTOCOLSTAT, jlong, currentRemoteSessions) GETN(PVCOMMPROTOCOLSTAT, jlong, peakRemoteSessions)

NEWDEL(PVCOMMSTATEX)
GETN(PVCOMMSTATEX, jlong, totalEngineRequestsProcessed) GETN(PVCOMMSTATEX, jlong, currentQueuedRequests)
GETN(PVCOMMSTATEX, jlong, peakQueuedRequests) GETN(PVCOMMSTATEX, jlong, maxQueuedRequests)
GETN(PVCOMMSTATEX, jlong, currentRemoteSessions) GETN(PVCOMMSTATEX, jlong, peakRemoteSessions)
GETN(PVCOMMSTATEX, jlong, maxRemoteSessions) GETN(PVCOMMSTATEX, jlong, currentActiveThreads)
GETN(PVCOMMSTATEX, jlong, peakActiveThreads) GETN(PVCOMMSTATEX, jlong, maxActiveThreads)
GETN(PVCOMMSTATEX, jlong, numProtocols) GETN(PVCOMMSTATEX, jlong, totalTimeouts) GETN(PVCOMMSTATEX, jlong, totalRecoveries)

NEWDEL(PVVERSION) GETN(PVVERSION, jint, major) GETN(PVVERSION, jint, minor) GETN(PVVERSION, jint, build) GETS(PVVERSION, target)

#define SQLCONN(T) NEWDEL(T) \
  GETS(T, szHostName) GETS(T, szDSN) GETS(T, szAppDesc) GETS(T, szIP) GETS(T, szUserName) GETN(T, jint, ui16Status) \
  GETN(T, jlong, ui32CurStatusTime) GETN(T, jlong, ui32ConnectTime) GETN(T, jlong, ui32ProcessId) GETN(T, jlong, ui32ThreadId)
SQLCONN(PVSQLCONNINFO) SQLCONN(PVSQLCONNINFO2)

NEWDEL(PVFILEHDLINFO)
GETN(PVFILEHDLINFO, jlong, clientIndex) GETN(PVFILEHDLINFO, jshort, openMode) GETN(PVFILEHDLINFO, jshort, locksFlag)
GETN(PVFILEHDLINFO, jshort, waitFlag) GETN(PVFILEHDLINFO, jint, transState) GETS(PVFILEHDLINFO, userName)
NEWDEL(PVFILEHDLINFOEX) GETS(PVFILEHDLINFOEX, userName)
GETN(PVFILEHDLINFOEX, jshort, openMode) GETN(PVFILEHDLINFOEX, jshort, locksFlag) GETN(PVFILEHDLINFOEX, jshort, waitFlag)
GETN(PVFILEHDLINFOEX, jint, transState) GETN(PVFILEHDLINFOEX, jlong, connectionNumber) GETN(PVFILEHDLINFOEX, jint, taskNumber)
GETN(PVFILEHDLINFOEX, jint, clientSite) GETS(PVFILEHDLINFOEX, netAddress)

NEWDEL(PVDATETIME)
GETN(PVDATETIME, jint, year) GETN(PVDATETIME, jint, month) GETN(PVDATETIME, jint, day) GETN(PVDATETIME, jint, hour)
GETN(PVDATETIME, jint, minute) GETN(PVDATETIME, jint, second) GETN(PVDATETIME, jint, millisecond)

NEWDEL(PVFILEINFO)
GETN(PVFILEINFO, jshort, openMode) GETN(PVFILEINFO, jshort, locksFlag) GETN(PVFILEINFO, jshort, transFlag)
GETN(PVFILEINFO, jshort, tTSFlag) GETN(PVFILEINFO, jshort, readOnly) GETN(PVFILEINFO, jshort, continuousOpsFlag)
GETN(PVFILEINFO, jshort, referentialIntgFlag) GETN(PVFILEINFO, jlong, aFLIndex) GETN(PVFILEINFO, jlong, activeCursors)
GETN(PVFILEINFO, jlong, pageSize) GETP(PVFILEINFO, openTimeStamp)
NEWDEL(PVFILEINFO2) GETN(PVFILEINFO2, jlong, activeCursors) GETP(PVFILEINFO2, openTimeStamp)
GETN(PVFILEINFO2, jlong, pageSize) GETN(PVFILEINFO2, jshort, readOnly) GETN(PVFILEINFO2, jshort, locksFlag)
GETN(PVFILEINFO2, jshort, transFlag) GETN(PVFILEINFO2, jlong, physFileSizeKB)

NEWDEL(PVCATEGORYINFO) GETS(PVCATEGORYINFO, cName) GETN(PVCATEGORYINFO, jlong, numOfSettings)

NEWDEL(PVSETTINGINFO)
GETN(PVSETTINGINFO, jint, sType) GETS(PVSETTINGINFO, sName) SETS(PVSETTINGINFO, sName)
GETN(PVSETTINGINFO, jint, sRank) GETN(PVSETTINGINFO, jint, sClientServer)

NEWDEL(PVBOOLSTR)
GETN(PVBOOLSTR, jint, trueStrSize) GETS(PVBOOLSTR, trueStr) GETN(PVBOOLSTR, jint, falseStrSize) GETS(PVBOOLSTR, falseStr)

NEWDEL(TABLESTAT2)
GETS(TABLESTAT2, tableName) GETS(TABLESTAT2, tableLocation) GETS(TABLESTAT2, dictionaryPath)
GETN(TABLESTAT2, jint, recordLength) GETN(TABLESTAT2, jint, pageSize) GETN(TABLESTAT2, jint, numberOfIndexes)
GETN(TABLESTAT2, jint, numberOfDuplicatePtrs) GETN(TABLESTAT2, jint, numberOfUnusedPages)
GETN(TABLESTAT2, jint, freespaceThreshold) GETN(TABLESTAT2, jint, numberOfRecords) GETN(TABLESTAT2, jshort, fileVersion)
GETN(TABLESTAT2, jshort, variableRecords) GETN(TABLESTAT2, jshort, varRecBlankTruncation)
GETN(TABLESTAT2, jshort, recordCompression) GETN(TABLESTAT2, jshort, keyOnlyFile) GETN(TABLESTAT2, jshort, indexBalancing)
GETN(TABLESTAT2, jshort, usesAlternateCollatingSeq) GETN(TABLESTAT2, jshort, systemData) GETN(TABLESTAT2, jshort, pageCompression)

NEWDEL(PVDSNINFO)
GETN(PVDSNINFO, jlong, dsnDescSize) GETS(PVDSNINFO, dsnDesc) GETN(PVDSNINFO, jlong, dsnDBQSize) GETS(PVDSNINFO, dsnDBQ)

/* ---------- constants of javadtiConstants (all are read together) ---------- */
#define CONST(N, V) JNIF(jint, get_1##N)(JNIEnv *e, jclass c) { return V; }
CONST(TARGET_1SIZE, 16)
CONST(P_1MAX_1COMM_1PROTOCOLS, MAX_PROTOCOLS)
CONST(MAXLEN_1HOSTNAME, 64)
CONST(SQL_1MAX_1DSN_1LENGTH, 64)
CONST(MAXLEN_1LAM_1APP_1DESC, 64)
CONST(MAXLEN_1LAM_1IP, 64)
CONST(MAXLEN_1LAM_1USER_1NAME, 64)
CONST(P_1MAX_1NAME_1SIZE, 64)
CONST(P_1DBFLAG_1BOUND, 1)
CONST(P_1DBFLAG_1RI, 2)
CONST(P_1DBFLAG_1CREATE_1DDF, 4)
CONST(P_1DBFLAG_1LONGMETADATA, 8)
CONST(P_1DBFLAG_1DBSEC_1AUTHENTICATION, 16)
CONST(P_1DBFLAG_1DBSEC_1AUTHORIZATION, 32)
CONST(P_1DBFLAG_1NA, 0x40000000)
CONST(P_1DBCODEPAGE_1NA, 0)
CONST(P_1DBCODEPAGE_1UTF8, 65001)
CONST(P_1MAX_1CATEGORY_1NAME_1LENGTH, 64)
CONST(TABLESTAT_1TABLENAME_1LEN, 64)
CONST(TABLESTAT_1LOCATION_1PATH_1LEN, 256)
CONST(P_1MAX_1VALUE_1NAME_1LENGTH, 64)
CONST(PVSETTING_1BOOLEAN, 0)
CONST(PVSETTING_1LONG, 1)
CONST(PVSETTING_1STRING, 2)
CONST(PVSETTING_1SINGLE_1SEL, 3)
CONST(PVSETTING_1MULTI_1SEL, 4)
CONST(DSNFLAG_1DEFAULT, 0)
CONST(DSNFLAG_1OEMANSI, 1)
CONST(DSNFLAG_1AUTO, 2)
CONST(PVRANK_1NORMAL, 0)
CONST(PVRANK_1ADVANCED, 1)
CONST(BUFFER_1SIZE, 256)
