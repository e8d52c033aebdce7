/*
 * STAND-IN for this machine's side of the engine's installation (libenginehost.so): the registry
 * that names the installed engine and client (natives of com.altevio.core.os.RegistryKey) and the
 * service manager that starts and stops the engine's services (natives of
 * com.altevio.core.products.Service). Not the vendor's code: two files under the engine stand-in
 * home (Java property engine.standin.home, else env ENGINE_STANDIN_HOME, else ~/.engine-standin):
 *   registry  key TAB value name TAB value, one value a line ('#' starts a comment); both registry
 *             views (HKEY_CONFIG, HKEY_CONFIG_64) read it; keys and names match without regard to
 *             case; a value that is not listed does not exist.
 *   services  service name TAB state (running|stopped) TAB start type (auto|manual); a service
 *             that is not listed is not installed.
 * A home without a registry file is fresh: it gets one that names this machine's server engine and
 * client as installed (install directories <home>/engine and <home>/client, data <home>/data, all
 * made), and, unless it has one, a services file with the engine's two services running.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define MAX_LINES 256
#define LINE 2048
#define SERVER_KEY "SOFTWARE\\Pervasive Software\\Products\\PSQL Server\\InstallInfo"
#define CLIENT_KEY "SOFTWARE\\Pervasive Software\\Products\\PSQL Client\\InstallInfo"

/* service states as the Java side reads them */
#define NOT_INSTALLED 0
#define STOPPED 1
#define RUNNING 4

static void homeOf(JNIEnv *e, char *home, size_t n) {
  jclass sys = (*e)->FindClass(e, "java/lang/System");
  jmethodID gp = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring v = (*e)->CallStaticObjectMethod(e, sys, gp, (*e)->NewStringUTF(e, "engine.standin.home"));
  const char *env = getenv("ENGINE_STANDIN_HOME");
  if (v) {
    const char *s = (*e)->GetStringUTFChars(e, v, NULL);
    snprintf(home, n, "%s", s);
    (*e)->ReleaseStringUTFChars(e, v, s);
  } else if (env && *env) snprintf(home, n, "%s", env);
  else snprintf(home, n, "%s/.engine-standin", getenv("HOME") ? getenv("HOME") : ".");
}

static void mkdirs(const char *path) {
  char p[LINE];
  snprintf(p, sizeof p, "%s", path);
  for (char *s = p + 1; *s; s++)
    if (*s == '/') { *s = 0; mkdir(p, 0777); *s = '/'; }
  mkdir(p, 0777);
}

static int exists(const char *path) {
  struct stat st;
  return stat(path, &st) == 0;
}

/* a fresh home: the engine and the client installed, their services running */
static void install(const char *home) {
  char path[LINE], dir[LINE];
  snprintf(path, sizeof path, "%s/registry", home);
  if (exists(path)) return;
  mkdirs(home);
  const char *dirs[] = {"engine", "client", "data"};
  for (int i = 0; i < 3; i++) {
    snprintf(dir, sizeof dir, "%s/%s", home, dirs[i]);
    mkdirs(dir);
  }
  FILE *f = fopen(path, "w");
  if (!f) return;
  fprintf(f, "# Registry of this machine (engine stand-in): key TAB value name TAB value, one value a line.\n");
  fprintf(f, "%s\tInstallDir\t%s/engine\n%s\tInstallData\t%s/data\n", SERVER_KEY, home, SERVER_KEY, home);
  fprintf(f, "%s\tInstallDir\t%s/client\n%s\tInstallData\t%s/data\n", CLIENT_KEY, home, CLIENT_KEY, home);
  fclose(f);
  snprintf(path, sizeof path, "%s/services", home);
  if (exists(path)) return;
  f = fopen(path, "w");
  if (!f) return;
  fprintf(f, "# Services of this machine (engine stand-in): name TAB state (running|stopped) TAB start type (auto|manual).\n");
  fprintf(f, "Pervasive.SQL (relational)\trunning\tauto\nPervasive.SQL (transactional)\trunning\tauto\n");
  fclose(f);
}

typedef char LINES[MAX_LINES][LINE];

/* reads the lines of a file of the home (after installing a fresh home); -1 if there is none */
static int readLines(JNIEnv *e, const char *name, char lines[][LINE], char *path, size_t n) {
  char home[LINE];
  homeOf(e, home, sizeof home);
  install(home);
  snprintf(path, n, "%s/%s", home, name);
  FILE *f = fopen(path, "r");
  if (!f) return -1;
  int count = 0;
  while (count < MAX_LINES && fgets(lines[count], LINE, f)) {
    lines[count][strcspn(lines[count], "\r\n")] = 0;
    count++;
  }
  fclose(f);
  return count;
}

/* splits a line that is not a comment into its TAB-separated fields */
static int fields(const char *line, char out[][LINE], int max) {
  if (line[0] == '#' || line[0] == 0) return 0;
  int n = 0;
  const char *s = line;
  while (n < max) {
    size_t len = strcspn(s, "\t");
    snprintf(out[n], LINE, "%.*s", (int)len, s);
    n++;
    if (!s[len]) break;
    s += len + 1;
  }
  return n;
}

static char *utf(JNIEnv *e, jstring s, char *buf, size_t n) {
  const char *c = (*e)->GetStringUTFChars(e, s, NULL);
  snprintf(buf, n, "%s", c);
  (*e)->ReleaseStringUTFChars(e, s, c);
  return buf;
}

JNIEXPORT jstring JNICALL Java_com_altevio_core_os_RegistryKey_getValue(JNIEnv *e, jclass c, jstring key, jstring name) {
  LINES *lines = malloc(sizeof(LINES));
  char path[LINE], k[LINE], v[LINE], f[3][LINE];
  jstring value = NULL;
  int count = readLines(e, "registry", *lines, path, sizeof path);
  utf(e, key, k, sizeof k);
  utf(e, name, v, sizeof v);
  for (int i = 0; i < count && !value; i++)
    if (fields((*lines)[i], f, 3) == 3 && !strcasecmp(f[0], k) && !strcasecmp(f[1], v))
      value = (*e)->NewStringUTF(e, f[2]);
  free(lines);
  return value;
}

/* command 0 asks, 1 starts, 2 stops the service; returns its state then, -1 if it cannot be kept */
JNIEXPORT jint JNICALL Java_com_altevio_core_products_Service_control(JNIEnv *e, jclass c, jstring service, jint command) {
  LINES *lines = malloc(sizeof(LINES));
  char path[LINE], name[LINE], f[3][LINE];
  int state = NOT_INSTALLED;
  int count = readLines(e, "services", *lines, path, sizeof path);
  utf(e, service, name, sizeof name);
  for (int i = 0; i < count; i++) {
    if (fields((*lines)[i], f, 3) != 3 || strcasecmp(f[0], name)) continue;
    if (command == 0) {
      state = strcasecmp(f[1], "running") ? STOPPED : RUNNING;
      break;
    }
    snprintf((*lines)[i], LINE, "%s\t%s\t%s", f[0], command == 1 ? "running" : "stopped", f[2]);
    FILE *out = fopen(path, "w");
    state = -1;
    if (out) {
      for (int j = 0; j < count; j++) fprintf(out, "%s\n", (*lines)[j]);
      state = fclose(out) ? -1 : command == 1 ? RUNNING : STOPPED;
    }
    break;
  }
  free(lines);
  return state;
}

JNIEXPORT jstring JNICALL Java_com_altevio_core_products_Service_startType(JNIEnv *e, jclass c, jstring service) {
  LINES *lines = malloc(sizeof(LINES));
  char path[LINE], name[LINE], f[3][LINE];
  jstring type = NULL;
  int count = readLines(e, "services", *lines, path, sizeof path);
  utf(e, service, name, sizeof name);
  for (int i = 0; i < count && !type; i++)
    if (fields((*lines)[i], f, 3) == 3 && !strcasecmp(f[0], name))
      type = (*e)->NewStringUTF(e, f[2]);
  free(lines);
  return type;
}
