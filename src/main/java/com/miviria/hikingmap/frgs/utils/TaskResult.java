package com.miviria.hikingmap.frgs.utils;

/**
 * Outcome a task hands to its callback. Tasks start at NG and move to OK once the server answered;
 * list tasks report OK_NO_DATA when nothing was loaded and NG_NO_NETWORK when offline.
 */
public enum TaskResult {
    OK,
    OK_NO_DATA,
    NG,
    NG_NO_NETWORK
}
