/*
 * Stand-in for the native sample-grid library libhrgridjv64 (RawGrid's natives), which cannot be
 * had. It keeps, per grid, what Java hands it (origin, size, limits, matrix box with its
 * background compound, spheres, cylinders, parallelepipeds) and answers the compound at a point
 * for the engine stand-in. The energy-grid parameters are accepted and not used.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "hrgrid.h"

typedef struct {
    char *name;
    int type;
    hr_grid g;
} entry;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static entry **table;       /* handle i+1 is table[i]; deleted entries are NULL */
static long n_table;

static entry *get(jlong id)
{
    return (id >= 1 && id <= n_table) ? table[id - 1] : NULL;
}

#define WITH_GRID(id) pthread_mutex_lock(&lock); entry *e = get(id); if (e)
#define END_GRID pthread_mutex_unlock(&lock)

JNIEXPORT jlong JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridNewObject
  (JNIEnv *env, jclass c, jstring name, jint type)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    entry *e = calloc(1, sizeof(entry));
    e->name = strdup(s);
    e->type = type;
    (*env)->ReleaseStringUTFChars(env, name, s);
    pthread_mutex_lock(&lock);
    table = realloc(table, (n_table + 1) * sizeof(entry *));
    table[n_table++] = e;
    jlong id = n_table;
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridDeleteObject
  (JNIEnv *env, jclass c, jstring name)
{
    if (name == NULL) return;
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    pthread_mutex_lock(&lock);
    for (long i = 0; i < n_table; i++) {
        if (table[i] && strcmp(table[i]->name, s) == 0) {
            free(table[i]->g.shapes);
            free(table[i]->name);
            free(table[i]);
            table[i] = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, s);
}

JNIEXPORT jint JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridCreate
  (JNIEnv *env, jclass c, jlong id, jint n)
{
    WITH_GRID(id) {
        e->g.n_compounds = n;
        e->g.n_shapes = 0;
        e->g.has_box = 0;
        e->g.background = 0;
    }
    END_GRID;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridOrigin
  (JNIEnv *env, jclass c, jlong id, jdouble x, jdouble y, jdouble z)
{
    WITH_GRID(id) {
        e->g.origin[0] = x; e->g.origin[1] = y; e->g.origin[2] = z;
    }
    END_GRID;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridSize
  (JNIEnv *env, jclass c, jlong id, jdouble sx, jdouble ux, jdouble sy, jdouble uy, jdouble sz, jdouble uz)
{
    WITH_GRID(id) {
        e->g.size[0] = sx; e->g.size[1] = sy; e->g.size[2] = sz;
        e->g.unit[0] = ux; e->g.unit[1] = uy; e->g.unit[2] = uz;
    }
    END_GRID;
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridInterceptLimits
  (JNIEnv *env, jclass c, jlong id, jdouble x0, jdouble x1, jdouble y0, jdouble y1, jdouble z0, jdouble z1)
{
    WITH_GRID(id) {
        double l[6] = {x0, y0, z0, x1, y1, z1};
        memcpy(e->g.limits, l, sizeof l);
    }
    END_GRID;
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridCompoundMatrix
  (JNIEnv *env, jclass c, jlong id, jdouble x0, jdouble y0, jdouble z0, jdouble x1, jdouble y1, jdouble z1, jint bg)
{
    WITH_GRID(id) {
        double b[6] = {x0, y0, z0, x1, y1, z1};
        memcpy(e->g.box, b, sizeof b);
        e->g.has_box = 1;
        e->g.background = bg;
    }
    END_GRID;
}

static void add_shape(jlong id, int kind, const double *p, int n, int compound)
{
    WITH_GRID(id) {
        hr_grid *g = &e->g;
        g->shapes = realloc(g->shapes, (g->n_shapes + 1) * sizeof(hr_shape));
        hr_shape *s = &g->shapes[g->n_shapes++];
        memset(s, 0, sizeof *s);
        s->kind = kind;
        s->compound = compound;
        memcpy(s->p, p, n * sizeof(double));
    }
    END_GRID;
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridCompoundSphere
  (JNIEnv *env, jclass c, jlong id, jdouble x, jdouble y, jdouble z, jdouble diameter, jint i)
{
    double p[4] = {x, y, z, diameter / 2};
    add_shape(id, HR_SPHERE, p, 4, i);
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridCompoundCylinder
  (JNIEnv *env, jclass c, jlong id, jdouble x, jdouble y, jdouble z, jdouble dx, jdouble dy, jdouble dz,
   jdouble diameter, jint i)
{
    double p[7] = {x, y, z, dx, dy, dz, diameter / 2};
    add_shape(id, HR_CYLINDER, p, 7, i);
}

static void read3(JNIEnv *env, jdoubleArray a, double *out)
{
    out[0] = out[1] = out[2] = 0;
    if (a != NULL && (*env)->GetArrayLength(env, a) >= 3)
        (*env)->GetDoubleArrayRegion(env, a, 0, 3, out);
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridCompoundRhomboedra
  (JNIEnv *env, jclass c, jlong id, jdoubleArray o, jdoubleArray a, jdoubleArray b, jdoubleArray d, jint i)
{
    double p[12];
    read3(env, o, p); read3(env, a, p + 3); read3(env, b, p + 6); read3(env, d, p + 9);
    add_shape(id, HR_PARALLELEPIPED, p, 12, i);
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridEnergyParameters
  (JNIEnv *env, jclass c, jlong id, jint gss, jint bcc, jint hardening, jintArray x, jintArray eij)
{
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridEnergyEmergenceParameters
  (JNIEnv *env, jclass c, jlong id, jint type, jintArray table, jint index)
{
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridEnergyEmergenceVectors
  (JNIEnv *env, jclass c, jlong id, jdoubleArray v)
{
}

JNIEXPORT void JNICALL Java_com_ixsano_hurricane_sample_RawGrid_GridGeneralComputationParameters
  (JNIEnv *env, jclass c, jboolean symbolic, jboolean noCache, jint tzero)
{
}

hr_grid *hr_grid_copy(const char *name)
{
    hr_grid *copy = NULL;
    pthread_mutex_lock(&lock);
    for (long i = n_table - 1; i >= 0 && copy == NULL; i--) {
        if (table[i] && strcmp(table[i]->name, name) == 0) {
            copy = malloc(sizeof *copy);
            *copy = table[i]->g;
            copy->shapes = malloc((copy->n_shapes + 1) * sizeof(hr_shape));
            memcpy(copy->shapes, table[i]->g.shapes, copy->n_shapes * sizeof(hr_shape));
        }
    }
    pthread_mutex_unlock(&lock);
    return copy;
}

void hr_grid_free(hr_grid *g)
{
    if (g) free(g->shapes);
    free(g);
}

static double dot(const double *a, const double *b)
{
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
}

static int contains(const hr_shape *s, double x, double y, double z)
{
    const double *p = s->p;
    double d[3] = {x - p[0], y - p[1], z - p[2]};
    if (s->kind == HR_SPHERE)
        return dot(d, d) <= p[3] * p[3];
    if (s->kind == HR_CYLINDER) {
        double len2 = dot(p + 3, p + 3);
        if (len2 <= 0) return 0;
        double t = dot(d, p + 3) / len2;
        if (t < 0 || t > 1) return 0;
        double r[3] = {d[0] - t * p[3], d[1] - t * p[4], d[2] - t * p[5]};
        return dot(r, r) <= p[6] * p[6];
    }
    /* parallelepiped: solve d = u a + v b + w c by Cramer's rule */
    const double *a = p + 3, *b = p + 6, *c = p + 9;
    double bc[3] = {b[1] * c[2] - b[2] * c[1], b[2] * c[0] - b[0] * c[2], b[0] * c[1] - b[1] * c[0]};
    double det = dot(a, bc);
    if (det == 0) return 0;
    double dc[3] = {d[1] * c[2] - d[2] * c[1], d[2] * c[0] - d[0] * c[2], d[0] * c[1] - d[1] * c[0]};
    double bd[3] = {b[1] * d[2] - b[2] * d[1], b[2] * d[0] - b[0] * d[2], b[0] * d[1] - b[1] * d[0]};
    double u = dot(d, bc) / det, v = dot(a, dc) / det, w = dot(a, bd) / det;
    return u >= 0 && u <= 1 && v >= 0 && v <= 1 && w >= 0 && w <= 1;
}

int hr_grid_compound_at(const hr_grid *g, double x, double y, double z)
{
    if (!g->has_box || x < g->box[0] || y < g->box[1] || z < g->box[2]
        || x > g->box[3] || y > g->box[4] || z > g->box[5])
        return 0;
    int compound = g->background;
    for (int i = 0; i < g->n_shapes; i++)
        if (contains(&g->shapes[i], x, y, z)) compound = g->shapes[i].compound;
    return compound;
}
