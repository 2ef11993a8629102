package jp.co.dradania.exilimanalyzerforgolf.views;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWEntitiy;

/**
 * Builds cubic Bezier segments through the knots so that neighbouring segments meet with matching
 * first and second derivatives.
 */
public class BezierSpline {

    /**
     * Get open-ended Bezier Spline Control Points.
     * @param knots Input Knot Bezier spline points.
     * @param firstControlPoints Output First Control points array of knots.length - 1 length.
     * @param secondControlPoints Output Second Control points array of knots.length - 1 length.
     * @exception Exception knots parameter must not be null.
     * @exception Exception knots array must contain at least two points.
     */
    public static void GetCurveControlPoints(WWEntitiy[] knots, WWEntitiy[] firstControlPoints, WWEntitiy[] secondControlPoints) throws Exception {
        if (knots == null){
            throw new Exception("knots");
        }

        // n is the segment count. Both output arrays need at least n slots; they are filled here
        // but never allocated.
        int n = knots.length - 1;
        if (n < 1){
            throw new Exception("knots");
        }

        if (n == 1) { // Special case: Bezier curve should be a straight line.
            // 3P1 = 2P0 + P3
            firstControlPoints[0] = new WWEntitiy();
            // With two knots the control points sit at one and two thirds along the line, e.g.
            // knots (0,0),(3,3) give (1,1) and (2,2).
            firstControlPoints[0].x = (2 * knots[0].x + knots[1].x) / 3.0f;
            firstControlPoints[0].y = (2 * knots[0].y + knots[1].y) / 3.0f;

            // P2 = 2P1 – P0
            secondControlPoints[0] = new WWEntitiy();
            secondControlPoints[0].x = 2 * firstControlPoints[0].x - knots[0].x;
            secondControlPoints[0].y = 2 * firstControlPoints[0].y - knots[0].y;
            return;
        }

        // Calculate first Bezier control points
        // Right hand side vector
        double[] rhs = new double[n];

        // Set right hand side X values
        int i = 1;
        // Rows 0 and n-1 are written after this loop. For n == 2 the loop does not run at all.
        for (; i < n - 1; ++i){
            rhs[i] = 4 * knots[i].x + 2 * knots[i + 1].x;
        }
        rhs[0] = knots[0].x + 2 * knots[1].x;
        // The last row is halved so its diagonal is the 3.5 that GetFirstControlPoints expects.
        rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0;
        // Get first control points X-values
        double[] x = GetFirstControlPoints(rhs);

        // Set right hand side Y values
        for (i = 1; i < n - 1; ++i){
            rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
        }
        rhs[0] = knots[0].y + 2 * knots[1].y;
        rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0;
        // Get first control points Y-values
        double y[] = GetFirstControlPoints(rhs);

        // Fill output arrays.
        for (i = 0; i < n; ++i){
            // first control point
            firstControlPoints[i] = new WWEntitiy((float) x[i], (float) y[i]);
            // second control point
            if (i < n - 1){
                // Mirrors the next segment's first control point through the shared knot, so the
                // tangents match there.
                secondControlPoints[i] = new WWEntitiy((float) (2 * knots[i + 1].x - x[i + 1]), (float) (2 * knots[i + 1].y - y[i + 1]));
            }
            else{
                // The last segment's second control point is the midpoint of the end knot and the
                // last first control point.
                secondControlPoints[i] = new WWEntitiy((float) ((knots[n].x + x[n - 1]) / 2), (float) ((knots[n].y + y[n - 1]) / 2));
            }
        }
    }

    /**
     * Solves a tridiagonal system for one of coordinates (x or y) of first Bezier control points.
     * @param rhs Right hand side vector.
     * @return Solution vector.
     */
    private static double[] GetFirstControlPoints(double[] rhs) {
        // Thomas algorithm with diagonal 2 in row 0, 4 inside and 3.5 in the last row, with 1 off
        // the diagonal. These must stay in step with how the rhs rows are built.
        int n = rhs.length;
        double[] x = new double[n]; // Solution vector.
        double[] tmp = new double[n]; // Temp workspace.

        double b = 2.0;
        x[0] = rhs[0] / b;
        int i = 1;
        for (; i < n; i++) // Decomposition and forward substitution.
        {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;

        }
        for (i = 1; i < n; i++){
            x[n - i - 1] -= tmp[n - i] * x[n - i];// Backsubstitution.
        }


        return x;
    }
}
