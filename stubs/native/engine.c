/*
 * Stand-in for the native Monte Carlo engine libhrengine64 (SimulatorTask's and SimulatorEngine's
 * natives), which cannot be had. It does the real work in plain textbook form:
 *  - electrons start at the beam point (spread over the beam diameter, or along the scan line),
 *    tilted by the sample tilt;
 *  - they scatter elastically (screened Rutherford cross-section and angular distribution) and lose
 *    energy continuously between scatterings (Bethe stopping power, Joy-Luo form);
 *  - the compound at each point comes from the grid library (grid.c) by the grid's native name;
 *    an electron is followed until it leaves the sample box or falls below the cutoff;
 *  - ionisations of each selected shell (K, L, M) are counted above the shell's edge energy with
 *    a Bethe-type ionisation cross-section (edges and lines from Moseley-type power laws); the
 *    emerging intensity is the generated one attenuated (Kramers-type mass absorption with edge
 *    jumps) along the way out toward detector 0;
 *  - plasmon and electron-hole events share the energy lost in each step, and fast secondaries
 *    come from the Moeller cross-section above 50 eV.
 * Nothing in the results is fixed in advance: everything is computed from the input.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "hrgrid.h"

#define AVOGADRO 6.02214e23
#define MAX_DETECTORS 16
#define BSE_CLASSES 50
#define CM_PER_NM 1e-7

static const char *SYMBOLS[] = {"",
    "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne", "Na", "Mg", "Al", "Si", "P", "S", "Cl",
    "Ar", "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As",
    "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In",
    "Sn", "Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb",
    "Dy", "Ho", "Er", "Tm", "Yb", "Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl",
    "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th", "Pa", "U", "Np", "Pu"};
static const double WEIGHTS[] = {0,
    1.008, 4.0026, 6.94, 9.0122, 10.81, 12.011, 14.007, 15.999, 18.998, 20.180, 22.990, 24.305,
    26.982, 28.085, 30.974, 32.06, 35.45, 39.948, 39.098, 40.078, 44.956, 47.867, 50.942, 51.996,
    54.938, 55.845, 58.933, 58.693, 63.546, 65.38, 69.723, 72.630, 74.922, 78.971, 79.904, 83.798,
    85.468, 87.62, 88.906, 91.224, 92.906, 95.95, 98, 101.07, 102.91, 106.42, 107.87, 112.41,
    114.82, 118.71, 121.76, 127.60, 126.90, 131.29, 132.91, 137.33, 138.91, 140.12, 140.91, 144.24,
    145, 150.36, 151.96, 157.25, 158.93, 162.50, 164.93, 167.26, 168.93, 173.05, 174.97, 178.49,
    180.95, 183.84, 186.21, 190.23, 192.22, 195.08, 196.97, 200.59, 204.38, 207.2, 208.98, 209,
    210, 222, 223, 226, 227, 232.04, 231.04, 238.03, 237, 244};
#define N_ATOMS ((int) (sizeof WEIGHTS / sizeof WEIGHTS[0]))

/* shells: 0 K, 1 L, 2 M (level bits 1, 2, 4) */
static const double SHELL_ELECTRONS[] = {2, 8, 18};
static const double SHELL_B[] = {0.35, 0.25, 0.25};
static const int SHELL_MIN_Z[] = {1, 3, 11};

/* Edge energy in keV (K, L3 and M5 by power laws of Z). */
static double edge_kev(int shell, int z)
{
    if (z < SHELL_MIN_Z[shell]) return -1;
    if (shell == 0) return 5.8e-3 * pow(z, 2.18);
    if (shell == 1) return 1.8e-4 * pow(z, 2.54);
    return 6.3e-7 * pow(z, 3.45);
}

/* Energy of the main line of a shell in keV (Moseley for K alpha). */
static double line_kev(int shell, int z)
{
    return shell == 0 ? 1.02e-2 * (z - 1) * (z - 1) : 0.85 * edge_kev(shell, z);
}

/* Mass absorption coefficient (cm2/g) of element z for photons of e keV: Kramers-type Z^4/E^3
   with a jump at each edge. */
static double mass_absorption(int z, double e)
{
    double jump = 1;
    if (e < edge_kev(0, z)) jump *= 8;
    if (e < edge_kev(1, z)) jump *= 4;
    if (e < edge_kev(2, z)) jump *= 4;
    return 19.4 * pow(z, 4) / (WEIGHTS[z] * e * e * e) / jump;
}

typedef struct {
    int z;
    double weight, atom;     /* raw fractions as given */
    double w;                /* normalised weight fraction */
    int levels, factor;
    int result;              /* index in the results' element list */
} element;

typedef struct {
    double density;
    int n;
    element e[32];
    double n_electrons;      /* electrons per cm3 */
    double *mu;              /* per result element: attenuation (1/nm) of its line */
} compound;

typedef struct {
    long incident, backscattered, out[5], events, elastic, plasmon, eh, ionizations, secondary, faked;
    int bse[BSE_CLASSES];
    long *ionization_per_element;
    double *intensity_per_element;
} counters;

typedef struct {
    pthread_mutex_t lock;
    char base[4096], root[1024], compound_grid[1024], energy_grid[1024];
    int n_compounds;
    compound *c;
    int n_results;
    int result_z[N_ATOMS], result_levels[N_ATOMS], result_factor[N_ATOMS];
    double e0, tilt, x0, y0, diameter;
    int gaussian, scan;
    double scan_area[4];
    int full, keep_ionizations, requested, emin, emax;
    double cutoff;
    double takeoff[MAX_DETECTORS], azimut[MAX_DETECTORS];
    int completed, terminate, running;
    counters r;
} context;

/* Settings of SimulatorEngine, read by the next run. */
static volatile int randomize = 1, store_mode, store_first, store_last, bse_file, legacy_files;
static volatile int suspended;

/* ---- random numbers (splitmix64) ---- */
static double uniform(uint64_t *s)
{
    uint64_t z = (*s += 0x9E3779B97F4A7C15ULL);
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    z ^= z >> 31;
    return ((z >> 11) + 0.5) * (1.0 / 9007199254740992.0);
}

/* ---- context ---- */
static context *ctx_of(JNIEnv *env, jobject task)
{
    jclass cls = (*env)->GetObjectClass(env, task);
    jfieldID f = (*env)->GetFieldID(env, cls, "internalContext", "Ljava/nio/ByteBuffer;");
    jobject buffer = (*env)->GetObjectField(env, task, f);
    return buffer ? (context *) (*env)->GetDirectBufferAddress(env, buffer) : NULL;
}

static void reset(context *c)
{
    pthread_mutex_lock(&c->lock);
    for (int i = 0; i < c->n_compounds; i++) free(c->c[i].mu);
    free(c->c);
    c->c = NULL;
    c->n_compounds = c->n_results = 0;
    free(c->r.ionization_per_element);
    free(c->r.intensity_per_element);
    memset(&c->r, 0, sizeof c->r);
    c->completed = c->terminate = 0;
    pthread_mutex_unlock(&c->lock);
}

#define TASK(name, ret) JNIEXPORT ret JNICALL Java_com_ixsano_hurricane_simulator_SimulatorTask_##name
#define ENGINE(name, ret) JNIEXPORT ret JNICALL Java_com_ixsano_hurricane_simulator_SimulatorEngine_##name
#define CTX context *c = ctx_of(env, self); if (!c) return

TASK(getInternalContext, jobject)(JNIEnv *env, jobject self)
{
    context *c = calloc(1, sizeof(context));
    pthread_mutex_init(&c->lock, NULL);
    c->e0 = 15000;
    c->requested = 1;
    c->full = 1;
    c->emin = 16;
    c->emax = 30000;
    c->cutoff = 16;
    return (*env)->NewDirectByteBuffer(env, c, sizeof(context));
}

TASK(cleanUp, jint)(JNIEnv *env, jobject self)
{
    CTX 0;
    reset(c);
    return 0;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size)
{
    out[0] = 0;
    if (s == NULL) return;
    const char *t = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", t);
    (*env)->ReleaseStringUTFChars(env, s, t);
}

TASK(setConfigBasePath, jint)(JNIEnv *env, jobject self, jstring path)
{
    CTX 1;
    copy_string(env, path, c->base, sizeof c->base);
    return 0;
}

TASK(setFileRoot, jint)(JNIEnv *env, jobject self, jstring root)
{
    CTX 1;
    copy_string(env, root, c->root, sizeof c->root);
    return 0;
}

TASK(internalSetCompoundGridName, void)(JNIEnv *env, jobject self, jstring name)
{
    CTX;
    copy_string(env, name, c->compound_grid, sizeof c->compound_grid);
}

TASK(internalSetEnergyGridName, void)(JNIEnv *env, jobject self, jstring name)
{
    CTX;
    copy_string(env, name, c->energy_grid, sizeof c->energy_grid);
}

TASK(internalAddCompound, jint)(JNIEnv *env, jobject self, jdouble density)
{
    CTX 0;
    pthread_mutex_lock(&c->lock);
    c->c = realloc(c->c, (c->n_compounds + 1) * sizeof(compound));
    memset(&c->c[c->n_compounds], 0, sizeof(compound));
    c->c[c->n_compounds].density = density;
    int id = ++c->n_compounds;
    pthread_mutex_unlock(&c->lock);
    return id;
}

TASK(internalAddCompoundElement, jint)(JNIEnv *env, jobject self, jint id, jint k, jstring symbol,
    jdouble weight, jdouble atom, jint levels, jintArray factors)
{
    CTX 1;
    char s[8];
    copy_string(env, symbol, s, sizeof s);
    int z = 0;
    for (int i = 1; i < N_ATOMS; i++)
        if (strcmp(SYMBOLS[i], s) == 0) z = i;
    jint factor = 1;
    if (factors != NULL && (*env)->GetArrayLength(env, factors) > 0)
        (*env)->GetIntArrayRegion(env, factors, 0, 1, &factor);
    int rc = 1;
    pthread_mutex_lock(&c->lock);
    if (z > 0 && id >= 1 && id <= c->n_compounds && c->c[id - 1].n < 32) {
        int r;
        for (r = 0; r < c->n_results && c->result_z[r] != z; r++) ;
        if (r == c->n_results) {
            c->result_z[r] = z;
            c->result_levels[r] = levels;
            c->result_factor[r] = factor < 1 ? 1 : factor;
            c->n_results++;
            c->r.ionization_per_element = realloc(c->r.ionization_per_element, c->n_results * sizeof(long));
            c->r.intensity_per_element = realloc(c->r.intensity_per_element, c->n_results * sizeof(double));
            c->r.ionization_per_element[r] = 0;
            c->r.intensity_per_element[r] = 0;
        }
        element *e = &c->c[id - 1].e[c->c[id - 1].n++];
        e->z = z;
        e->weight = weight;
        e->atom = atom;
        e->levels = levels;
        e->factor = c->result_factor[r];
        e->result = r;
        rc = 0;
    }
    pthread_mutex_unlock(&c->lock);
    return rc;
}

TASK(setBeamAccVol, jint)(JNIEnv *env, jobject self, jdouble ev)
{
    CTX 0;
    c->e0 = ev < 0 ? 0 : ev;
    return ev < 0;
}

TASK(setBeamAngleAndStartPoint, void)(JNIEnv *env, jobject self, jdouble tilt, jdouble x, jdouble y)
{
    CTX;
    c->tilt = tilt;
    c->x0 = x;
    c->y0 = y;
}

TASK(setBeamDiameterAndDistributionType, void)(JNIEnv *env, jobject self, jdouble d, jint type)
{
    CTX;
    c->diameter = d;
    c->gaussian = type == 1;
}

TASK(setBeamScanMode, void)(JNIEnv *env, jobject self, jboolean scan)
{
    CTX;
    c->scan = scan;
}

TASK(setBeamScanningArea, void)(JNIEnv *env, jobject self, jdouble x0, jdouble y0, jdouble x1, jdouble y1)
{
    CTX;
    c->scan_area[0] = x0; c->scan_area[1] = y0; c->scan_area[2] = x1; c->scan_area[3] = y1;
}

TASK(setComputationFullTrajectories, jint)(JNIEnv *env, jobject self, jboolean full)
{
    CTX 0;
    c->full = full;
    return full ? 1 : 0;
}

TASK(setComputationKeepIonizations, jint)(JNIEnv *env, jobject self, jboolean keep)
{
    CTX 0;
    c->keep_ionizations = keep;
    return 0;
}

TASK(setComputationNumberOfTrajectories, void)(JNIEnv *env, jobject self, jint n)
{
    CTX;
    pthread_mutex_lock(&c->lock);
    c->requested = n;
    pthread_mutex_unlock(&c->lock);
}

TASK(getComputationNumberOfTrajectories, jint)(JNIEnv *env, jobject self)
{
    CTX 0;
    pthread_mutex_lock(&c->lock);
    int n = c->requested;
    pthread_mutex_unlock(&c->lock);
    return n;
}

TASK(setComputationEnergyRange, void)(JNIEnv *env, jobject self, jint min, jint max)
{
    CTX;
    c->emin = min;
    c->emax = max;
}

TASK(setComputationEnergyCutoff, void)(JNIEnv *env, jobject self, jdouble ev)
{
    CTX;
    c->cutoff = ev;
}

TASK(setDetectorAngles, jint)(JNIEnv *env, jobject self, jint i, jdouble takeoff, jdouble azimut)
{
    CTX 1;
    if (i < 0 || i >= MAX_DETECTORS) return 1;
    c->takeoff[i] = takeoff;
    c->azimut[i] = azimut;
    return 0;
}

TASK(getCurrentNumberOfTrajectories, jint)(JNIEnv *env, jobject self)
{
    CTX 0;
    pthread_mutex_lock(&c->lock);
    int n = c->completed;
    pthread_mutex_unlock(&c->lock);
    return n;
}

TASK(forceTerminationOfTrajectories, void)(JNIEnv *env, jobject self)
{
    CTX;
    pthread_mutex_lock(&c->lock);
    c->terminate = 1;
    if (!c->running) c->requested = c->completed;
    pthread_mutex_unlock(&c->lock);
}

static void set_long(JNIEnv *env, jobject o, jclass k, const char *name, long v)
{
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, k, name, "J"), v);
}

static void set_ints(JNIEnv *env, jobject o, jclass k, const char *name, int n, const jint *v)
{
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, v);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, k, name, "[I"), a);
}

static void set_doubles(JNIEnv *env, jobject o, jclass k, const char *name, int n, const jdouble *v)
{
    jdoubleArray a = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, a, 0, n, v);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, k, name, "[D"), a);
}

TASK(getCurrentResults, jint)(JNIEnv *env, jobject self, jobject rr)
{
    CTX 1;
    jclass k = (*env)->GetObjectClass(env, rr);
    pthread_mutex_lock(&c->lock);
    counters r = c->r;
    int n = c->n_results;
    jint z[N_ATOMS], ion[N_ATOMS], factor[N_ATOMS], bse[BSE_CLASSES];
    jdouble intensity[N_ATOMS], classes[BSE_CLASSES];
    for (int i = 0; i < n; i++) {
        z[i] = c->result_z[i];
        ion[i] = (jint) r.ionization_per_element[i];
        factor[i] = c->result_factor[i];
        intensity[i] = r.incident > 0 ? r.intensity_per_element[i] / r.incident : 0;
    }
    for (int i = 0; i < BSE_CLASSES; i++) {
        bse[i] = r.bse[i];
        classes[i] = (i + 0.5) * c->e0 / BSE_CLASSES;
    }
    pthread_mutex_unlock(&c->lock);

    set_long(env, rr, k, "numberOfIncidentElectrons", r.incident);
    set_long(env, rr, k, "numberOfBackScatteredElectrons", r.backscattered);
    set_long(env, rr, k, "numberOfOutOfLimitElectronsNegX", r.out[0]);
    set_long(env, rr, k, "numberOfOutOfLimitElectronsPosX", r.out[1]);
    set_long(env, rr, k, "numberOfOutOfLimitElectronsNegY", r.out[2]);
    set_long(env, rr, k, "numberOfOutOfLimitElectronsPosY", r.out[3]);
    set_long(env, rr, k, "numberOfOutOfLimitElectronsPosZ", r.out[4]);
    set_long(env, rr, k, "numberOfEvents", r.events);
    set_long(env, rr, k, "numberOfElasticEvents", r.elastic);
    set_long(env, rr, k, "numberOfPlasmonEvents", r.plasmon);
    set_long(env, rr, k, "numberOfElectronHoleEvents", r.eh);
    set_long(env, rr, k, "numberOfSecondaryElectrons", r.secondary);
    set_long(env, rr, k, "numberOfIonizations", r.ionizations);
    set_long(env, rr, k, "numberOfFakedIonizations", r.faked);

    set_ints(env, rr, k, "elementZ", n, z);
    set_ints(env, rr, k, "ionizationPerElementRay", n, ion);
    set_ints(env, rr, k, "ionizationFactorPerElementRay", n, factor);
    set_doubles(env, rr, k, "intensityPerElementRay", n, intensity);
    set_ints(env, rr, k, "backScatteredSpectrum", BSE_CLASSES, bse);
    set_doubles(env, rr, k, "backScatteredClasses", BSE_CLASSES, classes);
    return 0;
}

/* ---- the simulation ---- */

/* Mean ionisation energy in keV (Berger-Seltzer fit). */
static double mean_ionisation_kev(int z)
{
    return (9.76 * z + 58.5 * pow(z, -0.19)) * 1e-3;
}

/* Screened Rutherford total cross-section (cm2) and screening parameter, e in keV. */
static double rutherford(int z, double e, double *alpha)
{
    *alpha = 3.4e-3 * pow(z, 0.67) / e;
    double rel = (e + 511) / (e + 1024);
    return 5.21e-21 * z * z / (e * e) * 4 * M_PI / (*alpha * (1 + *alpha)) * rel * rel;
}

/* Bethe-type ionisation cross-section (cm2) of a shell with edge ec, both in keV. */
static double ionisation(int shell, double e, double ec)
{
    double u = e / ec;
    if (ec <= 0 || u <= 1) return 0;
    return 6.51e-20 * SHELL_ELECTRONS[shell] * SHELL_B[shell] / (u * ec * ec) * log(u);
}

static void prepare(context *c, const hr_grid *g)
{
    double lowest = c->full ? 0 : 1e30;
    for (int i = 0; i < c->n_compounds; i++) {
        compound *k = &c->c[i];
        double sum = 0, sum_atom = 0;
        for (int j = 0; j < k->n; j++) {
            sum += k->e[j].weight;
            sum_atom += k->e[j].atom * WEIGHTS[k->e[j].z];
        }
        k->n_electrons = 0;
        for (int j = 0; j < k->n; j++) {
            element *e = &k->e[j];
            e->w = sum > 0 ? e->weight / sum : sum_atom > 0 ? e->atom * WEIGHTS[e->z] / sum_atom : 1.0 / k->n;
            k->n_electrons += AVOGADRO * k->density * e->w * e->z / WEIGHTS[e->z];
        }
        free(k->mu);
        k->mu = calloc(c->n_results + 1, sizeof(double));
        for (int r = 0; r < c->n_results; r++) {
            int shell = c->result_levels[r] & 1 ? 0 : c->result_levels[r] & 2 ? 1 : 2;
            double line = line_kev(shell, c->result_z[r]);
            double mu = 0;
            for (int j = 0; j < k->n && line > 0; j++)
                mu += k->e[j].w * mass_absorption(k->e[j].z, line);
            k->mu[r] = mu * k->density * CM_PER_NM;
        }
    }
    for (int r = 0; r < c->n_results && !c->full; r++)
        for (int s = 0; s < 3; s++)
            if ((c->result_levels[r] >> s) & 1 && edge_kev(s, c->result_z[r]) > 0)
                lowest = fmin(lowest, edge_kev(s, c->result_z[r]) * 1000);
    if (lowest > 1e29) lowest = 0;
    c->cutoff = fmax(fmax(c->cutoff, c->emin), lowest);
    if (c->e0 > c->emax) c->e0 = c->emax;
}

/* Attenuation of a photon of result element r from p toward the detector direction u. */
static double attenuation(const context *c, const hr_grid *g, const double *p, const double *u, int r, double step)
{
    double x[3] = {p[0], p[1], p[2]}, sum = 0;
    for (int i = 0; i < 100000; i++) {
        int k = hr_grid_compound_at(g, x[0], x[1], x[2]);
        if (x[2] < g->box[2] || x[0] < g->box[0] || x[1] < g->box[1] || x[0] > g->box[3]
            || x[1] > g->box[4] || x[2] > g->box[5])
            break;
        if (k >= 1 && k <= c->n_compounds) sum += c->c[k - 1].mu[r] * step;
        for (int j = 0; j < 3; j++) x[j] += u[j] * step;
    }
    return exp(-sum);
}

static double poisson_count(double mean, uint64_t *rng)
{
    double n = floor(mean);
    return n + (uniform(rng) < mean - n);
}

static void run_one(context *c, const hr_grid *g, uint64_t *rng, counters *t, FILE *traj)
{
    double p[3], d[3] = {sin(c->tilt), 0, cos(c->tilt)};
    if (c->scan) {
        double s = uniform(rng);
        p[0] = c->scan_area[0] + s * (c->scan_area[2] - c->scan_area[0]);
        p[1] = c->scan_area[1] + s * (c->scan_area[3] - c->scan_area[1]);
    } else if (c->gaussian) {
        double sigma = c->diameter / 2.3548, rad = sigma * sqrt(-2 * log(uniform(rng))), a = 2 * M_PI * uniform(rng);
        p[0] = c->x0 + rad * cos(a);
        p[1] = c->y0 + rad * sin(a);
    } else {
        double rad = c->diameter / 2 * sqrt(uniform(rng)), a = 2 * M_PI * uniform(rng);
        p[0] = c->x0 + rad * cos(a);
        p[1] = c->y0 + rad * sin(a);
    }
    p[2] = 0;
    double ekev = c->e0 / 1000, cut = c->cutoff / 1000;
    double unit = fmin(fmin(g->unit[0], g->unit[1]), g->unit[2]);
    if (!(unit > 0)) unit = 1;
    double u[3] = {cos(c->takeoff[0]) * cos(c->azimut[0]), cos(c->takeoff[0]) * sin(c->azimut[0]), -sin(c->takeoff[0])};
    t->incident++;
    for (;;) {
        if (traj) fprintf(traj, "%f %f %f\n", p[0], p[1], -p[2]);
        const double *l = g->limits;
        if (p[2] < l[2]) { t->backscattered++; t->bse[(int) fmin(BSE_CLASSES - 1, ekev * 1000 / c->e0 * BSE_CLASSES)]++; break; }
        if (p[0] < l[0]) { t->out[0]++; break; }
        if (p[0] > l[3]) { t->out[1]++; break; }
        if (p[1] < l[1]) { t->out[2]++; break; }
        if (p[1] > l[4]) { t->out[3]++; break; }
        if (p[2] > l[5]) { t->out[4]++; break; }
        if (ekev <= cut) break;

        int id = hr_grid_compound_at(g, p[0], p[1], p[2]);
        if (id < 1 || id > c->n_compounds || c->c[id - 1].n == 0 || c->c[id - 1].density <= 0) {
            /* vacuum: straight on */
            for (int j = 0; j < 3; j++) p[j] += d[j] * unit / 2;
            continue;
        }
        compound *k = &c->c[id - 1];
        double alpha[32], sigma[32], total = 0, loss = 0, jmean = 0;
        for (int j = 0; j < k->n; j++) {
            element *e = &k->e[j];
            double atoms = AVOGADRO * k->density * e->w / WEIGHTS[e->z];
            sigma[j] = atoms * rutherford(e->z, ekev, &alpha[j]);
            total += sigma[j];
            double jj = mean_ionisation_kev(e->z);
            loss += e->w * e->z / WEIGHTS[e->z] * log(1.166 * (ekev + 0.85 * jj) / jj);
            jmean += e->w * jj;
        }
        /* free path (nm), cut at the grid unit so that compound boundaries are seen */
        double s = -log(uniform(rng)) / total / CM_PER_NM;
        int scatter = s <= unit;
        if (!scatter) s = unit;
        double de = 78500 * k->density / ekev * loss * s * CM_PER_NM;
        if (de > ekev) de = ekev;

        /* ionisations along the step, with the variance-reduction factor */
        for (int j = 0; j < k->n; j++) {
            element *e = &k->e[j];
            double atoms = AVOGADRO * k->density * e->w / WEIGHTS[e->z];
            for (int sh = 0; sh < 3; sh++) {
                if (!((e->levels >> sh) & 1)) continue;
                double m = atoms * ionisation(sh, ekev, edge_kev(sh, e->z)) * s * CM_PER_NM;
                if (m <= 0) continue;
                t->ionizations += uniform(rng) < m;
                double n = poisson_count(m * e->factor, rng);
                if (n > 0) {
                    double mid[3] = {p[0] + d[0] * s / 2, p[1] + d[1] * s / 2, p[2] + d[2] * s / 2};
                    t->faked += (long) n;
                    t->ionization_per_element[e->result] += (long) n;
                    t->intensity_per_element[e->result] += n * attenuation(c, g, mid, u, e->result, unit / 2);
                }
            }
        }
        /* inelastic events: half of the loss to plasmons, half to electron-hole pairs */
        double plasmon_ev = 28.816 * sqrt(k->n_electrons / AVOGADRO);
        t->plasmon += (long) poisson_count(de * 500 / plasmon_ev, rng);
        t->eh += (long) poisson_count(de * 500 / (jmean * 1000), rng);
        /* fast secondaries: Moeller cross-section for transfers above 50 eV */
        double ev = ekev * 1000;
        if (ev > 100)
            t->secondary += (long) poisson_count(k->n_electrons * 6.51e-14 / ev * (1.0 / 50 - 1.0 / ev) * s * CM_PER_NM, rng);

        for (int j = 0; j < 3; j++) p[j] += d[j] * s;
        ekev -= de;
        if (!scatter) continue;

        /* elastic scattering by one element, chosen by its share of the cross-section */
        double pick = uniform(rng) * total;
        int j = 0;
        while (j < k->n - 1 && pick > sigma[j]) pick -= sigma[j++];
        double r = uniform(rng), a = alpha[j];
        double ct = 1 - 2 * a * r / (1 + a - r), st = sqrt(fmax(0, 1 - ct * ct));
        double phi = 2 * M_PI * uniform(rng), cp = cos(phi), sp = sin(phi);
        double n[3];
        if (fabs(d[2]) > 0.99999) {
            n[0] = st * cp;
            n[1] = st * sp;
            n[2] = ct * (d[2] > 0 ? 1 : -1);
        } else {
            double q = sqrt(1 - d[2] * d[2]);
            n[0] = st * (d[0] * d[2] * cp - d[1] * sp) / q + d[0] * ct;
            n[1] = st * (d[1] * d[2] * cp + d[0] * sp) / q + d[1] * ct;
            n[2] = -st * cp * q + d[2] * ct;
        }
        memcpy(d, n, sizeof d);
        t->elastic++;
    }
    if (traj) fprintf(traj, "\n");
}

static void call_back(JNIEnv *env, jobject self, const char *name, const char *text)
{
    jclass k = (*env)->GetObjectClass(env, self);
    if (text) {
        jstring s = (*env)->NewStringUTF(env, text);
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, k, name, "(Ljava/lang/String;)V"), s);
        (*env)->DeleteLocalRef(env, s);
    } else {
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, k, name, "()V"));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

TASK(runSimulator, jint)(JNIEnv *env, jobject self)
{
    CTX 1;
    hr_grid *g = hr_grid_copy(c->compound_grid);
    if (g == NULL) {
        g = calloc(1, sizeof(hr_grid));
        g->unit[0] = g->unit[1] = g->unit[2] = 1;
    }
    pthread_mutex_lock(&c->lock);
    prepare(c, g);
    c->running = 1;
    int n = c->requested;
    pthread_mutex_unlock(&c->lock);

    uint64_t rng = randomize ? (uint64_t) time(NULL) ^ (uint64_t) (uintptr_t) c : 20021971ULL;
    FILE *traj = NULL;
    if (store_mode != 0) {
        char path[4200];
        snprintf(path, sizeof path, "%s/xeyeze.dat", c->base);
        traj = fopen(path, "w");
    }
    int first = store_mode == 100 ? (int) ((long) store_first * n / 100) : store_first;
    int last = store_mode == 100 ? (int) ((long) store_last * n / 100) : store_last;

    counters t;
    t.ionization_per_element = calloc(c->n_results + 1, sizeof(long));
    t.intensity_per_element = calloc(c->n_results + 1, sizeof(double));
    char text[128];
    struct timespec last_report = {0, 0}, now;
    int i;
    for (i = 0; i < n; i++) {
        if (suspended) call_back(env, self, "forNativeSuspend", NULL);
        pthread_mutex_lock(&c->lock);
        int stop = c->terminate;
        pthread_mutex_unlock(&c->lock);
        if (stop) break;

        long *ion = t.ionization_per_element;
        double *inten = t.intensity_per_element;
        memset(&t, 0, sizeof t);
        memset(ion, 0, c->n_results * sizeof(long));
        memset(inten, 0, c->n_results * sizeof(double));
        t.ionization_per_element = ion;
        t.intensity_per_element = inten;
        run_one(c, g, &rng, &t, traj && i >= first && i <= last ? traj : NULL);

        pthread_mutex_lock(&c->lock);
        counters *r = &c->r;
        r->incident += t.incident;
        r->backscattered += t.backscattered;
        for (int j = 0; j < 5; j++) r->out[j] += t.out[j];
        r->elastic += t.elastic;
        r->plasmon += t.plasmon;
        r->eh += t.eh;
        r->secondary += t.secondary;
        r->ionizations += t.ionizations;
        r->faked += t.faked;
        r->events += t.elastic + t.plasmon + t.eh + t.secondary + t.ionizations;
        for (int j = 0; j < BSE_CLASSES; j++) r->bse[j] += t.bse[j];
        for (int j = 0; j < c->n_results; j++) {
            r->ionization_per_element[j] += ion[j];
            r->intensity_per_element[j] += inten[j];
        }
        c->completed = i + 1;
        pthread_mutex_unlock(&c->lock);

        clock_gettime(CLOCK_MONOTONIC, &now);
        if (now.tv_sec - last_report.tv_sec + (now.tv_nsec - last_report.tv_nsec) * 1e-9 > 0.2 || i + 1 == n) {
            last_report = now;
            snprintf(text, sizeof text, "%d / %d trajectories", i + 1, n);
            call_back(env, self, "forNativePrintf", text);
        }
    }
    pthread_mutex_lock(&c->lock);
    if (c->terminate) c->requested = c->completed;
    c->running = 0;
    pthread_mutex_unlock(&c->lock);
    if (traj) fclose(traj);
    free(t.ionization_per_element);
    free(t.intensity_per_element);
    hr_grid_free(g);
    return 0;
}

/* ---- SimulatorEngine: global settings ---- */

ENGINE(setConfigRandomize, jboolean)(JNIEnv *env, jclass k, jboolean r)
{
    jboolean old = randomize;
    randomize = r;
    return old;
}

ENGINE(setConfigTrajectoryStore, void)(JNIEnv *env, jclass k, jint mode, jint first, jint last)
{
    store_mode = mode;
    store_first = first;
    store_last = last;
}

ENGINE(setOutputBseFile, void)(JNIEnv *env, jclass k, jboolean b)
{
    bse_file = b;
}

ENGINE(setOutputLegacyFiles, void)(JNIEnv *env, jclass k, jboolean b)
{
    legacy_files = b;
}

ENGINE(internalSuspend, void)(JNIEnv *env, jclass k, jboolean s)
{
    suspended = s;
}
