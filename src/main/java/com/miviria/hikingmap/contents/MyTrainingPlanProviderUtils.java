package com.miviria.hikingmap.contents;

import java.util.ArrayList;

/**
 * Keeps the user's training plan on the phone, one row a session (see TrainingPlan).
 */
public interface MyTrainingPlanProviderUtils {

    int getCountByUserId(String userId);

    /**
     * The user's sessions ordered by workout date, workout and session.
     */
    ArrayList<TrainingPlan> getArrayListByUserId(String userId);

    void insertSession(TrainingPlan session);

    void deleteByUserId(String userId);
}
