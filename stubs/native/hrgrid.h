/*
 * Stand-in for the sample-grid part of the native Hurricane libraries (libhrgridjv64), which
 * cannot be had. This header is what the engine stand-in (engine.c) uses of the grids.
 */
#ifndef HRGRID_H
#define HRGRID_H

enum { HR_SPHERE, HR_CYLINDER, HR_PARALLELEPIPED };

typedef struct {
    int kind;
    int compound;   /* 1-based compound index */
    double p[12];   /* sphere: centre, radius; cylinder: end, axis, radius; parallelepiped: corner, a, b, c */
} hr_shape;

typedef struct {
    double origin[3], size[3], unit[3];
    double limits[6];   /* minX, minY, minZ, maxX, maxY, maxZ */
    double box[6];      /* the matrix box */
    int has_box;
    int background;     /* compound of the matrix box, 0 = vacuum */
    int n_compounds;
    int n_shapes;
    hr_shape *shapes;
} hr_grid;

/* A copy of the grid of that native name (free it with hr_grid_free), or NULL. */
hr_grid *hr_grid_copy(const char *name);
void hr_grid_free(hr_grid *g);
/* The compound at a point: 0 outside the matrix box, else the background, overridden by each
   later shape that contains the point. */
int hr_grid_compound_at(const hr_grid *g, double x, double y, double z);

#endif
