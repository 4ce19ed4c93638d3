package com.miviria.hikingmap.services.stats;

import android.location.Location;

/**
 * Statistics of one recording, built from the fixes it is given one at a time.
 *
 * Total time runs on the system clock passed with each fix, from the first fix to the latest,
 * pauses included (callers subtract their pause total). Distance sums the steps between
 * consecutive fixes, except the step that spans a pause. Moving time sums the fix-time steps whose
 * speed reaches MIN_MOVING_SPEED. Elevation gain sums the climbs between fixes with an altitude,
 * and grades are taken over steps of at least MIN_GRADE_DISTANCE.
 */
public class TripStatistics {
    /**
     * Below this speed (m/s, about 0.8 km/h) a step does not count as moving.
     */
    public static final double MIN_MOVING_SPEED = 0.224;
    /**
     * Shorter steps are too noisy for a grade.
     */
    public static final double MIN_GRADE_DISTANCE = 10;
    /**
     * Workout types 7 and 11 are rides; for them a step faster than this (m/s) is a GPS jump and
     * is not counted. Other workouts use MAX_STEP_SPEED.
     */
    public static final double MAX_STEP_SPEED_RIDE = 30;
    public static final double MAX_STEP_SPEED = 12;

    private final int workoutType;

    private long startTime = -1;
    private long stopTime = -1;
    private double totalDistance = 0;
    private long movingTime = 0;
    private double maxSpeed = 0;
    private double minElevation = Double.POSITIVE_INFINITY;
    private double maxElevation = Double.NEGATIVE_INFINITY;
    private double elevationGain = 0;
    private double minGrade = Double.POSITIVE_INFINITY;
    private double maxGrade = Double.NEGATIVE_INFINITY;

    private boolean paused = false;
    private Location lastLocation = null;

    public TripStatistics(int workoutType) {
        this.workoutType = workoutType;
    }

    public void addLocation(Location location, long systemTime) {
        if (startTime < 0) {
            startTime = systemTime;
        }
        stopTime = systemTime;
        if (paused) {
            return;
        }
        if (location.hasAltitude()) {
            minElevation = Math.min(minElevation, location.getAltitude());
            maxElevation = Math.max(maxElevation, location.getAltitude());
        }
        if (location.hasSpeed()) {
            maxSpeed = Math.max(maxSpeed, location.getSpeed());
        }
        if (lastLocation != null) {
            double distance = lastLocation.distanceTo(location);
            long timeDelta = location.getTime() - lastLocation.getTime();
            double speed = timeDelta > 0 ? distance / (timeDelta / 1000.0) : 0;
            double maxStep = (workoutType == 7 || workoutType == 11) ? MAX_STEP_SPEED_RIDE : MAX_STEP_SPEED;
            if (timeDelta > 0 && speed >= maxStep) {
                // A jump of the fix: the step is left out and the point kept as the next start.
                lastLocation = location;
                return;
            }
            totalDistance += distance;
            if (timeDelta > 0 && speed >= MIN_MOVING_SPEED) {
                movingTime += timeDelta;
                if (!location.hasSpeed()) {
                    maxSpeed = Math.max(maxSpeed, speed);
                }
            }
            if (location.hasAltitude() && lastLocation.hasAltitude()) {
                double climb = location.getAltitude() - lastLocation.getAltitude();
                if (climb > 0) {
                    elevationGain += climb;
                }
                if (distance >= MIN_GRADE_DISTANCE) {
                    double grade = climb / distance;
                    minGrade = Math.min(minGrade, grade);
                    maxGrade = Math.max(maxGrade, grade);
                }
            }
        }
        lastLocation = location;
    }

    /**
     * Fixes given while paused only move the clock.
     */
    public void pause() {
        paused = true;
    }

    /**
     * The next fix starts a new step, so the way covered while paused is not counted.
     */
    public void resume() {
        paused = false;
        lastLocation = null;
    }

    /**
     * In ms, from the first fix to the latest.
     */
    public long getTotalTime() {
        return startTime < 0 ? 0 : stopTime - startTime;
    }

    public long getMovingTime() {
        return movingTime;
    }

    /**
     * In meters.
     */
    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * In m/s over the total time.
     */
    public double getAverageSpeed() {
        long time = getTotalTime();
        return time > 0 ? totalDistance / (time / 1000.0) : 0;
    }

    /**
     * In m/s over the moving time.
     */
    public double getAverageMovingSpeed() {
        return movingTime > 0 ? totalDistance / (movingTime / 1000.0) : 0;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * 0 until a fix with an altitude came in, like getMaxElevation.
     */
    public double getMinElevation() {
        return minElevation == Double.POSITIVE_INFINITY ? 0 : minElevation;
    }

    public double getMaxElevation() {
        return maxElevation == Double.NEGATIVE_INFINITY ? 0 : maxElevation;
    }

    public double getTotalElevationGain() {
        return elevationGain;
    }

    /**
     * 0 until a step was long enough for a grade, like getMaxGrade.
     */
    public double getMinGrade() {
        return minGrade == Double.POSITIVE_INFINITY ? 0 : minGrade;
    }

    public double getMaxGrade() {
        return maxGrade == Double.NEGATIVE_INFINITY ? 0 : maxGrade;
    }
}
