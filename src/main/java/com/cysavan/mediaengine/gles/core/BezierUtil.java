/*
 * Samples quadratic Bezier curves into flat x,y,z float arrays. pointsWithFrom spaces its points
 * by equal arc length: it measures the x,y length with lengthWithT, then for each point uses
 * tWithT to turn a target length into a curve parameter, using speedWithT as the derivative.
 * bezierPoints instead takes 11 points evenly spaced in t and writes them into one static array
 * that every call reuses.
 */
package com.cysavan.mediaengine.gles.core;

import com.miriren.common.utils.XLog;

public class BezierUtil {
    private static final String TAG = "BezierUtil";
    private static final double THRESHOLD = 1E-6;

    /**
     * Straight-line distance between two points, using all three coordinates.
     */
    private static double distance(float[] fromPoint, float[] toPoint)
    {
        return Math.sqrt(
                Math.pow(fromPoint[0] - toPoint[0], 2.f) +
                        Math.pow(fromPoint[1] - toPoint[1], 2.f) +
                        Math.pow(fromPoint[2] - toPoint[2], 2.f)
        );
    }

    /**
     * True when centerPoint is within THRESHOLD of the midpoint of fromPoint and toPoint on every
     * axis.
     */
    private static boolean  isCenter(float[] centerPoint, float[] fromPoint, float[] toPoint)
    {

        boolean isCenterX = Math.abs((fromPoint[0] + toPoint[0]) / 2.f - centerPoint[0]) < THRESHOLD;
        boolean isCenterY = Math.abs((fromPoint[1] + toPoint[1]) / 2.f - centerPoint[1]) < THRESHOLD;
        boolean isCenterZ = Math.abs((fromPoint[2] + toPoint[2]) / 2.f - centerPoint[2]) < THRESHOLD;
        return isCenterX && isCenterY && isCenterZ;
    }

    /**
     * Closed-form arc length from 0 to t of a curve whose squared speed is A*t*t + B*t + C.
     * Integrates the speed with Simpson's rule when A is below THRESHOLD.
     */
    private static double lengthWithT(double t, float A, float B, float C)
    {
        if (A < THRESHOLD) {
            int n = 8;
            double h = t / n;
            double sum = speedWithT(0.0, A, B, C) + speedWithT(t, A, B, C);
            for (int i = 1; i < n; ++i)
                sum += (i % 2 == 1 ? 4.0 : 2.0) * speedWithT(i * h, A, B, C);
            return sum * h / 3.0;
        }
        // temp1 is the speed at t, the square root of the quadratic.
        double temp1 = Math.sqrt(C + t * (B + A * t));
        double temp2 = 2.f * A * t * temp1 + B * (temp1 - Math.sqrt(C));
        double temp3 = Math.log(Math.abs(B + 2.0 * Math.sqrt(A) * Math.sqrt(C) + THRESHOLD));
        double temp4 = Math.log(Math.abs(B + 2.f * A * t + 2.0 * Math.sqrt(A) * temp1) +  THRESHOLD);
        double temp5 = 2.0 * Math.sqrt(A) * temp2;
        double temp6 = (B * B - 4.f * A * C) * (temp3 - temp4);
        return (temp5 + temp6) / (8.0 * Math.pow(A, 1.5));
    }

    /**
     * Speed at t is the square root of A*t*t + B*t + C, clamped at zero so a slightly negative
     * rounded value gives 0 rather than NaN.
     */
    private static double speedWithT(double t, float A, float B, float C)
    {
        return Math.sqrt(Math.max((A * Math.pow(t, 2.f) + B * t + C), 0.0));
    }

    /**
     * Newton's method for the parameter whose arc length from 0 equals length, starting from the
     * guess t. The derivative of length is speed, so each step subtracts (length(t1) - target) /
     * speed.
     */
    private static float tWithT(float t, double length, float A, float B, float C)
    {
        double t1 = t;
        while (true){
            double speed = speedWithT(t1, A, B, C);
            double t2;
            // Where the speed is near zero a Newton step would divide by almost nothing, so the
            // current parameter is returned as is.
            if (speed < THRESHOLD){
                t2 = t1;
            } else {
                t2 = t1 - (lengthWithT(t1, A, B, C) - length) / speed;
                // Iterates until one step moves t by less than THRESHOLD.
                if (!(Math.abs(t1 - t2) < THRESHOLD)){
                    t1 = t2;
                    continue;
                }
            }
            return (float)t2;
        }
    }

    public static float[] pointsWithFrom(float[] from, float[] to, float[] control, float pointSize)
    {
        XLog.i(TAG, "pointsWithFrom");
        float[] P0 = from;
        // A control at the exact midpoint makes ax and ay zero, so A would be 0.
        // Using from gives the same straight segment with A nonzero.
        float[] P1 = isCenter(control, from, to) ? from : control;
        float[] P2 = to;

        // The curve is P0 + b*t + a*t*t, so its derivative is b + 2*a*t and its squared speed is
        // 4|a|^2 t^2 + 4(a.b) t + |b|^2, which gives A, B and C. Only x and y enter the length,
        // while z is still interpolated below.
        float ax = P0[0] - 2.f * P1[0] + P2[0];
        float ay = P0[1] - 2.f * P1[1] + P2[1];
        float bx = 2.f * P1[0] - 2.f * P0[0];
        float by = 2.f * P1[1] - 2.f * P0[1];
        float A = 4.f * (ax * ax + ay * ay);
        float B = 4.f * (ax * bx + ay * by);
        float C = bx * bx + by * by;
        double totalLength = lengthWithT(1.0, A, B, C);

        // For example, a length of 100 with pointSize 10 gives 50 segments, so 51 points and an
        // array of 153 floats. The count is never below 1, so there are at least two points.
        double pointsPerLength = 5.0 / pointSize;
        int count = (int)Math.max(1, Math.ceil(pointsPerLength * totalLength));
        XLog.i(TAG, "count: %d",count);
        float[] array = new float[(count + 1) * 3];
        for (int i = 0; i <= count; ++i){
            // Each point targets the fraction i/count of the total length, and that same fraction
            // seeds the Newton search.
            float t = i * 1.f / count;
            double length = t * totalLength;
            t = tWithT(t, length, A, B, C);
            float x = (1.f - t) * (1.f - t) * P0[0] + 2.f * (1.f -t) * t * P1[0] + t * t * P2[0];
            float y = (1.f - t) * (1.f - t) * P0[1] + 2.f * (1.f -t) * t * P1[1] + t * t * P2[1];
            float z = (1.f - t) * (1.f - t) * P0[2] + 2.f * (1.f -t) * t * P1[2] + t * t * P2[2];
            array[i * 3 + 0] = x;
            array[i * 3 + 1] = y;
            array[i * 3 + 2] = z;
        }
        return array;
    }

    /**
     * One buffer shared by every bezierPoints call. Each call overwrites it and returns the same
     * array, so a result the caller keeps changes on the next call.
     */
    static float[] array = new float[11 * 3];

    /**
     * Evaluates 11 points at t = 0, 0.1, ..., 1 with no arc-length spacing, so the points bunch up
     * where the curve moves slowly.
     */
    public static float[] bezierPoints(float[] from, float[] control, float[] to)
    {
        int count = 10;
        for (int i = 0; i <= count; ++i){
            float t = i * 1.f / count;
            float x = (1.f - t) * (1.f - t) * from[0] + 2.f * t * (1.f -t) * control[0] + t * t * to[0];
            float y = (1.f - t) * (1.f - t) * from[1] + 2.f * t * (1.f -t) * control[1] + t * t * to[1];
            float z = (1.f - t) * (1.f - t) * from[2] + 2.f * t * (1.f -t) * control[2] + t * t * to[2];
            array[i * 3] = x;
            array[i * 3 + 1] = y;
            array[i * 3 + 2] = z;
        }
        return array;
    }
}
